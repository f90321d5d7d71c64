/*
 * Fills TutoFragment's image, title and content fields from its inflated view and clears them on
 * unbind. TutoFragment binds them in onCreateView and reads them right after in onViewCreated.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class TutoFragment_ViewBinding implements Unbinder {
  private TutoFragment target;

  @UiThread
  public TutoFragment_ViewBinding(TutoFragment target, View source) {
    this.target = target;

    // All three are required; a layout lacking one of these ids fails here instead of in
    // onViewCreated.
    target.tutoImageView = Utils.findRequiredViewAsType(source, R.id.tutoImageView, "field 'tutoImageView'", ImageView.class);
    target.tutoTitle = Utils.findRequiredViewAsType(source, R.id.tutoTitle, "field 'tutoTitle'", TextView.class);
    target.tutoContent = Utils.findRequiredViewAsType(source, R.id.tutoContent, "field 'tutoContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutoFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tutoImageView = null;
    target.tutoTitle = null;
    target.tutoContent = null;
  }
}
