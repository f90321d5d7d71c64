package com.pelviria.jeffclub.ui;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider between the rows of a list, drawn by the support library with the theme's divider.
 */
public class RecyclerViewDividerItemDecoration extends DividerItemDecoration {

    public RecyclerViewDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
