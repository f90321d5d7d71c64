package com.pelviria.jeffclub.models;

/**
 * Text block returned by the terms and rgpd endpoints. Fields a constructor does not set stay
 * null.
 */
public class Term {

    protected String paragraph;
    protected String title;
    protected String sectionTitle;

    public Term(String description) {
        this.paragraph = description;
    }

    public Term(String tag, String description) {
        this.title = tag;
        this.paragraph = description;
    }

    public Term(String tag, String description, String sectionTitle) {
        this.title = tag;
        this.paragraph = description;
        this.sectionTitle = sectionTitle;
    }

    public String getTitle() { return title; }

    public String getParagraph() { return paragraph; }

    public String getSectionTitle() { return sectionTitle; }
}
