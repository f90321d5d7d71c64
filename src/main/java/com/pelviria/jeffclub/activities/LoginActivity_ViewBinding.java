/*
 * Binds LoginActivity's scalable video view and login container from its layout, and clears both
 * on unbind.
 */
package com.pelviria.jeffclub.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;
import com.yqritc.scalablevideoview.ScalableVideoView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The video view is checked against ScalableVideoView. A missing id or another view class
    // stops the binding with an exception that names the field.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", ScalableVideoView.class);
    target.loginContainerLayout = Utils.findRequiredView(source, R.id.loginContainerLayout, "field 'loginContainerLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes any later unbind throw instead of clearing the fields twice.
    this.target = null;

    target.textureView = null;
    target.loginContainerLayout = null;
  }
}
