/*
 * Assigns qrOKImageView, qrOKTitle and qrOKContent on a QROkFragment from a layout root, and nulls
 * them on unbind. The target field also works as a once-only flag: unbind clears it first and
 * throws if it is already null.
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

public class QROkFragment_ViewBinding implements Unbinder {
  private QROkFragment target;

  @UiThread
  public QROkFragment_ViewBinding(QROkFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent under source or the view has a different type.
    target.qrOKImageView = Utils.findRequiredViewAsType(source, R.id.qrOKImageView, "field 'qrOKImageView'", ImageView.class);
    target.qrOKTitle = Utils.findRequiredViewAsType(source, R.id.qrOKTitle, "field 'qrOKTitle'", TextView.class);
    target.qrOKContent = Utils.findRequiredViewAsType(source, R.id.qrOKContent, "field 'qrOKContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QROkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrOKImageView = null;
    target.qrOKTitle = null;
    target.qrOKContent = null;
  }
}
