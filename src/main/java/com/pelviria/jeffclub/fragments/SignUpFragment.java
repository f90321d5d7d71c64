/*
 * Runs a sign-up form that collects civility, first name, email, password, an optional birthday, a
 * store, newsletter choice and terms consent. It then either registers a new member or upgrades a
 * web-only profile, signs in, stores the tokens and profile, and opens the main screen.
 * onViewCreated builds RxJava streams for each field: clicks or focus open pickers, edits clear
 * errors, and leaving a changed email that already exists asks for that account's password in a
 * dialog and signs in. Validated submit clicks feed signUpSubject, whose chain calls sign-up or
 * upgrade and then signIn, and retry keeps it alive after failures. Failures reach the user as
 * snackbar events on the app event bus through handleError.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.activities.SelectableFragment;
import com.pelviria.jeffclub.activities.StoresActivity;
import com.pelviria.jeffclub.activities.ToSActivity;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.Civility;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.models.UserType;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.DateUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Its view fields are filled by ButterKnife.bind in onCreateView, so they are set only after that
 * call; the selected values and isTypeWeb are shared between the field streams and the request
 * builders below.
 */
public class SignUpFragment extends Fragment {

    private static final String ARG_PWD = "ARG_PWD";
    /**
     * Both keys are read back in onCreate; in onViewCreated, the mere presence of ARG_IS_UPGRADE
     * also decides whether the form is prefilled from the stored profile.
     */
    private static final String ARG_IS_UPGRADE = "ARG_IS_UPGRADE";

