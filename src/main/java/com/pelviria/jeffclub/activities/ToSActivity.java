/*
 * Loads the legal terms from the API and lists them in a RecyclerView. onCreate sets up the list,
 * with its adapter built over the terms field, then registers on the event bus and starts the
 * request. getLegalInformation flattens the response into Term objects, collects them into one
 * list, and on the main thread refills the field and hides the progress bar. On failure it posts a
 * persistent SnackBarEvent whose retry action calls getLegalInformation again. onSnackBarEvent
 * renders that event. Bus registration spans onCreate to onDestroy rather than resume to pause.
 */
package com.pelviria.jeffclub.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.ToSRecyclerAdapter;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Term;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ToSActivity extends AppCompatActivity {
    /**
     * Handed to the adapter in onCreate. A successful load clears and refills this same list
     * instead of assigning a new one, then notifies the adapter.
     */
    private ArrayList<Term> terms = new ArrayList<>();
    private ToSRecyclerAdapter adapter;

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.list) RecyclerView recyclerView;

    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // Unregistration pairs with the register call in onCreate.
        BaseApplication.getEventBus().unregister(this);
        // Cancels the most recent request, because each call to getLegalInformation overwrites
        // this field.
        subscription.unsubscribe();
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

        setContentView(R.layout.activity_tos);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that content changes do not alter the RecyclerView's own size, so refreshing
        // items need not re-layout the parent.
        recyclerView.setHasFixedSize(true);
        adapter = new ToSRecyclerAdapter(terms);
        recyclerView.setAdapter(adapter);

        // Registered before the request, whose error may come back before onResume.
        BaseApplication.getEventBus().register(this);
        getLegalInformation();
    }

    private void getLegalInformation() {
        // A fresh API instance is built on each call, including every retry.
        API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
        String token = SharedUtils.getInstance(this).getOauthToken();
        // The OAuth token is read from shared storage at call time, so a retry picks up the
        // current value.
        subscription = api.getRgpd(token)
                .concatMap(Observable::from)
                .map(term -> new Term(term.getParagraph()))
                .toList()
                .doOnError(throwable -> {
                    // The error snackbar uses the alert background, a retry action with white
                    // text, and stays on screen until dismissed.
                    SnackBarEvent message = SnackBarEvent.newBuilder()
                            .backgroundTint(R.color.colorAlert)
                            .textResId(R.string.global_error_network_message)
                            .action(R.string.action_retry)
                            .actionTextTint(R.color.white)
                            .onClickListener(view -> getLegalInformation())
                            .persistent(true)
                            .build();
                    // This may be posted off the main thread. onSnackBarEvent moves the view work
                    // onto the main thread.
                    BaseApplication.getEventBus().post(message);
                })
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(terms -> {
                    Timber.d("count %s", terms);

                    this.terms.clear();
                    this.terms.addAll(terms);
                    adapter.notifyDataSetChanged();
                    // The progress bar is hidden only after a successful load.
                    progressBar.setVisibility(View.GONE);
                }).subscribe();
    }

    @Subscribe
    public void onSnackBarEvent(final SnackBarEvent event) {
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // A non-null textString overrides the textResId text. With neither, no
                        // snackbar appears.
                        String string = null;
                        if (event.getTextResId() != -1) {
                            string = getString(event.getTextResId());
                        }
                        if (event.getTextString() != null) {
                            string = event.getTextString();
                        }
                        if (string != null) {
                            Snackbar snack = Snackbar.make(recyclerView, string,
                                    event.isPersistent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
                            // This screen honours the event's backgroundTint, so the network error
                            // shows in colorAlert. Without a tint it falls back to colorAccent.
                            snack.getView().setBackgroundColor(ContextCompat.getColor(ToSActivity.this,
                                    event.getBackgroundTint() != -1 ? event.getBackgroundTint() : R.color.colorAccent));
                            // The action is added only when both a label and a listener exist. The
                            // tint is applied only when set.
                            if (event.getAction() != -1 && event.getOnClickListener() != null) {
                                snack.setAction(event.getAction(), event.getOnClickListener());
                                if (event.getActionTextTint() != -1) {
                                    snack.setActionTextColor(ContextCompat.getColor(ToSActivity.this, event.getActionTextTint()));
                                }
                            }
                            View snackbarView = snack.getView();
                            // A tap on the body dismisses even the persistent error snackbar,
                            // leaving no retry button until the request is made again.
                            RxView.clicks(snackbarView)
                                    .subscribe(click -> snack.dismiss());
                            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(5);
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
