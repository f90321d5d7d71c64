package com.pelviria.jeffclub.models;

/**
 * Technical object used to handle access_token & expires_in sent by authentication token
 */
public class Technical {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String access_token;
    /**
     * The field names match the JSON keys directly, with no serialized names. If the key is
     * absent, expires_in stays 0.
     */
    protected int expires_in;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getAccessToken()              { return access_token; }
    public int getExpiresIn()                   { return expires_in; }
}
