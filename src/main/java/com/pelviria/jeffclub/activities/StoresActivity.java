/*
 * Hosts StoresFragment for choosing a store, in one of two modes. In normal mode it edits a store
 * passed in the intent or starts without one. In favourite mode, selected by EXTRA_FAVORITE_EMPTY,
 * it also shows a dialog explaining that no favourite store is set. Like the detail screen, it
 * shows a progress bar, waits 500 ms, then fades the bar and replaces the container with the
 * fragment, keeping the timer's Subscription for onDestroy. Between onResume and onPause it is
 * registered on the application event bus for SnackBarEvents. onActivityResult posts
 * location-settings results back onto the same bus.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.LocationSettingsActivateEvent;
import com.pelviria.jeffclub.events.LocationSettingsDeactivateEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.fragments.StoresFragment;
import com.pelviria.jeffclub.models.Store;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoresActivity extends AppCompatActivity {
    public static final String EXTRA_STORE = "EXTRA_STORE";
    /**
     * Boolean extra, false when absent. True switches the screen to favourite mode: no up button,
     * the favourite title, and an explanatory dialog.
     */
    public static final String EXTRA_FAVORITE_EMPTY = "EXTRA_FAVORITE_EMPTY";
    public static final int REQUEST_STORE = 1343;

    static {
        // Set in a static block so AppCompat can load vector drawables from resources before any
        // instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.container) RelativeLayout container;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // Cancels the pending timer so its completion cannot replace fragments after destruction.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped here, before inflation, so Calligraphy fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    /** Hands the location settings' answer (asked by StoresFragment) on, as MainActivity does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StoresFragment.REQUEST_CHECK_SETTINGS) {
            // RESULT_OK maps to an activate event. Any other result code, including a cancel, maps
            // to a deactivate event.
            BaseApplication.getEventBus().post(resultCode == RESULT_OK
                    ? new LocationSettingsActivateEvent() : new LocationSettingsDeactivateEvent());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Must follow setContentView, so the bound toolbar, container and progress bar exist
        // before setSupportActionBar uses the toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        boolean isEmptyFavorite = getIntent().getBooleanExtra(EXTRA_FAVORITE_EMPTY, false);
        // Up navigation and the selection title are set only in normal mode with an action bar
        // present. The else branch runs in favourite mode, and also whenever getSupportActionBar
        // returns null, in which case it shows the favourite title.
        if (getSupportActionBar() != null && !isEmptyFavorite) {
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.title_stores_selection);
        } else {
            setTitle(R.string.title_favorite_stores_selection);
        }

        progressBar.setAlpha(1);
        final StoresFragment fragment;
        // With a Store extra the fragment is created from that store. Without one, it uses the
        // no-argument factory.
        if (getIntent().hasExtra(EXTRA_STORE)) {
            Store store = getIntent().getParcelableExtra(EXTRA_STORE);
            fragment = StoresFragment.newEditInstance(store);
        } else {
            fragment = StoresFragment.newEditInstance();
        }

        // The timer completes after 500 ms. On the main thread, the bar fades to 0 over 250 ms and
        // the fragment replaces the container. commitAllowingStateLoss lets the commit proceed
        // even if state was already saved.
        subscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(Crashlytics::logException)
                .doOnCompleted(() -> {
                    progressBar.animate()
                            .alpha(0.0f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateDecelerateInterpolator()).start();

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commitAllowingStateLoss();
                }).subscribe();

        // The dialog is built during onCreate and shown over the screen while the timer is still
        // pending.
        if (isEmptyFavorite) {
            // Any exception from building or showing the dialog is logged to Crashlytics and
            // swallowed, so onCreate still finishes.
            try {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                dialog.title(R.string.error_favorite_store_empty_title)
                        .content(R.string.error_favorite_store_empty_content)
                        .theme(Theme.LIGHT)
                        .dividerColorRes(R.color.white)
                        .positiveColorRes(R.color.colorAccent)
                        .positiveText(android.R.string.ok);

                dialog.show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Subscribe
    public void onSnackBarEvent(final SnackBarEvent event) {
        // Observable.empty completes immediately. observeOn puts the snackbar work on the main
        // thread whatever thread posted the event.
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // A non-null textString overrides the resource text from textResId. When
                        // both are missing, nothing is shown.
                        String string = null;
                        if (event.getTextResId() != -1) {
                            string = getString(event.getTextResId());
                        }
                        if (event.getTextString() != null) {
                            string = event.getTextString();
                        }

                        if (string != null) {
                            final Snackbar snack = Snackbar.make(container,
                                    string,
                                    event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
                            // Background is colorAccent whatever the event carries.
                            snack.getView().setBackgroundColor(ContextCompat.getColor(StoresActivity.this, R.color.colorAccent));
                            // The action is added only with both a label and a listener. The tint
                            // is applied only when actionTextTint is set.
                            if (event.getAction() != -1 && event.getOnClickListener() != null) {
                                snack.setAction(event.getAction(), event.getOnClickListener());
                                if (event.getActionTextTint() != -1) {
                                    snack.setActionTextColor(ContextCompat.getColor(StoresActivity.this, event.getActionTextTint()));
                                }
                            }
                            View snackbarView = snack.getView();
                            // A tap on the snackbar body dismisses it, including a persistent one.
                            RxView.clicks(snackbarView)
                                    .subscribe(aVoid -> snack.dismiss());
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            // Allows up to five lines of message text.
                            textView.setMaxLines(5);
                            snack.show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }
}
