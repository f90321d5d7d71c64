/*
 * Runs the sign-in screen: it checks the email and password, requests an OAuth token, stores the
 * tokens and profile, and then chooses the next screen. A button click and the DONE/GO editor
 * actions on either field all feed one subject. Each submission fades in the progress bar, hides
 * the keyboard, logs in and loads the profile, and later submissions switch away from requests
 * still in flight. A Web-only profile goes to the upgrade sign-up. A profile with no favorite
 * store goes to StoresActivity, whose result onActivityResult saves before routing again. Other
 * profiles register the device account and open MainActivity. Request errors go to handleError,
 * which fades the progress bar and posts a snackbar.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.activities.SelectableFragment;
import com.pelviria.jeffclub.activities.StoresActivity;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.models.UserType;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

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

public class SigninFragment extends Fragment {

  /**
   * Collects the true values from all three submission streams; downstream only counts each
   * emission as a request and never reads the value.
   */
  private final PublishSubject<Boolean> signInSubject = PublishSubject.create();
  private final PublishSubject<Boolean> keyboardSubject = PublishSubject.create();
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.signinButton)
  Button signinButton;

  @BindView(R.id.logo)
  ImageView logo;

  @BindView(R.id.signinEmailInputLayout)
  TextInputLayout signinEmailInputLayout;
  @BindView(R.id.signinPasswordInputLayout)
  TextInputLayout signinPasswordInputLayout;
  @BindView(R.id.signinEmailEditText)
  EditText signinEmailEditText;
  @BindView(R.id.signinPasswordEditText)
  EditText signinPasswordEditText;
  /**
   * Created in onCreate and released in onDestroy, so onViewCreated, which adds to it, relies on
   * onCreate having run first.
   */
  private CompositeSubscription subscriptions;
  private AccountManager accountManager;
  private boolean isWebAccount;
  /**
   * Kept so handleError can reach a window token to hide the keyboard without being given a view.
   */
  private View rootView;

  public SigninFragment() {
  }

  public static SigninFragment newInstance() {
    return new SigninFragment();
  }

  @Override public void onResume() {
    super.onResume();
    // The fragment stays registered on the event bus only between onResume and onPause.
    BaseApplication.getEventBus().register(this);
  }

  @Override public void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Used by addOrFindAccount to store the sign-in credentials on the device.
    accountManager = AccountManager.get(getContext());
    setHasOptionsMenu(true);
    subscriptions = new CompositeSubscription();
    Tag.sendPage(R.string.page_login);
  }

  @Override public void onDestroy() {
    subscriptions.unsubscribe();

    super.onDestroy();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
    // The layout is inflated without attaching it to the container; the fragment manager adds it
    // to the container later.
    rootView = inflater.inflate(R.layout.fragment_signin, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // REQUEST_STORE is the request code used to start StoresActivity below.
    if (requestCode == StoresActivity.REQUEST_STORE) {
      // The intent extras are read only on RESULT_OK; a cancelled pick just hides the progress
      // bar.
      if (resultCode == Activity.RESULT_OK) {
        Store store = data.getParcelableExtra("EXTRA_STORE");
        if (store != null) {
          // Get profile
          Profile profile = SharedUtils.getInstance(getContext()).getProfile();

          // Update favorite store
          API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
          // The emitted value is the updated favorite store, written into the cached profile.
          // Errors are shown through handleError and then swallowed, so the bare subscribe() never
          // receives an error it has no handler for.
          api.updateFavoriteStore(store.getId())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnError(this::handleError)
              .doOnNext(s -> {
                // Setting the alpha hides the bar at once, without the fade that handleError uses.
                progressBar.setAlpha(0);
                profile.setFavoriteStore(s);
                SharedUtils.getInstance(getContext()).setProfile(profile);

                // Same routing rule as the sign-in result: a profile in the Web group but not the
                // Club group must finish signing up as a club member first.
                if (profile.getGroups().contains(UserType.Web) && !profile.getGroups().contains(UserType.Club)) {
                  // JDB WEB
                  SignUpFragment fragment = SignUpFragment.newInstance(true, signinPasswordEditText.getText().toString());
                  ((SelectableFragment) getActivity()).selectFragment(fragment, "upgrade", null);
                } else {
                  // JDB CLUB
                  // Add/update account for sync
                  addOrFindAccount(signinEmailEditText.getText().toString(), signinPasswordEditText.getText().toString());
                  // Finishing the host activity removes the sign-in screen, so Back from the main
                  // screen does not return to it.
                  Intent intent = new Intent(getContext(), MainActivity.class);
                  startActivity(intent);
                  getActivity().finish();
                }
              })
              .onErrorResumeNext(Observable.empty())
              .subscribe();
        }
      } else {
        // Request cancelled
        progressBar.setAlpha(0);
      }
    }
  }

  @Override public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The bar starts fully transparent; each submission fades it to alpha 1.
    progressBar.setAlpha(0);

    // Hide / Show logo on keyboard open / close
    KeyboardVisibilityEvent.setEventListener(
        getActivity(),
        isOpen -> {
          // The logo is removed from the layout entirely (GONE, not INVISIBLE) so the fields get
          // its space while the keyboard is open.
          if (isOpen) {
            logo.setVisibility(View.GONE);
          } else {
            logo.setVisibility(View.VISIBLE);
          }
        });

    // Removes errors on EditText fields
    subscriptions.add(
        RxTextView.textChanges(signinPasswordEditText)
            .doOnNext(charSequence -> {
              // Any edit clears the error that checkError set on that field, so a stale message
              // does not stay while the user corrects it.
              signinPasswordInputLayout.setError(null);
              signinPasswordInputLayout.setErrorEnabled(false);
            })
            .subscribe());
    subscriptions.add(
        RxTextView.textChanges(signinEmailEditText)
            .doOnNext(charSequence -> {
              signinEmailInputLayout.setError(null);
              signinEmailInputLayout.setErrorEnabled(false);
            })
            .subscribe());

    // The button stream and both editor-action streams are subscribed into the same subject, so
    // every way of submitting runs the same pipeline below.
    subscriptions.add(buttonClickObservable().subscribe(signInSubject));
    subscriptions.add(emailObservable().subscribe(signInSubject));
    subscriptions.add(passwordObservable().subscribe(signInSubject));

    // Runs for every notification on the subject and starts a 350 ms fade from the current alpha
    // up to 1.
    Subscription subjectSubscription = signInSubject.doOnEach(
        notification -> {
          progressBar.animate()
              .alpha(1)
              .setDuration(350L)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                  // Visibility is set only once the fade has ended, reversing the GONE that
                  // handleError sets after its fade-out.
                  progressBar.setVisibility(View.VISIBLE);
                }
              })
              .start();
        })
        .switchMap(requested -> {
          // Hide keyboard
          InputMethodManager imm =
              (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
          // The keyboard is hidden before the request so it does not cover the progress bar or the
          // snackbar.
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

          // Sign in
          return signIn();
        })
        .switchMap(authToken -> {
          Timber.i("LAUNCH", "signIn");

          // Save oauth / refresh & email to shared preferences
          SharedUtils sharedUtils = SharedUtils.getInstance(getContext());
          // The email is read from the field when the token arrives, so an edit made during the
          // request would be the value saved.
          sharedUtils.setEmail(signinEmailEditText.getText().toString());
          sharedUtils.saveOauthToken(authToken.getAccessToken());
          sharedUtils.saveRefreshToken(authToken.getRefreshToken());

          // signIn completes empty after an error, so this step, and the profile request with it,
          // is skipped when login fails.
          return getProfile();
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Profile>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable throwable) {
            // signIn and getProfile swallow their own errors, so only failures from other steps,
            // such as exceptions thrown inside these lambdas, reach this method.
            handleError(throwable);
          }

          @Override public void onNext(Profile profile) {
            SharedUtils sharedUtils = SharedUtils.getInstance(getContext());
            sharedUtils.setProfile(profile);

            // A profile in the Web group but not the Club group gets the upgrade sign-up, which
            // receives the typed password so it can be reused.
            if (profile.getGroups().contains(UserType.Web) && !profile.getGroups().contains(UserType.Club)) {
              // JDB WEB
              String password = signinPasswordEditText.getText().toString();
              SignUpFragment fragment = SignUpFragment.newInstance(true, password);
              ((SelectableFragment) getActivity()).selectFragment(fragment, "upgrade", null);
            } else {
              // Without a favorite store, StoresActivity is opened with EXTRA_FAVORITE_EMPTY. Its
              // result comes back in onActivityResult under code REQUEST_STORE.
              if (profile.getFavoriteStore() == null) {
                // No favorite store yet: launch stores to pick one
                sharedUtils.setProfile(profile);
                // The EXTRA_FAVORITE_EMPTY flag tells StoresActivity that the user has no favorite
                // store yet.
                Intent intent = new Intent(getContext(), StoresActivity.class);
                intent.putExtra("EXTRA_FAVORITE_EMPTY", true);
                startActivityForResult(intent, StoresActivity.REQUEST_STORE);
              } else {
                // Add/update account for sync
                addOrFindAccount(signinEmailEditText.getText().toString(),
                    signinPasswordEditText.getText().toString());

                // JDB CLUB with favorite store, Launch main app.
                Intent intent = new Intent(getContext(), MainActivity.class);
                // Reached only by a profile that has a favorite store; the account is stored
                // before the main screen opens.
                startActivity(intent);
                getActivity().finish();
              }
            }
          }
        });
    subscriptions.add(subjectSubscription);
  }

  /**
   * Hides the keyboard, fades the progress bar out and posts one alert snackbar. An HTTP error
   * whose body parses to a Message shows that message's title. A network failure, an empty body
   * (Gson returns null) or an unparseable body shows the generic unreachable message instead.
   */
  private void handleError(Throwable throwable) {
    // Hide keyboard
    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

    progressBar.animate()
        .alpha(0)
        .setDuration(350L)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            progressBar.setVisibility(View.GONE);
          }
        })
        .start();

    // Show error message
    if (throwable instanceof HttpException) {
      // The body can be read only once, so it is parsed right away here.
      ResponseBody body = ((HttpException) throwable).response().errorBody();

      try {
        Message message = new Gson().fromJson(body.string(), Message.class);
        if (message != null) {
          BaseApplication.getEventBus().post(SnackBarEvent.newBuilder()
              .textString(message.getMessage().getTitle())
              .backgroundTint(R.color.colorAlert)
              .build());
          // Returning stops the generic snackbar below from also being posted.
          return;
        }
      } catch (Exception e) {
        // Parse failures are logged and then fall through to the generic message.
        Crashlytics.logException(e);
      }
    }
    BaseApplication.getEventBus().post(SnackBarEvent.newBuilder()
        .textString(getString(R.string.global_error_unreachable_message))
        .backgroundTint(R.color.colorAlert)
        .build());
  }

  /**
   * Keeps at most one account of type "app.jdb" from this code path. The first existing account
   * gets the new password and keeps its original name even when a different email signs in. With
   * no account, one named after the email is created with the password.
   */
  private Account addOrFindAccount(String email, String password) {
    Account account;

    Account[] accounts = accountManager.getAccountsByType("app.jdb");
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

  /*
  ** Sign in subscriptions
  */
  private Observable<Boolean> emailObservable() {
    // Validation runs on every editor action, before the action is filtered, so the field errors
    // appear even for actions that do not submit. Only DONE or GO actions pass, and only when
    // their key event is null or Enter. A soft-keyboard Go (GO with a null key event) submits,
    // while a hardware Enter reported with IME_NULL does not.
    return RxTextView.editorActionEvents(signinEmailEditText)
        .filter(textViewEditorActionEvent -> !checkError())
        .filter(event -> {
          if (event != null && event.keyEvent() != null && event.keyEvent().getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
          }
          return event == null
              || event.actionId() == EditorInfo.IME_ACTION_DONE
              || event.actionId() == EditorInfo.IME_ACTION_GO;
        })
        .doOnNext(o -> Timber.i("SUBMIT", "SUBMIT"))
        .map(aVoid -> true)
        .onErrorResumeNext(Observable.empty());
  }

  /**
   * Same filtering as emailObservable, applied to the password field's editor actions.
   */
  private Observable<Boolean> passwordObservable() {
    return RxTextView.editorActionEvents(signinPasswordEditText)
        .filter(textViewEditorActionEvent -> !checkError())
        .filter(event -> {
          if (event != null && event.keyEvent() != null && event.keyEvent().getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
          }
          return event == null
              || event.actionId() == EditorInfo.IME_ACTION_DONE
              || event.actionId() == EditorInfo.IME_ACTION_GO;
        })
        .doOnNext(o -> Timber.i("SUBMIT"))
        .map(aVoid -> true)
        .onErrorResumeNext(Observable.empty());
  }

  /**
   * Taps that come within 300 ms of an accepted tap are dropped. throttleFirst emits on a
   * background scheduler, so the result moves back to the main thread before checkError touches
   * the views.
   */
  private Observable<Boolean> buttonClickObservable() {
    return RxView.clicks(signinButton)
        .throttleFirst(300, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .filter(aVoid -> !checkError())
        .map(aVoid -> true);
  }

  /*
  ** Api requests
  */
  private Observable<ArrayList<UserType>> checkMailExists() {
    return ServiceBuilder.create(API.class).build(R.string.endpoint)
        .mailExists(signinEmailEditText.getText().toString())
        .onErrorResumeNext(Observable.empty())
        .observeOn(Schedulers.io());
  }

  private Observable<Profile> getProfile() {
    // The request runs on the io scheduler and its result is delivered on the main thread. Errors
    // are shown, then turned into an empty completion, so a failed fetch emits no profile.
    return ServiceBuilder.create(API.class).build(R.string.endpoint)
        .getProfile()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.empty())
        .subscribeOn(Schedulers.io());
  }

  private Observable<AuthToken> signIn() {
    // The API key and secret come from string resources and are sent with the password grant, the
    // typed credentials and the "android" value.
    String apiKey = getString(R.string.ws_api_key);
    String apiSecret = getString(R.string.ws_api_secret);
    return ServiceBuilder.create(API.class).build(R.string.endpoint)
        .login(apiKey,
            apiSecret,
            GrantType.Password.getValue(),
            signinEmailEditText.getText().toString(),
            signinPasswordEditText.getText().toString(), null, "android", null)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.empty())
        .subscribeOn(Schedulers.io());
  }

  /**
   * Both fields are always checked, with no early exit, so every problem shows at once. An empty
   * email with an empty password sets two errors and returns true. "abc" with any password sets
   * the format error. A matching address with a non-empty password clears both errors and returns
   * false.
   */
  private boolean checkError() {
    boolean hasError = false;

      /*
      ** E-mail verification
      */
    if (signinEmailEditText.getText().length() == 0) {
      hasError = true;
      signinEmailInputLayout.setError(getString(R.string.error_email_empty));
    } else if (!Patterns.EMAIL_ADDRESS.matcher(signinEmailEditText.getText()).matches()) {
      hasError = true;
      signinEmailInputLayout.setError(getString(R.string.error_email_format));
    } else {
      signinEmailInputLayout.setError(null);
    }

      /*
      ** Password verification
      */
    if (signinPasswordEditText.getText().length() == 0) {
      hasError = true;
      signinPasswordInputLayout.setError(getString(R.string.error_password_empty));
    } else {
      signinPasswordInputLayout.setError(null);
    }

    return hasError;
  }

  @OnClick(R.id.signinForgottenPasswordButton)
  public void onForgottenPasswordButtonClicked(View v) {
    // These calls clear errors on the EditTexts themselves, while checkError sets its errors on
    // the surrounding TextInputLayouts.
    signinEmailEditText.setError(null);
    signinPasswordEditText.setError(null);

    // Each view is paired with a transition name, so the host activity can animate these views
    // into the forgotten-password screen.
    ArrayList<Pair<View, String>> shared = new ArrayList<>();
    shared.add(Pair.create(logo, "logo"));
    shared.add(Pair.create(signinEmailInputLayout, "signinEmailInputLayout"));
    shared.add(Pair.create(signinButton, "signinButton"));
    ((SelectableFragment) getActivity()).selectFragment(ForgottenPasswordFragment.newInstance(), "forgotten", shared);
  }
}
