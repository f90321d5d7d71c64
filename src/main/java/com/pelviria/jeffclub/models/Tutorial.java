package com.pelviria.jeffclub.models;

import java.util.ArrayList;

/**
 * Tutorial returned by the API. A null title falls back to the default one; null or empty pages
 * count as a failed load.
 */
public class Tutorial {

    protected String title;
    protected ArrayList<TutorialPage> pages;

    public String getTitle() {
        return title;
    }

    public ArrayList<TutorialPage> getPages() {
        return pages;
    }
}
