/*
 * Carries one immutable flag saying whether a title should be shown.
 */
package com.pelviria.jeffclub.events;

public class ToggleTitleEvent {

    public final boolean showTitle;

    public ToggleTitleEvent(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
