/*
 * Shows an InformationsFragment in infoContainer under a toolbar with a close icon. The fragment
 * is built from the launching intent's action and swapped in after a 250 ms timer, when the
 * progress bar also fades out. onDestroy cancels the timer's subscription, so the swap does not
 * run if the screen closes first.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.InformationsFragment;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InformationsActivity extends AppCompatActivity {

  @NonNull @BindView(R.id.progressBar) ProgressBar progressBar;
  @NonNull @BindView(R.id.toolbar) Toolbar toolbar;
  @NonNull @BindView(R.id.infoContainer) View infoContainer;

  private Subscription subscription;

  /**
   * subscription is assigned in onCreate, so this relies on onCreate having run.
   */
  @Override protected void onDestroy() {
    subscription.unsubscribe();
    super.onDestroy();
  }

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window w = getWindow();
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    super.onCreate(savedInstanceState);

    //Force phones in Portrait mode.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_informations);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    // Both the navigation click and the home-as-up button lead to onBackPressed, so the close icon
    // acts as back.
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close));
    }
    setTitle(R.string.title_jeff_club);
    progressBar.setAlpha(1f);
    // The intent action is the fragment's only input and may be null.
    InformationsFragment fragment = InformationsFragment.newInstance(getIntent().getAction());
    // observeOn puts doOnCompleted on the main thread. After the single tick it fades the bar over
    // 250 ms and replaces the container.
    subscription = Observable.timer(250, TimeUnit.MILLISECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .doOnError(Throwable::printStackTrace)
      .doOnCompleted(() -> {
        progressBar.animate().alpha(0f)
          .setDuration(250)
          .setInterpolator(new AccelerateDecelerateInterpolator())
          .start();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.infoContainer, fragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .commitAllowingStateLoss();
      })
      .subscribe();
  }
}
