package com.pelviria.jeffclub.models;

/**
 * Server message, in success and error bodies alike: {"message":{"title":"..."}}. The outer
 * object holds the inner one, whose title is the text to show.
 */
public class Message {

    protected Message message;
    protected String title;

    public Message getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
