/*
 * Wires the views of the account screen into the matching fields of an AccountFragment, then drops
 * them again. The constructor looks up each view by id in the given root view and assigns it to
 * the fragment. unbind nulls every one of those fields and the stored fragment. The constructor
 * needs a view that holds every listed id, and unbind works once per binding; a second call
 * throws.
 */
package com.pelviria.jeffclub.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelviria.jeffclub.R;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind, so its value tells whether the
   * binding is still live.
   */
  private AccountFragment target;

  /**
   * Each lookup uses Butter Knife's findRequiredViewAsType, which throws an exception naming the
   * quoted field when source lacks the id or the view is not of the requested class. A layout
   * missing any of these ids therefore fails at that line, and fields after it stay unset. Each
   * view is cast to the exact type its fragment field declares: TextInputLayout for the wrappers
   * and TextInputEditText for the inputs.
   */
  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.accountCivilityInputLayout = Utils.findRequiredViewAsType(source, R.id.accountCivilityInputLayout, "field 'accountCivilityInputLayout'", TextInputLayout.class);
    target.accountCivilityEditText = Utils.findRequiredViewAsType(source, R.id.accountCivilityEditText, "field 'accountCivilityEditText'", TextInputEditText.class);
    target.accountLastNameInputLayout = Utils.findRequiredViewAsType(source, R.id.accountLastNameInputLayout, "field 'accountLastNameInputLayout'", TextInputLayout.class);
    target.accountLastNameEditText = Utils.findRequiredViewAsType(source, R.id.accountLastNameEditText, "field 'accountLastNameEditText'", TextInputEditText.class);
    target.accountFirstNameInputLayout = Utils.findRequiredViewAsType(source, R.id.accountFirstNameInputLayout, "field 'accountFirstNameInputLayout'", TextInputLayout.class);
    target.accountFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.accountFirstNameEditText, "field 'accountFirstNameEditText'", TextInputEditText.class);
    target.accountEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.accountEmailInputLayout, "field 'accountEmailInputLayout'", TextInputLayout.class);
    target.accountEmailEditText = Utils.findRequiredViewAsType(source, R.id.accountEmailEditText, "field 'accountEmailEditText'", TextInputEditText.class);
    target.accountBirthdayInputLayout = Utils.findRequiredViewAsType(source, R.id.accountBirthdayInputLayout, "field 'accountBirthdayInputLayout'", TextInputLayout.class);
    target.accountBirthdayEditText = Utils.findRequiredViewAsType(source, R.id.accountBirthdayEditText, "field 'accountBirthdayEditText'", TextInputEditText.class);
    target.accountAddressInputLayout = Utils.findRequiredViewAsType(source, R.id.accountAddressInputLayout, "field 'accountAddressInputLayout'", TextInputLayout.class);
    target.accountAddressEditText = Utils.findRequiredViewAsType(source, R.id.accountAddressEditText, "field 'accountAddressEditText'", TextInputEditText.class);
    target.accountZipCodeInputLayout = Utils.findRequiredViewAsType(source, R.id.accountZipCodeInputLayout, "field 'accountZipCodeInputLayout'", TextInputLayout.class);
    target.accountZipCodeEditText = Utils.findRequiredViewAsType(source, R.id.accountZipCodeEditText, "field 'accountZipCodeEditText'", TextInputEditText.class);
    target.accountCityInputLayout = Utils.findRequiredViewAsType(source, R.id.accountCityInputLayout, "field 'accountCityInputLayout'", TextInputLayout.class);
    target.accountCityEditText = Utils.findRequiredViewAsType(source, R.id.accountCityEditText, "field 'accountCityEditText'", TextInputEditText.class);
    // Three CardViews and a RelativeLayout are bound as the tappable areas, so the favourite store
    // button is a plain RelativeLayout, not a Button.
    target.accountChangePasswordCardView = Utils.findRequiredViewAsType(source, R.id.accountChangePasswordCardView, "field 'accountChangePasswordCardView'", CardView.class);
    target.accountChangeFavoriteStoreCardView = Utils.findRequiredViewAsType(source, R.id.accountChangeFavoriteStoreCardView, "field 'accountChangeFavoriteStoreCardView'", CardView.class);
    target.accountUnregisterCardView = Utils.findRequiredViewAsType(source, R.id.accountUnregisterCardView, "field 'accountUnregisterCardView'", CardView.class);
    target.accountFavoriteStoreButton = Utils.findRequiredViewAsType(source, R.id.accountFavoriteStoreButton, "field 'accountFavoriteStoreButton'", RelativeLayout.class);
    target.accountStoreTitle = Utils.findRequiredViewAsType(source, R.id.accountStoreTitle, "field 'accountStoreTitle'", TextView.class);
    target.accountStoreStreet = Utils.findRequiredViewAsType(source, R.id.accountStoreStreet, "field 'accountStoreStreet'", TextView.class);
    target.accountStoreZipCity = Utils.findRequiredViewAsType(source, R.id.accountStoreZipCity, "field 'accountStoreZipCity'", TextView.class);
    target.accountVersionTextView = Utils.findRequiredViewAsType(source, R.id.accountVersionTextView, "field 'accountVersionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and nulled before any field is cleared, so a repeated call
    // finds null and throws IllegalStateException instead of clearing twice.
    AccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must match the constructor's one to one; a field bound there but not nulled here
    // keeps its view after unbinding.
    target.progressBar = null;
    target.accountCivilityInputLayout = null;
    target.accountCivilityEditText = null;
    target.accountLastNameInputLayout = null;
    target.accountLastNameEditText = null;
    target.accountFirstNameInputLayout = null;
    target.accountFirstNameEditText = null;
    target.accountEmailInputLayout = null;
    target.accountEmailEditText = null;
    target.accountBirthdayInputLayout = null;
    target.accountBirthdayEditText = null;
    target.accountAddressInputLayout = null;
    target.accountAddressEditText = null;
    target.accountZipCodeInputLayout = null;
    target.accountZipCodeEditText = null;
    target.accountCityInputLayout = null;
    target.accountCityEditText = null;
    target.accountChangePasswordCardView = null;
    target.accountChangeFavoriteStoreCardView = null;
    target.accountUnregisterCardView = null;
    target.accountFavoriteStoreButton = null;
    target.accountStoreTitle = null;
    target.accountStoreStreet = null;
    target.accountStoreZipCity = null;
    target.accountVersionTextView = null;
  }
}
