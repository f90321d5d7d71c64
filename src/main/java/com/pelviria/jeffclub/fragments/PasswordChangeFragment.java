/*
 * Handles a password-change form with old, new and confirmation fields. Each field's text stream
 * validates that field on every edit, shows errors on its input layout, and pushes passing edits
 * into one subject. After a second without edits, checkErrors re-checks the whole form without
 * touching the UI, and changePassword sends the request. On success a snack bar is posted, and the
 * password held by AccountManager is updated or a new account is added. On failure, handleError
 * posts the server's message or the exception text.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PasswordChangeFragment extends Fragment {

    @BindView(R.id.passwordChangeOldInputLayout)
    TextInputLayout passwordChangeOldInputLayout;
    @BindView(R.id.passwordChangeOldEditText)
    TextInputEditText passwordChangeOldEditText;

    @BindView(R.id.passwordChangeNewInputLayout)
    TextInputLayout passwordChangeNewInputLayout;
    @BindView(R.id.passwordChangeNewEditText)
    TextInputEditText passwordChangeNewEditText;

    @BindView(R.id.passwordChangeNewConfirmInputLayout)
    TextInputLayout passwordChangeNewConfirmInputLayout;
    @BindView(R.id.passwordChangeNewConfirmEditText)
    TextInputEditText passwordChangeNewConfirmEditText;

    @BindView(R.id.passwordChangeLegend)
    TextView passwordChangeLegend;

    /**
     * Made once in onCreate. clear() in onDestroyView ends its members but leaves it usable,
     * unlike unsubscribe(), so later subscriptions can still be added.
     */
    private CompositeSubscription subscriptions;

    public static PasswordChangeFragment newInstance() {
        Bundle args = new Bundle();
        PasswordChangeFragment fragment = new PasswordChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
        // Makes the host activity's window resize when the soft keyboard opens, so the fields stay
        // reachable above it. This sets the activity window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        // Ends the subscriptions added in onViewCreated, which makes them anew.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_password_change, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three field streams push into this subject. Once typing pauses for a second, a push
        // that passes checkErrors starts a request, and switchMap drops the response of any
        // request still in flight. The full re-check is needed because each stream validates only
        // its own field.
        PublishSubject<Object> changePasswordSubject = PublishSubject.create();

        // NEW PASSWORD
        subscriptions.add(
                RxTextView.textChanges(passwordChangeNewEditText)
                        .skip(1)
                        .filter(charSequence -> {
                            // textChanges emits the current text as soon as it is subscribed, and
                            // skip(1) above drops that first value so no errors appear before the
                            // user types. The old field is checked here too, so its error shows
                            // while the new password is being edited.
                            boolean anyError = false;

                            // OLD PASSWORD
                            if (passwordChangeOldEditText.getText().length() == 0) {
                                anyError = true;
                                passwordChangeOldInputLayout.setError(getString(R.string.error_password_old_empty));
                            } else {
                                passwordChangeOldInputLayout.setError(null);
                                passwordChangeOldInputLayout.setErrorEnabled(false);
                            }

                            // PASSWORD
                            if (passwordChangeNewEditText.getText().length() == 0) {
                                anyError = true;
                                passwordChangeNewInputLayout.setError(getString(R.string.error_password_new_empty));
                            }
                            // PASSSWORD FORMAT
                            else if (!passwordChangeNewEditText.getText().toString().matches("[a-zA-Z ]*\\d+.*") || passwordChangeNewEditText.getText().length() < 8) {
                                // String.matches needs the whole text to fit: optional letters or
                                // spaces, then at least one digit, then anything. "abcd1234" and
                                // "12345678" pass. "abcdefgh" has no digit and "ab-12345" has a
                                // character outside the class before its first digit, so both
                                // fail, as does any text shorter than 8. A format miss only turns
                                // the legend to the alert colour; it sets no layout error.
                                anyError = true;
                                passwordChangeLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAlert));
                            }
                            // PASSSWORD EQUALS OLD
                            else if (passwordChangeOldEditText.getText().toString().equals(passwordChangeNewEditText.getText().toString())) {
                                anyError = true;
                                // Reached only when the format is valid: the new password must
                                // also differ from the old one.
                                passwordChangeNewInputLayout.setError(getString(R.string.error_password_old_new_equals));
                            } else {
                                // All checks passed, so the legend returns to its normal colour
                                // and the error is cleared. setErrorEnabled(false) also removes
                                // the space the error line took.
                                passwordChangeLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
                                passwordChangeNewInputLayout.setError(null);
                                passwordChangeNewInputLayout.setErrorEnabled(false);
                            }
                            return !anyError;
                        })
                        .subscribe(changePasswordSubject)
        );

        // NEW PASSWORD CONFIRM
        subscriptions.add(
                RxTextView.textChanges(passwordChangeNewConfirmEditText)
                        .skip(1)
                        .filter(charSequence -> {
                            // Confirmation stream: checks that the old field is filled and that
                            // the confirmation is non-empty and equal to the new password. It does
                            // not check the new password's format, which checkErrors covers before
                            // sending.
                            boolean anyError = false;

                            // OLD PASSWORD
                            if (passwordChangeOldEditText.getText().length() == 0) {
                                passwordChangeOldInputLayout.setError(getString(R.string.error_password_old_empty));
                                anyError = true;
                            } else {
                                passwordChangeOldInputLayout.setError(null);
                                passwordChangeOldInputLayout.setErrorEnabled(false);
                            }

                            // PASSWORD
                            if (passwordChangeNewConfirmEditText.getText().length() == 0) {
                                passwordChangeNewConfirmInputLayout.setError(getString(R.string.error_password_new_confirm_empty));
                                anyError = true;
                            }
                            // NEW PASSWORD CONFIRM
                            else if (!passwordChangeNewEditText.getText().toString().equals(passwordChangeNewConfirmEditText.getText().toString())) {
                                anyError = true;
                                passwordChangeNewConfirmInputLayout.setError(getString(R.string.error_password_new_confirm_not_equals));
                            } else {
                                passwordChangeNewConfirmInputLayout.setError(null);
                                passwordChangeNewConfirmInputLayout.setErrorEnabled(false);
                            }
                            return !anyError;
                        })
                        .subscribe(changePasswordSubject)
        );

        // OLD PASSWORD
        subscriptions.add(
                RxTextView.textChanges(passwordChangeOldEditText)
                        .skip(1)
                        .filter(charSequence -> {
                            // Old-field stream checks only that the field is non-empty. A passing
                            // edit here still leads to a request once checkErrors accepts the
                            // other two fields.
                            boolean anyError = false;

                            // OLD PASSWORD
                            if (passwordChangeOldEditText.getText().length() == 0) {
                                anyError = true;
                                passwordChangeOldInputLayout.setError(getString(R.string.error_password_old_empty));
                            } else {
                                passwordChangeOldInputLayout.setError(null);
                                passwordChangeOldInputLayout.setErrorEnabled(false);
                            }
                            return !anyError;
                        })
                        .subscribe(changePasswordSubject)
        );


        // VALID
        subscriptions.add(
                changePasswordSubject.debounce(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(o -> checkErrors())
                        .switchMap(o -> changePassword())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe());
    }


    /**
     * Re-runs every rule in order and stops at the first failure, returning false without setting
     * errors, since the field streams already show them. It is called after the debounced chain
     * moves to the main thread, because debounce emits on a background scheduler and this reads
     * the views. Example: old "secret1", new "newpass12" and confirmation "newpass12" pass every
     * check; with confirmation "newpass1" the last check returns false.
     */
    private Boolean checkErrors() {

        // OLD PASSWORD
        if (passwordChangeOldEditText.getText().length() == 0) {
            return false;
        }
        // NEW PASSWORD
        if (passwordChangeNewEditText.getText().length() == 0) {
            return false;
        }
        // NEW PASSWORD FORMAT
        if (!passwordChangeNewEditText.getText().toString().matches("[a-zA-Z ]*\\d+.*")) {
            return false;
        }
        // NEW PASSWORD < 8
        if (passwordChangeNewEditText.getText().length() < 8) {
            return false;
        }
        // PASSSWORD EQUALS OLD
        if (passwordChangeOldEditText.getText().toString().equals(passwordChangeNewEditText.getText().toString())) {
            return false;
        }
        // NEW PASSWORD CONFIRM
        if (passwordChangeNewConfirmEditText.getText().length() == 0) {
            return false;
        }
        // NEW PASSWORD CONFIRM NOT EQUALS
        if (!passwordChangeNewEditText.getText().toString().equals(passwordChangeNewConfirmEditText.getText().toString())) {
            return false;
        }

        return true;
    }


    /**
     * The field values are read when switchMap calls this on the main thread, and the request then
     * runs on an io thread. Errors go to handleError and then turn into an empty stream, so the
     * outer subject chain does not terminate and a later edit can send again.
     */
    private Observable<Message> changePassword() {
        API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
        return api.updatePassword(passwordChangeOldEditText.getText().toString(), passwordChangeNewEditText.getText().toString())
                .doOnError(this::handleError)
                .doOnNext(message -> {
                    // A null body skips only the snack bar; the account update below still runs.
                    if (message != null) {
                        BaseApplication.getEventBus().post(new SnackBarEvent(message.getMessage().getTitle()));
                    }

                    // UPDATE ACCOUNT
                    AccountManager accountManager = AccountManager.get(getContext());
                    // Only the first account of type "app.jdb" gets the new password. If there is
                    // none, an account named after the email in SharedUtils is added with the new
                    // password.
                    Account[] accounts = accountManager.getAccountsByType("app.jdb");
                    Account account;
                    if (accounts.length != 0) {
                        account = accounts[0];
                    } else {
                        account = new Account(SharedUtils.getInstance(getContext()).getEmail(), "app.jdb");
                    }

                    if (accounts.length == 0) {
                        accountManager.addAccountExplicitly(account, passwordChangeNewEditText.getText().toString(), null);
                    } else {
                        accountManager.setPassword(accounts[0], passwordChangeNewEditText.getText().toString());
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Tries to read an HTTP failure's error body as a Message and show its title. Any failing step
     * is caught and printed: a throwable that is not an HttpException fails the cast, and the body
     * can be missing, the JSON unreadable, or the inner message absent. In each of those cases the
     * exception's localized message is posted instead. A body that Gson parses to null also falls
     * through to that message.
     */
    private void handleError(Throwable throwable) {
        Timber.i("handleError %s", throwable.getLocalizedMessage());
        try {
            HttpException error = (HttpException) throwable;
            ResponseBody body = error.response().errorBody();
            Message message = new Gson().fromJson(body.string(), Message.class);
            if (message != null) {
                BaseApplication.getEventBus().post(new SnackBarEvent(message.getMessage().getTitle()));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication.getEventBus().post(new SnackBarEvent(throwable.getLocalizedMessage()));
    }
}
