/*
 * Hosts the app's main navigation: a drawer whose entries swap fragments into one container,
 * launch separate activities, or log the user out. onCreate binds views, creates the subscription
 * holder and registers on the event bus before it selects the first entry, because later steps add
 * to that holder and the bus subscribers update the drawer, snackbars and deal badge. Startup also
 * replays deal burns and survey answers queued offline and sets up push messaging. The back stack
 * depth switches the toolbar between drawer icon and up arrow, and back at the root asks before
 * closing.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.DealCountEvent;
import com.pelviria.jeffclub.events.LocationSettingsActivateEvent;
import com.pelviria.jeffclub.events.LocationSettingsDeactivateEvent;
import com.pelviria.jeffclub.events.LogOffEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.fragments.AccountFragment;
import com.pelviria.jeffclub.fragments.DealsFragment;
import com.pelviria.jeffclub.fragments.HomeFragment;
import com.pelviria.jeffclub.fragments.StoresFragment;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implementing SelectableFragment makes selectFragment and getToolBar the entry points for
 * swapping the content and reaching the toolbar; the other two interfaces wire drawer taps and
 * back stack changes to this class.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SelectableFragment, FragmentManager.OnBackStackChangedListener {

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can resolve
        // vector drawables referenced from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Bundle key for the checked drawer item's id, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVE_CURRENT_ITEM_ID = "SAVE_CURRENT_ITEM_ID";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigationView)
    NavigationView navigationView;
    @BindView(R.id.mainProgressBar)
    ProgressBar mainProgressBar;
    /**
     * Latest count from a DealCountEvent, shown as the badge on the deals entry; 0 hides the
     * badge.
     */
    private int dealCount = 0;
    /**
     * Drawer item last handled by onNavigationItemSelected; compared by identity to skip reloading
     * the same screen, saved in onSaveInstanceState and persisted in onPause.
     */
    private MenuItem currentItem;
    /**
     * Exit confirmation shown by onBackPressed at the root of the back stack; its cancel listener
     * sets this back to null.
     */
    private MaterialDialog terminateDialog;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Snackbar currently on screen, kept so it can be dismissed when tapped or when the drawer
     * settles fully open.
     */
    private Snackbar snack;
    /**
     * Collects the delayed store-screen and logout chains so onDestroy can unsubscribe them before
     * their main-thread callbacks reach a destroyed activity.
     */
    private CompositeSubscription subscriptions;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Persisting the current item lets a later onCreate without saved state reopen the same
        // section.
        SharedUtils.getInstance(this).setLastMenuItem(this.currentItem);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and subscriptions made in onCreate, so no bus event or timer
        // callback arrives after destruction.
        BaseApplication.getEventBus().unregister(this);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent always resets to the first drawer entry and commits a fresh home fragment,
        // whatever was shown before, then refreshes the badge and the login-dependent entries.
        currentItem = this.navigationView.getMenu().getItem(0);
        currentItem.setChecked(true);
        this.drawerLayout.closeDrawer(GravityCompat.START);
        mainProgressBar.animate()
                .alpha(1f)
                .setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // With no back stack name selectFragment commits synchronously, so the home fragment is in
        // place before the fade-out below starts.
        selectFragment(HomeFragment.newInstance(), null, null);

        mainProgressBar.animate()
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        refreshMenuCounter();
        refreshMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus subscribers stay active from here until onDestroy unregisters them.
        BaseApplication.getEventBus().register(this);
        // Phones are locked to portrait; devices whose is_tablet resource is true may rotate.
        if (!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView so the @BindView fields find their views in the
        // inflated layout.
        ButterKnife.bind(this);

        subscriptions = new CompositeSubscription();

        setSupportActionBar(toolbar);
        // The progress bar starts invisible and is only faded in while navigation is in progress.
        mainProgressBar.setAlpha(0);
        // onBackStackChanged below switches the toolbar between drawer indicator and up arrow as
        // the back stack grows or empties.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Hides the soft keyboard on any drawer state change, and dismisses the snackbar only once
        // the drawer has settled fully open, so it doesn't sit over the drawer.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MainActivity.this.drawerLayout.getWindowToken(), 0);
                if (snack != null && drawerLayout.isDrawerOpen(GravityCompat.START) && newState == DrawerLayout.STATE_IDLE) {
                    snack.dismiss();
                    snack = null;
                }

            }
        });
        drawerToggle.syncState();
        // With the drawer indicator disabled (back stack not empty) the toolbar icon is an up
        // arrow; tapping it pops through onBackPressed, while at the root the click does nothing.
        drawerToggle.setToolbarNavigationClickListener(v -> {
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (entryCount != 0) {
                onBackPressed();
            }
        });
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // The first menu entry is the default; saved instance state takes priority over it, then
        // the item persisted in onPause.
        MenuItem item = navigationView.getMenu().getItem(0);

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_CURRENT_ITEM_ID)) {
            item = navigationView.getMenu().findItem(savedInstanceState.getInt(SAVE_CURRENT_ITEM_ID));
        } else if (SharedUtils.getInstance(this).getLastMenuItem() != null) {
            item = SharedUtils.getInstance(this).getLastMenuItem();
        }
        item.setChecked(true);
        // Calling the listener directly loads the initial screen; currentItem is still null here,
        // so the same-item shortcut in onNavigationItemSelected cannot skip it.
        onNavigationItemSelected(item);
        refreshMenuCounter();
        refreshMenu();
        // Replays actions queued while offline; each step below runs in the background and ignores
        // failures.
        burnOfflineDeal();
        burnOfflineSurvey();
        handlePush();
    }

    /**
     * Sends queued deal burns one at a time in queue order through concatMap; a success removes
     * that event from the stored queue, while a failed request completes empty, so the event stays
     * queued for the next start and the remaining events still go out.
     */
    private void burnOfflineDeal() {
        ArrayList<Event> events = SharedUtils.getInstance(this).getDealsBurned();
        Observable.from(events)
                .subscribeOn(Schedulers.io())
                .concatMap(this::burnDealObservable)
                .subscribe();
    }

    /**
     * Same replay as burnOfflineDeal, for survey answers queued offline.
     */
    private void burnOfflineSurvey() {
        ArrayList<Event> events = SharedUtils.getInstance(this).getSurveyBurned();
        Observable.from(events)
                .subscribeOn(Schedulers.io())
                .concatMap(this::burnSurveyObservable)
                .subscribe();
    }

    /**
     * Subscribes to the "all" topic once Play services are available, then either sends the stored
     * push token to the backend with errors ignored, or, when none is stored, resets the instance
     * id so a new token is requested.
     */
    private void handlePush() {
        String token = SharedUtils.getInstance(this).getPushToken();
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
                .addOnSuccessListener(aVoid -> FirebaseMessaging.getInstance().subscribeToTopic("all"));
        if (token != null) {
            ServiceBuilder.create(API.class).build(R.string.endpoint)
                    .postPushToken("android", token)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
        } else {
            // No stored token: reset the instance id so a fresh token gets generated
            Observable
                    .just(1)
                    .doOnNext(integer -> {
                        // deleteInstanceId performs blocking I/O, which is why this chain runs on
                        // the io scheduler; the stored token is cleared before getToken requests a
                        // new one.
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                            SharedUtils.getInstance(MainActivity.this).setPushToken(null);
                            FirebaseInstanceId.getInstance().getToken();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * The burn time goes to the server in whole seconds: getTime() of 1,234,567 ms gives 1,234
     * after integer division. The event leaves the offline queue only after the server replies, on
     * the main thread.
     */
    private Observable<Message> burnDealObservable(Event event) {
        Date burnDate = event.getDeal().getBurnDate();
        return ServiceBuilder.create(API.class).build(R.string.endpoint)
                .burn(event.getId(), event.getDeal().getStoreId(), burnDate.getTime() / 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .doOnNext(message -> SharedUtils.getInstance(this).removeBurnDeal(event));
    }

    /**
     * Sends the survey's selected answer id; as with deals, the event leaves the queue only on a
     * successful reply and a failure just completes empty.
     */
    private Observable<Message> burnSurveyObservable(Event event) {
        return ServiceBuilder.create(API.class).build(R.string.endpoint)
                .participate(event.getId(), event.getSurvey().getSelectedAnswer().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .doOnNext(message -> SharedUtils.getInstance(this).removeBurnSurvey(event));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current item id
        outState.putInt(SAVE_CURRENT_ITEM_ID, currentItem.getItemId());
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both location request codes are handled alike: RESULT_OK posts an activate event and any
        // other result posts a deactivate event on the bus.
        if (requestCode == StoresFragment.REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    BaseApplication.getEventBus().post(new LocationSettingsActivateEvent());
                    break;
                case RESULT_CANCELED:
                default:
                    BaseApplication.getEventBus().post(new LocationSettingsDeactivateEvent());
                    break;
            }
        } else if (requestCode == StoresFragment.REQUEST_START_LOCATION_FIX) {
            switch (resultCode) {
                case RESULT_OK:
                    BaseApplication.getEventBus().post(new LocationSettingsActivateEvent());
                    break;
                case RESULT_CANCELED:
                default:
                    BaseApplication.getEventBus().post(new LocationSettingsDeactivateEvent());
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise, at the root of the back stack, it shows an
        // exit confirmation whose positive button finishes the activity, and with entries on the
        // stack it pops normally.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            // A new dialog is built when none is recorded or the recorded one is not cancelled;
            // its cancel listener clears the field.
            if (entryCount == 0 && (terminateDialog == null || !terminateDialog.isCancelled())) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                dialog.title(R.string.exit_title)
                        .content(R.string.exit_content)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive((materialDialog, which) -> finish())
                        .cancelListener(dialogInterface -> {
                            terminateDialog = null;
                        });
                // Any exception thrown while showing is swallowed, leaving terminateDialog
                // unchanged.
                try {
                    terminateDialog = dialog.show();
                } catch (Exception ignored) {

                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private void refreshMenuCounter() {
        setMenuCounter(R.id.nav_deals, dealCount);
    }

    /**
     * Shows the count in the item's action view FrameLayout: a count of 3 makes it visible with
     * text "3", while 0 or any negative value hides it with GONE.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        Menu menu = navigationView.getMenu();
        MenuItem item = menu.findItem(itemId);
        FrameLayout layout = (FrameLayout) item.getActionView();
        if (count > 0) {
            layout.setVisibility(View.VISIBLE);
            TextView view = (TextView) layout.findViewById(R.id.menuActionView);
            view.setText(String.valueOf(count));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged in: the logout entry reads as logout and the account entry is visible; otherwise the
     * entry reads as quitting the visit and the account entry is hidden. The null checks tolerate
     * menus lacking either entry.
     */
    private void refreshMenu() {
        Menu menu = navigationView.getMenu();
        boolean isLogged = SharedUtils.getInstance(MainActivity.this).isLogged();
        MenuItem logout = menu.findItem(R.id.nav_logout);
        if (logout != null) {
            logout.setTitle(isLogged ? R.string.menu_logout : R.string.menu_quit_visit);
        }

        MenuItem account = menu.findItem(R.id.nav_account);
        if (account != null) {
            account.setVisible(isLogged);
        }
    }

    @Override
    public void onBackStackChanged() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount == 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawerToggle.setDrawerIndicatorEnabled(true);
            }

        } else {
            if (getSupportActionBar() != null) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void selectFragment(Fragment fragment, String backstack, ArrayList<Pair<View, String>> sharedElements) {
        // Every switch resets the title, so a fragment that sets its own title must do so after it
        // is attached.
        setTitle(R.string.title_jeff_club);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (backstack != null) {
            transaction.addToBackStack(backstack);
        }
        // Each pair maps a view to its transition name for a shared-element transition into the
        // new fragment.
        if (sharedElements != null) {
            for (Pair<View, String> pair : sharedElements) {
                transaction.addSharedElement(pair.first, pair.second);
            }
        }
        try {
            // Commits synchronously, or asynchronously when it goes on the back stack (which a
            // synchronous commit refuses), and tolerates state loss. An IllegalStateException is
            // only logged, so no fragment change happens in that case.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (backstack != null) transaction.commitAllowingStateLoss();
            else transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {

            Crashlytics.logException(e);
        }
    }

    @Override
    public Toolbar getToolBar() {
        // Lets hosted fragments reach the activity's toolbar.
        return this.toolbar;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Tapping the entry already shown just closes the drawer; tutorial and legal entries are
        // exempt because they open activities, and currentItem may already point at them since
        // they also set it.
        int id = item.getItemId();
        if (currentItem != null && currentItem == item && !isActivityMenuEntry(id)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        Fragment fragment = null;
        currentItem = item;
        // Most entries only choose a fragment here; the common code after the chain closes the
        // drawer, fades the progress bar in, commits and fades it out.
        if (id == R.id.nav_home) {
            fragment = HomeFragment.newInstance();
        } else if (id == R.id.nav_deals) {
            fragment = DealsFragment.newInstance();
        } else if (id == R.id.nav_store) {
            // The store entry leaves fragment null and commits through a one-shot 500 ms timer
            // observed on the main thread, so the progress bar faded in below stays visible until
            // the completion callback commits the store screen and fades it out.
            subscriptions.add(
                    Observable
                            .timer(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(Throwable::printStackTrace)
                            .onErrorResumeNext(Observable.empty())
                            .doOnCompleted(
                                    () -> {
                                        Fragment storeFragment = StoresFragment.newInstance();
                                        selectFragment(storeFragment, null, null);
                                        mainProgressBar.animate()
                                                .alpha(0f)
                                                .setDuration(250)
                                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                                .start();
                                    })
                            .subscribe());
        } else if (id == R.id.nav_account) {
            fragment = AccountFragment.newInstance();
        } else if (id == R.id.nav_legals) {
            // Activity entries hide the progress bar and return early; returning true lets the
            // drawer mark the item as selected.
            mainProgressBar.setAlpha(0);
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_tuto) {
            mainProgressBar.setAlpha(0);
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_logout) {
            // Logout also leaves fragment null, so the progress bar faded in below stays visible
            // until logOut's completion sets its alpha back to 0.
            logOut();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        mainProgressBar.animate()
                .alpha(1f)
                .setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        if (fragment != null) {
            selectFragment(fragment, null, null);
            mainProgressBar.animate()
                    .alpha(0f)
                    .setDuration(250)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }
        return true;
    }

    private void logOut() {
        // Records an analytics tap event before logging out.
        Tag.sendTapEvent(R.string.event_logout);
        subscriptions.add(
                Observable
                        .timer(250, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .compose(longObservable -> {
                            AccountManager accountManager = AccountManager.get(this);
                            Account[] accounts = accountManager.getAccountsByType("app.jdb");
                            for (Account account : accounts) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    accountManager.removeAccount(account, this, null, null);
                                } else {
                                    accountManager.removeAccount(account, null, null);
                                }
                            }
                            return longObservable;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(Throwable::printStackTrace)
                        .doOnCompleted(() -> {
                            mainProgressBar.setAlpha(0);
                            SharedUtils.getInstance(this).logOff();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        })
                        .subscribe());
    }

    @Subscribe
    public void onSnackBarEvent(final SnackBarEvent event) {
        // Completing an empty observable observed on the main thread moves the snackbar work onto
        // the UI thread, whatever thread posted the event.
        Observable
                .empty()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                        // Text comes from the string resource unless its id is -1; a non-null text
                        // string overrides it, and with neither no snackbar is shown.
                        String string = null;
                        if (event.getTextResId() != -1) {
                            string = getString(event.getTextResId());
                        }
                        if (event.getTextString() != null) {
                            string = event.getTextString();
                        }

                        if (string != null) {
                            snack = Snackbar.make(drawerLayout, string,
                                    event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
                            // A tint of -1 means no color was given, so the accent color is used.
                            if (event.getBackgroundTint() != -1)
                                snack.getView()
                                        .setBackgroundColor(ContextCompat.getColor(MainActivity.this, event.getBackgroundTint()));
                            else
                                snack.getView()
                                        .setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                            // An action is added only when both the action text resource and a
                            // click listener are present; the action text color is optional.
                            if (event.getAction() != -1 && event.getOnClickListener() != null) {
                                snack.setAction(event.getAction(), event.getOnClickListener());
                                if (event.getActionTextTint() != -1)
                                    snack.setActionTextColor(ContextCompat.getColor(MainActivity.this, event.getActionTextTint()));
                            }
                            View snackbarView = snack.getView();
                            // A tap anywhere on the snackbar dismisses it and clears the field.
                            RxView.clicks(snackbarView)
                                    .subscribe(aVoid -> {
                                        if (snack != null) {
                                            snack.dismiss();
                                            snack = null;
                                        }
                                    });
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            // Allows up to five lines of text in the snackbar.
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

    @Subscribe
    public void onLogOffEvent(LogOffEvent event) {
        // Follows the same logout path as the drawer entry, including the analytics event.
        logOut();
    }

    @Subscribe
    public void onDealCountEvent(DealCountEvent event) {
        // Refreshes the login-dependent entries too, then redraws the deals badge with the new
        // count.
        this.dealCount = event.count;
        refreshMenu();
        refreshMenuCounter();
    }

    private boolean isActivityMenuEntry(int id) {
        // These entries open separate activities, so selecting them again must not be treated as
        // staying on the current screen.
        return id == R.id.nav_tuto || id == R.id.nav_legals;
    }
}
