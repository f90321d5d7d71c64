/*
 * Shows the current events as a paged carousel on the home screen, with a bottom bar of deal and
 * quiz buttons for the page on screen. A reload starts with callSubject: its switchMap runs
 * getNow, which refills presentations, updates the adapter and indicator, picks currentEvent,
 * posts the burnable-deal count, starts the auto-advance loop and refreshes the buttons. Page
 * changes update currentEvent and the buttons, and scrolling switches the permanent-deal overlay.
 * Button taps open activities for a result, and every result reloads. View-bound subscriptions go
 * into one set that onDestroyView clears, so the set can be reused when the view is recreated.
 */
package com.pelviria.jeffclub.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.DealDetailActivity;
import com.pelviria.jeffclub.activities.ExternalVoteActivity;
import com.pelviria.jeffclub.activities.InformationsActivity;
import com.pelviria.jeffclub.activities.LoginActivity;
import com.pelviria.jeffclub.adapters.PresentationViewPagerAdapter;
import com.pelviria.jeffclub.events.DealCountEvent;
import com.pelviria.jeffclub.events.ToggleTitleEvent;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.net.RxAPI;
import com.pelviria.jeffclub.utils.PicassoUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.squareup.picasso.Callback;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class HomeFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores currentEvent.
     */
    private static final String STATE_CURRENT_EVENT = "STATE_CURRENT_EVENT";
    /**
     * Tags that refreshActionButtons puts on dealDetailButton and that its click handler reads
     * back to choose the activity. They are compared with equals because getTag returns a boxed
     * Integer, or null before the first refresh.
     */
    private static final Integer BUTTON_VOTE = 1;
    private static final Integer BUTTON_DETAIL_BURN = 2;

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.homeViewPager) ViewPager homeViewPager;
    @BindView(R.id.eventPermanentDealImage) ImageView eventPermanentDealImage;
    @BindView(R.id.presentationViewPagerIndicator) IconPageIndicator presentationViewPagerIndicator;
    @BindView(R.id.dealDetailButton) Button dealDetailButton;
    @BindView(R.id.dealBurnButton) Button dealBurnButton;
    @BindView(R.id.dealBottom) View dealBottom;
    @BindView(R.id.error) View error;
    @BindView(R.id.homeContent) View homeContent;
    private PresentationViewPagerAdapter presentationViewPagerAdapter;
    /**
     * Events in page order: pager position n shows presentations.get(n). getNow clears and refills
     * it; it is empty until the first load.
     */
    private ArrayList<Event> presentations = new ArrayList<>();
    /**
     * Event of the page on screen. It is set by onPageSelected and after each load, and stays null
     * until then, which makes refreshActionButtons hide the bar.
     */
    private Event currentEvent;
    /**
     * Page whose overlay handlePermanentDealOverlay last applied. A value of -1 makes the next
     * scroll callback apply it again.
     */
    private int lastRefreshPosition = -1;
    private CompositeSubscription subscriptions;
    /**
     * Each onNext(null) asks for a reload. Through switchMap, a new request drops a load that is
     * still running.
     */
    private PublishSubject<Object> callSubject;
    /**
     * Published 5-second ticker that does nothing until connect is called. That happens after each
     * load and in onResume after a pause.
     */
    private ConnectableObservable<Long> loopObservable;
    /**
     * Connection of loopObservable. It is ended by the first touch on the pager or by onPause.
     */
    private Subscription loopSubscription;
    /**
     * True while the auto-advance is stopped by onPause, so onResume starts it again.
     */
    private boolean loopPaused;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.getEventBus().register(this);
        if (loopPaused) {
            loopPaused = false;
            // The new connection goes into subscriptions so that onDestroyView ends it along with
            // the view.
            loopSubscription = loopObservable.connect();
            subscriptions.add(loopSubscription);
        }
    }

    @Override
    public void onPause() {
        // Stops the auto-advance while paused; onResume starts it again. homeViewPager is null
        // once the views are unbound.
        if (homeViewPager != null && loopSubscription != null && !loopSubscription.isUnsubscribed()) {
            loopSubscription.unsubscribe();
            loopPaused = true;
        }
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable final  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here rather than with the view, so the same set survives view recreation.
        // onDestroyView only clears it, so it still accepts new subscriptions afterwards.
        subscriptions = new CompositeSubscription();
        Tag.sendPage(R.string.page_hp_evt);
    }

    @Override
    public void onDestroy() {
        // The subscriptions set is created in onCreate and ends here. Its subscriptions, all bound
        // to the view, are cleared with the view in onDestroyView.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes every entry but leaves the set usable, so onViewCreated can add to it
        // again. unsubscribe would make later additions end at once.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Nullable @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        final View rootview = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills the @BindView fields from the inflated layout.
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // currentEvent may still be null here if no load has finished.
        outState.putParcelable(STATE_CURRENT_EVENT, currentEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.menu_info) {
            // The help screen is opened with the home topic key, the same value
            // InformationsFragment sends as its help topic.
            final Intent infoIntent = new Intent(getContext(), InformationsActivity.class);
            infoIntent.setAction(InformationsFragment.ACTION_HOME);
            startActivity(infoIntent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reloads the events, whatever the request code (4646 or
        // REQUEST_VOTE) or result code.
        callSubject.onNext(null);
    }

    /**
     * Sets up the bottom bar from currentEvent. With a deal and a quiz whose deal is already
     * burned, only the detail button shows, as a quiz button tagged VOTE. With a deal and either
     * no quiz or an unburned one, both burn and detail show, tagged DETAIL_BURN. With no deal but
     * a quiz, only the participate button shows, tagged VOTE. With neither, or no event, the bar
     * hides.
     */
    private void refreshActionButtons() {
        if (currentEvent == null) {
            hideBottom();
            return;
        }

        // SI DEAL
        if (currentEvent.getDeal() != null) {
            // ET QUIZZ
            if (currentEvent.getSurvey() != null) {
                // DEAL DEJA BU -> GO QUIZZ
                if (currentEvent.getSurvey().isDealBurned()) {
                    dealBurnButton.setVisibility(View.GONE);

                    dealDetailButton.setVisibility(View.VISIBLE);
                    dealDetailButton.setText(R.string.deal_quizz_button);
                    dealDetailButton.setTag(BUTTON_VOTE);
                } else {
                    // DEAL PAS BU -> BURN !
                    dealBurnButton.setVisibility(View.VISIBLE);
                    dealBurnButton.setText(R.string.deal_burn_button);

                    dealDetailButton.setVisibility(View.VISIBLE);
                    dealDetailButton.setText(R.string.deal_detail_button);
                    dealDetailButton.setTag(BUTTON_DETAIL_BURN);
                }
                showBottom();
            } else {
                // SANS QUIZZ
                dealBurnButton.setVisibility(View.VISIBLE);
                dealBurnButton.setText(R.string.deal_burn_button);

                dealDetailButton.setVisibility(View.VISIBLE);
                dealDetailButton.setText(R.string.deal_detail_button);
                dealDetailButton.setTag(BUTTON_DETAIL_BURN);
                showBottom();
            }
        } else {
            // PAS DE DEAL ?
            if (currentEvent.getSurvey() != null) {
                // QUIZZ
                dealBurnButton.setVisibility(View.GONE);

                dealDetailButton.setVisibility(View.VISIBLE);
                dealDetailButton.setText(R.string.deal_participate_button);
                dealDetailButton.setTag(BUTTON_VOTE);
                showBottom();

            } else {
                // RIEN
                hideBottom();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built over presentations while the list may still be empty; getNow fills
        // it later.
        presentationViewPagerAdapter = new PresentationViewPagerAdapter(getFragmentManager(), presentations);
        // Keeps two pages on each side of the current page alive.
        homeViewPager.setOffscreenPageLimit(2);
        homeViewPager.setAdapter(presentationViewPagerAdapter);
        // currentEvent is only set here when the view is recreated for the same fragment instance.
        // The pager and indicator then return to that event's page.
        if (currentEvent != null) {
            final int index = presentations.indexOf(currentEvent);
            homeViewPager.setCurrentItem(index);
            presentationViewPagerIndicator.setViewPager(homeViewPager, index);
        } else {
            presentationViewPagerIndicator.setViewPager(homeViewPager);
        }
        // The listener goes on the indicator, which takes over the pager's page-change callbacks
        // and passes them on here.
        presentationViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Fires many times during a drag. The size check avoids get on an empty list, and
                // handlePermanentDealOverlay skips repeats for the same position.
                if (presentations.size() > 0) {
                    handlePermanentDealOverlay(presentations.get(position), position);
                }
            }

            @Override
            public void onPageSelected(final int position) {

                if (presentations.size() > 0) {
                    currentEvent = presentations.get(position);
                    refreshActionButtons();
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        callSubject = PublishSubject.create();
        // The subscriber does nothing in onNext because getNow's doOnNext does the work. getNow
        // turns request errors into an empty result, so onError only sees failures thrown after
        // that point, such as inside its doOnNext.
        subscriptions.add(callSubject
                .switchMap(o -> getNow())
                .subscribe(new Subscriber<ArrayList<Event>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        displayError(e);
                    }

                    @Override
                    public void onNext(final ArrayList<Event> presentations) {

                    }
                }));

        // The first load is triggered only after the subscription exists, because a PublishSubject
        // gives nothing to later subscribers.
        callSubject.onNext(null);

        // ADD DEAL DETAILS CLICK OBSERVABLE
        subscriptions.add(RxView.clicks(dealDetailButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.empty())
                .doOnNext(
                        click -> {
                            // The tag is null before any refresh has set it, and a null tag
                            // matches neither constant, so the tap does nothing.
                            final Integer tag = (Integer) dealDetailButton.getTag();

                            if (BUTTON_VOTE.equals(tag)) {
                                // CHECK QUIZZ
                                if (currentEvent.getSurvey() != null) {
                                    if (currentEvent.getSurvey().getInternal() != null) {
                                        // check if visitor then credential dialog else internal
                                        if (SharedUtils.getInstance(getContext()).isVisitMode()) {
                                            showDialogCredential(R.string.deal_credentials_content);
                                        } else {
                                            final Intent intent = new Intent(getContext(), DealDetailActivity.class);
                                            intent.putExtra("EXTRA_EVENT", currentEvent);
                                            intent.setAction("ACTION_VOTE");
                                            startActivityForResult(intent, 4646);
                                        }
                                    } else if (currentEvent.getSurvey().getExternal() != null) {
                                        // check if visitor then credential dialog else external
                                        if (SharedUtils.getInstance(getContext()).isVisitMode()) {
                                            showDialogCredential(R.string.deal_credentials_content);
                                        } else {
                                            final Intent intent = new Intent(getContext(), ExternalVoteActivity.class);
                                            intent.putExtra("EXTRA_EVENT", currentEvent);
                                            startActivityForResult(intent, ExternalVoteActivity.REQUEST_VOTE);
                                        }
                                    } else {
                                        // AUCUN DES SURVEYS
                                        final Intent intent = new Intent(getContext(), DealDetailActivity.class);
                                        intent.putExtra("EXTRA_EVENT", currentEvent);
                                        startActivityForResult(intent, 4646);
                                    }
                                }
                            } else if (BUTTON_DETAIL_BURN.equals(tag)) {
                                final Intent intent = new Intent(getContext(), DealDetailActivity.class);
                                intent.putExtra("EXTRA_EVENT", currentEvent);
                                startActivityForResult(intent, 4646);
                            }
                        }
                )
                .subscribe());

        // The filter drops taps until an event with a deal is loaded. Visitors get the login
        // prompt; other users open DealDetailActivity with ACTION_BURN.
        subscriptions.add(RxView.clicks(dealBurnButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.empty())
                .filter(click -> currentEvent != null && currentEvent.getDeal() != null)
                .doOnNext(
                        click -> {
                            if (SharedUtils.getInstance(getContext()).isVisitMode()) {
                                try {
                                    showDialogCredential(R.string.deal_credentials_content);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            } else {
                                final Intent intent = new Intent(getContext(), DealDetailActivity.class);
                                intent.putExtra("EXTRA_EVENT", currentEvent);
                                intent.setAction("ACTION_BURN");
                                startActivityForResult(intent, 4646);
                            }
                        }
                )
                .subscribe());

        // Ticks come on the computation thread, so the filter reads the pager off the UI thread;
        // the page change itself happens after observeOn. The filter skips the last page. With 3
        // pages, a tick on page 0 moves to page 1, and on page 2 it is dropped. Ticks keep coming
        // there, so if the user swipes back, the advance goes on. publish makes the chain wait for
        // connect.
        loopObservable = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation())
                .filter(tick -> homeViewPager != null && homeViewPager.getCurrentItem() != presentations.size() - 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(it -> {
                    // Checked again on the main thread, since the views may have been unbound
                    // between the filter and this step.
                    if (homeViewPager != null) {
                        final int nextIndex = homeViewPager.getCurrentItem() + 1;
                        // Guards the empty list: the filter compares the current page 0 with size
                        // - 1 = -1 and lets the tick through, but nextIndex 1 is not below size 0.
                        if (presentations.size() > nextIndex) {
                            homeViewPager.setCurrentItem(nextIndex);
                        }
                    }
                })
                .publish();
    }

    /**
     * Fades the progress bar in, then returns the request. Errors are shown by displayError and
     * turned into an empty completion, so a failed load ends quietly instead of ending the
     * switchMap chain.
     */
    private Observable<ArrayList<Event>> getNow() {

        // fade in load
        progressBar.animate()
                .alpha(1f)
                .setDuration(350)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        return RxAPI.getNow(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::displayError)
                .onErrorResumeNext(Observable.empty())
                .doOnNext(events -> {

                    // Stops before any view work once the fragment has no activity or is detached.
                    if (getActivity() == null || isDetached()) {
                        return;
                    }

                    fadeInContent();

                    Timber.i("onNext %s", events);

                    if (events == null || getActivity() == null || isDetached()) {
                        return;
                    }

                    // Copies the events in and counts those with a burnable deal. For example, 4
                    // events of which 2 have one post DealCountEvent(2).
                    presentations.clear();
                    int count = 0;

                    for (final Event event : events) {
                        presentations.add(event);

                        if (event.hasBurnableDeal()) {
                            count++;
                        }
                    }

                    BaseApplication.getEventBus().post(new DealCountEvent(count));
                    presentationViewPagerAdapter.setPresentations(presentations);
                    // Forces the permanent overlay to be applied again for the new data, even at
                    // the same position.
                    lastRefreshPosition = -1;
                    presentationViewPagerIndicator.notifyDataSetChanged();

                    // Keeps the pager's current page. If the new list is shorter than that index,
                    // currentEvent keeps its previous value.
                    if (homeViewPager != null && presentations.size() > homeViewPager.getCurrentItem()) {
                        currentEvent = presentations.get(homeViewPager.getCurrentItem());
                    }

                    // launch loop observable
                    loopSubscription = loopObservable.connect();
                    subscriptions.add(loopSubscription);
                    subscriptions.add(RxView.touches(homeViewPager)
                            .first()
                            .doOnEach(it -> loopSubscription.unsubscribe())
                            .subscribe());

                    // don't forget to pre-load the permanent image
                    preloadPermanentOverlayImage(presentations);
                    // Runs after currentEvent is updated, so the bar matches the page now shown.
                    refreshActionButtons();
                });
    }

    private void preloadPermanentOverlayImage(final ArrayList<Event> events) {
        // don't forget to pre-load the permanent image
        for (final Event event : events) {

            // A permanent event must have a deal with a permanent part, or this dereference
            // throws. Each image is only fetched into the cache; handlePermanentDealOverlay shows
            // the one of the page on screen.
            if (event.isPermanent()) {

                PicassoUtils.with(getContext())
                        .load(event.getDeal().getPermanent().getPageImage())
                        .noFade()
                        .noPlaceholder()
                        .fetch(new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // A failed fetch is only logged with its image URL; the other
                                // fetches go on and no error is shown.
                                Crashlytics.logException(new Exception(String.format("presentation image failed %s", event.getDeal().getPermanent().getPageImage())));
                            }
                        });
            }
        }
    }

    /**
     * Shows the content and hides the error view. The progress bar fades out after a 250 ms delay,
     * so it starts once the 250 ms content fade-in ends.
     */
    private void fadeInContent() {

        error.setVisibility(View.GONE);
        homeContent.setVisibility(View.VISIBLE);

        // Drops displayError's listener, which would hide the content again at the end.
        homeContent.animate()
                .setListener(null)
                .alpha(1f)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // fade out load
        progressBar.animate()
                .alpha(0f)
                .setStartDelay(250)
                .setDuration(350)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Logs the message when there is one. The error view is made visible when its fade-in starts,
     * and the content is set to GONE only when its fade-out ends, so both fades can be seen. The
     * progress bar fades out after 250 ms.
     */
    private void displayError(final Throwable throwable) {
        if (throwable.getLocalizedMessage() != null) {
            Timber.e("displayError %s", throwable.getLocalizedMessage());
        }
        error.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        error.setVisibility(View.VISIBLE);
                    }
                })
                .start();

        homeContent.animate()
                .alpha(0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        homeContent.setVisibility(View.GONE);
                    }
                })
                .start();

        // fade out load
        progressBar.animate()
                .alpha(0f)
                .setStartDelay(250)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Animates only from fully shown (alpha exactly 1), so calls while hidden or mid-animation do
     * nothing. The bar slides down by its own height as it fades.
     */
    private void hideBottom() {
        if (dealBottom.getAlpha() == 1f) {
            dealBottom.animate().translationY(dealBottom.getHeight()).alpha(0f).start();
        }
    }

    private void showBottom() {
        // Mirror of hideBottom: it animates only from alpha exactly 0. A call at alpha 0.5, during
        // an animation, is ignored.
        if (dealBottom.getAlpha() == 0f) {
            dealBottom.animate().translationY(0).alpha(1f).start();
        }
    }

    /**
     * Called from onPageScrolled with the first visible page's position. A permanent event loads
     * its page image into the overlay, shows it and posts ToggleTitleEvent(false) 10 ms later. Any
     * other event hides the overlay and posts ToggleTitleEvent(true) at once.
     */
    private void handlePermanentDealOverlay(final Event item, final int position) {
        // don't invoke setVisibility on every scroll
        if (position != lastRefreshPosition) {
            if (item.isPermanent()) {
                PicassoUtils.with(getContext())
                        .load(item.getDeal().getPermanent().getPageImage())
                        .noFade()
                        .noPlaceholder()
                        .into(eventPermanentDealImage);
                eventPermanentDealImage.setVisibility(View.VISIBLE);

                eventPermanentDealImage.postDelayed(
                        () -> BaseApplication.getEventBus().post(new ToggleTitleEvent(false)),
                        10
                );
            } else {
                eventPermanentDealImage.setVisibility(View.GONE);
                BaseApplication.getEventBus().post(new ToggleTitleEvent(true));
            }

            lastRefreshPosition = position;
        }
    }

    /**
     * Login prompt whose positive button opens LoginActivity; the negative button only closes it.
     * Any exception while building or showing the dialog is logged to Crashlytics instead of being
     * thrown.
     */
    private void showDialogCredential(final int resIdString) {
        try {
            final MaterialDialog.Builder dialog = new MaterialDialog.Builder(getContext());
            dialog.title(R.string.deal_credentials_title)
                    .content(resIdString)
                    .stackingBehavior(StackingBehavior.ALWAYS)
                    .theme(Theme.LIGHT)
                    .dividerColorRes(R.color.white)
                    .positiveColorRes(R.color.colorAccent)
                    .neutralColorRes(R.color.colorAccent)
                    .positiveText(R.string.deal_credentials_confirm)
                    .negativeText(R.string.deal_credentials_cancel)
                    .onPositive(
                            (materialDialog, which) -> startActivity(new Intent(getContext(), LoginActivity.class)));
            dialog.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
