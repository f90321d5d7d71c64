/*
 * Hosts the login flow: a muted, looping intro video plays behind a container where fragments are
 * swapped. On first creation a CredentialFragment is shown after 250 ms. Later screens arrive
 * through selectFragment, which can add back stack names and shared-element transitions.
 * onBackStackChanged fades the video in when the back stack is empty and out otherwise, so the
 * video shows only on the root screen. While resumed, the activity is on the event bus to show
 * snackbars and to pop the back stack when a forgotten-password request is confirmed.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.ForgottenPasswordConfirmedEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.fragments.CredentialFragment;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.squareup.otto.Subscribe;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements SelectableFragment, FragmentManager.OnBackStackChangedListener {

  public static final String PARAM_USERNAME = "userName";
  public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

  /**
   * Set in onCreate and replaced on each selectFragment call, so it gives the outgoing fragment
   * that exit transitions are set on.
   */
  private Fragment currentFragment;
  @NonNull @BindView(R.id.textureView) ScalableVideoView textureView;

  @NonNull @BindView(R.id.loginContainerLayout) View loginContainerLayout;
  private CompositeSubscription compositeSubscription;

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override public void onResume() {
    super.onResume();
    BaseApplication.getEventBus().register(this);
  }

  @Override public void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
  }

  @Override protected void onDestroy() {
    compositeSubscription.unsubscribe();
    super.onDestroy();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Clears the stored last menu item each time this screen is created.
    SharedUtils.getInstance(this).setLastMenuItem(null);
    //Force phones in Portrait mode.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);
    try {
      // These calls may throw IOException. The failure is logged to Crashlytics, and the screen
      // carries on without the video.
      textureView.setRawData(R.raw.jdb_intro);
      // A volume of 0 on both channels mutes the clip.
      textureView.setVolume(0, 0);
      textureView.setLooping(true);
      // Playback starts only once the player is prepared, then the view fades to full opacity over
      // 1.5 s.
      textureView.prepareAsync(mediaPlayer -> {
        textureView.start();
        textureView.animate()
          .alpha(1f)
          .setDuration(1500)
          .setInterpolator(new AccelerateDecelerateInterpolator())
          .start();
      });
    } catch (IOException ioe) {
      Crashlytics.logException(ioe);
    }
    compositeSubscription = new CompositeSubscription();
    currentFragment = CredentialFragment.newInstance();

    // Registering this activity lets back stack changes drive the video fade in
    // onBackStackChanged.
    getSupportFragmentManager().addOnBackStackChangedListener(this);

    // A recreated screen keeps the fragment the manager restored.
    if (savedInstanceState == null) compositeSubscription.add(Observable.timer(250, TimeUnit.MILLISECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .doOnError(Throwable::printStackTrace)
      .doOnCompleted(() -> {
        // Runs on the main thread after the 250 ms tick and puts currentFragment in the container
        // with no back stack entry.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.loginContainerLayout, currentFragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .commitAllowingStateLoss();
      })
      .subscribe());
  }

  @Subscribe
  public void onSnackBarEvent(final SnackBarEvent event) {
    Observable.empty()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Object>() {
        @Override public void onCompleted() {
          String string = null;
          if (event.getTextResId() != -1) {
            string = getString(event.getTextResId());
          }
          if (event.getTextString() != null) {
            string = event.getTextString();
          }
          if (string != null) {
            // Snackbars anchor on loginContainerLayout. -1 marks unset resources, and a text
            // string overrides the text resource.
            Snackbar snack = Snackbar.make(loginContainerLayout, string,
              event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            if (event.getBackgroundTint() != -1) {
              snack.getView()
                .setBackgroundColor(ContextCompat.getColor(LoginActivity.this, event.getBackgroundTint()));
            } else {
              snack.getView()
                .setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
            }
            // The action and its text tint apply only when both a label and a listener are given.
            if (event.getAction() != -1 && event.getOnClickListener() != null) {
              snack.setAction(event.getAction(), event.getOnClickListener());
              if (event.getActionTextTint() != -1) {
                snack.setActionTextColor(ContextCompat.getColor(LoginActivity.this, event.getActionTextTint()));
              }
            }
            View snackbarView = snack.getView();
            // A tap on the snackbar dismisses it, and the message is allowed up to 5 lines.
            RxView.clicks(snackbarView)
              .subscribe(click -> snack.dismiss());
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(5);
            snack.show();
          }
        }

        @Override public void onError(Throwable e) {

        }

        @Override public void onNext(Object o) {

        }
      });
  }

  @Override public void onBackStackChanged() {
    // For example, selectFragment with a back stack name makes the count 1, so the video fades out
    // over 1 s. Popping back returns the count to 0, and it fades in again.
    int entryCount = getSupportFragmentManager().getBackStackEntryCount();
    if (entryCount == 0) {
      textureView.animate()
        .alpha(1f)
        .setDuration(1000)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
    } else {
      textureView.animate()
        .alpha(0f)
        .setDuration(1000)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
    }
  }

  /**
   * A null backstack replaces without a back entry, so Back will not return to the previous
   * fragment.
   */
  @Override public void selectFragment(Fragment fragment, String backstack, ArrayList<Pair<View, String>> sharedElements) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.loginContainerLayout, fragment);
    if (backstack != null) {
      transaction.addToBackStack(backstack);
    }

    // Shared elements are used only on API 21 and above; on older versions sharedElements is
    // ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (sharedElements != null) {
        // The same two Transition objects are given to both fragments: return and exit go on the
        // outgoing one, enter on the incoming one.
        Transition changeTransform = TransitionInflater.from(this).inflateTransition(R.transition.change_bounds);
        Transition explodeTransform = TransitionInflater.from(this).inflateTransition(android.R.transition.explode);

        currentFragment.setSharedElementReturnTransition(changeTransform);
        currentFragment.setExitTransition(explodeTransform);

        fragment.setSharedElementEnterTransition(changeTransform);
        fragment.setEnterTransition(explodeTransform);

        for (Pair<View, String> pair : sharedElements) {
          transaction.addSharedElement(pair.first, pair.second);
        }
      }
    }
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
    // Updated after the commit so the next call treats this fragment as the outgoing one.
    currentFragment = fragment;
  }

  @Nullable @Override public Toolbar getToolBar() {
    // This screen has no toolbar, so SelectableFragment callers get null.
    return null;
  }


  @Subscribe
  public void onForgottenPasswordConfirmedEvent(ForgottenPasswordConfirmedEvent event) {
    // Pops the top back stack entry and returns to the previous fragment. That change makes
    // onBackStackChanged fade the video back in when the stack empties.
    getSupportFragmentManager().popBackStack();
  }
}
