package com.pelviria.jeffclub.events;

/**
 * Carries no data; its type alone is the signal.
 */
public class ToSignInEvent {
    //empty events
}
