/*
 * Binds QRResultActivity's toolbar, progress bar and result container from its layout and nulls
 * them on unbind. The activity's layout must already be set when the binding is built.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class QRResultActivity_ViewBinding implements Unbinder {
  private QRResultActivity target;

  @UiThread
  public QRResultActivity_ViewBinding(QRResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRResultActivity_ViewBinding(QRResultActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The container is checked only for presence and kept as a plain View, unlike the two typed
    // lookups above.
    target.qrContainer = Utils.findRequiredView(source, R.id.qrContainer, "field 'qrContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    QRResultActivity target = this.target;
    // A second unbind finds no target and throws IllegalStateException rather than clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.qrContainer = null;
  }
}
