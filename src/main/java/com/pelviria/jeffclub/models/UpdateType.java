/*
 * Maps the status string from the version check onto the kind of update the app must offer.
 */
package com.pelviria.jeffclub.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum UpdateType {

    Mandatory("mandatory"),
    Optional("optional"),
    None("none");

    private String value;

    UpdateType(String value) {
        this.value = value;
    }

    /**
     * Matches exactly and case-sensitively, so "Mandatory", an unknown word or null all give None,
     * and an unexpected status never throws.
     */
    @NonNull
    public static UpdateType from(@Nullable final String value) {
        for (final UpdateType e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }

        return None;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
