/*
 * Shows the FAQ layout and turns SnackBarEvents from the app event bus into snackbars while the
 * screen is resumed. onCreate colours the status bar on API 21 and above, locks phones to portrait
 * and binds FAQRootView, which anchors each snackbar. onSnackBarEvent moves to the main thread
 * through an empty observable, then builds the snackbar from the event's text, tints, action and
 * persistence.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.squareup.otto.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FaqActivity extends AppCompatActivity {

  @NonNull @BindView(R.id.FAQRootView) View FAQRootView;

  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  /**
   * Registration here is paired with unregister in onPause, so events reach this screen only while
   * it is in the foreground; the two calls must stay balanced.
   */
  @Override protected void onResume() {
    super.onResume();
    BaseApplication.getEventBus().register(this);
  }

  @Override protected void onPause() {
    BaseApplication.getEventBus().unregister(this);
    super.onPause();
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
    setContentView(R.layout.activity_faq);
    ButterKnife.bind(this);
  }

  @Subscribe
  public void onSnackBarEvent(final SnackBarEvent event) {
    // Observable.empty emits only completion, so all the work is in onCompleted. It runs on the
    // main thread whatever thread posted the event.
    Observable.empty()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Object>() {
        @Override public void onCompleted() {
          String string = null;
          // -1 marks an unset resource for every id read here. A text string, when present,
          // overrides the resource text: with both set, the string is shown.
          if (event.getTextResId() != -1) {
            string = getString(event.getTextResId());
          }
          if (event.getTextString() != null) {
            string = event.getTextString();
          }
          // With neither text source set, no snackbar is shown.
          if (string != null) {
            Snackbar snack = Snackbar.make(FAQRootView, string,
              event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            if (event.getBackgroundTint() != -1) {
              snack.getView()
                .setBackgroundColor(ContextCompat.getColor(FaqActivity.this, event.getBackgroundTint()));
            } else {
              snack.getView()
                .setBackgroundColor(ContextCompat.getColor(FaqActivity.this, R.color.colorAccent));
            }
            // An action needs both a label resource and a listener. Its text tint is applied only
            // in that case.
            if (event.getAction() != -1 && event.getOnClickListener() != null) {
              snack.setAction(event.getAction(), event.getOnClickListener());
              if (event.getActionTextTint() != -1) {
                snack.setActionTextColor(ContextCompat.getColor(FaqActivity.this, event.getActionTextTint()));
              }
            }
            View snackbarView = snack.getView();
            // A tap anywhere on the snackbar dismisses it. This click subscription is not stored.
            RxView.clicks(snackbarView)
              .subscribe(click -> snack.dismiss());
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(5);
            snack.show();
          }
        }

        // The empty source emits no items, so onNext never runs and errors are ignored.
        @Override public void onError(Throwable e) {

        }

        @Override public void onNext(Object o) {

        }
      });
  }
}
