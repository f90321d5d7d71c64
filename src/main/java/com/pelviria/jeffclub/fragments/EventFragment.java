/*
 * Shows one Event, passed in through the arguments bundle, as a page of images: a background
 * picture or a flat color, a main image and, for permanent events, an extra deal image.
 * newInstance stores the Event under ARG_EVENT, onCreate reads it back, and onViewCreated fills
 * the views that ButterKnife bound in onCreateView. While the fragment is resumed it is registered
 * on the application event bus, where a ToggleTitleEvent shows or hides the deal image.
 */
package com.pelviria.jeffclub.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.events.ToggleTitleEvent;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.PicassoUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

import rx.subscriptions.CompositeSubscription;

public class EventFragment extends Fragment{

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the Event is
     * not found.
     */
    private static final String ARG_EVENT = "ARG_EVENT";

    /**
     * Read from the arguments in onCreate and used by onViewCreated and both image error
     * callbacks; stays null when the arguments hold no ARG_EVENT entry.
     */
    private Event event;

    /**
     * Assigned by EventFragment_ViewBinding during ButterKnife.bind in onCreateView, so these
     * views are null before that call.
     */
    @BindView(R.id.eventBackgroundImageView)
    ImageView backgroundImage;
    @BindView(R.id.eventMainImageView)
    ImageView mainImage;
    @BindView(R.id.eventBurnedLayout)
    LinearLayout eventBurnedLayout;
    @BindView(R.id.eventBurnedTitle)
    TextView eventBurnedTitle;
    @BindView(R.id.eventBurnedSubtitle)
    TextView eventBurnedSubtitle;
    @BindView(R.id.eventPermanentDealImage)
    ImageView eventPermanentDealImage;
    /**
     * Created in onCreate and ended in onDestroy.
     */
    private CompositeSubscription subscriptions;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EventFragment.
     */
    public static EventFragment newInstance(
            @NonNull Event presentation) {
        // The Event travels as a Parcelable in the arguments bundle, which the framework keeps
        // when it recreates the fragment.
        EventFragment fragment = new EventFragment();
        Bundle bundle= new Bundle();
        bundle.putParcelable(ARG_EVENT, presentation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
        // Both checks leave event null when the fragment has no arguments or no ARG_EVENT entry.
        if (getArguments() != null) {
            if ( getArguments().containsKey(ARG_EVENT) ) {
                event = getArguments().getParcelable(ARG_EVENT);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing ends every held subscription and leaves the composite unable to take new
        // ones; onCreate makes a fresh one for a new instance.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so onToggleTitleEvent only runs while the page is
        // resumed.
        BaseApplication.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        BaseApplication.getEventBus().unregister(this);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_event, container, false);
        // Sets the @BindView fields, which onViewCreated needs before it loads any image.
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Background Image
        if(event.getBackgroundImage() != null ) {
            PicassoUtils.with(getContext()).load(event.getBackgroundImage()).into(backgroundImage);
        }else {
            backgroundImage.setImageURI(null);
            backgroundImage.setBackgroundColor(Color.parseColor(event.getBackgroundColor()));
        }
        // Main Image
        PicassoUtils.with(getContext())
                .load(event.getMainImage())
                .noFade()
                .noPlaceholder()
                .into(mainImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // A failed main image load is only reported to Crashlytics together with
                        // the image URL.
                        Crashlytics.logException(new Exception(String.format("presentation image failed %s", event.getMainImage())));
                    }
                });

        // Both optional views are reset first; only the permanent branch below makes the deal
        // image visible again, and the burned layout stays GONE.
        eventBurnedLayout.setVisibility(View.GONE);
        eventPermanentDealImage.setVisibility(View.INVISIBLE);
        // permanent deal
        if(event.isPermanent()) {
            // The deal image is made visible before its picture loads, and a later
            // ToggleTitleEvent can hide it again.
            eventPermanentDealImage.setVisibility( View.VISIBLE );
            PicassoUtils.with(getContext())
                    .load(event.getDeal().getPermanent().getPageImage())
                    .noFade()
                    .noPlaceholder()
                    .into(eventPermanentDealImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Crashlytics.logException(new Exception(String.format("presentation image failed %s", event.getDeal().getPermanent().getPageImage())));
                        }
                    });
            // set alpha
            mainImage.setImageAlpha(255);
        }
    }

    @Subscribe
    public void onToggleTitleEvent(ToggleTitleEvent event) {
        // The parameter shadows the event field here; showTitle true shows the deal image and
        // false makes it INVISIBLE, which keeps its layout space, whether or not the event is
        // permanent.
        if(event.showTitle) {
            eventPermanentDealImage.setVisibility(View.VISIBLE);
        }else {
            eventPermanentDealImage.setVisibility(View.INVISIBLE);
        }
    }

}
