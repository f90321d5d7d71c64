/*
 * Shows a scrolling list of legal entries fetched from two API calls. onViewCreated hides the
 * progress bar, wires the RecyclerView to an adapter over the terms list, then calls
 * getLegalInformation. That method requests getTerms and getRgpd with the stored OAuth token,
 * joins their results in that order and refills the same list on the main thread. A network
 * failure posts a persistent snack bar whose retry action runs the whole request again. Requests
 * live in a CompositeSubscription made in onCreate and unsubscribed in onDestroy.
 */
package com.pelviria.jeffclub.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.TermRecyclerAdapter;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Term;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class LegalsFragment extends Fragment {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.list)
    RecyclerView termRecyclerView;

    private TermRecyclerAdapter termAdapter;
    /**
     * Handed to termAdapter when it is built. getLegalInformation clears and refills this same
     * instance rather than replacing it, then calls notifyDataSetChanged.
     */
    private ArrayList<Term> terms = new ArrayList<>();
    /**
     * Created in onCreate and unsubscribed in onDestroy, so a request still running when the
     * fragment is destroyed is dropped.
     */
    private CompositeSubscription subscriptions;

    public static LegalsFragment newInstance() {
        return new LegalsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_legals, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // PROGRESS
        IndeterminateCircularProgressDrawable indeterminateDrawable = new IndeterminateCircularProgressDrawable(getContext());
        indeterminateDrawable.setTint(ContextCompat.getColor(getContext(), R.color.colorAccent));
        progressBar.setIndeterminateDrawable(indeterminateDrawable);
        // Starts fully transparent, so the bar is invisible; nothing in this class changes its
        // alpha again.
        progressBar.setAlpha(0.0f);

        // RECYCLER VIEW
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        termRecyclerView.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not depend on adapter content, so data
        // changes do not relayout the list's bounds.
        termRecyclerView.setHasFixedSize(true);

        // Must exist before getLegalInformation runs, because the request's callback calls
        // notifyDataSetChanged on termAdapter.
        termAdapter = new TermRecyclerAdapter(terms);
        termRecyclerView.setAdapter(termAdapter);

        // GET DATAS
        getLegalInformation();
    }


    /**
     * Builds the API client for the endpoint string resource and reads the saved OAuth token.
     * concat subscribes to getRgpd only after getTerms completes, so the terms always come first
     * in the merged list.
     */
    private void getLegalInformation() {
        API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
        String token = SharedUtils.getInstance(getContext()).getOauthToken();
        subscriptions.add(Observable.concat(api.getTerms(token), api.getRgpd(token))
                .doOnError(throwable -> {

                    // Persistent snack bar with a retry action that calls this method again; each
                    // retry adds a new subscription to the same composite.
                    SnackBarEvent message = SnackBarEvent.newBuilder()
                            .backgroundTint(R.color.colorAlert)
                            .textResId(R.string.global_error_network_message)
                            .action(R.string.action_retry)
                            .actionTextTint(R.color.white)
                            .onClickListener(v -> getLegalInformation())
                            .persistent(true)
                            .build();

                    BaseApplication.getEventBus().post(message);
                })
                .toList()
                .onErrorResumeNext(
                        Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(terms -> {
                    // toList collected one ArrayList per call, e.g. [[a, b], [c]], and this
                    // flattens it to [a, b, c]. If either call failed, onErrorResumeNext made the
                    // stream empty, so nothing reaches this point and the list keeps its previous
                    // rows.
                    ArrayList<Term> mergedTerms = new ArrayList<>();
                    for ( ArrayList<Term> results : terms) {
                        mergedTerms.addAll(results);
                    }
                    return Observable.just(mergedTerms);
                })
                .doOnNext(terms -> {
                    Timber.d("count %s", terms);
                    // Runs on the main thread because of observeOn above, so the list the adapter
                    // draws from changes just before it is notified.
                    this.terms.clear();
                    this.terms.addAll(terms);

                    termAdapter.notifyDataSetChanged();

                })
                .subscribe());

    }
}
