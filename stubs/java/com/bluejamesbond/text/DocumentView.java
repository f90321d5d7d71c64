// Stand-in for TextJustify-Android's DocumentView (not served here): a plain text view that shows
// its text, usable from layouts.
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
