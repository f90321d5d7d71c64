/*
 * Carries an immutable deal count as the payload of an event object.
 */
package com.pelviria.jeffclub.events;

public class DealCountEvent {

    public final int count;

    public DealCountEvent(int count) {
        this.count = count;
    }
}
