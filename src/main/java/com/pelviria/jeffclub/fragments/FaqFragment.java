/*
 * Loads the FAQ list from the API and shows it in a RecyclerView. onCreateView inflates the layout
 * and binds the list and the progress bar; onViewCreated prepares a hidden progress bar and the
 * list, hands the adapter the faqs field, and then starts getLegalInformation. On success the
 * received items replace the contents of faqs on the main thread and the adapter is told to
 * redraw. On failure a persistent snackbar is posted on the event bus, and its retry action calls
 * getLegalInformation again.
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
import com.pelviria.jeffclub.adapters.FaqRecyclerAdapter;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.FAQ;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.ui.RecyclerViewDividerItemDecoration;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FaqFragment extends Fragment {

    @BindView(R.id.list)
    RecyclerView faqRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * FaqRecyclerAdapter receives this list in onViewCreated; it is refilled in place with clear
     * and addAll rather than reassigned, so the reference passed there stays the one that changes.
     */
    private ArrayList<FAQ> faqs = new ArrayList<>();
    private FaqRecyclerAdapter faqAdapter;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FaqFragment.
     */
    public static FaqFragment newInstance() {
        // No arguments are needed, since all content comes from the network.
        return new FaqFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_legals, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //indeterminate progressbar
        IndeterminateCircularProgressDrawable indeterminateDrawable = new IndeterminateCircularProgressDrawable(getContext());
        indeterminateDrawable.setTint(ContextCompat.getColor(getContext(),R.color.colorAccent));
        progressBar.setIndeterminateDrawable(indeterminateDrawable);
        // Alpha 0 keeps the progress bar laid out but invisible.
        progressBar.setAlpha(0.f);

        // List setup
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        faqRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        faqRecyclerView.setHasFixedSize(true);
        faqRecyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        faqAdapter = new FaqRecyclerAdapter(faqs);
        faqRecyclerView.setAdapter(faqAdapter);

        // The adapter is set before the request starts, so the notifyDataSetChanged in doOnNext
        // reaches it.
        getLegalInformation();
    }

    private void getLegalInformation() {
        // Builds the API client for the configured endpoint and sends the stored OAuth token with
        // the FAQ request.
        ServiceBuilder.create(API.class).build(R.string.endpoint)
                .getFaq(
                        SharedUtils.getInstance(getContext()).getOauthToken()
                )
                .doOnError(
                        throwable -> {
                            // Runs before onErrorResumeNext replaces the error with an empty
                            // Observable, so the failure is reported here and the subscriber then
                            // sees a plain completion; the snackbar stays until dismissed, and its
                            // retry repeats the whole request.
                            SnackBarEvent message = SnackBarEvent
                                    .newBuilder()
                                    .backgroundTint(R.color.colorAlert)
                                    .textResId(R.string.global_error_network_message)
                                    .action(R.string.action_retry)
                                    .actionTextTint(R.color.white)
                                    .onClickListener(
                                            v -> getLegalInformation()
                                    )
                                    .persistent(true)
                                    .build();
                            BaseApplication.getEventBus().post(message);
                        }
                )
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(
                        faqs -> {
                            // observeOn(mainThread) comes before this step, so the list change and
                            // notifyDataSetChanged run on the main thread; the lambda parameter
                            // shadows the field, hence this.faqs.
                            Timber.d("count %s", faqs);
                            this.faqs.clear();
                            this.faqs.addAll(faqs);
                            faqAdapter.notifyDataSetChanged();
                        }
                )
                .subscribe();
    }
}
