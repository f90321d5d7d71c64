/*
 * Shows a QR scan result screen built from a QRErrorFragment. The fragment is made from the Event
 * and message passed in the EXTRA_EVENT and EXTRA_MESSAGE intent extras. onCreate sets up the
 * window, phone orientation and a toolbar with a close icon. After a 500 ms delay it fades the
 * progress bar and swaps the fragment into qrContainer. The delayed work is held in a
 * CompositeSubscription that onDestroy unsubscribes.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.QRErrorFragment;
import com.pelviria.jeffclub.models.Event;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QRResultActivity extends AppCompatActivity {

  static {
    // Enables AppCompat vector drawables from resources once, when the class loads.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

  }

  public static final int REQUEST_STATUS = 4757;
  /**
   * Intent extra keys callers use to pass the event and the message that onCreate reads.
   */
  public static final String EXTRA_EVENT = "EXTRA_EVENT";
  public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.progressBar) ProgressBar progressBar;
  @BindView(R.id.qrContainer) View qrContainer;

  private CompositeSubscription subscriptions;

  /**
   * Lets Calligraphy apply its font handling to views inflated by this activity.
   */
  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override protected void onDestroy() {
    // Relies on onCreate having created the CompositeSubscription, and cancels the pending delayed
    // fragment load.
    subscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

    // Runs before super.onCreate; on API 21 and later it clears translucent bars so the primary
    // dark status bar colour is visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    super.onCreate(savedInstanceState);

    // Only devices without the is_tablet flag are fixed to portrait.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(R.layout.activity_qr_result);

    ButterKnife.bind(this);

    // Created before the timer is added to it below and before onDestroy can unsubscribe it.
    subscriptions = new CompositeSubscription();

    setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(view -> onBackPressed());

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Replaces the default up arrow with a close icon; pressing it goes through onBackPressed.
      getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close));
    }

    setTitle(R.string.qr_result_title);

    progressBar.setAlpha(1.0f);

    // getParcelableExtra and getStringExtra return null when an extra is absent, and those nulls
    // are passed straight to newInstance.
    Event event = getIntent().getParcelableExtra(EXTRA_EVENT);
    String message = getIntent().getStringExtra(EXTRA_MESSAGE);
    QRErrorFragment qrErrorFragment = QRErrorFragment.newInstance(event, message);

    // Emits once after 500 ms; completion on the main thread fades the bar over 250 ms and then
    // commits the fragment.
    subscriptions.add(Observable.timer(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnError(Throwable::printStackTrace)
        .doOnCompleted(() -> {
          progressBar.animate()
              .alpha(0.0f)
              .setDuration(250)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .start();
          // An IllegalStateException from the transaction is reported to Crashlytics instead of
          // crashing the screen; the progress bar fade has already started either way.
          try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.qrContainer, qrErrorFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
          } catch (IllegalStateException e) {
            Crashlytics.logException(e);
          }
        })
        .subscribe());
  }

}
