package com.pelviria.jeffclub.events;

/**
 * Carries no data; only its type distinguishes it from others.
 */
public class ToSignUpEvent {
    //empty events
}
