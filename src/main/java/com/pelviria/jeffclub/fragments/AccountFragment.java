/*
 * Shows and edits the signed-in user's profile, favorite store and account actions on one screen.
 * onCreate loads a single Profile from SharedUtils. onViewCreated fills the fields from it, and
 * each field's focus-loss or picker handler copies its value back into that same object and pushes
 * an event into upgradeProfileSubject. That subject feeds one pipeline: checkError validates the
 * address group, checkChanges drops unchanged data, upgradeProfile sends the profile, and the
 * server's answer is saved. Store selection, password change and unregistering go through other
 * activities or dialogs, and every Rx subscription is collected in one CompositeSubscription that
 * onDestroy releases.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.LoginActivity;
import com.pelviria.jeffclub.activities.PasswordChangeActivity;
import com.pelviria.jeffclub.activities.StoreDetailActivity;
import com.pelviria.jeffclub.activities.StoresActivity;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Address;
import com.pelviria.jeffclub.models.Civility;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.DateUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class AccountFragment extends Fragment {

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @BindView(R.id.accountVersionTextView)
    TextView accountVersionTextView;

    @BindView(R.id.accountStoreTitle)
    TextView accountStoreTitle;
    @BindView(R.id.accountStoreStreet)
    TextView accountStoreStreet;
    @BindView(R.id.accountStoreZipCity)
    TextView accountStoreZipCity;

    @BindView(R.id.accountFavoriteStoreButton)
    RelativeLayout accountFavoriteStoreButton;

    @BindView(R.id.accountChangePasswordCardView)
    CardView accountChangePasswordCardView;
    @BindView(R.id.accountChangeFavoriteStoreCardView)
    CardView accountChangeFavoriteStoreCardView;
    @BindView(R.id.accountUnregisterCardView)
    CardView accountUnregisterCardView;

    @BindView(R.id.accountCivilityInputLayout)
    TextInputLayout accountCivilityInputLayout;
    @BindView(R.id.accountFirstNameInputLayout)
    TextInputLayout accountFirstNameInputLayout;
    @BindView(R.id.accountLastNameInputLayout)
    TextInputLayout accountLastNameInputLayout;
    @BindView(R.id.accountEmailInputLayout)
    TextInputLayout accountEmailInputLayout;
    @BindView(R.id.accountBirthdayInputLayout)
    TextInputLayout accountBirthdayInputLayout;
    @BindView(R.id.accountAddressInputLayout)
    TextInputLayout accountAddressInputLayout;
    @BindView(R.id.accountZipCodeInputLayout)
    TextInputLayout accountZipCodeInputLayout;
    @BindView(R.id.accountCityInputLayout)
    TextInputLayout accountCityInputLayout;

    @BindView(R.id.accountCivilityEditText)
    TextInputEditText accountCivilityEditText;
    @BindView(R.id.accountFirstNameEditText)
    TextInputEditText accountFirstNameEditText;
    @BindView(R.id.accountLastNameEditText)
    TextInputEditText accountLastNameEditText;
    @BindView(R.id.accountEmailEditText)
    TextInputEditText accountEmailEditText;
    @BindView(R.id.accountBirthdayEditText)
    TextInputEditText accountBirthdayEditText;
    @BindView(R.id.accountAddressEditText)
    TextInputEditText accountAddressEditText;
    @BindView(R.id.accountZipCodeEditText)
    TextInputEditText accountZipCodeEditText;
    @BindView(R.id.accountCityEditText)
    TextInputEditText accountCityEditText;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Holds every subscription made by this fragment, from field bindings and clicks to network
     * calls, so onDestroy can release them together. It is created in onCreate, which runs before
     * any add in onViewCreated.
     */
    private CompositeSubscription subscriptions;

    /**
     * Inflated root view kept so handleError can get its window token to hide the soft keyboard.
     */
    private View rootview;
    /**
     * The single profile object edited in place: handlers write committed field values into it and
     * upgradeProfile reads from it, while checkChanges compares against the copy saved in
     * SharedUtils.
     */
    private Profile profile;

    /**
     * Receives one event each time a field is committed; the value itself is ignored and only the
     * arrival matters. It is created in onViewCreated, before the init methods subscribe their
     * focus streams into it.
     */
    private PublishSubject<Object> upgradeProfileSubject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Resize mode makes the activity window shrink instead of pan when the soft keyboard
        // opens; it is set on the host activity's window, so it affects the whole screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        this.subscriptions = new CompositeSubscription();

        // Read once. The focus handlers write edits into this same object, which upgradeProfile
        // then sends. A missing profile or address starts empty, so its fields start blank.
        profile = SharedUtils.getInstance(getContext()).getProfile();
        if (profile == null) profile = new Profile();
        if (profile.getAddress() == null) profile.setAddress(new Address());
        getActivity().setTitle(R.string.profile_title);

        Tag.sendPage(R.string.page_my_account);
    }

    @Override
    public void onDestroy() {
        // Releases every subscription collected above, which covers the field streams, click
        // handlers and any network call still running.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_account, container, false);
        // Binds the @BindView fields to the inflated view; they are null before this point, so no
        // view field may be touched in onCreate.
        ButterKnife.bind(this, rootview);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts fully transparent because the favorite-store request fades it in and out through
        // alpha animations rather than visibility changes.
        progressBar.setAlpha(0);

        try {
            // Both values are read from the same package info lookup, done twice. A
            // NameNotFoundException leaves the version text unset and is only reported to
            // Crashlytics.
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            accountVersionTextView.setText(getString(R.string.version_number, versionName, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }

        // Must exist before the init methods below subscribe into it and before the update
        // pipeline at the end of this method. A PublishSubject keeps no history, so an event sent
        // before the pipeline subscribes is simply lost.
        upgradeProfileSubject = PublishSubject.create();

        if (profile != null) {
            if (profile.getCivility() != null) {
                // Civility is shown as its localized label, which is also the text checkChanges
                // compares against the saved civility.
                accountCivilityEditText.setText(profile.getCivility().getValue(getContext()));
            }
            accountFirstNameEditText.setText(profile.getFirstname());
            accountLastNameEditText.setText(profile.getLastname());
            accountEmailEditText.setText(profile.getEmail());
            if (profile.getBirthdate() != null) {
                // Shown in DISPLAY_FORMAT; checkChanges formats the saved date the same way, so
                // both sides must keep using this format for the comparison to match.
                accountBirthdayEditText.setText(DateUtils.DISPLAY_FORMAT.format(profile.getBirthdate()));
            }
            if (profile.getAddress() != null) {
                accountAddressEditText.setText(profile.getAddress().getStreet());
                accountZipCodeEditText.setText(profile.getAddress().getZipcode());
                accountCityEditText.setText(profile.getAddress().getCity());
            }
        }

        // Fills the store card only when a favorite store exists; otherwise the layout's default
        // text stays.
        refreshFavoriteStore();

        // Each of these wires its field's text and focus streams. The order does not matter, but
        // all of them need upgradeProfileSubject.
        initCivilityBehaviors();
        initBirthdayBehaviors();
        initEmailBehaviors();
        initFirstNameBehaviors();
        initLastNameBehaviors();
        initAddressBehaviors();
        initZipcodeBehaviors();
        initCityBehaviors();

        // Opens the store detail screen only when a favorite store is set; clicks without one are
        // dropped by the filter.
        subscriptions.add(
                RxView.clicks(accountFavoriteStoreButton)
                        .filter((aVoid) -> profile.getFavoriteStore() != null)
                        .subscribe(aVoid -> {
                            Intent intent = new Intent(getContext(), StoreDetailActivity.class);
                            intent.putExtra("EXTRA_STORE", profile.getFavoriteStore());
                            startActivityForResult(intent, StoreDetailActivity.REQUEST_STORE);
                        }));

        subscriptions.add(RxView.clicks(accountChangePasswordCardView)
                .subscribe(aVoid -> {
                    Intent intent = new Intent(getContext(), PasswordChangeActivity.class);
                    startActivity(intent);
                }));

        subscriptions.add(RxView.clicks(accountChangeFavoriteStoreCardView)
                .subscribe(aVoid -> {
                    Intent intent = new Intent(getContext(), StoresActivity.class);
                    if (profile.getFavoriteStore() != null) {
                        // The current store is passed only when one is set. The chosen store comes
                        // back through onActivityResult under request code REQUEST_STORE.
                        intent.putExtra("EXTRA_STORE", profile.getFavoriteStore());
                    }
                    startActivityForResult(intent, StoresActivity.REQUEST_STORE);
                }));

        // Each click opens a confirmation dialog, and switchMap makes a newer click follow the
        // newer dialog's answer. Only a "yes" reaches the unregister endpoint. Its errors are
        // shown by handleError and then swallowed, so a failed call emits nothing and the user
        // stays logged in. On success the local accounts are removed, SharedUtils.logOff runs and
        // the login screen replaces this activity.
        subscriptions.add(
                RxView.clicks(accountUnregisterCardView)
                        .switchMap(aVoid -> confirmDialogObservable())
                        .filter(Boolean::valueOf)
                        .switchMap(aVoid -> unsubscribe())
                        .flatMap((Object message) -> {
                            // Accounts are removed, and the cleanup below runs, only while the
                            // fragment is attached to an activity.
                            if (getActivity() == null) {
                                return Observable.never();
                            } else {
                                AccountManager accountManager = AccountManager.get(getContext());
                                // Only accounts of the type "app.jdb" are removed; when none exist
                                // the loop does nothing and the flow still continues.
                                Account[] accounts = accountManager.getAccountsByType("app.jdb");
                                for (Account a : accounts) {
                                    // From API 22 the removeAccount overload that takes an
                                    // activity is used; earlier versions use the older overload
                                    // without one.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        accountManager.removeAccount(a, getActivity(), null, null);
                                    } else {
                                        accountManager.removeAccount(a, null, null);
                                    }
                                }
                            }
                            // The server message is passed through unchanged; the subscriber below
                            // ignores its content and uses it only as a success signal.
                            return Observable.just(message);
                        })
                        .subscribe(aVoid -> {
                            Tag.sendTapEvent(R.string.event_unsubscribe);
                            SharedUtils.getInstance(getContext()).logOff();
                            startActivity(new Intent(getContext(), LoginActivity.class));
                            getActivity().finish();
                        }));

        // An event is dropped when the address group is incomplete or when nothing differs from
        // the saved profile. switchMap abandons an update still running when a newer event
        // arrives, so only the newest result is handled. upgradeProfile turns request errors into
        // an empty stream after reporting them, so a failed request does not end this subscription
        // and later edits still trigger updates. Example: last name "Martin" edited to "Martins"
        // and the field loses focus; checkError passes, checkChanges finds the difference, and the
        // request is sent.
        subscriptions.add(upgradeProfileSubject
                .filter((o) -> !checkError())
                .filter((clean) -> checkChanges())
                .switchMap((o) -> upgradeProfile())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Profile>() {
                    @Override
                    public void onCompleted() {
                        Timber.i("onCompleted");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Profile profile) {
                        Timber.i("onNext %s", profile);
                        // A reply counts as success only if it carries an email; it then replaces
                        // the saved profile and becomes the new baseline for checkChanges. The
                        // parameter shadows the profile field, so the in-memory profile is not
                        // replaced. Otherwise the reply's message title, or the default error
                        // text, is shown through handleError.
                        if (profile != null && profile.getEmail() != null) {
                            SharedUtils.getInstance(getContext()).setProfile(profile);
                        } else {
                            String message;
                            if (profile != null && profile.getMessage() != null) {
                                message = profile.getMessage().getTitle();
                            } else {
                                message = getString(R.string.global_error_default_message);
                            }
                            handleError(new Exception(message));
                        }
                    }
                }));
    }

    private Observable<Boolean> confirmDialogObservable() {
        // Emits true for the positive button and false for the negative one and never completes.
        // Dismissing the dialog any other way emits nothing, so the unregister flow waits for the
        // next click.
        return Observable.create((subscriber) -> {
            try {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());

                dialog.title(R.string.profile_unregister_title)
                        .content(R.string.profile_unregister_message)
                        .stackingBehavior(StackingBehavior.ALWAYS)
                        .theme(Theme.LIGHT)
                        .dividerColorRes(R.color.white)
                        .positiveColorRes(R.color.colorAccent)
                        .neutralColorRes(R.color.colorAccent)
                        .positiveText(R.string.profile_unregister_yes)
                        .negativeText(R.string.profile_unregister_no)
                        .onPositive((materialDialog, which) -> subscriber.onNext(true))
                        .onNegative((materialDialog, which) -> subscriber.onNext(false));

                dialog.show();
            } catch (Exception exception) {
                // A failure while building or showing the dialog is passed on as an error instead
                // of being thrown from the click handler.
                subscriber.onError(exception);
            }
        });
    }

    /**
     * True when any field differs from the stored profile. A null stored value also counts as a
     * change, so a profile with any missing field, or no stored profile or address, always
     * triggers an update. Birthdate and civility are compared through their displayed text.
     */
    private boolean checkChanges() {
        // Compares against the last saved profile, not the in-memory one, because the focus
        // handlers have already written the new values into the in-memory object. Example: saved
        // first name "Paul", field now "Paule"; equals fails and the method returns true.
        Profile localProfile = SharedUtils.getInstance(getContext()).getProfile();

        // Every null check sits before its equals call, so the short-circuiting chain returns true
        // at the first missing value before anything is dereferenced.
        return localProfile == null || localProfile.getEmail() == null || !localProfile.getEmail().equals(accountEmailEditText.getText().toString())
                || localProfile.getBirthdate() == null || !DateUtils.DISPLAY_FORMAT.format(localProfile.getBirthdate()).equals(accountBirthdayEditText.getText().toString())
                || localProfile.getCivility() == null || !localProfile.getCivility().getValue(getContext()).equals(accountCivilityEditText.getText().toString())
                || localProfile.getFirstname() == null || !localProfile.getFirstname().equals(accountFirstNameEditText.getText().toString())
                || localProfile.getLastname() == null || !localProfile.getLastname().equals(accountLastNameEditText.getText().toString())
                || localProfile.getAddress() == null || localProfile.getAddress().getCity() == null || !localProfile.getAddress().getCity().equals(accountCityEditText.getText().toString())
                || localProfile.getAddress().getZipcode() == null || !localProfile.getAddress().getZipcode().equals(accountZipCodeEditText.getText().toString())
                || localProfile.getAddress().getStreet() == null || !localProfile.getAddress().getStreet().equals(accountAddressEditText.getText().toString());
    }

    /**
     * Street, zip code and city form an all-or-nothing group: all empty passes and all filled
     * passes. Example: street filled while zip code and city are empty; both of those layouts show
     * an error and true is returned, so the update is skipped. The text watchers in the init
     * methods clear these errors on the next edit. No other field is checked here, and the values
     * are read from the edit texts, not from the profile.
     */
    private Boolean checkError() {
        boolean hasError = false;

        String address = accountAddressEditText.getText().toString();
        String city = accountCityEditText.getText().toString();
        String zipCode = accountZipCodeEditText.getText().toString();

        if (address.length() > 0 || city.length() > 0 || zipCode.length() > 0) {
            // a field is filled : all are required
            if ((address.length() <= 0 || city.length() <= 0 || zipCode.length() <= 0)) {
                if (address.length() == 0)
                    accountAddressInputLayout.setError(getString(R.string.error_address_empty));
                if (zipCode.length() == 0)
                    accountZipCodeInputLayout.setError(getString(R.string.error_zipcode_empty));
                if (city.length() == 0)
                    accountCityInputLayout.setError(getString(R.string.error_city_empty));
                hasError = true;
            }
        }

        return hasError;
    }

    /**
     * Calls the unregister endpoint on an IO thread. Errors go to handleError and the stream then
     * completes empty, so the caller sees either the server's message or nothing.
     */
    private Observable<Message> unsubscribe() {
        return ServiceBuilder.create(API.class)
                .build(R.string.endpoint)
                .unregister()
                .subscribeOn(Schedulers.io())
                .doOnError(this::handleError)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it hides the keyboard and posts a
     * SnackBarEvent on the app event bus. For HTTP errors the text is the title from the JSON
     * error body parsed as a Message. When that body cannot be read or parsed, the failure goes to
     * Crashlytics and the exception's own text is shown instead, as it is for every other error.
     */
    private void handleError(Throwable throwable) {
        Timber.i("handleError %s", throwable.getLocalizedMessage());

        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootview.getWindowToken(), 0);

            if (throwable instanceof HttpException) {
                ResponseBody body = ((HttpException) throwable).response().errorBody();
                try {
                    Message message = new Gson().fromJson(body.string(), Message.class);
                    if (message != null) {
                        BaseApplication.getEventBus().post(new SnackBarEvent(message.getMessage().getTitle()));
                        // Returning here keeps the generic exception text from being posted as a
                        // second snackbar.
                        return;
                    }
                } catch (Exception exception) {
                    Crashlytics.logException(exception);
                }
            }

            BaseApplication.getEventBus().post(new SnackBarEvent(throwable.getLocalizedMessage()));
        }
    }

    /**
     * Sends every profile field from the in-memory object, not only the one just edited. The
     * birthdate goes as WS_FORMAT text, or null when unset. profile.getAddress() is non-null
     * because onCreate fills in an empty Address. Errors are reported and swallowed so the update
     * pipeline keeps running.
     */
    private Observable<Profile> upgradeProfile() {
        return ServiceBuilder.create(API.class)
                .build(R.string.endpoint)
                .profileUpdate(
                        profile.getCivility(),
                        profile.getLastname(),
                        profile.getFirstname(),
                        profile.getEmail(),
                        profile.getBirthdate() != null ? DateUtils.WS_FORMAT.format(profile.getBirthdate()) : null,
                        profile.getAddress().getStreet(),
                        profile.getAddress().getZipcode(),
                        profile.getAddress().getCity())
                .doOnError(this::handleError)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results with StoresActivity.REQUEST_STORE and RESULT_OK. The chosen store
        // is read from the same EXTRA_STORE key used to pass the current one.
        if (requestCode == StoresActivity.REQUEST_STORE && resultCode == Activity.RESULT_OK) {
            final Store store = data.getParcelableExtra("EXTRA_STORE");

            if (store != null) {
                // Fades the bar in over 250 ms while the server records the new favorite store.
                progressBar.animate()
                        .setDuration(250)
                        .alpha(1f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                // Only the store id is sent. The store the server returns, not the one that was
                // picked, is what gets saved.
                subscriptions.add(ServiceBuilder.create(API.class)
                        .build(R.string.endpoint)
                        .updateFavoriteStore(store.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Store>() {
                            @Override
                            public void onCompleted() {
                                // Completion and failure both fade the bar back out, so it does
                                // not stay visible after an error.
                                progressBar.animate()
                                        .setDuration(250)
                                        .alpha(0f)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .start();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.animate()
                                        .setDuration(250)
                                        .alpha(0f)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .start();
                                handleError(e);
                            }

                            @Override
                            public void onNext(Store store) {
                                // Saves the whole in-memory profile, so field values already
                                // copied in by the focus handlers are stored as well, then redraws
                                // the store card.
                                profile.setFavoriteStore(store);
                                SharedUtils.getInstance(getContext()).setProfile(profile);
                                refreshFavoriteStore();
                            }
                        }));
            }
        }
    }

    /**
     * Every text field uses this pattern. Each text change, including the current text that
     * textChanges emits on subscription, clears the layout error. RxView.focusChanges emits the
     * current focus state on subscription, and skip(1) drops it. After that, only a loss of focus
     * copies the text into the profile and signals upgradeProfileSubject. Example: the user types
     * "Lyon" and taps another field; setCity("Lyon") runs and then the update pipeline is
     * triggered.
     */
    private void initCityBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountCityEditText)
                .doOnNext((charSequence) -> {
                    accountCityInputLayout.setError(null);
                    accountCityInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountCityEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.getAddress().setCity(accountCityEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    /**
     * The zip code is stored as entered; this method applies no format or length check.
     */
    private void initZipcodeBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountZipCodeEditText)
                .doOnNext((charSequence) -> {
                    accountZipCodeInputLayout.setError(null);
                    accountZipCodeInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountZipCodeEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.getAddress().setZipcode(accountZipCodeEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    /**
     * The street goes into the Address object that onCreate created when none was stored.
     */
    private void initAddressBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountAddressEditText)
                .doOnNext((charSequence) -> {
                    accountAddressInputLayout.setError(null);
                    accountAddressInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountAddressEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.getAddress().setStreet(accountAddressEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    /**
     * The first name is committed on focus loss only; typing alone does not change the profile.
     */
    private void initFirstNameBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountFirstNameEditText)
                .doOnNext((charSequence) -> {
                    accountFirstNameInputLayout.setError(null);
                    accountFirstNameInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountFirstNameEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.setFirstname(accountFirstNameEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    private void initLastNameBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountLastNameEditText)
                .doOnNext((charSequence) -> {
                    accountLastNameInputLayout.setError(null);
                    accountLastNameInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountLastNameEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.setLastname(accountLastNameEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    /**
     * The email is not validated here; a server reply that lacks an email is treated as an error
     * by the pipeline's onNext.
     */
    private void initEmailBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountEmailEditText)
                .doOnNext((charSequence) -> {
                    accountEmailInputLayout.setError(null);
                    accountEmailInputLayout.setErrorEnabled(false);
                })
                .subscribe());
        subscriptions.add(RxView.focusChanges(accountEmailEditText)
                .skip(1)
                .filter((hasFocus) -> !hasFocus)
                .doOnNext((hasFocus) -> profile.setEmail(accountEmailEditText.getText().toString()))
                .subscribe(upgradeProfileSubject));
    }

    /**
     * The birthday field is not typed into. A tap, throttled to one every 500 ms, or gaining focus
     * opens the date picker through birthdaySubject.
     */
    private void initBirthdayBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountBirthdayEditText)
                .doOnNext((charSequence) -> {
                    accountBirthdayInputLayout.setError(null);
                    accountBirthdayInputLayout.setErrorEnabled(false);
                })
                .subscribe());

        PublishSubject<Object> birthdaySubject = PublishSubject.create();
        subscriptions.add(RxView.clicks(accountBirthdayEditText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(birthdaySubject));
        // Only focus gain is kept. Focus is cleared at once, so the field never stays focused and
        // a later focus gain fires again.
        subscriptions.add(RxView.focusChanges(accountBirthdayEditText)
                .skip(1)
                .filter(Boolean::valueOf)
                .doOnEach((notification) -> accountBirthdayEditText.clearFocus())
                .subscribe(birthdaySubject));
        // flatMap opens a new picker for each trigger. The picker starts at the current birthdate,
        // or today when none is set.
        subscriptions.add(birthdaySubject
                .flatMap((aVoid) ->
                        birthdayPickerObservable(getActivity().getFragmentManager(), profile.getBirthdate()))
                .subscribe((date) -> {
                    // The text is set before the event so checkChanges sees the new date text, and
                    // setBirthdate runs before onNext so upgradeProfile sends the new date. Focus
                    // then moves on to the street field.
                    accountBirthdayEditText.setText(DateUtils.DISPLAY_FORMAT.format(date));
                    accountBirthdayEditText.setError(null);
                    accountAddressEditText.requestFocus();
                    profile.setBirthdate(date);
                    upgradeProfileSubject.onNext(null);
                }));
    }

    private void initCivilityBehaviors() {
        subscriptions.add(RxTextView.textChanges(accountCivilityEditText)
                .doOnNext((charSequence) -> {
                    accountCivilityInputLayout.setError(null);
                    accountCivilityInputLayout.setErrorEnabled(false);
                })
                .subscribe());

        // Works like the birthday field: a throttled tap or gaining focus opens the civility menu
        // through civilitySubject.
        PublishSubject<Object> civilitySubject = PublishSubject.create();
        subscriptions.add(RxView.clicks(accountCivilityEditText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(civilitySubject));
        subscriptions.add(RxView.focusChanges(accountCivilityEditText)
                .skip(1)
                .filter(Boolean::valueOf)
                .doOnNext((hasFocus) -> accountCivilityEditText.clearFocus())
                .subscribe(civilitySubject));
        subscriptions.add(civilitySubject
                .flatMap((aVoid) ->
                        civilityPopupMenuObservable())
                .subscribe((civility) -> {
                    // The label is set before the event because checkChanges compares this text,
                    // and setCivility runs before onNext so upgradeProfile sends the new value.
                    accountCivilityEditText.setText(civility.getValue(getContext()));
                    accountCivilityEditText.setError(null);
                    profile.setCivility(civility);
                    upgradeProfileSubject.onNext(null);
                }));
    }

    /**
     * Example: picking year 1990, month index 4, day 12 yields 12 May 1990, because Calendar
     * months start at 0. Only the date fields are set, so the hour and minutes stay those of the
     * moment of picking. The maximum date is now, so future dates cannot be chosen.
     */
    private Observable<Date> birthdayPickerObservable(FragmentManager fragmentManager, Date defaultDate) {
        return Observable.create((subscriber) -> {
            try {
                DatePickerDialog.OnDateSetListener callback = (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    subscriber.onNext(calendar.getTime());
                };
                Calendar defaultCalendar = Calendar.getInstance();
                if (defaultDate != null) {
                    defaultCalendar.setTime(defaultDate);
                }
                DatePickerDialog dpd = DatePickerDialog.newInstance(callback,
                        defaultCalendar.get(Calendar.YEAR),
                        defaultCalendar.get(Calendar.MONTH),
                        defaultCalendar.get(Calendar.DAY_OF_MONTH));

                Calendar now = Calendar.getInstance();
                dpd.setMaxDate(now);

                dpd.setThemeDark(false); // never dark
                dpd.show(fragmentManager, "Datepickerdialog");

            } catch (Exception e) {
                subscriber.onError(e);
            }
            // Completion is signalled as soon as the dialog is shown, not after a date is picked.
            subscriber.onCompleted();
        });
    }

    /**
     * Three entries are mapped to MR, MM and MS through a HashMap keyed by the MenuItem objects,
     * so a click looks up the Civility directly. subscribeOn the main thread builds and shows the
     * PopupMenu on the UI thread, as Android views require.
     */
    private Observable<Civility> civilityPopupMenuObservable() {
        return Observable
                .create((subscriber) -> {
                    try {
                        PopupMenu popupMenu = new PopupMenu(getContext(), accountCivilityEditText);
                        HashMap<MenuItem, Civility> menuCodes = new HashMap<>();
                        MenuItem menuItemMR = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_mr);
                        menuCodes.put(menuItemMR, Civility.MR);
                        MenuItem menuItemMM = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_mrs);
                        menuCodes.put(menuItemMM, Civility.MM);
                        MenuItem menuItemMS = popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.register_civility_field_ms);
                        menuCodes.put(menuItemMS, Civility.MS);

                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener((item) -> {
                            Civility civility = menuCodes.get(item);
                            subscriber.onNext(civility);
                            // Returning true marks the menu click as handled.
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

    private void refreshFavoriteStore() {
        if (profile != null && profile.getFavoriteStore() != null) {
            accountStoreTitle.setText(profile.getFavoriteStore().getName());
            // The store's address is dereferenced without a check, so a favorite store is expected
            // to always carry an address.
            accountStoreStreet.setText(profile.getFavoriteStore().getAddress().getStreet());
            accountStoreZipCity.setText(profile.getFavoriteStore().getAddress().getZipCity());
        }
    }
}
