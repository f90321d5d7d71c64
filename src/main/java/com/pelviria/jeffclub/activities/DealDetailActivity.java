package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.DealDetailAdapter;
import com.pelviria.jeffclub.fragments.QRErrorFragment;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.PicassoUtils;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one event (EXTRA_EVENT) through DealDetailAdapter's steps, and burns its deal or sends its
 * vote. ACTION_VOTE opens the quiz step, ACTION_BURN burns the deal as the screen opens, and no
 * action shows the detail step with a burn button while the deal can still be burned.
 * <p>
 * Where the code is silent:
 * - No QR code is scanned here: a burn is made for the member's favourite store, dated now and
 * sent in seconds, as MainActivity's offline replay sends it.
 * - After a burn, an event with a survey moves to the quiz step (which then shows the deal's burned
 * page and the answers), one without to the thanks step (the burned page).
 * - A network failure records the burn or the vote locally and queues it for MainActivity's
 * replay, then goes on as after a success. A burn the server refuses opens QRResultActivity with
 * the server's message, and its retry burns again. A refused vote shows the message in a snackbar.
 * - The calendar button stays hidden: an event carries no date to add.
 */
public class DealDetailActivity extends AppCompatActivity {
    public static final String EXTRA_EVENT = "EXTRA_EVENT";
    public static final String ACTION_VOTE = "ACTION_VOTE";
    public static final String ACTION_BURN = "ACTION_BURN";

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.loadingView) View loadingView;
    @BindView(R.id.dealDetailRecyclerView) RecyclerView dealDetailRecyclerView;
    @BindView(R.id.dealContainer) FrameLayout dealContainer;
    @BindView(R.id.dealDetailValidateButton) Button dealDetailValidateButton;
    @BindView(R.id.dealDetailCalendarButton) Button dealDetailCalendarButton;
    @BindView(R.id.dealDetailBurnDealButton) Button dealDetailBurnDealButton;
    @BindView(R.id.dealDetailCloseButton) Button dealDetailCloseDealButton;
    @BindView(R.id.dealDetailImageView) ImageView dealDetailImageView;
    @BindView(R.id.dealDetailAppBarLayout) AppBarLayout dealDetailAppBarLayout;
    @BindView(R.id.dealDetailToolbar) Toolbar dealDetailToolbar;
    @BindView(R.id.dealDetailCollapsingToolbar) CollapsingToolbarLayout dealDetailCollapsingToolbar;

    private Event event;
    private DealDetailAdapter adapter;
    private CompositeSubscription subscriptions;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_deal_detail);
        ButterKnife.bind(this);

        subscriptions = new CompositeSubscription();

        setSupportActionBar(dealDetailToolbar);
        dealDetailToolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Callers must put EXTRA_EVENT.
        event = getIntent().getParcelableExtra(EXTRA_EVENT);
        dealDetailCollapsingToolbar.setTitle(event.getDeal() != null ? event.getDeal().getListTitle()
                : event.getPageDetail() != null ? event.getPageDetail().getTitle() : null);
        PicassoUtils.with(this).load(event.getMainImage()).into(dealDetailImageView);

        adapter = new DealDetailAdapter(event, ACTION_VOTE.equals(getIntent().getAction()) ? DealDetailAdapter.STEP_QUIZZ : DealDetailAdapter.STEP_DETAIL);
        // The vote can be sent once an answer is checked.
        adapter.setListener((view, answer, position) -> dealDetailValidateButton.setEnabled(true));
        dealDetailRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dealDetailRecyclerView.setAdapter(adapter);

        loadingView.setVisibility(View.GONE);
        dealDetailCalendarButton.setVisibility(View.GONE);
        subscriptions.add(RxView.clicks(dealDetailBurnDealButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(click -> burn()));
        subscriptions.add(RxView.clicks(dealDetailValidateButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(click -> vote()));
        subscriptions.add(RxView.clicks(dealDetailCloseDealButton)
                .subscribe(click -> {
                    setResult(RESULT_OK);
                    finish();
                }));
        refreshButtons();

        // A recreated screen does not burn a second time.
        if (ACTION_BURN.equals(getIntent().getAction()) && savedInstanceState == null) {
            burn();
        }
    }

    /**
     * Only the retry of QRResultActivity burns again. Leaving it any other way keeps this screen
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRResultActivity.REQUEST_STATUS && resultCode == RESULT_FIRST_USER
                && data != null && QRErrorFragment.ACTION_RETRY.equals(data.getAction())) {
            burn();
        }
    }

    /**
     * Burn in the detail step while the deal can be burned, vote in the quiz step of an internal
     * survey, close otherwise.
     */
    private void refreshButtons() {
        int step = adapter.getStep();
        boolean canBurn = step == DealDetailAdapter.STEP_DETAIL && event.hasBurnableDeal();
        boolean canVote = step == DealDetailAdapter.STEP_QUIZZ && event.getSurvey() != null
                && event.getSurvey().getInternal() != null && !event.getSurvey().getInternal().isEmpty();
        dealDetailBurnDealButton.setVisibility(canBurn ? View.VISIBLE : View.GONE);
        dealDetailValidateButton.setVisibility(canVote ? View.VISIBLE : View.GONE);
        dealDetailValidateButton.setEnabled(false);
        dealDetailCloseDealButton.setVisibility(canBurn || canVote ? View.GONE : View.VISIBLE);
    }

    private void burn() {
        Profile profile = SharedUtils.getInstance(this).getProfile();
        // A visitor has no profile: the server then refuses the burn.
        event.getDeal().setStoreId(profile != null && profile.getFavoriteStore() != null ? profile.getFavoriteStore().getId() : null);
        event.getDeal().setBurnDate(new Date());
        loadingView.setVisibility(View.VISIBLE);
        subscriptions.add(ServiceBuilder.create(API.class).build(R.string.endpoint)
                .burn(event.getId(), event.getDeal().getStoreId(), event.getDeal().getBurnDate().getTime() / 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onBurned(false), throwable -> {
                    if (throwable instanceof IOException) {
                        onBurned(true);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        Intent intent = new Intent(this, QRResultActivity.class);
                        intent.putExtra(QRResultActivity.EXTRA_EVENT, event);
                        intent.putExtra(QRResultActivity.EXTRA_MESSAGE, getErrorMessage(throwable));
                        startActivityForResult(intent, QRResultActivity.REQUEST_STATUS);
                    }
                }));
    }

    private void onBurned(boolean offlineBurn) {
        loadingView.setVisibility(View.GONE);
        SharedUtils.getInstance(this).burnDeal(event, offlineBurn);
        adapter.setStep(event.getSurvey() != null ? DealDetailAdapter.STEP_QUIZZ : DealDetailAdapter.STEP_THANKS);
        refreshButtons();
    }

    private void vote() {
        loadingView.setVisibility(View.VISIBLE);
        subscriptions.add(ServiceBuilder.create(API.class).build(R.string.endpoint)
                .participate(event.getId(), event.getSurvey().getSelectedAnswer().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> onVoted(false), throwable -> {
                    if (throwable instanceof IOException) {
                        onVoted(true);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        String text = getErrorMessage(throwable);
                        Snackbar snack = Snackbar.make(dealDetailRecyclerView,
                                text != null ? text : getString(R.string.global_error_default_message),
                                Snackbar.LENGTH_LONG);
                        snack.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAlert));
                        snack.show();
                    }
                }));
    }

    private void onVoted(boolean offlineBurn) {
        loadingView.setVisibility(View.GONE);
        SharedUtils.getInstance(this).burnSurvey(event, offlineBurn);
        adapter.setStep(DealDetailAdapter.STEP_THANKS);
        refreshButtons();
    }

    /**
     * The title of the server's message, or null when the error carries none.
     */
    @Nullable
    private String getErrorMessage(Throwable throwable) {
        if (throwable instanceof HttpException) {
            try {
                Message message = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), Message.class);
                if (message != null) {
                    return message.getMessage().getTitle();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return null;
    }
}
