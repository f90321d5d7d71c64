/*
 * Shows a tutorial fetched from the server as swipeable pages with an icon indicator, then sends
 * the user on when they leave it. onCreate reads the from_splash flag, binds the views, installs
 * an empty pager adapter and starts the first load. getTutorial makes the API call on an IO thread
 * and handles the result on the main thread. It either fills the adapter or shows an error panel
 * that retries when tapped. The errorOnLoad flag and the current page drive onCreateOptionsMenu,
 * and every Rx subscription is collected so onDestroy can release them together.
 */
package com.pelviria.jeffclub.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.TutorialViewPagerAdapter;
import com.pelviria.jeffclub.models.Tutorial;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TutorialActivity extends AppCompatActivity {
    public static final int VOID_VERSION = -1;
    /**
     * Bundle key shared by the launching intent's extras and the saved instance state:
     * loadFromBundle reads it and onSaveInstanceState writes it.
     */
    public static final String FROM_SPLASH = "from_splash";

    private TutorialViewPagerAdapter adapter;
    private CompositeSubscription subscriptions;
    /**
     * Set true when the request fails or returns no pages, and false once pages reach the adapter.
     * onCreateOptionsMenu reads it so a failed load still offers the confirm item to splash users.
     */
    private boolean errorOnLoad;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tutorialViewPager) ViewPager tutorialViewPager;
    @BindView(R.id.tutorialViewPagerIndicator) IconPageIndicator presentationViewPagerIndicator;
    @BindView(R.id.tutorialError) LinearLayout tutorialError;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    /**
     * Decides both the exit route (next screen versus RESULT_OK) and whether the up arrow is
     * shown.
     */
    private boolean fromSplash;

    /**
     * The order matters here: fromSplash must be loaded before the toolbar setup reads it, and the
     * views must be bound before the adapter, indicator and retry stream are wired to them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setStatusBarColor needs API 21, and the translucent flags are cleared so the solid
        // colour is actually drawn behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);

        // Saved state wins over intent extras. If neither exists, fromSplash keeps its default of
        // false.
        if (savedInstanceState != null) {
            loadFromBundle(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            loadFromBundle(getIntent().getExtras());
        }

        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // Navigation exit. The seen value is recorded only when the adapter holds pages, so a
        // failed load leaves the tutorial unmarked. A splash launch goes on to the main screen
        // when logged in and to login otherwise. Any other caller simply gets RESULT_OK.
        toolbar.setNavigationOnClickListener(view -> {
            SharedUtils sharedUtils = SharedUtils.getInstance(TutorialActivity.this);
            if (adapter.getCount() > 0) {
                sharedUtils.setLastShowVersionTutorial(943);
            }
            if (fromSplash) {
                if (sharedUtils.isLogged()) {
                    Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
        // The up arrow appears only for non-splash launches. Splash launches are expected to leave
        // through the confirm menu item.
        if (!fromSplash && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Hidden at first. getTutorial only animates alpha, so its visibility is switched later in
        // the request callbacks.
        tutorialError.setVisibility(View.GONE);

        adapter = new TutorialViewPagerAdapter(getSupportFragmentManager());
        tutorialViewPager.setAdapter(adapter);

        presentationViewPagerIndicator.setViewPager(tutorialViewPager);

        // The listener is set on the indicator rather than the pager because the indicator is
        // attached to the pager. Selecting a page rebuilds the menu so the confirm item can appear
        // on the last page.
        presentationViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        subscriptions = new CompositeSubscription();

        // Each tap on the error panel retries the load. throttleFirst drops taps within 500 ms of
        // an accepted one, so taps at 0 ms and 300 ms start a single request.
        Subscription sub = RxView.clicks(tutorialError)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.empty())
                .doOnNext(aVoid -> getTutorial())
                .subscribe();
        subscriptions.add(sub);
        // First load. Each retry adds another subscription to the composite, and they are all
        // released only in onDestroy.
        getTutorial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending request callbacks from touching views after the activity is
        // gone.
        subscriptions.unsubscribe();
    }

    /**
     * Runs at creation and after every invalidateOptionsMenu call, from page changes and from load
     * completion. For example, a splash launch on page 0 of a good load shows no item, but after a
     * failed load it does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fromSplash && (adapter.isTutorialEnd(tutorialViewPager.getCurrentItem()) || errorOnLoad)) {
            getMenuInflater().inflate(R.menu.menu_tuto, menu);
        }
        return true;
    }

    /**
     * Same exit as toolbar navigation, except the seen value is always recorded, whatever the page
     * count.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tuto_ok) {
            SharedUtils sharedUtils = SharedUtils.getInstance(TutorialActivity.this);
            sharedUtils.setLastShowVersionTutorial(943);
            if (fromSplash) {
                if (sharedUtils.isLogged()) {
                    Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            loadFromBundle(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            loadFromBundle(getIntent().getExtras());
        }
    }

    /**
     * Persists the flag so a recreated activity keeps the same exit route and up-arrow choice.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(FROM_SPLASH, fromSplash);
        super.onSaveInstanceState(outState);
    }

    private void loadFromBundle(@NonNull Bundle bundle) {
        // A missing key reads as false.
        fromSplash = bundle.getBoolean(FROM_SPLASH, false);
    }

    /**
     * Fades the error panel out and the progress bar in, then requests the tutorial. It is called
     * from onCreate and from each accepted retry tap, and reads the token fresh each time.
     */
    private void getTutorial() {
        tutorialError.animate()
                .setDuration(250)
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        progressBar.animate()
                .setDuration(250)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        String oauthToken = SharedUtils.getInstance(TutorialActivity.this).getOauthToken();

        // The request runs on the IO scheduler, while the callbacks run on the main thread so they
        // may update views.
        Subscription sub = ServiceBuilder.create(API.class).build(R.string.endpoint)
                .getTutorial(oauthToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Tutorial>() {
                    @Override
                    public void onCompleted() {
                        // RxJava does not call onCompleted after onError, so onError calls this
                        // itself to hide the progress bar and refresh the menu on both outcomes.
                        progressBar.animate()
                            .setDuration(250)
                            .alpha(0)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Swaps the pager for the error panel and fades the panel in. Setting
                        // errorOnLoad lets splash users leave through the confirm item.
                        tutorialViewPager.setVisibility(View.GONE);
                        tutorialError.setVisibility(View.VISIBLE);
                        errorOnLoad = true;
                        tutorialError.animate()
                                .setDuration(250)
                                .alpha(1)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        onCompleted();
                    }

                    @Override
                    public void onNext(Tutorial tutorial) {
                        // Falls back to the stock tutorial title when the server sends none.
                        tutorialViewPager.setVisibility(View.VISIBLE);
                        tutorialError.setVisibility(View.GONE);
                        if (getSupportActionBar() != null) {
                            if (tutorial.getTitle() != null) {
                                getSupportActionBar().setTitle(tutorial.getTitle());
                            } else {
                                getSupportActionBar().setTitle(R.string.tutorial_title);
                            }
                        }
                        // Only a non-empty page list reaches the adapter. A null or empty list
                        // leaves the previous pages in place and marks the load as failed.
                        if (tutorial.getPages() != null && tutorial.getPages().size() > 0) {
                            adapter.setTutorialList(tutorial.getPages());
                            presentationViewPagerIndicator.notifyDataSetChanged();
                            errorOnLoad = false;
                        } else {
                            errorOnLoad = true;
                        }
                    }
                });
        subscriptions.add(sub);
    }
}
