/*
 * Shows a help page, made of a title and text, fetched for a topic key passed as an argument.
 * newInstance stores the key, and onCreate reads it and logs the page view. onViewCreated starts
 * the first load, and each tap on the error layout starts another. getInfos builds a new API
 * client for every load, shows either the content or the error layout, and fades the progress bar
 * out when the request ends.
 */
package com.pelviria.jeffclub.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.Tag;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InformationsFragment extends Fragment {

    /**
     * Help topic keys. The chosen one is sent as is to getHelp and Tag.sendPage.
     */
    public static final String ACTION_HOME = "deal_pager";
    public static final String ACTION_QRCODE = "deal_scan";
    public static final String ACTION_DEALS = "deal_list";
    public static final String ACTION_VOTE_BEFORE_QR = "deal_detail";
    public static final String ACTION_VOTE_AFTER_QR = "deal_vote";
    public static final String ACTION_FIND_STORE = "shop_list";
    public static final String ACTION_FAVORITE_STORE = "shop_favorite";

    private static final String ARG_ACTION = "ARG_ACTION";

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.informationsTitle) TextView informationsTitle;
    @BindView(R.id.informationsContent) TextView informationsContent;
    @BindView(R.id.errorLayout) LinearLayout errorLayout;
    private CompositeSubscription subscriptions;
    /**
     * Topic key; it stays null without an ARG_ACTION argument and is then sent as null.
     */
    private String action;

    public static InformationsFragment newInstance(final String action) {
        final Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        final InformationsFragment fragment = new InformationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public InformationsFragment() {
    }

    @Override
    public void onDestroy() {
        // Subscriptions are only ended here, when the fragment itself is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_ACTION)) {
            action = getArguments().getString(ARG_ACTION);
        }
        subscriptions = new CompositeSubscription();
        Tag.sendPage(R.string.page_help, action);
    }

    @Nullable
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View rootview = inflater.inflate(R.layout.fragment_informations, container, false);
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subscriptions.add(
                // LISTEN ERROR CLICK
                RxView.clicks(errorLayout)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .onErrorResumeNext(Observable.empty())
                        .doOnNext(click -> getInfos())
                        .subscribe()
        );

        getInfos();
    }

    /**
     * Requests the help topic on the IO scheduler and handles the result on the main thread. On
     * error the scroll view hides and the error layout shows; onErrorResumeNext then completes the
     * stream, so doOnCompleted still fades the progress bar out. A successful retry hides the
     * error layout again.
     */
    private void getInfos() {
        final ServiceBuilder<API> apiServiceBuilder = ServiceBuilder.create(API.class);
        final API jeffService = apiServiceBuilder.build(R.string.endpoint);
        subscriptions.add(jeffService.getHelp(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(t -> {
                    scrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                })
                .onErrorResumeNext(Observable.empty())
                .doOnNext(help -> {
                    informationsTitle.setText(help.getTitle());
                    informationsContent.setText(help.getContent());
                    scrollView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                })
                .doOnCompleted(() -> {
                    progressBar.animate()
                            .alpha(0f)
                            .setDuration(350)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                })
                .subscribe());
    }

}
