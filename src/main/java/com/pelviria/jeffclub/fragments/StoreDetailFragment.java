/*
 * Shows one store's details: newInstance puts the Store in the fragment arguments, onCreate reads
 * it back into the store field and sets up the host's action bar, and onCreateView and
 * onViewCreated bind the views, title the toolbar and hand the store to a StoreDetailAdapter that
 * reports taps back to this fragment. The three adapter callbacks act on the store they receive:
 * the map one opens StoreMapActivity, the route one builds a directions URL from the saved user
 * position and the store coordinates and opens it with ACTION_VIEW, and the call one asks for
 * CALL_PHONE before dialing. The host must be a StoreDetailActivity, since onCreate casts its
 * activity to that type.
 */
package com.pelviria.jeffclub.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.StoreDetailActivity;
import com.pelviria.jeffclub.activities.StoreMapActivity;
import com.pelviria.jeffclub.adapters.StoreDetailAdapter;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.PicassoUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Locale;

public class StoreDetailFragment extends Fragment implements StoreDetailAdapter.OnItemClick {

    // ====================================================================================================================================================
    // CONSTANTS
    // ====================================================================================================================================================

    private static final String ARG_STORE = "ARG_STORE";

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.storeDetailImageView) ImageView storeDetailImageView;
    @BindView(R.id.storeDetailRecyclerView) RecyclerView storeDetailRecyclerView;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * Set only in onCreate from the ARG_STORE argument and read by onCreateView and onViewCreated,
     * so the fragment relies on having been created through newInstance.
     */
    private Store store;

    // ====================================================================================================================================================
    // STATIC METHODS
    // ====================================================================================================================================================

    public static StoreDetailFragment newInstance(Store store) {
        // The store goes in the arguments Bundle rather than straight into a field, so the
        // framework hands it back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARG_STORE, store);

        StoreDetailFragment fragment = new StoreDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ====================================================================================================================================================
    // METHODS
    // ====================================================================================================================================================

    // FRAGMENT LIFECYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Gives you a reference to this fragment's ActionBar
        if (getActivity() != null && ((StoreDetailActivity) getActivity()).getSupportActionBar() != null) {

            ActionBar actionbar = ((StoreDetailActivity) getActivity()).getSupportActionBar();

            if (actionbar != null) {
                Drawable upArrow = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
                actionbar.setHomeAsUpIndicator(upArrow);
                actionbar.show();
            }
        }

        // Initializing arguments
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_STORE)) {
                store = getArguments().getParcelable(ARG_STORE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_store_detail, container, false);
        // Binding has to happen before the toolbar calls below, because ButterKnife fills the
        // @BindView fields from rootview and they are null until then.
        ButterKnife.bind(this, rootview);

        toolbar.setTitle(store.getName());

        // The navigation icon finishes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(view -> getActivity().finish());

        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Alpha 0 hides the progress bar while it keeps its place in the layout.
        progressBar.setAlpha(0f);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        storeDetailRecyclerView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's content
        // changes.
        storeDetailRecyclerView.setHasFixedSize(true);

        // The adapter gets the whole store and calls back through the OnItemClick methods below,
        // which is why this fragment registers itself as its listener.
        StoreDetailAdapter storeDetailAdapter = new StoreDetailAdapter(store);
        storeDetailAdapter.setListener(this);
        storeDetailRecyclerView.setAdapter(storeDetailAdapter);

        // The placeholder is shown until the image at store.getImage() has loaded.
        PicassoUtils.with(getContext())
            .load(store.getImage())
            .placeholder(R.drawable.detail_placeholder)
            .into(storeDetailImageView);

    }

    // STOREDETAILADAPTER.ONITEMCLICK

    @Override
    public void onMapClickListener(View v, Store store, int position) {
        // The store is passed as an extra under the literal key EXTRA_STORE, not ARG_STORE, so the
        // receiving activity has to read that exact key.
        Intent intent = new Intent(getContext(), StoreMapActivity.class);
        intent.putExtra("EXTRA_STORE", store);
        startActivity(intent);
    }

    @Override
    public void onRouteClickListener(View v, Store store, int position) {
        // The tap is logged before the coordinate check, so it is recorded even when the route
        // then ends in an error snackbar.
        Tag.sendTapEvent(R.string.event_route, store.getName());

        // Both values come from SharedUtils, where -1 marks an unknown position; see the check
        // below.
        double fromLat = SharedUtils.getInstance(getContext()).getLatitude();
        double fromLong = SharedUtils.getInstance(getContext()).getLongitude();

        // Without store coordinates no URL can be built, so an error message is posted on the
        // event bus as a SnackBarEvent instead.
        if (store.getCoordinates() == null) {
            BaseApplication.getEventBus().post(new SnackBarEvent(R.string.global_error_default_message));
        } else {
            double toLat = store.getCoordinates().getLatitude();
            double toLong = store.getCoordinates().getLongitude();
            // Stays empty when no user position is known, so the URL then carries only the
            // destination part.
            String startAddress = "";

            // Building navigation URL
            if (fromLat != -1 && fromLong != -1) {

                // Five decimals in Locale.US, so the URL holds ASCII digits and a decimal point
                // whatever the device's locale. For example 48.856613 becomes "48.85661".
                String fromLatitude = String.format(Locale.US, "%.5f", fromLat);
                String fromLongitude = String.format(Locale.US, "%.5f", fromLong);

                startAddress = getString(R.string.maps_direction_start_address, fromLatitude, fromLongitude);
            }

            // The destination is formatted the same way, five decimals in Locale.US.
            String toLatitude = String.format(Locale.US, "%.5f", toLat);
            String toLongitude = String.format(Locale.US, "%.5f", toLong);

            String directionAddress = getString(R.string.maps_direction_direction_address, toLatitude, toLongitude);

            // The maps_direction string resource takes the start part, possibly empty, and the
            // destination part as its two format arguments.
            String url = getString(R.string.maps_direction, startAddress, directionAddress);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onCallClickListener(View v, Store store, int position) {
        // RxPermissions needs a live activity, so a tap while the fragment is detached does
        // nothing.
        if (getActivity() != null) {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions.request(Manifest.permission.CALL_PHONE)
                    .subscribe(granted -> {
                        // On denial nothing follows: no call, no tap event and no message.
                        if (granted) {
                            Tag.sendTapEvent(R.string.event_call, store.getName());
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The phone number is appended as is after "tel:"; ACTION_CALL dials
                            // at once, which is why CALL_PHONE is requested first.
                            callIntent.setData(Uri.parse("tel:" + store.getPhone()));
                            startActivity(callIntent);
                        }
                    });
        }
    }
}
