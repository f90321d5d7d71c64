/*
 * Binds StoreMapActivity's toolbar, its only bound view, from the layout and clears it on unbind.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class StoreMapActivity_ViewBinding implements Unbinder {
  private StoreMapActivity target;

  @UiThread
  public StoreMapActivity_ViewBinding(StoreMapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreMapActivity_ViewBinding(StoreMapActivity target, View source) {
    this.target = target;

    // Throws, naming the field, when no view with this id exists or when that view is not a
    // Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreMapActivity target = this.target;
    // Clearing the target makes a repeated unbind fail rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
