/*
 * Decides where the app goes at launch. onCreate hides the system bars, reports a push open if the
 * intent carries push_id, and first asks the server whether an update is required. Only an answer
 * of None, or postponing an optional update, leads to init. init signs in with the first stored
 * account of the fixed type, caches tokens and profile, and then asks for a favourite store or
 * moves on; with no account it opens the tutorial or login screen. Failures go to handleError or
 * handleCheckUpdateError, which open MainActivity for a logged user or offer a retry dialog.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.models.UpdateStatus;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {

  static {
    // Enables AppCompat vector drawables from resources once, when the class loads.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

  }

  /**
   * Shared by the push metric, update check and sign-in chains, and unsubscribed as a whole in
   * onDestroy.
   */
  private CompositeSubscription subscriptions;

  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override protected void onDestroy() {
    subscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

    // The fullscreen and hide-navigation flags are set on the decor view before super.onCreate, so
    // the splash shows without status or navigation bars.
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    decorView.setSystemUiVisibility(uiOptions);

    super.onCreate(savedInstanceState);

    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Must exist before sendPushMetric and checkUpdateStatus add to it a few lines below.
    subscriptions = new CompositeSubscription();

    // Resets the stored last menu item to null on every launch.
    SharedUtils.getInstance(this).setLastMenuItem(null);

    Tag.sendPage(R.string.page_launch_application);

    // Get push metric
    if (getIntent() != null) {
      // Only intents carrying a push_id string extra trigger the metric call.
      String idPush = getIntent().getStringExtra("push_id");
      if (idPush != null) {
        sendPushMetric(idPush);
      }
    }

    checkUpdateStatus();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // REQUEST_STORE is the request code used in signIn when the profile has no favourite store. Any
    // result other than OK finishes the splash. An OK result without a store leaves the splash
    // open with nothing started.
    if (requestCode == StoresActivity.REQUEST_STORE) {
      if (resultCode == RESULT_OK) {
        // The chosen store comes back under EXTRA_STORE; this update request is not added to
        // subscriptions.
        Store store = data.getParcelableExtra("EXTRA_STORE");
        if (store != null) {
          Profile profile = SharedUtils.getInstance(this).getProfile();

          API api = ServiceBuilder.create(API.class)
              .build(R.string.endpoint);

          // The store returned by the server is written into the cached profile before moving on.
          // Errors go to handleError on the main thread and are then swallowed.
          api.updateFavoriteStore(store.getId())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnError(this::handleError)
              .doOnNext(favoriteStore -> {
                // profile was read from the cache before the request, so the cache is rewritten
                // with that copy plus the new store, and goToNextScreen then picks tutorial or
                // MainActivity.
                profile.setFavoriteStore(favoriteStore);
                SharedUtils.getInstance(SplashScreenActivity.this).setProfile(profile);
                goToNextScreen();
              })
              .onErrorResumeNext(Observable.empty())
              .subscribe();
        }
      } else {
        finish();
      }
    }
  }

  /**
   * Reports a push open for platform "android". onErrorResumeNext turns any failure into an empty
   * completion, so a failed metric never reaches an error handler or holds up launch.
   */
  private void sendPushMetric(@NonNull String id) {
    API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
    subscriptions.add(api.postPushOpen("android", id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(Observable.empty())
        .subscribe());
  }

  /**
   * Errors from the API calls are already handled and turned into never inside the chain, so this
   * onError only sees failures raised later, for example while handling the profile. It logs them
   * and passes them to handleError.
   */
  private void init() {
    subscriptions.add(initObservable().observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable throwable) {
            Timber.i("onError %s", throwable.getLocalizedMessage());
            handleError(throwable);
          }

          @Override public void onNext(Object o) {
          }
        }));
  }

  /**
   * Uses the first account of the fixed type. With no account, it opens TutorialActivity (with
   * from_splash set) when the stored tutorial version is below 943, otherwise LoginActivity,
   * finishes the splash and returns never so the subscriber gets no further signals.
   */
  private Observable<?> initObservable() {
    SharedUtils sharedUtils = SharedUtils.getInstance(this);

    AccountManager accountManager = AccountManager.get(this);
    Account[] jbAccounts = accountManager.getAccountsByType("app.jdb");
    Account account = null;
    if (jbAccounts.length != 0) {
      account = jbAccounts[0];
    }
    Timber.i("account %s", account);

    Observable<?> observable;
    if (jbAccounts.length != 0 && account != null) {
      String email = account.name;
      String password = accountManager.getPassword(account);
      observable = signIn(email, password);
    } else {
      if (sharedUtils.getLastShowVersionTutorial() < 943) {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("from_splash", true);
        startActivity(intent);
        finish();
      } else {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
      }
      observable = Observable.never();
    }
    return observable;
  }

  /**
   * Logs in with the API key and secret from string resources, the Password grant type and
   * platform "android". Login errors go to handleError on the main thread and the chain then stays
   * silent. On success, both tokens are saved before switchMap fetches the profile, so the profile
   * request can use the new token.
   */
  private Observable<Profile> signIn(String email, String password) {
    String wsKey = getString(R.string.ws_api_key);
    String wsSecret = getString(R.string.ws_api_secret);

    API api = ServiceBuilder.create(API.class)
        .build(R.string.endpoint);

    return api.login(wsKey, wsSecret, GrantType.Password.getValue(), email, password, null,
        "android", null).observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.never())
        .subscribeOn(Schedulers.io())
        .switchMap(authToken -> {
          Timber.i("signIn");
          SharedUtils.getInstance(SplashScreenActivity.this)
              .saveOauthToken(authToken.getAccessToken());
          SharedUtils.getInstance(SplashScreenActivity.this)
              .saveRefreshToken(authToken.getRefreshToken());
          return getProfile();
        })
        .doOnNext(profile -> {
          SharedUtils sharedUtils = SharedUtils.getInstance(SplashScreenActivity.this);
          SharedUtils.getInstance(SplashScreenActivity.this).setProfile(profile);
          // The profile is cached in both branches. A missing favourite store opens StoresActivity
          // with request code REQUEST_STORE, which onActivityResult handles.
          if (profile.getFavoriteStore() == null) {
            sharedUtils.setProfile(profile);

            Intent intent = new Intent(this, StoresActivity.class);
            intent.putExtra("EXTRA_FAVORITE_EMPTY", true);
            startActivityForResult(intent, StoresActivity.REQUEST_STORE);
          } else {
            goToNextScreen();
          }
        });
  }

  /**
   * A stored tutorial version below 943 sends the user to TutorialActivity with from_splash set,
   * otherwise to MainActivity. Both paths finish the splash so back does not return to it.
   */
  private void goToNextScreen() {
    SharedUtils sharedUtils = SharedUtils.getInstance(this);
    if (sharedUtils.getLastShowVersionTutorial() < 943) {
      Intent intent = new Intent(this, TutorialActivity.class);
      intent.putExtra("from_splash", true);
      startActivity(intent);
      finish();
    } else {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Every error is logged to Crashlytics. A logged user goes straight to MainActivity. Anyone else
   * gets a dialog that cannot be closed by tapping outside, where retry reruns init and cancel
   * finishes. Any exception while building or showing it is only logged.
   */
  private void handleError(Throwable throwable) {
    Crashlytics.logException(throwable);

    if (SharedUtils.getInstance(this).isLogged()) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    } else {
      try {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.global_error_network_title)
            .content(R.string.global_error_network_message)
            .stackingBehavior(StackingBehavior.ALWAYS)
            .theme(Theme.LIGHT)
            .dividerColorRes(R.color.white)
            .positiveColorRes(R.color.colorAccent)
            .neutralColorRes(R.color.colorAccent)
            .positiveText(R.string.action_retry)
            .negativeText(android.R.string.cancel)
            .onPositive((materialDialog, which) -> init())
            .onNegative((materialDialog, which) -> finish())
            .canceledOnTouchOutside(false);

        dialog.show();
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Profile errors are handed to handleError and then replaced by never, so the signIn chain stops
   * without emitting a profile.
   */
  private Observable<Profile> getProfile() {
    API api = ServiceBuilder.create(API.class)
        .build(R.string.endpoint);

    return api.getProfile().observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleError)
        .onErrorResumeNext(Observable.never())
        .subscribeOn(Schedulers.io());
  }

  /**
   * Fetches a client-credential token for platform "android" and saves its access and refresh
   * tokens. On completion it opens the tutorial (tutorial version below 943) or the login screen
   * and finishes.
   */
  protected Observable<AuthToken> getCredentialToken() {
    String wsKey = getString(R.string.ws_api_key);
    String wsSecret = getString(R.string.ws_api_secret);

    API api = ServiceBuilder.create(API.class)
        .build(R.string.endpoint);

    return api.loginVisit(wsKey, wsSecret, GrantType.ClientCredential.getValue(), "android",
        null).subscribeOn(Schedulers.io()).doOnNext(token -> {
      Timber.i("getCredentialToken");
      SharedUtils sharedUtils = SharedUtils.getInstance(this);
      sharedUtils.saveOauthToken(token.getAccessToken());
      sharedUtils.saveRefreshToken(token.getRefreshToken());
    }).doOnCompleted(() -> {
      SharedUtils sharedUtils = SharedUtils.getInstance(this);
      if (sharedUtils.getLastShowVersionTutorial() < 943) {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("from_splash", true);
        startActivity(intent);
        finish();
      } else {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Same subscribe pattern as init, but for the update check, with errors routed to
   * handleCheckUpdateError.
   */
  private void checkUpdateStatus() {
    subscriptions.add(checkUpdateObservable().observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable throwable) {
            Timber.i("onError %s", throwable.getLocalizedMessage());
            handleCheckUpdateError(throwable);
          }

          @Override public void onNext(Object o) {
          }
        }));
  }

  /**
   * Sends the platform, the OS release and a hard-coded client version string. An API error calls
   * handleCheckUpdateError via doOnError and is then replaced by never, so the subscriber's
   * onError does not run for it a second time. A successful answer goes to showUpdateDialog.
   */
  private Observable<UpdateStatus> checkUpdateObservable() {
    API api = ServiceBuilder.create(API.class)
        .build(R.string.endpoint);

    return api.updateVersion("android", Build.VERSION.RELEASE, "2.1.2")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(this::handleCheckUpdateError)
        .onErrorResumeNext(Observable.never())
        .subscribeOn(Schedulers.io())
        .doOnNext(this::showUpdateDialog);
  }

  /**
   * Mandatory offers only the update button, which opens the store. Optional adds a second button
   * that continues with init. None skips the dialog and calls init directly. Neither dialog closes
   * on an outside tap.
   */
  private void showUpdateDialog(UpdateStatus updateStatus) {
    switch (updateStatus.getUpdateType()) {
      case Mandatory: {
        // Create the builder with required paramaters
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(updateStatus.getWording().getTitle())
            .content(updateStatus.getWording().getMessage())
            .stackingBehavior(StackingBehavior.ALWAYS)
            .theme(Theme.LIGHT)
            .dividerColorRes(R.color.white)
            .positiveColorRes(R.color.colorAccent)
            .positiveText(updateStatus.getWording().getBtUpdate())
            .onPositive((materialDialog, which) -> launchStore())
            .canceledOnTouchOutside(false);

        dialog.show();
        break;
      }
      case Optional: {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(updateStatus.getWording().getTitle())
            .content(updateStatus.getWording().getMessage())
            .stackingBehavior(StackingBehavior.ALWAYS)
            .theme(Theme.LIGHT)
            .dividerColorRes(R.color.white)
            .positiveColorRes(R.color.colorAccent)
            .positiveText(updateStatus.getWording().getBtUpdate())
            .negativeText(updateStatus.getWording().getBtNtime())
            .onPositive((materialDialog, which) -> launchStore())
            .onNegative((materialDialog, which) -> init())
            .canceledOnTouchOutside(false);

        dialog.show();
        break;
      }
      case None:
        init();
        break;
    }
  }

  /**
   * Mirrors handleError, except that retry reruns the update check instead of init.
   */
  private void handleCheckUpdateError(Throwable throwable) {
    Crashlytics.logException(throwable);

    if (SharedUtils.getInstance(this).isLogged()) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    } else {
      try {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.global_error_network_title)
            .content(R.string.global_error_network_message)
            .stackingBehavior(StackingBehavior.ALWAYS)
            .theme(Theme.LIGHT)
            .dividerColorRes(R.color.white)
            .positiveColorRes(R.color.colorAccent)
            .neutralColorRes(R.color.colorAccent)
            .positiveText(R.string.action_retry)
            .negativeText(android.R.string.cancel)
            .onPositive((materialDialog, which) -> checkUpdateStatus())
            .onNegative((materialDialog, which) -> finish())
            .canceledOnTouchOutside(false);

        dialog.show();
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Tries the market: URI first. If no app handles it, the resulting ActivityNotFoundException
   * falls back to the Play Store web page. The splash finishes in both cases.
   */
  public void launchStore() {
    try {
      startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelviria.jeffclub")));
      finish();
    } catch (ActivityNotFoundException anfe) {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=com.pelviria.jeffclub")));
      finish();
    }
  }
}
