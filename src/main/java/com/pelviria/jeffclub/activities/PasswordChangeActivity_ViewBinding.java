/*
 * Binds PasswordChangeActivity's toolbar, container and progress bar from its layout and clears
 * them on unbind, which may run only once.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class PasswordChangeActivity_ViewBinding implements Unbinder {
  private PasswordChangeActivity target;

  @UiThread
  public PasswordChangeActivity_ViewBinding(PasswordChangeActivity target) {
    // Searches the window's decor view, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PasswordChangeActivity_ViewBinding(PasswordChangeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The container must be a FrameLayout and the progress bar a ProgressBar. A missing id or
    // another class makes the lookup throw, with the quoted field name in its message.
    target.passwordChangeContainer = Utils.findRequiredViewAsType(source, R.id.passwordChangeContainer, "field 'passwordChangeContainer'", FrameLayout.class);
    target.passwordChangeProgressBar = Utils.findRequiredViewAsType(source, R.id.passwordChangeProgressBar, "field 'passwordChangeProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordChangeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.passwordChangeContainer = null;
    target.passwordChangeProgressBar = null;
  }
}
