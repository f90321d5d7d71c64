/*
 * Assigns QRErrorFragment's retry button and message text view from a layout root, and nulls them
 * again on unbind, which throws if called twice.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class QRErrorFragment_ViewBinding implements Unbinder {
  private QRErrorFragment target;

  @UiThread
  public QRErrorFragment_ViewBinding(QRErrorFragment target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing under source or the view is not a Button or a
    // TextView respectively.
    target.qrErrorRetryButton = Utils.findRequiredViewAsType(source, R.id.qrErrorRetryButton, "field 'qrErrorRetryButton'", Button.class);
    target.qrErrorContent = Utils.findRequiredViewAsType(source, R.id.qrErrorContent, "field 'qrErrorContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRErrorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrErrorRetryButton = null;
    target.qrErrorContent = null;
  }
}
