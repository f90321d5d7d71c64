/*
 * Holds one block of legal text as returned by the terms and RGPD endpoints: a paragraph plus an
 * optional title and section title, which stay null when one of the shorter constructors is used.
 */
package com.pelviria.jeffclub.models;

public class Term {

    protected String paragraph;
    protected String title;
    protected String sectionTitle;

    public Term(String paragraph) {
        this.paragraph = paragraph;
    }

    public Term(String title, String paragraph) {
        this.title = title;
        this.paragraph = paragraph;
    }

    public Term(String title, String paragraph, String sectionTitle) {
        this.title = title;
        this.paragraph = paragraph;
        this.sectionTitle = sectionTitle;
    }

    public String getTitle() { return title; }

    public String getParagraph() { return paragraph; }

    public String getSectionTitle() { return sectionTitle; }
}
