/*
 * Binds PasswordChangeFragment's seven view fields to views under a given root and clears them
 * again. The constructor looks up each field's id and assigns the view to the fragment. unbind
 * nulls the same fields and may run only once per binding object.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class PasswordChangeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here means this binding was already
   * released.
   */
  private PasswordChangeFragment target;

  @UiThread
  public PasswordChangeFragment_ViewBinding(PasswordChangeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing under source or the view has another type,
    // and the quoted text names the field in that error. The same holds for every lookup below.
    target.passwordChangeOldInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordChangeOldInputLayout, "field 'passwordChangeOldInputLayout'", TextInputLayout.class);
    target.passwordChangeOldEditText = Utils.findRequiredViewAsType(source, R.id.passwordChangeOldEditText, "field 'passwordChangeOldEditText'", TextInputEditText.class);
    target.passwordChangeNewInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordChangeNewInputLayout, "field 'passwordChangeNewInputLayout'", TextInputLayout.class);
    target.passwordChangeNewEditText = Utils.findRequiredViewAsType(source, R.id.passwordChangeNewEditText, "field 'passwordChangeNewEditText'", TextInputEditText.class);
    target.passwordChangeNewConfirmInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordChangeNewConfirmInputLayout, "field 'passwordChangeNewConfirmInputLayout'", TextInputLayout.class);
    target.passwordChangeNewConfirmEditText = Utils.findRequiredViewAsType(source, R.id.passwordChangeNewConfirmEditText, "field 'passwordChangeNewConfirmEditText'", TextInputEditText.class);
    target.passwordChangeLegend = Utils.findRequiredViewAsType(source, R.id.passwordChangeLegend, "field 'passwordChangeLegend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordChangeFragment target = this.target;
    // A second unbind throws instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to these views, so they are not kept reachable through it
    // after unbind.
    target.passwordChangeOldInputLayout = null;
    target.passwordChangeOldEditText = null;
    target.passwordChangeNewInputLayout = null;
    target.passwordChangeNewEditText = null;
    target.passwordChangeNewConfirmInputLayout = null;
    target.passwordChangeNewConfirmEditText = null;
    target.passwordChangeLegend = null;
  }
}
