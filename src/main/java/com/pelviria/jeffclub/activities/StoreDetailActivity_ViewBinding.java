/*
 * Binds StoreDetailActivity's progress bar and detail container from its layout and releases both
 * on unbind.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreDetailActivity_ViewBinding implements Unbinder {
  private StoreDetailActivity target;

  @UiThread
  public StoreDetailActivity_ViewBinding(StoreDetailActivity target) {
    // The decor view holds the activity's content, so the layout must be set before this binding
    // is constructed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreDetailActivity_ViewBinding(StoreDetailActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The container must be a FrameLayout. A missing id or another view class stops the binding
    // with an exception naming the field.
    target.storeDetailContainer = Utils.findRequiredViewAsType(source, R.id.storeDetailContainer, "field 'storeDetailContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.storeDetailContainer = null;
  }
}
