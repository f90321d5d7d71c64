/*
 * Hosts the password change screen. onCreate colours the status bar, locks phones to portrait and
 * sets up the toolbar. After a 500 ms timer it fades out the progress bar and places a
 * PasswordChangeFragment in the container. Between onResume and onPause the activity is registered
 * on the application event bus, so any SnackBarEvent posted in that window is shown as a snackbar
 * anchored to the container. The timer subscription is kept in a field and released in onDestroy.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.fragments.PasswordChangeFragment;
import com.pelviria.jeffclub.utils.Tag;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PasswordChangeActivity extends AppCompatActivity {

  static {
    // Runs once when the class is loaded and turns on AppCompat's support for vector drawables
    // referenced from resources.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

  }

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.passwordChangeContainer) FrameLayout passwordChangeContainer;
  @BindView(R.id.passwordChangeProgressBar) ProgressBar passwordChangeProgressBar;

  /**
   * Assigned only in onCreate, and onDestroy unsubscribes it so the delayed fragment load does not
   * run after the activity is destroyed.
   */
  private Subscription subscription;

  @Override protected void onDestroy() {
    subscription.unsubscribe();
    super.onDestroy();
  }

  /**
   * Wrapping the base context with Calligraphy applies the library's font handling to every view
   * this activity inflates.
   */
  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override protected void onResume() {
    super.onResume();
    // Registration is paired with the unregister call in onPause, so events posted while the
    // screen is paused are not delivered here.
    BaseApplication.getEventBus().register(this);
  }

  @Override protected void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

    // These window changes come before super.onCreate. Clearing the translucent flags lets the
    // status bar colour show, and setStatusBarColor needs API 21 or later, hence the version
    // check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    super.onCreate(savedInstanceState);

    // Phones are forced to portrait, while devices whose is_tablet resource is true keep free
    // rotation.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_password_change);

    // Must follow setContentView so the bound fields resolve, and precede the toolbar calls below,
    // which would otherwise hit null fields.
    ButterKnife.bind(this);

    Tag.sendPage(R.string.page_password_change);

    setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(view -> onBackPressed());

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The bar starts fully opaque and is faded to 0 in the timer callback once the fragment is
    // added.
    passwordChangeProgressBar.setAlpha(1.0f);

    PasswordChangeFragment fragment = PasswordChangeFragment.newInstance();

    // The timer emits once after 500 ms and completes. On the main thread the bar then fades over
    // 250 ms and the fragment replaces the container's content. commitAllowingStateLoss lets the
    // commit go through even if the activity state was already saved, accepting that the
    // transaction may be lost on restore.
    subscription = Observable.timer(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnError(Throwable::printStackTrace)
        .doOnCompleted(() -> {
          passwordChangeProgressBar.animate()
              .alpha(0.0f)
              .setDuration(250)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .start();
          FragmentManager fragmentManager = getSupportFragmentManager();
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.passwordChangeContainer, fragment);
          transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commitAllowingStateLoss();
        })
        .subscribe();
  }

  /**
   * Otto calls this on the poster's thread. Observable.empty only completes, so routing it through
   * the main-thread scheduler moves the snackbar work in onCompleted onto the UI thread.
   */
  @Subscribe public void onSnackBarEvent(final SnackBarEvent event) {
    Observable.empty()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override public void onCompleted() {

            // A literal string overrides the resource id. With resource id set and textString
            // "Saved", "Saved" is shown. With id -1 and a null string, text stays null and no
            // snackbar appears.
            String text = null;
            if (event.getTextResId() != -1) {
              text = getString(event.getTextResId());
            }
            if (event.getTextString() != null) {
              text = event.getTextString();
            }

            if (text != null) {
              // Persistent events stay until dismissed (LENGTH_INDEFINITE); the rest use
              // LENGTH_LONG.
              Snackbar snack = Snackbar.make(passwordChangeContainer, text,
                  event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
              snack.getView()
                  .setBackgroundColor(
                      ContextCompat.getColor(PasswordChangeActivity.this, R.color.colorAccent));
              // An action is added only when both an action string id and a listener are given.
              // Its text colour changes only when a colour resource id other than -1 is supplied.
              if (event.getAction() != -1 && event.getOnClickListener() != null) {
                snack.setAction(event.getAction(), event.getOnClickListener());
                if (event.getActionTextTint() != -1) {

                  snack.setActionTextColor(
                      ContextCompat.getColor(PasswordChangeActivity.this, event.getActionTextTint())
                  );
                }
              }

              View snackbarView = snack.getView();
              // A tap anywhere on the snackbar dismisses it, including persistent ones.
              RxView.clicks(snackbarView).subscribe(aVoid -> snack.dismiss());

              // Raises the message text's line limit to five so longer texts can wrap.
              TextView tv =(TextView) snackbarView.findViewById(R.id.snackbar_text);
              tv.setMaxLines(5);

              snack.show();
            }
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(Object o) {

          }
        });
  }
}
