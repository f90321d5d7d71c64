package com.pelviria.jeffclub.models;

/**
 * Technical object used to handle access_token & expires_in sent by authentication token
 */
public class AuthToken {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String access_token;
    /**
     * The field names match the JSON keys directly, with no serialized names. If the key is
     * absent, expires_in stays 0.
     */
    protected int expires_in;
    /**
     * Only sent for a user's token (password and refresh_token grants); null for a guest.
     */
    protected String refresh_token;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getAccessToken()              { return access_token; }
    public int getExpiresIn()                   { return expires_in; }
    public String getRefreshToken()             { return refresh_token; }
}
