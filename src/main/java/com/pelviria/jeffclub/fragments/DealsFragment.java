/*
 * Lists events that carry a burnable deal and opens a detail screen for a tapped one. refreshDeals
 * fetches events through RxAPI.getNow, filters them into the list the adapter shares, posts the
 * count on the event bus and refreshes the adapter. On failure it posts a persistent snackbar
 * whose retry action calls refreshDeals again. The list loads when the view is created and again
 * whenever a started activity returns a result, such as the detail screen opened from onClick.
 * Fetch subscriptions live in one CompositeSubscription, created in onCreate and unsubscribed in
 * onDestroy.
 */
package com.pelviria.jeffclub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.DealDetailActivity;
import com.pelviria.jeffclub.activities.InformationsActivity;
import com.pelviria.jeffclub.adapters.DealsRecyclerAdapter;
import com.pelviria.jeffclub.events.DealCountEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.net.RxAPI;
import com.pelviria.jeffclub.utils.Tag;

import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class DealsFragment extends Fragment
    implements DealsRecyclerAdapter.DealDetailAdapterListener {

  @BindView(R.id.progressBar) ProgressBar progressBar;
  @BindView(R.id.dealsRecyclerView) RecyclerView dealsRecyclerView;

  private CompositeSubscription subscriptions;
  /**
   * The adapter holds this same list, so it is cleared and refilled in place rather than replaced.
   * The adapter's refresh must follow each change.
   */
  private ArrayList<Event> presentations = new ArrayList<>();
  private DealsRecyclerAdapter dealsAdapter;

  public static DealsFragment newInstance() {
    return new DealsFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
    // fragment.
    setHasOptionsMenu(true);
    subscriptions = new CompositeSubscription();
    Tag.sendPage(R.string.page_my_offers);
  }

  @Override public void onDestroy() {
    subscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_info, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    // Only the info item is handled here; it opens the information screen with the action
    // "deal_list". Every other item goes to super.
    if (item.getItemId() == R.id.menu_info) {
      Intent infoIntent = new Intent(getContext(), InformationsActivity.class);
      infoIntent.setAction("deal_list");
      startActivity(infoIntent);
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootview = inflater.inflate(R.layout.fragment_deals, container, false);
    ButterKnife.bind(this, rootview);
    return rootview;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The bar starts fully visible because a fetch begins at once. Success and failure both fade
    // it to transparent.
    progressBar.setAlpha(1f);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    dealsRecyclerView.setLayoutManager(layoutManager);
    dealsRecyclerView.setHasFixedSize(true);
    dealsRecyclerView.setItemAnimator(new FadeInAnimator());
    dealsAdapter = new DealsRecyclerAdapter(presentations);
    dealsAdapter.setListener(this);
    // The wrapper fades items in over 500 ms with an overshoot. With firstOnly set, each position
    // animates only the first time it appears, so scrolling back does not replay it.
    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(dealsAdapter);
    alphaAdapter.setInterpolator(new OvershootInterpolator());
    alphaAdapter.setFirstOnly(true);
    alphaAdapter.setDuration(500);
    dealsRecyclerView.setAdapter(alphaAdapter);
    refreshDeals();
  }

  private void refreshDeals() {
    // Each call adds another subscription to the composite. observeOn moves the callbacks to the
    // main thread so they can touch views.
    subscriptions.add(RxAPI.getNow(getContext()).
        observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ArrayList<Event>>() {
          @Override public void onCompleted() {
            Timber.i("onCompleted");
          }

          @Override public void onError(Throwable throwable) {
            Timber.i("onError %s", throwable.getLocalizedMessage());

            progressBar.animate()
                .alpha(0f)
                .setDuration(350)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

            SnackBarEvent message;
            // An UnknownHostException, which is raised when a host name cannot be resolved, for
            // example with no network, gets the unreachable text. Every other error gets the
            // default text. Both snackbars are persistent and offer a retry.
            if (throwable instanceof UnknownHostException) {
              message = SnackBarEvent.newBuilder()
                  .backgroundTint(R.color.colorAlert)
                  .textResId(R.string.global_error_unreachable_message)
                  .action(R.string.action_retry)
                  .actionTextTint(R.color.white)
                  .onClickListener(view -> refreshDeals())
                  .persistent(true)
                  .build();
            } else {
              message = SnackBarEvent.newBuilder()
                  .backgroundTint(R.color.colorAlert)
                  .textResId(R.string.global_error_default_message)
                  .action(R.string.action_retry)
                  .actionTextTint(R.color.white)
                  .onClickListener(view -> refreshDeals())
                  .persistent(true)
                  .build();
            }

            BaseApplication.getEventBus().post(message);
          }

          @Override public void onNext(ArrayList<Event> pres) {
            Timber.i("onNext %s", pres);

            // A null list keeps the previous items and posts no count event, but the bar still
            // fades out below.
            if (pres != null) {
              presentations.clear();
              // Only events with a burnable deal are kept. For example, if 2 of 5 events qualify,
              // the list holds 2 and the DealCountEvent carries 2.
              for (Event pre : pres) if (pre.hasBurnableDeal()) presentations.add(pre);
              BaseApplication.getEventBus().post(new DealCountEvent(presentations.size()));
              dealsAdapter.refresh();
            }

            progressBar.animate()
                .alpha(0f)
                .setDuration(350)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
          }
        }));
  }

  /**
   * Reloads after any result, whatever the request code or result code, so returning from the
   * detail screen refreshes the list.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    refreshDeals();
  }

  @Override public void onClick(View itemView, Event presentation, int position) {
    // A tap on an event without a deal does nothing. The event travels in the EXTRA_EVENT extra,
    // and the result comes back through onActivityResult, which does not check the request code.
    if (presentation.getDeal() != null) {
      Intent intent = new Intent(getContext(), DealDetailActivity.class);
      intent.putExtra("EXTRA_EVENT", presentation);
      startActivityForResult(intent, 242);
    }
  }
}
