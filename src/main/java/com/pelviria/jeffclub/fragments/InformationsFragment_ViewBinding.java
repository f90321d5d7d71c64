/*
 * Binds the information screen's views to its fragment: a progress bar, a scroll view holding a
 * title and a content text, and an error layout. All five lookups happen in the constructor, and
 * unbind sets the same five fields back to null.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class InformationsFragment_ViewBinding implements Unbinder {
  private InformationsFragment target;

  @UiThread
  public InformationsFragment_ViewBinding(InformationsFragment target, View source) {
    this.target = target;

    // Every view is required; a missing id or a view of another type fails here with an exception
    // naming the field.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.informationsTitle = Utils.findRequiredViewAsType(source, R.id.informationsTitle, "field 'informationsTitle'", TextView.class);
    target.informationsContent = Utils.findRequiredViewAsType(source, R.id.informationsContent, "field 'informationsContent'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.errorLayout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InformationsFragment target = this.target;
    // Reading this.target into a local first lets the fields still be cleared after this.target is
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.scrollView = null;
    target.informationsTitle = null;
    target.informationsContent = null;
    target.errorLayout = null;
  }
}
