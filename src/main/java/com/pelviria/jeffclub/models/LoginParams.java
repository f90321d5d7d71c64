package com.pelviria.jeffclub.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Parameters of an OAuth2 token request.
 * Username and password are only exposed for the password grant type, the refresh token only for the refresh token grant type.
 */
public class LoginParams {

    @NonNull
    private GrantType grantType;

    @Nullable
    private String username;

    @Nullable
    private String password;

    @Nullable
    private String refreshToken;

    public LoginParams(@NonNull GrantType grantType, @Nullable String username, @Nullable String password, @Nullable String refreshToken) {
        // All values are kept whatever the grant type; the getters below decide which ones are
        // exposed.
        this.grantType = grantType;
        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;

    }

    @Nullable
    public String getUsername() {
        // Any grant other than Password yields null, even if a username was passed in.
        return grantType == GrantType.Password ? username : null;
    }

    @Nullable
    public String getPassword() {
        return grantType == GrantType.Password ? password : null;
    }

    @NonNull
    public GrantType getGrantType() {
        return grantType;
    }

    @Nullable
    public String getRefreshToken() {
        return grantType == GrantType.RefreshToken ? refreshToken : null;
    }
}