    @BindView(R.id.signupCivilityValue)
    EditText signupCivilityValue;
    @BindView(R.id.signupCivilityInputLayout)
    TextInputLayout signupCivilityInputLayout;
    @BindView(R.id.signupFirstNameEditText)
    EditText signupFirstNameEditText;
    @BindView(R.id.signupFirstNameInputLayout)
    TextInputLayout signupFirstNameInputLayout;
    @BindView(R.id.signupEmailEditText)
    EditText signupEmailEditText;
    @BindView(R.id.signupEmailInputLayout)
    TextInputLayout signupEmailInputLayout;
    @BindView(R.id.signupPasswordEditText)
    EditText signupPasswordEditText;
    @BindView(R.id.signupPasswordInputLayout)
    TextInputLayout signupPasswordInputLayout;
    @BindView(R.id.signupBirthdayValue)
    EditText signupBirthdayValue;
    @BindView(R.id.signupBirthdayInputLayout)
    TextInputLayout signupBirthdayInputLayout;
    @BindView(R.id.signupStoreValue)
    EditText signupStoreValue;
    @BindView(R.id.signupStoreInputLayout)
    TextInputLayout signupStoreInputLayout;
    @BindView(R.id.signupNewsletterCheckBox)
    CheckBox signupNewsletterCheckBox;
    @BindView(R.id.signupToSCheckbox)
    CheckBox tosCheckbox;
    @BindView(R.id.signupButton)
    Button signupButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.signupPasswordLegend)
    TextView signupPasswordLegend;

    /**
     * Validated button clicks and the retry action of a failed sign-in both push into this
     * subject, and the submit chain built in onViewCreated consumes it.
     */
    private PublishSubject<Object> signUpSubject = PublishSubject.create();

    /**
     * Created in onCreate and unsubscribed in onDestroy; each stream set up in onViewCreated is
     * added here.
     */
    private CompositeSubscription subscriptions;

    /**
     * Each selection is set together with its field's text, by the pickers, the prefill and the
     * existing-email flow. signUp and profileUpgrade send these objects, not the text.
     */
    private Store selectedStore;
    private Civility selectedCivility;
    private Date selectedBirthday;

    /**
     * When true, submit calls profileUpgrade instead of signUp, the email field is disabled at
     * view creation, and the email-check sign-in does not write the device account. It starts from
     * the factory argument and is recomputed by every email existence check.
     */
    private boolean isTypeWeb;
    /**
     * Becomes true once the email text differs from the stored profile's email, or when no profile
     * is stored. Nothing in this class sets it back to false, so later focus losses keep
     * triggering the check.
     */
    private boolean isEmailHasChanged;
    /**
     * Kept for handleError, which needs a window token to hide the keyboard.
     */
    private View rootview;
    private AccountManager accountManager;
    /**
     * Feeds the existing-email flow. The email check pushes the returned user types into it, and
     * the retry action of a failed sign-in pushes null, which opens the password dialog again.
     */
    private PublishSubject<Object> passwordSubject;
    /**
     * Password passed through newInstance; it fills the hidden password field when no device
     * account of the app's type exists.
     */
    private String password;

    /**
     * Plain sign-up: there is no ARG_IS_UPGRADE key, so isTypeWeb stays false and onViewCreated
     * does no prefill.
     */
    public static SignUpFragment newInstance() {
        Bundle args = new Bundle();
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The upgrade key is written even when isTypeWeb is false, so this factory always enables the
     * prefill from the stored profile in onViewCreated.
     */
    public static SignUpFragment newInstance(boolean isTypeWeb, String password) {
        Bundle args = new Bundle();
        args.putString(ARG_PWD, password);
        // The boolean is stored as the byte 1 or 0 and read back in onCreate as true for any
        // non-zero value.
        args.putByte(ARG_IS_UPGRADE, isTypeWeb ? (byte) 1 : (byte) 0);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Listens on the event bus only while resumed; paired with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Creates the subscription container and account manager before onViewCreated uses them,
     * records the page view, and reads the arguments. A missing key leaves isTypeWeb false and
     * password null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        subscriptions = new CompositeSubscription();
        accountManager = AccountManager.get(getContext());
        Tag.sendPage(R.string.page_registration);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_IS_UPGRADE))
                this.isTypeWeb = getArguments().getByte(ARG_IS_UPGRADE) != 0;
            if (getArguments().containsKey(ARG_PWD))
                this.password = getArguments().getString(ARG_PWD);
        }
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * rootview is kept so handleError can reach the window token later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_signup, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_STORE is the request code used when StoresActivity is started from the store
        // field. A cancelled result, or one without a store, leaves the current selection
        // unchanged.
        if (requestCode == StoresActivity.REQUEST_STORE) {
            if (resultCode == Activity.RESULT_OK) {
                Store store = data.getParcelableExtra("EXTRA_STORE");
                if (store != null) {
                    selectedStore = store;
                    signupStoreValue.setText(store.getName());
                }
            }
        }
    }

    /**
     * Prefills the form before subscribing to the text streams. RxTextView.textChanges emits the
     * current text on subscription, so those first emissions already see the prefilled values. For
     * example, a prefilled email equal to the stored one hides the password field and leaves
     * isEmailHasChanged false.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts transparent; the submit chain fades it in and handleError fades it out.
        progressBar.setAlpha(0);

        tosCheckbox.setText(getToSCheckboxSpannableText());
        // LinkMovementMethod is what lets the clickable span inside the checkbox label receive
        // taps.
        tosCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        tosCheckbox.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.colorControlNormal));

        // Null when nothing is stored, which skips the prefill below.
        final Profile sharedProfile = SharedUtils.getInstance(getContext()).getProfile();

        signupEmailEditText.setEnabled(!isTypeWeb);

        // Prefill only for the upgrade factory and only when a profile is stored; fields missing
        // from the profile stay empty and their selections stay null.
        if (getArguments() != null && getArguments().containsKey(ARG_IS_UPGRADE) && sharedProfile != null) {

            if(sharedProfile.getCivility() != null) {
                selectedCivility = sharedProfile.getCivility();
                signupCivilityValue.setText(sharedProfile.getCivility().getValue(getContext()));
            }
            if (sharedProfile.getBirthdate() != null) {
                selectedBirthday = sharedProfile.getBirthdate();
                signupBirthdayValue.setText(DateUtils.DISPLAY_FORMAT.format(sharedProfile.getBirthdate()));
            }

            signupFirstNameEditText.setText(sharedProfile.getFirstname());
            signupEmailEditText.setText(sharedProfile.getEmail());
            // An existing device account of this type supplies its saved password, so the password
            // field and legend are hidden. Otherwise a password from the factory does the same.
            // With neither, the user types one.
            final Account[] accounts = accountManager.getAccountsByType("app.jdb");
            if (accounts.length > 0) {
                signupPasswordEditText.setText(accountManager.getPassword(accounts[0]));
                signupPasswordInputLayout.setVisibility(View.GONE);
                signupPasswordLegend.setVisibility(View.GONE);
            } else
                if (password != null) {
                signupPasswordEditText.setText(password);
                signupPasswordInputLayout.setVisibility(View.GONE);
                signupPasswordLegend.setVisibility(View.GONE);
            }

            // Filling the store text here keeps it in step with selectedStore, which the non-empty
            // store check in checkError relies on.
            if (sharedProfile.getFavoriteStore() != null){
                selectedStore = sharedProfile.getFavoriteStore();
                signupStoreValue.setText(selectedStore.getName());
            }
        }

        //Error Behaviour
        subscriptions.add(RxTextView.textChanges(signupCivilityValue).doOnNext(charSequence -> {
            signupCivilityInputLayout.setError(null);
            signupCivilityInputLayout.setErrorEnabled(false);
        }).subscribe());

        // Both clicks and focus gains open the civility menu through this subject. Clicks are
        // throttled to one per 500 ms. skip(1) drops the focus state emitted at subscription, and
        // clearing focus afterwards lets the next tap gain focus and fire again.
        PublishSubject<Object> civilitySubject = PublishSubject.create();
        subscriptions.add(
                RxView.clicks(signupCivilityValue).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(civilitySubject)
        );
        subscriptions.add(RxView.focusChanges(signupCivilityValue)
                .skip(1).filter(Boolean::valueOf)
                .doOnEach(notification -> signupCivilityValue.clearFocus())
                .subscribe(civilitySubject)
        );
        // flatMap shows a fresh menu for each trigger; the chosen value updates selectedCivility
        // and the text together.
        subscriptions.add(
            civilitySubject
                .flatMap(aVoid -> civilityPopupMenuObservable())
                .subscribe(civility -> {
                    selectedCivility = civility;
                    signupCivilityValue.setText(civility.getValue(getContext()));
                    signupCivilityValue.setError(null);
                })
        );

        //Error Behaviour
        subscriptions.add(RxTextView.textChanges(signupBirthdayValue).doOnNext(charSequence -> {
            signupBirthdayInputLayout.setError(null);
            signupBirthdayInputLayout.setErrorEnabled(false);
        }).subscribe());

        // Uses the same click-or-focus trigger as civility. The picker opens on the current
        // birthday when one is chosen, otherwise on today.
        PublishSubject<Object> birthdaySubject = PublishSubject.create();
        subscriptions.add(
                RxView.clicks(signupBirthdayValue).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(birthdaySubject)
        );
        subscriptions.add(RxView.focusChanges(signupBirthdayValue)
                .skip(1).filter(Boolean::valueOf)
                .doOnEach(notification -> signupBirthdayValue.clearFocus())
                .subscribe(birthdaySubject)
        );
        subscriptions.add(
            birthdaySubject
                .flatMap(aVoid -> birthdayPickerObservable(getActivity().getFragmentManager(), selectedBirthday))
                .subscribe(date -> {
                    // Kept as a Date for the request, where WS_FORMAT is applied; the field shows
                    // DISPLAY_FORMAT.
                    selectedBirthday = date;
                    signupBirthdayValue.setText(DateUtils.DISPLAY_FORMAT.format(date));
                    signupBirthdayValue.setError(null);
                })
        );

        //Error Behaviour
        subscriptions.add(RxTextView.textChanges(signupStoreValue).doOnNext(charSequence -> {
            signupStoreInputLayout.setError(null);
            signupStoreInputLayout.setErrorEnabled(false);
        }).subscribe());

        // Uses the same click-or-focus trigger, but opens the store list screen rather than an
        // in-place picker.
        final PublishSubject<Object> storeSubject = PublishSubject.create();
        subscriptions.add(
                RxView.clicks(signupStoreValue).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(storeSubject)
        );
        subscriptions.add(RxView.focusChanges(signupStoreValue)
                .skip(1).filter(Boolean::valueOf)
                .doOnEach(notification -> signupStoreValue.clearFocus())
                .subscribe(storeSubject)
        );
        subscriptions.add(
                storeSubject
                        .subscribe(aVoid -> {
                            Intent intent = new Intent(getContext(), StoresActivity.class);
                            if (selectedStore != null) intent.putExtra("EXTRA_STORE", selectedStore);
                            // The current store is passed along so the store screen can start from
                            // it. The result comes back to onActivityResult under REQUEST_STORE.
                            startActivityForResult(intent, StoresActivity.REQUEST_STORE);
                        })
        );

        //Error Behaviour
        subscriptions.add(RxTextView.textChanges(signupEmailEditText).doOnNext(charSequence -> {
            final Profile storedProfile = SharedUtils.getInstance(getContext()).getProfile();
            if (storedProfile == null || !storedProfile.getEmail().equals(charSequence.toString())) isEmailHasChanged = true;
            signupEmailInputLayout.setError(null);
            signupEmailInputLayout.setErrorEnabled(false);

            if (storedProfile != null) {
                if (!charSequence.toString().equals(storedProfile.getEmail())) {
                    signupPasswordInputLayout.setVisibility(View.VISIBLE);
                    signupPasswordLegend.setVisibility(View.VISIBLE);
                } else {
                    signupPasswordInputLayout.setVisibility(View.GONE);
                    signupPasswordLegend.setVisibility(View.GONE);
                }
            }
        }).subscribe());

        // Existing-email check. It runs only when the email field loses focus, the text matches
        // the email pattern, and the email has changed. switchMap drops a pending check when a
        // newer focus loss arrives.
        passwordSubject = PublishSubject.create();
        subscriptions.add(
                RxView.focusChanges(signupEmailEditText)
                        .skip(1).filter(hasFocus -> !hasFocus)
                        .observeOn(Schedulers.computation())
                        .filter(filterFocus -> Patterns.EMAIL_ADDRESS.matcher(signupEmailEditText.getText()).matches())
                        .filter(matches -> isEmailHasChanged)
                        .observeOn(Schedulers.io())
                        .switchMap(aVoid -> checkMailExists())
                        .filter(types -> {
                            // Example: a response of [Web] sets isTypeWeb and goes on to the
                            // dialog. [Web plus another type] clears it but still goes on. An
                            // empty list clears it and stops here, so a new address raises no
                            // dialog.
                            isTypeWeb = false;
                            if (types.size() == 1 && types.contains(UserType.Web)) {
                                isTypeWeb = true;
                            }
                            return types.size() > 0;
                        })
                        .subscribe(passwordSubject)
        );
        // Asks for the existing account's password. The dialog yields a pair: true with the typed
        // password for send, or false for forgot password.
        subscriptions.add(passwordSubject.observeOn(AndroidSchedulers.mainThread())
                .switchMap(types -> passwordDialogObservable())
                .switchMap(tuple -> {
                    if (tuple == null) return Observable.error(new Exception());
                    // Forgot password swaps in the recovery screen. never() emits nothing, so the
                    // chain stays subscribed and waits for the next dialog result.
                    if (!tuple.first) {
                        ((SelectableFragment) getActivity()).selectFragment(ForgottenPasswordFragment.newInstance(), "forgotten", null);
                        return Observable.never();
                    } else {
                        return Observable.just(tuple.second);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(password -> {
                    // For a web-only account the typed password goes into the hidden field, so the
                    // later upgrade submit signs in with it.
                    if (isTypeWeb) {
                        signupPasswordInputLayout.setVisibility(View.GONE);
                        signupPasswordLegend.setVisibility(View.GONE);
                    }
                    signupPasswordEditText.setText(password);
                    return password;
                })
                .observeOn(Schedulers.io())
                .switchMap(password -> signIn(signupEmailEditText.getText().toString(), password, passwordSubject))
                .switchMap(authToken -> {
                    // Stores the email and both tokens before requesting the profile. The device
                    // account is written only for members who are not web-only.
                    SharedUtils sharedUtils = SharedUtils.getInstance(getContext());
                    if (!isTypeWeb) {
                        Timber.i("LAUNCH", "signIn " + authToken.getAccessToken());
                        addOrFindAccount(signupEmailEditText.getText().toString(), signupPasswordEditText.getText().toString());
                    }
                    sharedUtils.setEmail(signupEmailEditText.getText().toString());
                    sharedUtils.saveOauthToken(authToken.getAccessToken());
                    sharedUtils.saveRefreshToken(authToken.getRefreshToken());
                    return getProfile();
                })
                .filter(profile -> profile != null)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::handleError)
                .doOnNext(profile -> {
                    // A web-only user stays here with civility, first name and birthday filled
                    // from the server, ready to upgrade; anyone else goes straight to the main
                    // screen.
                    SharedUtils.getInstance(getContext()).setProfile(profile);
                    if (isTypeWeb) {
                        if (profile.getCivility() != null) {
                            selectedCivility = profile.getCivility();
                            signupCivilityValue.setText(profile.getCivility().getValue(getContext()));
                        }
                        signupFirstNameEditText.setText(profile.getFirstname());
                        if (profile.getBirthdate() != null) {
                            selectedBirthday = profile.getBirthdate();
                            signupBirthdayValue.setText(DateUtils.DISPLAY_FORMAT.format(profile.getBirthdate()));
                        }
                    } else {
                        Timber.i("FOCUS", "authToken " + profile);
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .subscribe());

        subscriptions.add(RxTextView.textChanges(signupFirstNameEditText).doOnNext(charSequence -> {
            signupFirstNameInputLayout.setError(null);
            signupFirstNameInputLayout.setErrorEnabled(false);
        }).subscribe());

        // Also resets the legend colour, which checkError turns to the alert colour on a bad
        // password format.
        subscriptions.add(RxTextView.textChanges(signupPasswordEditText).doOnNext(charSequence -> {
            signupPasswordInputLayout.setError(null);
            signupPasswordInputLayout.setErrorEnabled(false);
            signupPasswordLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }).subscribe());

        // Only clicks that pass checkError reach signUpSubject.
        subscriptions.add(buttonClickObservable().subscribe(signUpSubject));

        final Subscription subjectSubscription =
        signUpSubject
            .doOnEach(aVoid -> {
                // handleError leaves the bar GONE with its hiding listener on the animator.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.animate().alpha(1).setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null).start();
            })
            .observeOn(Schedulers.io())
            .switchMap(aVoid -> {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return isTypeWeb ? profileUpgrade() : signUp();
            })
                .switchMap(profile -> {
                    // Success needs a returned profile that has an email. The profile is stored
                    // and then signed in with the typed password. signUpSubject is the retry
                    // target, so the retry action resubmits directly without passing through
                    // checkError.
                    if (profile != null && profile.getEmail() != null) {
                        SharedUtils.getInstance(getContext()).setProfile(profile);
                        return signIn(profile.getEmail(), signupPasswordEditText.getText().toString(), signUpSubject);
                    }
                    else {
                        // The error text is the server message's title when the profile carries
                        // one, otherwise the default message.
                        if (profile != null && profile.getMessage() != null) {
                            return Observable.error(new Exception(profile.getMessage().getTitle()));
                        }
                        return Observable.error(new Exception(getString(R.string.global_error_default_message)));
                    }
                })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(throwable -> {
                // Clears the profile stored before sign-in, so a failed attempt leaves no stored
                // profile. retry then subscribes to signUpSubject again for the next submit.
                SharedUtils.getInstance(getContext()).setProfile(null);
                handleError(throwable);
            })
            .retry()
            .subscribe(new Subscriber<AuthToken>() {
                @Override
                public void onCompleted() {
                    Timber.d("OnComplete");
                }

                @Override
                public void onError(Throwable throwable) {
                    SharedUtils.getInstance(getContext()).setProfile(null);
                    handleError(throwable);
                }

                @Override
                public void onNext(AuthToken authToken) {
                    // Each successful sign-in creates the device account or updates its password,
                    // stores the email and tokens, and replaces this screen with the main
                    // activity.
                    addOrFindAccount(signupEmailEditText.getText().toString(), signupPasswordEditText.getText().toString());
                    SharedUtils sharedUtils = SharedUtils.getInstance(getContext());
                    sharedUtils.setEmail(signupEmailEditText.getText().toString());
                    sharedUtils.saveOauthToken(authToken.getAccessToken());
                    sharedUtils.saveRefreshToken(authToken.getRefreshToken());

                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                    progressBar
                            .animate()
                            .alpha(0)
                            .setDuration(350)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
            });
        subscriptions.add(subjectSubscription);
    }

    /**
     * Parses a raw body twice. First it reads the body as a Message and signals an error with its
     * title when one is present. Then it reads the body as a Profile with dates in yyyy-MM-dd form
     * and emits it. Errors are shown through handleError and then end the stream empty.
     */
    private Observable<Profile> transformResponseBody(final String responseBody) {
        return Observable.create(new Observable.OnSubscribe<Profile>() {
            @Override
            public void call(Subscriber<? super Profile> subscriber) {
                try {
                    Message message = new Gson().fromJson(responseBody, Message.class);
                    if (message != null && message.getMessage() != null)
                        subscriber.onError(new Exception(message.getMessage().getTitle()));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                try {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd")
                            .create();
                    Profile profile = gson.fromJson(responseBody, Profile.class);
                    subscriber.onNext(profile);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.empty());
    }

    /**
     * Shows a light, stacked dialog with a password input. Send emits Pair(true, typed text), and
     * the forgot-password button emits Pair(false, ""). Nothing completes the observable, so each
     * dialog answer is passed on as it comes.
     */
    private Observable<Pair<Boolean, String>> passwordDialogObservable() {
        return Observable.create(subscriber -> {
            try {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());
                MaterialDialog.InputCallback inputCallback = (materialDialog, input) -> subscriber.onNext(Pair.create(true, input.toString()));
                dialog
                        .title(R.string.message_title_email_exists)
                        .content(R.string.message_content_email_exists)
                        .stackingBehavior(StackingBehavior.ALWAYS)
                        .theme(Theme.LIGHT)
                        .dividerColorRes(R.color.white)
                        .positiveColorRes(R.color.colorAccent)
                        .neutralColorRes(R.color.colorAccent)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .input(getString(R.string.login_password_field_placeholder), "", inputCallback)
                        .positiveText(R.string.action_send)
                        .neutralText(R.string.forgot_password_title)
                        .onNeutral((materialDialog, which) -> subscriber.onNext(Pair.create(false, "")));
                dialog.show();

            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Asks the server which user types exist for the current email text. Any error ends the stream
     * empty, so a failed check simply shows no dialog.
     */
    private Observable<ArrayList<UserType>> checkMailExists() {
        return ServiceBuilder.create(API.class)
            .build(R.string.endpoint)
            .mailExists(signupEmailEditText.getText().toString())
            .onErrorResumeNext(Observable.empty())
            .observeOn(Schedulers.io());
    }

    /**
     * Shows the date picker starting from defaultDate, or today when it is null, and emits the
     * picked day as a Date.
     */
    private Observable<Date> birthdayPickerObservable(FragmentManager fragmentManager, Date defaultDate) {
        return Observable.create(subscriber -> {
            try {
                DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // monthOfYear is zero-based like Calendar's, so 5 March 1990 arrives as
                        // 1990, 2, 5. Hour and minute stay at the current time of day because only
                        // the date fields are set.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        subscriber.onNext(calendar.getTime());
                    }
                };

                Calendar calendar = Calendar.getInstance();
                if (defaultDate != null) calendar.setTime(defaultDate);

                DatePickerDialog dpd = DatePickerDialog.newInstance(callback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                Calendar now = Calendar.getInstance();
                // Capping at now keeps future birthdays out of the picker.
                dpd.setMaxDate(now);
                dpd.setThemeDark(false);
                dpd.show(fragmentManager, "Datepickerdialog");
            } catch (Exception e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        });
    }

    /**
     * Shows a popup under the civility field with one item per civility, and emits the value for
     * the tapped item.
     */
    private Observable<Civility> civilityPopupMenuObservable() {
        return Observable.create(subscriber -> {
            try {
                final PopupMenu popupMenu = new PopupMenu(getContext(), signupCivilityValue);
                HashMap<MenuItem, Civility> menuCodes = new HashMap<>();

                // All items share Menu.NONE as their id, so the map keyed by the MenuItem
                // instances, not by id, tells them apart.
                MenuItem menuItemMR = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_mr);
                menuCodes.put(menuItemMR, Civility.MR);

                MenuItem menuItemMM = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_mrs);
                menuCodes.put(menuItemMM, Civility.MM);

                MenuItem menuItemMS = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_ms);
                menuCodes.put(menuItemMS, Civility.MS);

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(item -> {
                    Civility civility = menuCodes.get(item);
                    subscriber.onNext(civility);
                    return true;
                });

            } catch (Exception e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
        .cast(Civility.class)
        .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true when the email editor reports Enter together with a Done or Go action.
     */
    private Observable<Boolean> emailObservable() {
        return RxTextView
            .editorActionEvents(signupEmailEditText)
            .filter(event -> (event == null
                    || event.keyEvent().getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && (event == null
                    || event.actionId() == EditorInfo.IME_ACTION_DONE
                    || event.actionId() == EditorInfo.IME_ACTION_GO)
            )
            .doOnNext(o -> Timber.i("SUBMIT", "SUBMIT"))
            .map(aVoid -> true);
    }

    /**
     * Throttles taps to one per 300 ms and runs checkError on the main thread, because it writes
     * errors into the views. Only clicks with no error pass.
     */
    private Observable<Boolean> buttonClickObservable() {
        return RxView.clicks(signupButton)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(obj -> !checkError())
                .map(aVoid -> true);
    }

    /**
     * Password-grant login with the API key and secret from resources and client "android". Errors
     * are handled on the main thread: the stored profile is cleared and a persistent snackbar's
     * retry pushes null into subjectToRetry. The error then ends the stream empty, so outer chains
     * survive. Results are delivered on the io scheduler.
     */
    private Observable<AuthToken> signIn(String email, String password, PublishSubject<Object> subjectToRetry) {
        String apiKey = getString(R.string.ws_api_key);
        String apiSecret = getString(R.string.ws_api_secret);
        return ServiceBuilder.create(API.class)
            .build(R.string.endpoint)
            .login(apiKey, apiSecret, GrantType.Password.getValue(), email, password, null, "android", null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(throwable -> {
                SharedUtils.getInstance(getContext()).setProfile(null);
                handleError(throwable, R.string.action_retry, v -> subjectToRetry.onNext(null));
            })
            .onErrorResumeNext(Observable.empty())
            .observeOn(Schedulers.io());
    }

    /**
     * Registration request built from the selections and field text; birthday is optional and sent
     * as null when unset. selectedStore must be non-null here. checkError's store check ensures
     * this, because the store text is only set alongside it in this class. Errors are shown and
     * turned into an empty result.
     */
    private Observable<Profile> signUp() {
        return ServiceBuilder.create(API.class)
            .build(R.string.endpoint)
            .signUp(
                selectedCivility,
                signupFirstNameEditText.getText().toString(),
                signupEmailEditText.getText().toString(),
                signupPasswordEditText.getText().toString(),
                selectedBirthday == null ? null : DateUtils.WS_FORMAT.format(selectedBirthday),
                selectedStore.getId(),
                signupNewsletterCheckBox.isChecked()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(this::handleError)
            .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same request shape as signUp but without a password, for upgrading a web-only profile; it
     * has the same precondition on selectedStore and the same error handling.
     */
    private Observable<Profile> profileUpgrade() {
        return ServiceBuilder.create(API.class)
        .build(R.string.endpoint)
        .profileUpgrade(
                selectedCivility,
                signupFirstNameEditText.getText().toString(),
                signupEmailEditText.getText().toString(),
                selectedBirthday == null ? null : DateUtils.WS_FORMAT.format(selectedBirthday),
                selectedStore.getId(),
                signupNewsletterCheckBox.isChecked()
        )
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.empty());
    }


    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields show their
     * errors at once. Returns true when any check fails.
     */
    private boolean checkError() {
        boolean hasError = false;

        if (signupEmailEditText.getText().length() == 0) {
            hasError = true;
            signupEmailInputLayout.setError(getString(R.string.error_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(signupEmailEditText.getText()).matches()) {
            hasError = true;
            signupEmailInputLayout.setError(getString(R.string.error_email_format));
        } else {
            signupEmailInputLayout.setError(null);
        }

        if (signupPasswordEditText.getText().length() == 0) {
            hasError = true;
            signupPasswordInputLayout.setError(getString(R.string.error_password_empty));
        } else if (signupPasswordEditText.getText().toString().matches("[a-zA-Z ]*\\d+.*")
                && signupPasswordEditText.getText().length() >= 8) {
            signupPasswordInputLayout.setError(null);
            signupPasswordLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            hasError = true;
            signupPasswordInputLayout.setError(getString(R.string.error_password_format));
            signupPasswordLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAlert));
        }

        if (signupCivilityValue.getText().length() == 0) {
            hasError = true;
            signupCivilityInputLayout.setError(getString(R.string.error_civility_empty));
        } else {
            signupCivilityInputLayout.setError(null);
        }

        if (signupFirstNameEditText.getText().length() == 0) {
            hasError = true;
            signupFirstNameInputLayout.setError(getString(R.string.error_firstname_empty));
        } else {
            signupFirstNameInputLayout.setError(null);
        }

        // Birthday is optional, so its error is only cleared.
        signupBirthdayInputLayout.setError(null); // Always valid

        if (signupStoreValue.getText().length() == 0) {
            hasError = true;
            signupStoreInputLayout.setError(getString(R.string.error_store_empty));
        } else {
            signupStoreInputLayout.setError(null);
        }

        // Terms consent has no input layout, so its error goes out as a snackbar event.
        if (!tosCheckbox.isChecked()) {
            hasError = true;
            BaseApplication.getEventBus().post(SnackBarEvent
                    .newBuilder()
                    .textResId(R.string.register_tos_error)
                    .backgroundTint(R.color.colorAlert)
                    .build()
            );

        }

        return hasError;
    }

    /**
     * Reuses the first account of the app's type when one exists and only updates its password;
     * its name is kept even if the email differs. Otherwise it adds a new account named by the
     * email. Returns the account used.
     */
    private Account addOrFindAccount(String email, String password) {
        Account account;
        final Account[] accounts = accountManager.getAccountsByType("app.jdb");
        if (accounts.length != 0) {
            account = accounts[0];
        } else {
            account = new Account(email, "app.jdb");
        }

        if (accounts.length == 0) {
            accountManager.addAccountExplicitly(account, password, null);
        } else {
            accountManager.setPassword(accounts[0], password);
        }

        return account;
    }

    /**
     * Hides the keyboard, fades the progress bar out and sets it to GONE at the end, then posts an
     * alert-tinted snackbar event. An action of -1 means no action button. An action with a
     * listener also makes the snackbar persistent.
     */
    private void handleError(Throwable throwable, @StringRes int action, @Nullable View.OnClickListener listener) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootview.getWindowToken(), 0);

        progressBar.animate()
                .alpha(0)
                .setDuration(350)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .start();

        SnackBarEvent.Builder builder = SnackBarEvent
                .newBuilder()
                .backgroundTint(R.color.colorAlert);

        if (action != -1) {
            builder.action(action);
            builder.actionTextTint(R.color.white);
            if (listener != null) {
                builder.onClickListener(listener);
                builder.persistent(true);
            }
        }

        // For HTTP errors the text is the title from the server's error body parsed as a Message;
        // if parsing fails, the exception is logged and this branch sets no text. Any other error
        // shows its localized message.
        if (throwable instanceof HttpException) {
            ResponseBody body = ((HttpException) throwable).response().errorBody();
            try {
                Message message = new Gson().fromJson(body.string(), Message.class);
                if (message != null) builder.textString(message.getMessage().getTitle());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        else builder.textString(throwable.getLocalizedMessage());

        SnackBarEvent message = builder.build();
        BaseApplication.getEventBus().post(message);
    }

    /**
     * Error report without an action button.
     */
    private void handleError(Throwable throwable) {
        handleError(throwable, -1, null);
    }

    /**
     * Fetches the signed-in user's profile on the io scheduler; errors are shown on the main
     * thread and end the stream empty, which emits no profile.
     */
    private Observable<Profile> getProfile() {
        return ServiceBuilder.create(API.class)
        .build(R.string.endpoint)
        .getProfile()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.empty())
        .subscribeOn(Schedulers.io());
    }


    /**
     * Builds the terms label with an underlined clickable part that opens the terms screen.
     * cancelPendingInputEvents keeps the tap on the link from also reaching the checkbox as a
     * click that would toggle it.
     */
    private SpannableString getToSCheckboxSpannableText() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                launchToSScreen();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        String baseText = getString(R.string.register_tos);
        SpannableString spannableString = new SpannableString(baseText);
        // The span starts at the first occurrence of the action text and runs to the end of the
        // label, so everything after that point is clickable.
        spannableString.setSpan(clickableSpan, baseText.indexOf(getString(R.string.register_tos_action)), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the terms screen on top of the current activity.
     */
    private void launchToSScreen() {
        this.startActivity(new Intent(getActivity(), ToSActivity.class));
    }
}
