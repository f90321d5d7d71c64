/*
 * Lists three OAuth2 grant types, each paired with its string form, e.g. ClientCredential with
 * "client_credentials".
 */
package com.pelviria.jeffclub.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum GrantType {
    Password("password"),
    ClientCredential("client_credentials"),
    RefreshToken("refresh_token");

    private String value;

    GrantType(String value) {
        this.value = value;
    }

    @Nullable
    public GrantType from(@Nullable String value) {
        for (GrantType type : GrantType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
