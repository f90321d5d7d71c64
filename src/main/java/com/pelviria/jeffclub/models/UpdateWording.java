/*
 * Holds the dialog texts sent with a version-check result: a title, a message and three button
 * labels, filled by Gson from the snake_case field names, with no logic of its own.
 */
package com.pelviria.jeffclub.models;

public class UpdateWording {

    protected String title;
    protected String message;
    protected String bt_update;
    protected String bt_ntime;
    protected String bt_skip;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBtUpdate() {
        return bt_update;
    }

    public String getBtNtime() {
        return bt_ntime;
    }

    public String getBtSkip() {
        return bt_skip;
    }
}
