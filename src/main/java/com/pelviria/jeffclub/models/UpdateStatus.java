/*
 * Holds the result of the version-check request; Gson fills the snake_case fields by name, and
 * getUpdateType maps the raw status string onto UpdateType, falling back to None.
 */
package com.pelviria.jeffclub.models;

public class UpdateStatus {

    protected String status;
    protected String current_version;
    protected UpdateWording wording;

    public String getStatus() {
        return status;
    }

    public String getCurrentVersion() {
        return current_version;
    }

    public UpdateWording getWording() {
        return wording;
    }

    public UpdateType getUpdateType() {
        return UpdateType.from(status);
    }
}
