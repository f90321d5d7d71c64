/*
 * Connects each view field of SignUpFragment to its widget in an inflated layout, then later
 * releases those references. The constructor looks up every id under the given source view and
 * assigns the result, cast to the field's type, straight into the fragment's fields. unbind sets
 * the same fields back to null so the fragment stops holding views. The constructor must run
 * before the fragment touches any of these fields, and unbind works only once per binding.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class SignUpFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses a null value to detect that it has
     * already run.
     */
    private SignUpFragment target;

    @UiThread
    public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.signupButton = Utils.findRequiredViewAsType(source, R.id.signupButton, "field 'signupButton'", Button.class);
        target.signupEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.signupEmailInputLayout, "field 'signupEmailInputLayout'", TextInputLayout.class);
        target.signupPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.signupPasswordInputLayout, "field 'signupPasswordInputLayout'", TextInputLayout.class);
        target.signupPasswordLegend = Utils.findRequiredViewAsType(source, R.id.signupPasswordLegend, "field 'signupPasswordLegend'", TextView.class);
        target.signupCivilityInputLayout = Utils.findRequiredViewAsType(source, R.id.signupCivilityInputLayout, "field 'signupCivilityInputLayout'", TextInputLayout.class);
        target.signupFirstNameInputLayout = Utils.findRequiredViewAsType(source, R.id.signupFirstNameInputLayout, "field 'signupFirstNameInputLayout'", TextInputLayout.class);
        target.signupBirthdayInputLayout = Utils.findRequiredViewAsType(source, R.id.signupBirthdayInputLayout, "field 'signupBirthdayInputLayout'", TextInputLayout.class);
        target.signupStoreInputLayout = Utils.findRequiredViewAsType(source, R.id.signupStoreInputLayout, "field 'signupStoreInputLayout'", TextInputLayout.class);
        target.signupEmailEditText = Utils.findRequiredViewAsType(source, R.id.signupEmailEditText, "field 'signupEmailEditText'", EditText.class);
        target.signupPasswordEditText = Utils.findRequiredViewAsType(source, R.id.signupPasswordEditText, "field 'signupPasswordEditText'", EditText.class);
        target.signupCivilityValue = Utils.findRequiredViewAsType(source, R.id.signupCivilityValue, "field 'signupCivilityValue'", EditText.class);
        target.signupFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.signupFirstNameEditText, "field 'signupFirstNameEditText'", EditText.class);
        target.signupBirthdayValue = Utils.findRequiredViewAsType(source, R.id.signupBirthdayValue, "field 'signupBirthdayValue'", EditText.class);
        target.signupStoreValue = Utils.findRequiredViewAsType(source, R.id.signupStoreValue, "field 'signupStoreValue'", EditText.class);
        target.signupNewsletterCheckBox = Utils.findRequiredViewAsType(source, R.id.signupNewsletterCheckBox, "field 'signupNewsletterCheckBox'", CheckBox.class);
        // The field name and the layout id differ in case (tosCheckbox versus signupToSCheckbox),
        // so renaming either one must keep this pairing intact.
        target.tosCheckbox = Utils.findRequiredViewAsType(source, R.id.signupToSCheckbox, "field 'tosCheckbox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the fields below can
        // still be nulled through the local copy.
        SignUpFragment target = this.target;
        // A second unbind finds the field already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field stops the fragment from keeping the whole view hierarchy reachable
        // after its view is gone.
        target.progressBar = null;
        target.signupButton = null;
        target.signupEmailInputLayout = null;
        target.signupPasswordInputLayout = null;
        target.signupPasswordLegend = null;
        target.signupCivilityInputLayout = null;
        target.signupFirstNameInputLayout = null;
        target.signupBirthdayInputLayout = null;
        target.signupStoreInputLayout = null;
        target.signupEmailEditText = null;
        target.signupPasswordEditText = null;
        target.signupCivilityValue = null;
        target.signupFirstNameEditText = null;
        target.signupBirthdayValue = null;
        target.signupStoreValue = null;
        target.signupNewsletterCheckBox = null;
        target.tosCheckbox = null;
    }
}
