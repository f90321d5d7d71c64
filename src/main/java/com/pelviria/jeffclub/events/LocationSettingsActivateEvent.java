package com.pelviria.jeffclub.events;

/**
 * Carries no data; only its type tells receivers apart.
 */
public class LocationSettingsActivateEvent {
    //empty events
}
