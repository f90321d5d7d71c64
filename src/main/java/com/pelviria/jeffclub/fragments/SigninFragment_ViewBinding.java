/*
 * Connects SigninFragment's view fields to its layout and attaches the forgotten-password click
 * handler; unbind releases both. The constructor fills the fields from the source view by id and
 * keeps the button so its listener can be removed later. unbind works once and nulls every field
 * and the listener.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class SigninFragment_ViewBinding implements Unbinder {
    private SigninFragment target;

    /**
     * Kept only so unbind can detach the click listener it set.
     */
    private View view2131231087;

    @UiThread
    public SigninFragment_ViewBinding(final SigninFragment target, View source) {
        this.target = target;

        // Required lookups: a missing id, or a view of another type, fails here rather than
        // leaving a null field.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.signinButton = Utils.findRequiredViewAsType(source, R.id.signinButton, "field 'signinButton'", Button.class);
        target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
        target.signinEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.signinEmailInputLayout, "field 'signinEmailInputLayout'", TextInputLayout.class);
        target.signinPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.signinPasswordInputLayout, "field 'signinPasswordInputLayout'", TextInputLayout.class);
        target.signinEmailEditText = Utils.findRequiredViewAsType(source, R.id.signinEmailEditText, "field 'signinEmailEditText'", EditText.class);
        target.signinPasswordEditText = Utils.findRequiredViewAsType(source, R.id.signinPasswordEditText, "field 'signinPasswordEditText'", EditText.class);
        view2131231087 = Utils.findRequiredView(source, R.id.signinForgottenPasswordButton, "method 'onForgottenPasswordButtonClicked'");
        // The listener forwards the clicked view to the fragment's annotated handler; the
        // debouncing base class may ignore clicks that arrive in quick succession.
        view2131231087.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgottenPasswordButtonClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SigninFragment target = this.target;
        // A second call finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.signinButton = null;
        target.logo = null;
        target.signinEmailInputLayout = null;
        target.signinPasswordInputLayout = null;
        target.signinEmailEditText = null;
        target.signinPasswordEditText = null;

        // Removing the listener drops its reference to the fragment, since the anonymous class
        // captures target.
        view2131231087.setOnClickListener(null);
        view2131231087 = null;
    }
}
