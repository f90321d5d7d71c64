/*
 * Shows the detail screen for one store passed in the launching intent. onCreate reads the
 * parcelled Store, records a page view, builds the detail fragment, then waits on a 500 ms timer
 * before fading out the progress bar and putting the fragment into the container. The timer's
 * Subscription is kept in a field so onDestroy can cancel it. Between onResume and onPause the
 * activity is registered on the application event bus, so SnackBarEvents posted elsewhere appear
 * as snackbars over the detail container only while the screen is in the foreground.
 */
package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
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
import com.pelviria.jeffclub.fragments.StoreDetailFragment;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.Tag;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreDetailActivity extends AppCompatActivity {
    /**
     * Intent extra key. onCreate reads a Parcelable Store under it and calls getName on the
     * result, so the launching intent must carry it.
     */
    public static final String EXTRA_STORE = "EXTRA_STORE";
    public static final int REQUEST_STORE = 2463;

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions. Being in
        // a static block, it is set before any instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.storeDetailContainer) FrameLayout storeDetailContainer;

    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // Cancels the pending timer, so its completion cannot swap fragments into an activity that
        // is being destroyed.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply
        // custom fonts to every view this activity creates.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // On Lollipop and later the translucent bar flags are cleared so that the status bar
        // colour set below takes effect. This is done before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Devices whose is_tablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_store_detail);

        // Must come after setContentView, so the @BindView fields can find their views in the
        // inflated layout.
        ButterKnife.bind(this);

        // The bar starts fully opaque. The timer's completion fades it to 0 over 250 ms.
        progressBar.setAlpha(1);
        Store store = getIntent().getParcelableExtra(EXTRA_STORE);
        Tag.sendPage(R.string.page_detail_store, store.getName());

        final StoreDetailFragment fragment = StoreDetailFragment.newInstance(store);
        // The timer emits once after 500 ms and then completes. Because of observeOn,
        // doOnCompleted runs on the main thread, where the view animation and fragment transaction
        // are allowed.
        subscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace)
                .doOnCompleted(() -> {
                    progressBar.animate()
                            .alpha(0.0f)
                            .setDuration(250)
                            .setInterpolator(new AccelerateDecelerateInterpolator()).start();

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.storeDetailContainer, fragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // commitAllowingStateLoss lets the delayed commit go through even if the
                    // activity's state was already saved. If that happened, the transaction may be
                    // missing after a restore.
                    transaction.commitAllowingStateLoss();
                }).subscribe();
    }

    @Subscribe
    public void onSnackBarEvent(final SnackBarEvent event) {
        // Observable.empty completes at once. observeOn moves that completion to the main thread,
        // so an event posted from any thread only touches views there.
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // The resource text is used when textResId is not -1, but a non-null
                        // textString overrides it. For example, a resource id plus "Saved" shows
                        // "Saved". With neither, no snackbar is shown.
                        String string = null;
                        if (event.getTextResId() != -1) {
                            string = getString(event.getTextResId());
                        }
                        if (event.getTextString() != null) {
                            string = event.getTextString();
                        }

                        if (string != null) {
                            // A persistent event stays on screen until it is dismissed. Otherwise
                            // it uses LENGTH_LONG.
                            final Snackbar snack = Snackbar.make(storeDetailContainer,
                                    string,
                                    event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
                            snack.getView().setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.colorAccent));
                            // The action button is added only when both a label and a listener are
                            // set. Its text tint is applied only when actionTextTint is not -1.
                            if (event.getAction() != -1 && event.getOnClickListener() != null) {
                                snack.setAction(event.getAction(), event.getOnClickListener());
                                if (event.getActionTextTint() != -1) {
                                    snack.setActionTextColor(ContextCompat.getColor(StoreDetailActivity.this, event.getActionTextTint()));
                                }
                            }
                            View snackbarView = snack.getView();
                            // Tapping anywhere on the snackbar body dismisses it.
                            RxView.clicks(snackbarView)
                                    .subscribe(aVoid -> snack.dismiss());
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            // Lets long messages wrap to up to five lines.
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
