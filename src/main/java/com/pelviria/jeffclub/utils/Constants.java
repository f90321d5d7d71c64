/*
 * Holds a single shared string constant naming the account type.
 */
package com.pelviria.jeffclub.utils;

public class Constants {
    public static final String ACCOUNT_TYPE = "app.jdb";
}
