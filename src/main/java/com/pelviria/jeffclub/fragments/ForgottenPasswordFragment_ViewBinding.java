/*
 * Binds the forgotten password form to its fragment: the e-mail input layout and its edit text,
 * the submit button and the progress bar. The constructor fills all four fields from the inflated
 * view; unbind nulls them and may run once only.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class ForgottenPasswordFragment_ViewBinding implements Unbinder {
  private ForgottenPasswordFragment target;

  @UiThread
  public ForgottenPasswordFragment_ViewBinding(ForgottenPasswordFragment target, View source) {
    this.target = target;

    // The input layout and the edit text it wraps are separate views with separate ids, each bound
    // to its own field.
    target.forgottenEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.forgottenEmailInputLayout, "field 'forgottenEmailInputLayout'", TextInputLayout.class);
    target.forgottenEmailEditText = Utils.findRequiredViewAsType(source, R.id.forgottenEmailEditText, "field 'forgottenEmailEditText'", EditText.class);
    target.forgottenButton = Utils.findRequiredViewAsType(source, R.id.forgottenButton, "field 'forgottenButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgottenPasswordFragment target = this.target;
    // If the bindings were cleared already, this throws before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgottenEmailInputLayout = null;
    target.forgottenEmailEditText = null;
    target.forgottenButton = null;
    target.progressBar = null;
  }
}
