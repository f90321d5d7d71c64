package com.pelviria.jeffclub.models;

/**
 * One question of the FAQ (title) with its answer (content).
 */
public class FAQ {

    protected String title;
    protected String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
