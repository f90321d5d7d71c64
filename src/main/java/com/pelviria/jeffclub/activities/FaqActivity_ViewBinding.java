/*
 * Fills FaqActivity's root view field from its layout and clears it on unbind. A second unbind
 * throws, because the target is already gone.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class FaqActivity_ViewBinding implements Unbinder {
  private FaqActivity target;

  @UiThread
  public FaqActivity_ViewBinding(FaqActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaqActivity_ViewBinding(FaqActivity target, View source) {
    this.target = target;

    // Kept as a plain View, so no class is checked: the lookup only requires that a view with this
    // id exists.
    target.FAQRootView = Utils.findRequiredView(source, R.id.FAQRootView, "field 'FAQRootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.FAQRootView = null;
  }
}
