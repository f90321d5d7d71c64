package com.pelviria.jeffclub.models;

/**
 * Help text of one screen, returned by the help endpoint for a tag.
 */
public class Help {

    protected String title;
    protected String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
