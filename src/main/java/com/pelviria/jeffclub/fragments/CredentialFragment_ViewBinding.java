/*
 * Attaches the credential screen's logo, progress bar and three buttons (sign in, sign up, visit)
 * to the fragment's fields from its inflated view, and clears them on unbind. Binding happens in
 * the constructor, so the fragment must create this after inflating and before using any of the
 * five fields; after unbind they are all null again.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class CredentialFragment_ViewBinding implements Unbinder {
  private CredentialFragment target;

  @UiThread
  public CredentialFragment_ViewBinding(CredentialFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing from the layout
    // or the view has another type, so a layout change shows up at bind time rather than later.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.credentialSignInButton = Utils.findRequiredViewAsType(source, R.id.credentialSignInButton, "field 'credentialSignInButton'", Button.class);
    target.credentialSignUpButton = Utils.findRequiredViewAsType(source, R.id.credentialSignUpButton, "field 'credentialSignUpButton'", Button.class);
    target.credentialVisitButton = Utils.findRequiredViewAsType(source, R.id.credentialVisitButton, "field 'credentialVisitButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CredentialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a repeated unbind throw.
    this.target = null;

    target.logo = null;
    target.progressBar = null;
    target.credentialSignInButton = null;
    target.credentialSignUpButton = null;
    target.credentialVisitButton = null;
  }
}
