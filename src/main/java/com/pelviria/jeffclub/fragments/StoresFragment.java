/*
 * Shows stores on a Google map and in a bottom-sheet list, searched around the device position or
 * around a place the user types or speaks. Positions come from Play Services location (a cached
 * fix, or one fresh update after a settings check) or from a geocode request, where a dialog
 * settles an ambiguous result. Both paths end in refreshStores, which fetches stores, sorts them
 * by distance with the favorite first, refills the shared stores list, and then redraws markers,
 * bounds and camera. The map, the sheet state and the stores list are shared state: markers and
 * bounds-based camera moves wait for the map's loaded signal, and map padding follows the sheet.
 * In editing mode the user checks a store, and the validate button returns it to the host activity
 * as a result.
 */
package com.pelviria.jeffclub.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.InformationsActivity;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.activities.StoreDetailActivity;
import com.pelviria.jeffclub.adapters.StoreRecyclerAdapter;
import com.pelviria.jeffclub.events.LocationSettingsActivateEvent;
import com.pelviria.jeffclub.events.LocationSettingsDeactivateEvent;
import com.pelviria.jeffclub.events.SnackBarEvent;
import com.pelviria.jeffclub.models.Place;
import com.pelviria.jeffclub.models.Places;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.observables.RxMap;
import com.pelviria.jeffclub.ui.RecyclerViewDividerItemDecoration;
import com.pelviria.jeffclub.utils.ImageUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.pelviria.jeffclub.utils.Tag;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * The fragment itself implements the map-ready, Play Services connection, location and list-item
 * callbacks, so this one instance is registered with the map fragment, the location client and the
 * adapter, and all of them read and change the fields below.
 */
public class StoresFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, LocationListener,
        GoogleApiClient.OnConnectionFailedListener,
        StoreRecyclerAdapter.OnItemClick {

    /**
     * Argument keys read in onCreate. The presence of ARG_EDITING picks the analytics page and its
     * byte value picks the mode. ARG_STORE carries a Parcelable store that takes precedence over
     * the profile's saved favorite.
     */
    private static final String ARG_EDITING = "ARG_EDITING";
    private static final String ARG_STORE = "ARG_STORE";

    /**
     * Bundle key for the current result list, so a recreated fragment can show its stores again
     * without a new request.
     */
    private static final String SAVE_STORES = "SAVE_STORES";

    /**
     * Request code for the speech recognizer. Under this code onActivityResult reads only the
     * first recognized phrase.
     */
    private static final int SPEECH_RECOGNITION_CODE = 4553;

    // request code used when opening the store detail screen
    private static final int REQUEST_STORE_DETAIL = 2463;

    /**
     * Camera bounds of the stores chosen by refreshMarkers or refreshMapBounds. reloadMapView
     * frames them when more than one marker is on the map.
     */
    private LatLngBounds bounds;
    private LatLngBounds restrictedBounds;

    /**
     * Last known device position. The pair 0,0 means no fix yet: it selects the default camera and
     * suppresses the my-location marker.
     */
    private double latitude;
    private double longitude;

    /**
     * REQUEST_CHECK_SETTINGS is passed with getActivity() to the resolution screens, so its result
     * reaches the host activity and not this fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_LOCATION = 23546;
    public static final int REQUEST_START_LOCATION_FIX = 10001;
    public static final int REQUEST_CHECK_SETTINGS = 20001;

    // map objects
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The list shown by both the adapter and the map. refreshStores clears and refills this same
     * list in place, and after a fetch the favorite, if any, sits at index 0. markers, declared
     * just above, holds only the markers drawn by refreshMarkers and is cleared together with the
     * map.
     */
    private ArrayList<Store> stores = new ArrayList<>();

    // objects to locate user
    private GoogleApiClient mGoogleApiClient;
    /**
     * One-shot, high-accuracy request built in createLocationRequest. mLocationSettingsRequest
     * wraps it, so it must be built second.
     */
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Created in onCreate and unsubscribed in onDestroy. It holds the view's click and text
     * streams and the map's load and click streams.
     */
    private CompositeSubscription subscriptions;

    /**
     * True only when ARG_EDITING was supplied with a nonzero byte. It shows the validate button
     * and makes the checked store, not the favorite, the highlighted marker.
     */
    private boolean isEditingMode = false;

    /**
     * ButterKnife binds these fields in onCreateView, so no view may be used before that call.
     */
    @BindView(R.id.storesSearchView) CardView storesSearchView;
    @BindView(R.id.storesSearchEditText) EditText storesSearchEditText;
    @BindView(R.id.storesBottomSheet) FrameLayout storesBottomSheet;
    @BindView(R.id.storesNavigationFloatingButton) FloatingActionButton storesNavigationFloatingButton;

    @BindView(R.id.storeClearButton) ImageButton storeClearButton;
    @BindView(R.id.storeVoiceButton) ImageButton storeVoiceButton;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    @BindView(R.id.storesRecyclerView) RecyclerView storesRecyclerView;
    @BindView(R.id.storesValidateButton) Button storesValidateButton;
    /**
     * Kept for its height, which the map padding formulas use to measure how much of the map the
     * sheet covers.
     */
    private View rootview;

    /**
     * Created in initBottomSheet from onViewCreated. Every method that reads its state assumes the
     * view already exists.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    /**
     * Set to the first marker added in each refreshMarkers pass.
     */
    private Marker previousMarker;

    /**
     * selectedStore is set by the list's check callback, and the validate button returns it.
     * favoriteStore comes from the arguments or from the saved profile and may stay null.
     */
    private Store selectedStore;
    private Store favoriteStore;

    /**
     * Set when the map's loaded stream first emits. Marker drawing from the refresh paths, bounds
     * framing and the location button all wait for it.
     */
    private boolean mapLoaded;

    private StoreRecyclerAdapter storeAdapter;
    private GoogleMap googleMap;

    /**
     * True when the last fetched result itself contained the favorite. Only then does the favorite
     * get a map marker, because otherwise refreshStores only prepended it to the list.
     */
    private boolean searchContainsFavoriteStore = false;

    public StoresFragment() {}

    /**
     * Both plain factories always set an arguments bundle, so onCreate's argument branch runs and,
     * with ARG_EDITING absent, sends the find-shop page.
     */
    public static StoresFragment newInstance() {
        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Puts the favorite under ARG_STORE without ARG_EDITING, so the screen opens in browsing mode
     * with that store as the favorite.
     */
    public static StoresFragment newInstance(Store favoriteStore) {
        StoresFragment fragment = new StoresFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_STORE, favoriteStore);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The editing factories store byte 1 under ARG_EDITING, and onCreate treats any nonzero value
     * as editing mode.
     */
    public static StoresFragment newEditInstance() {
        StoresFragment fragment = new StoresFragment();
        Bundle bundle = new Bundle();
        bundle.putByte(ARG_EDITING, (byte) 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static StoresFragment newEditInstance(Store favoriteStore) {
        StoresFragment fragment = new StoresFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_STORE, favoriteStore);
        bundle.putByte(ARG_EDITING, (byte) 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving the list lets onCreate restore it and onViewCreated reopen the sheet without
        // fetching again.
        outState.putParcelableArrayList(SAVE_STORES, stores);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the soft keyboard does not resize the window that holds
        // the map and the sheet.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // From create to destroy, since MainActivity posts the location results from
        // onActivityResult, before this fragment resumes.
        BaseApplication.getEventBus().register(this);

        // Initializes the Maps SDK before any CameraUpdateFactory or map call made later in the
        // lifecycle.
        MapsInitializer.initialize(getContext());
        getActivity().setTitle(R.string.stores_title);
        subscriptions = new CompositeSubscription();

        // Example: newEditInstance stores byte 1, so isEditingMode becomes true and the
        // favorite-store page is sent. Without the key the find-shop page is sent and the mode
        // stays false.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EDITING)) {
                isEditingMode = getArguments().getByte(ARG_EDITING) != 0;
                Tag.sendPage(R.string.page_favorite_store);
            } else {
                Tag.sendPage(R.string.page_find_shop);
            }
            if (getArguments().containsKey(ARG_STORE)) {
                favoriteStore = getArguments().getParcelable(ARG_STORE);
            }
        }

        final Profile profile = SharedUtils.getInstance(getContext()).getProfile();
        // An explicit ARG_STORE wins, and the profile's favorite is only a fallback. Both may be
        // absent, which leaves favoriteStore null.
        if (favoriteStore == null && profile != null && profile.getFavoriteStore() != null) {
            favoriteStore = profile.getFavoriteStore();
        }

        // This runs before onViewCreated hands the list to the adapter, so the restored results
        // are the ones displayed.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STORES)) {
            stores = savedInstanceState.getParcelableArrayList(SAVE_STORES);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Unsubscribing here also ends every stream added in
        // onViewCreated and onMapReady.
        BaseApplication.getEventBus().unregister(this);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The location client is connected with the view in onViewCreated, so it ends with it.
        stopGeoloc();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_info:
                final Intent infoIntent = new Intent(getContext(), InformationsActivity.class);
                // The info screen gets the action shop_list when the host is MainActivity and
                // shop_favorite under any other host activity.
                if (getActivity() instanceof MainActivity) {
                    infoIntent.setAction("shop_list");
                } else {
                    infoIntent.setAction("shop_favorite");
                }
                startActivity(infoIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated and bound here, so every @BindView field is ready before onViewCreated runs.
        rootview = inflater.inflate(R.layout.fragment_stores, container, false);
        ButterKnife.bind(this, rootview);

        return rootview;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without Play Services the location client is never built and mGoogleApiClient stays
        // null. startGeoloc, stopGeoloc and onDestroyView all handle that, and the screen still
        // works through text or voice search.
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            // Order matters: the settings request wraps mLocationRequest, and connect() leads to
            // onConnected, which may use both.
            createLocationRequest();
            buildLocationSettingsRequest();
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }

        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapFragment);
        // The map is set up asynchronously. Each use of googleMap elsewhere is either null-checked
        // or reached only after the loaded callback that onMapReady subscribes.
        mapFragment.getMapAsync(this);

        progressBar.setAlpha(0);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        storesRecyclerView.setLayoutManager(layoutManager);
        storesRecyclerView.setHasFixedSize(true);
        storesRecyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The adapter gets the same list object that refreshStores later refills, together with
        // the mode and the favorite.
        storeAdapter = new StoreRecyclerAdapter(stores, isEditingMode, favoriteStore);
        storeAdapter.setListener(this);
        storesRecyclerView.setAdapter(storeAdapter);

        storesValidateButton.setVisibility(isEditingMode ? View.VISIBLE : View.GONE);

        initBottomSheet();
        // A restored list with entries reopens the sheet expanded. A fresh instance starts with an
        // empty list and a collapsed sheet.
        if(stores != null && stores.size() > 0) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            refreshBottomSheet(BottomSheetBehavior.STATE_EXPANDED);
        }

        // throttleFirst keeps only the first click in each 500 ms window, so a double tap launches
        // the recognizer once.
        subscriptions.add(
                RxView.clicks(storeVoiceButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .doOnNext(aVoid -> startSpeechToText())
                        .subscribe()
        );
        subscriptions.add(
                RxView.clicks(storesValidateButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .doOnNext(aVoid -> {
                    // The keyboard is hidden before either branch, because the activity may finish
                    // or the sheet may expand.
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // A choice is returned only from the expanded list with a store checked, as
                    // EXTRA_STORE with RESULT_OK, and then the activity finishes. Otherwise the
                    // tap only expands the list, so a first tap on a collapsed sheet never
                    // finishes the activity.
                    if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && selectedStore != null) {
                        final Intent data = new Intent();
                        data.putExtra("EXTRA_STORE", selectedStore);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        refreshBottomSheet(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }).subscribe()
        );
        // Clearing only empties the field. The results and markers stay as they are.
        subscriptions.add(
                RxView.clicks(storeClearButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .doOnNext(aVoid -> storesSearchEditText.setText(""))
                        .subscribe()
        );
        // The clear button shows only while the field has text, and that includes after the clear
        // button itself empties the field.
        subscriptions.add(
                RxTextView.textChangeEvents(storesSearchEditText)
                        .doOnNext(textViewTextChangeEvent -> storeClearButton.setVisibility(storesSearchEditText.getText().length() == 0 ? View.GONE : View.VISIBLE))
                        .subscribe()
        );
        subscriptions.add(
                RxTextView.editorActionEvents(storesSearchEditText)
                        .doOnNext(viewEditorActionEvent -> {
                            // Any of these four IME actions submits the query. Other editor
                            // actions, such as next, are ignored.
                            if (viewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_DONE
                                    || viewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_GO
                                    || viewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH
                                    || viewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEND) {

                                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                // An IOException while building the geocode call becomes a
                                // snackbar. Errors from the request itself are handled inside
                                // startGeoCode.
                                try {
                                    startGeoCode(storesSearchEditText.getText().toString());
                                } catch (IOException e) {
                                    BaseApplication.getEventBus().post(new SnackBarEvent(getString(R.string.error_unable_geocode)));
                                }
                            }
                        })
                        .subscribe()
        );
        // Centering needs a loaded map and a collapsed sheet, because the button is scaled away in
        // every other state. An error ends this stream quietly instead of reaching subscribe().
        subscriptions.add(
                RxView.clicks(storesNavigationFloatingButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .filter(aVoid -> bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && mapLoaded)
                        .doOnNext(aVoid -> centerOnLocation())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe()
        );
    }

    /**
     * Results from the detail screen and the speech recognizer arrive here. Location-settings
     * results do not, because those resolutions are started on the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When the detail screen returns RESULT_FIRST_USER, the sheet collapses back to the
            // map. Other results leave it as it is.
            case REQUEST_STORE_DETAIL:
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    refreshBottomSheet(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case SPEECH_RECOGNITION_CODE:
                // Only the first, best-ranked phrase is used. It is written into the search field
                // and geocoded just as a typed query would be.
                if (resultCode == Activity.RESULT_OK && data != null){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result.size() > 0) {
                        final String text = result.get(0);
                        storesSearchEditText.setText(text);
                        try {
                            startGeoCode(text);
                        } catch (IOException e) {
                            BaseApplication.getEventBus().post(new SnackBarEvent(getString(R.string.error_unable_geocode)));
                        }
                    }
                }
                break;
        }
    }

    private void initBottomSheet() {
        // BottomSheetBehavior.from throws unless storesBottomSheet carries a bottom-sheet behavior
        // in its CoordinatorLayout, so the layout must keep that.
        bottomSheetBehavior = BottomSheetBehavior.from(storesBottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The button grows back only when the sheet collapses. Its visibility changes at
                // the start of the show animation and at the end of the hide animation, so the
                // scaling is seen both ways.
                if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    storesNavigationFloatingButton.animate().scaleX(1).scaleY(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            storesNavigationFloatingButton.setVisibility(View.VISIBLE);
                        }
                    }).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                } else {
                    storesNavigationFloatingButton.animate().scaleX(0).scaleY(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            storesNavigationFloatingButton.setVisibility(View.GONE);
                        }
                    }).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
                // Bounds are recomputed only for the two resting states and only after the map has
                // loaded. Dragging and settling states are skipped.
                if(mapLoaded && (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED)) {
                    refreshMapBounds(newState);
                }

                // With no results the sheet is pushed back to collapsed, so it cannot stay open
                // over an empty list.
                if(stores.size() == 0) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    // The label follows the state: back while collapsed, and validate in every
                    // other state.
                    if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        storesValidateButton.setText(R.string.back);
                    } else {
                        storesValidateButton.setText(R.string.validate);
                    }
                    refreshBottomSheet(newState);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dragging is refused while there are no results, in the same way as
                // onStateChanged.
                if(stores.size() == 0) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (googleMap != null) {
                        // The bottom padding is the part of the sheet above its peek. Example: a
                        // 1800 px root, sheet top at 900 px and a 200 px peek give 1800 - 900 -
                        // 200 = 700 px, so the map centers within the area left uncovered.
                        final float headerHeight = bottomSheetBehavior.getPeekHeight();
                        googleMap.setPadding(0,
                                storesSearchView.getBottom(),
                                0,
                                (int) (rootview.getHeight() - storesBottomSheet.getTop() - headerHeight));
                        reloadMapView();
                    }

                    // The search card slides with the sheet. slideOffset 0 (collapsed) gives y =
                    // -height + paddingTop, and 1 (expanded) gives paddingTop. Example: height 150
                    // and padding 24 give -126 and 24.
                    storesSearchView.setY((storesSearchView.getHeight() * slideOffset) - storesSearchView.getHeight() + storesSearchView.getPaddingTop());
                }
            }
        });
    }

    /**
     * Sets the map padding for a sheet state and reframes the camera. The top always clears the
     * search card, and the bottom is reserved only while there are results and the sheet is not
     * collapsed. It does nothing before onMapReady.
     */
    private void refreshBottomSheet(final int newState) {
        if (googleMap != null) {
            if(stores.size() == 0) {
                googleMap.setPadding(0,
                        storesSearchView.getBottom(),
                        0,
                        0);
                reloadMapView();
            } else {

                float headerHeight = bottomSheetBehavior.getPeekHeight();

                // Every non-collapsed state, dragging included, reads the sheet's current top, so
                // the padding depends on where the sheet is when this is called.
                if(newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    googleMap.setPadding(0,
                            storesSearchView.getBottom(),
                            0,
                            (int) (rootview.getHeight() - storesBottomSheet.getTop() - headerHeight));
                } else {
                    googleMap.setPadding(0,
                            storesSearchView.getBottom(),
                            0,
                            0);
                }
                reloadMapView();
            }
        }
    }

    /**
     * Switches to expanded from any state other than expanded, and to collapsed from expanded. An
     * empty list leaves the sheet untouched. Map taps and the list header both use this.
     */
    private void toggleBottomSheet() {
        if(stores.size() != 0) {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                refreshBottomSheet(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                refreshBottomSheet(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    private void centerOnLocation() {
        // Animated zoom 13 on the last fix, whereas reloadMapView's fallback to the same position
        // and zoom jumps.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
        googleMap.animateCamera(cu);
    }

    /**
     * Geocodes free text, lets the user settle an ambiguous result, then loads stores around the
     * chosen point. The query gets " France" appended, so for example "Lyon" is sent as "Lyon
     * France".
     */
    private void startGeoCode(final String text) throws IOException {
        final API service = ServiceBuilder.create(API.class).build(R.string.endpoint_geocode);
        service
                .getGeocode(text + " France", getString(R.string.google_api_key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(places -> {
                    Observable<Place> observable;
                    if (places.getPredictions() == null || places.getPredictions().size() == 0) {
                        observable = Observable.error(new Exception("Aucun résultat"));
                    } else if (places.getPredictions().size() == 1) {
                        observable = Observable.just(places.getPredictions().get(0));
                    } else {
                        observable = ambiguityDialog(places);
                    }
                    return observable;
                })
                .doOnError(throwable -> BaseApplication.getEventBus().post(SnackBarEvent.newBuilder()
                        .textString(throwable.getLocalizedMessage())
                        .backgroundTint(R.color.colorAlert).build()))
                .doOnNext(place -> {
                    // A prediction without a location throws here and shows the empty-geocode
                    // message instead of starting a store search. On success the field shows the
                    // chosen description.
                    try {
                        final double geoLat = place.getLocation().getLatitude();
                        final double geoLng = place.getLocation().getLongitude();

                        storesSearchEditText.setText(place.getDescription());
                        refreshStores(geoLat, geoLng);
                    } catch (Exception e) {
                        BaseApplication.getEventBus().post(SnackBarEvent.newBuilder()
                                .textResId(R.string.error_geocode_empty)
                                .build());
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * Wraps the choice dialog as an Observable that emits the picked prediction. It never
     * completes, and cancelling emits nothing, so the search chain simply stops there.
     */
    private Observable<Place> ambiguityDialog(final Places places) {
        return Observable.create(subscriber -> {
            try {
                // Compares the tapped item's text with each description. Every equal description
                // is emitted, and the dialog is dismissed only on a match. Returning true keeps
                // the selection.
                final MaterialDialog.ListCallbackSingleChoice callback = (dialog, view, which, text) -> {
                    for (Place place : places.getPredictions()) {
                        if (place.getDescription().equals(text)) {
                            subscriber.onNext(place);
                            dialog.dismiss();
                        }
                    }
                    return true;
                };

                final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext());
                dialogBuilder.title(R.string.map_geocoding_many_results_title)
                        .content(R.string.map_geocoding_many_results_message)
                        .stackingBehavior(StackingBehavior.ALWAYS)
                        .theme(Theme.LIGHT)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(-1, callback)
                        .items(places.getPredictions())
                        .dividerColorRes(R.color.white)
                        .negativeColorRes(R.color.colorAlert)
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> dialog.dismiss());

                dialogBuilder.show();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Registers this fragment for both connection outcomes and adds only the location services
     * API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A top padding equal to the search card's bottom keeps the camera focus and map controls
        // out from under the card.
        this.googleMap.setPadding(0,
                storesSearchView.getBottom(),
                0,
                0);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Every marker gets the same no_info_window view as its info window, in place of the
        // default title bubble.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                return LayoutInflater.from(getContext()).inflate(R.layout.no_info_window, null);
            }

            @Override
            public View getInfoContents(final Marker marker) {
                return null;
            }
        });

        // Bounds-based camera updates need a measured map, so the loaded signal is the gate. Its
        // emission sets mapLoaded, draws the markers and frames them.
        subscriptions.add(
                RxMap.mapLoaded(this.googleMap)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.i( "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.i( "onError %s", e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Timber.i( "onNext");
                        mapLoaded = true;
                        refreshMarkers();
                        reloadMapView();
                    }
                })
        );

        // Map taps and marker taps feed one PublishSubject, so either one toggles the sheet when
        // there are results. This wiring happens only if the location permission is granted.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        PublishSubject<Object> clickSubject = PublishSubject.create();
                        subscriptions.add(RxMap.markerClick(this.googleMap).subscribe(clickSubject));
                        subscriptions.add(RxMap.click(this.googleMap).subscribe(clickSubject));
                        clickSubject
                                .filter(aVoid -> stores.size() > 0)
                                .doOnError(Crashlytics::logException)
                                .doOnNext(latLng -> toggleBottomSheet())
                                .subscribe();
                    }
                });
    }

    /**
     * Rebuilds every marker from stores and then the bounds. The order (clear, redraw, then build)
     * matters, because markers.size() during the loop decides which stores enter the bounds.
     */
    private void refreshMarkers() {
        // build markers
        if(googleMap != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // clear map and associate array
            markers.clear();
            if (googleMap != null)  {
                googleMap.clear();
            }

            // A tap opens the detail screen for markers tagged with a Store. The my-location
            // marker has no tag and is ignored. Returning false keeps the map's default tap
            // handling.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    final Store tag = (Store) marker.getTag();
                    if(tag != null) {
                        openStoreActivity(tag);
                    }
                    return false;
                }
            });

            boolean hasSomePoint = false;
            for (Store store : stores) {
                // The favorite is skipped unless the last fetch returned it, because refreshStores
                // prepends it even when it was not among the results.
                if (!searchContainsFavoriteStore && favoriteStore != null && store.equals(favoriteStore)) {
                    continue;
                }

                // create marker
                final MarkerOptions options = new MarkerOptions();

                if (store.getCoordinates() != null) {
                    options.position(new LatLng(
                            store.getCoordinates().getLatitude(),
                            store.getCoordinates().getLongitude()
                    ));
                    // && binds tighter than ||, so with the sheet collapsed the first 20 markers
                    // enter the bounds, and otherwise only the first 5. Example: 8 stores frame
                    // the first 5 with the sheet expanded and all 8 with it collapsed.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && markers.size() < 20 || markers.size() < 5) {
                        builder.include(options.getPosition());
                        hasSomePoint = true;
                    }
                    boolean isFocused = false;

                    // In editing mode with a checked store, only that store is highlighted.
                    // Otherwise the favorite is.
                    if (isEditingMode && selectedStore != null) {
                        if (store.equals(selectedStore)) {
                            isFocused = true;
                        }
                    } else if (store.equals(favoriteStore)) {
                        isFocused = true;
                    }

                    // The number passed is the list index when the favorite holds slot 0, and the
                    // index plus one otherwise, so the first other store gets 1 either way.
                    // Example: a store at index 2 passes 2 with a favorite and 3 without one.
                    options.icon(ImageUtils.getBitmapDescriptorForStore(getContext(), store, stores.indexOf(store) + (favoriteStore != null ? 0 : 1), isFocused));
                        final Marker marker = googleMap.addMarker(options);
                        if (markers.size() == 0) {
                            previousMarker = marker;
                        }
                        marker.setTag(store);
                        markers.add(marker);
                    }
            }

            // Zero means no fix yet: any other position is used, west of Greenwich too.
            if (latitude != 0 || longitude != 0) {
                // The device marker is added after the stores and is never added to the builder,
                // so bounds framing ignores it.
                final MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(latitude, longitude));
                options.icon(ImageUtils.getBitmapDescriptorMyLocation(getContext()));
                Marker marker = googleMap.addMarker(options);
                if (markers.size() == 0) {
                    previousMarker = marker;
                }
                markers.add(marker);
            }

            // hasSomePoint guards builder.build(), which throws when no point was included. In
            // that case the previous bounds are kept.
            if (markers.size() > 0 && hasSomePoint) {
                bounds = builder.build();
            }
        }
    }

    /**
     * Recomputes the bounds for a sheet state without redrawing. It uses the same favorite skip
     * and 20-or-5 rule as refreshMarkers, but counts stores with coordinates instead of drawn
     * markers.
     */
    private void refreshMapBounds(final int newState) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int count = 0;
        for (Store store : stores) {
            if (!searchContainsFavoriteStore && favoriteStore != null && store.equals(favoriteStore)) {
                continue;
            }

            // create marker
            final MarkerOptions options = new MarkerOptions();

            if (store.getCoordinates() != null) {
                options.position(new LatLng(
                        store.getCoordinates().getLatitude(),
                        store.getCoordinates().getLongitude()
                ));
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && count < 20 || count < 5) {
                    builder.include(options.getPosition());
                }
                count++;
            }
        }

        // count > 0 means the first eligible store was included, since count < 5 holds for it, so
        // build() has a point.
        if (count > 0) {
            bounds = builder.build();
        }
    }

    /**
     * Chooses the camera from what is shown: one store zooms to 16 on it, several markers frame
     * the bounds, otherwise the device position at zoom 13, and otherwise a country-wide view.
     * getResources() below needs an attached fragment, hence the early return.
     */
    private void reloadMapView() {
        if (getActivity() == null) {
            return;
        }

        // stores.size() includes a prepended favorite, so a lone favorite with no fetched results
        // also gets the close zoom.
        if (stores.size() == 1) {
            final Store store = stores.get(0);
            if (store.getCoordinates() != null) {
                final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        store.getCoordinates().getLatitude(),
                        store.getCoordinates().getLongitude()
                ), 16);
                googleMap.moveCamera(cu);
            }
        } else if (markers.size() > 1) {
            // 10 dp converted to pixels. Example: density 3 gives 30 px.
            final int padding = (int) (10 * getResources().getDisplayMetrics().density); // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // Bounds framing waits for the map to load, so before then this branch does nothing.
            if(mapLoaded) {
                // While the sheet is dragging or settling the camera jumps, so it can keep up with
                // each slide step. At rest it animates.
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    googleMap.moveCamera(cu);
                } else {
                    googleMap.animateCamera(cu);
                }
            }
        } else if (latitude != 0 || longitude != 0) {
            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13);
            googleMap.moveCamera(cu);
        } else {
            // set france view
            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(46.22764, 2.21375), 5);
            googleMap.moveCamera(cu);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Returns if the fragment has detached, because the permission request and the storage
        // below need the activity and the context.
        if(getContext() == null || getActivity() == null) { return; }

        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        // A cached fix is used at once. With none, the settings check may start
                        // the single fresh update that onLocationChanged receives.
                        final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();

                            // The fix is saved through SharedUtils before the search, just as
                            // onLocationChanged does.
                            SharedUtils.getInstance(getContext()).setLatitude(latitude);
                            SharedUtils.getInstance(getContext()).setLongitude(longitude);
                            refreshStores(latitude, longitude);
                            stopGeoloc();
                        } else {
                            checkLocationSettings();
                        }
                    }
                });
    }

    /**
     * The parameters shadow the fields. The search uses the given point, which is the geocoded
     * place for text or voice search and the device fix otherwise, and neither field changes here.
     */
    private void refreshStores(final double latitude, final double longitude) {
        // The sheet collapses and the search card slides up out of view while the request runs.
        // The error path and the empty-result path slide it back.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        refreshBottomSheet(BottomSheetBehavior.STATE_COLLAPSED);

        storesSearchView.animate().translationY(-(storesSearchView.getHeight() + storesSearchView.getPaddingTop()))
                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();

        // A new service for the main endpoint is built on each call.
        API service = ServiceBuilder.create(API.class).build(R.string.endpoint);
        service.getStores(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    if(mapLoaded) { refreshMarkers(); }
                    storesSearchView.animate().translationY(storesSearchView.getPaddingTop())
                            .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();

                    SnackBarEvent message;
                    if (throwable instanceof UnknownHostException) {
                        message = SnackBarEvent.newBuilder()
                                .backgroundTint(R.color.colorAlert)
                                .textResId(R.string.global_error_unreachable_message)
                                .action(R.string.action_retry)
                                .actionTextTint(R.color.white)
                                .onClickListener(view -> refreshStores(latitude, longitude))
                                .persistent(true)
                                .build();
                    } else {
                        message = SnackBarEvent.newBuilder()
                                .backgroundTint(R.color.colorAlert)
                                .textResId(R.string.global_error_default_message)
                                .action(R.string.action_retry)
                                .actionTextTint(R.color.white)
                                .onClickListener(view -> refreshStores(latitude, longitude))
                                .persistent(true)
                                .build();
                    }
                    BaseApplication.getEventBus().post(message);
                })
                .onErrorResumeNext(Observable.empty())
                .map(storeList -> {
                    // The favorite compares as smaller than any other store; all other pairs are
                    // ordered by great-circle distance in meters from the searched point. Every
                    // store must have coordinates here, because getCoordinates() is read without a
                    // null check.
                    Collections.sort(storeList, (store, store2) -> {
                        // Example: with favorite F, comparing F with store A gives
                        // Boolean.compare(false, true) = -1, so F sorts first.
                        if (favoriteStore != null && (favoriteStore.equals(store) || favoriteStore.equals(store2))) {
                            return Boolean.compare(favoriteStore.equals(store2), favoriteStore.equals(store));
                        }

                        final LatLng storeLatLng = new LatLng(store.getCoordinates().getLatitude(), store.getCoordinates().getLongitude());
                        final LatLng store2LatLng = new LatLng(store2.getCoordinates().getLatitude(), store2.getCoordinates().getLongitude());

                        // Example: stores 300 m and 1200 m away compare as -1, so the nearer one
                        // comes first.
                        final double distanceToStore = SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude), storeLatLng);
                        final double distanceToStore2 = SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude), store2LatLng);

                        return Double.compare(distanceToStore, distanceToStore2);
                    });
                    return storeList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stores -> {
                    // Inside this lambda, stores is the fetched list and this.stores is the field.
                    // The final size check reads the fetched list.
                    Timber.d("count %s", stores);
                    this.stores.clear();
                    this.stores.addAll(stores);

                    // The favorite always ends at index 0: prepended when the results lack it, and
                    // moved to the front when they contain it, in which case it also gets a
                    // marker.
                    searchContainsFavoriteStore = false;
                    if (favoriteStore != null) {
                        if (!this.stores.contains(favoriteStore)) {
                            this.stores.add(0, favoriteStore);
                        } else {
                            this.stores.remove(favoriteStore);
                            this.stores.add(0, favoriteStore);
                            searchContainsFavoriteStore = true;
                        }
                    }

                    // The adapter gets the searched point, which is not always the device
                    // position.
                    storeAdapter.setUserLatLng(new LatLng(latitude, longitude));
                    storeAdapter.notifyDataSetChanged();

                    // Drawing waits for the map to load. The loaded callback draws from this list
                    // later.
                    if (mapLoaded) {
                        refreshMarkers();
                    }

                    // Expansion depends on the fetched count, so a prepended favorite with zero
                    // results keeps the sheet collapsed and brings the search card back.
                    if (stores.size() > 0) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        refreshBottomSheet(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        storesSearchView.animate().translationY(storesSearchView.getPaddingTop())
                                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();
                    }

                })
                .subscribe();
    }

    @Override
    public void onConnectionSuspended(int i) { }

    /**
     * Asks Play Services whether the current settings allow the one-shot request. Success starts
     * updates, an unfixable state stops them, and a fixable one shows the system dialog, whose
     * result goes to the host activity.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    startGeoloc();
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    stopGeoloc();
                    break;

                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Crashlytics.logException(e);
                    }
                    break;
            }
        });
    }

    /**
     * Requests a single high-accuracy update. onLocationChanged still calls stopGeoloc after it
     * arrives.
     */
    protected void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Must run after createLocationRequest, because it wraps the request built there.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests the update only while the client is connected and the fine-location permission is
     * granted. Without either, nothing is requested.
     */
    private void startGeoloc() throws SecurityException {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // check permission
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(granted -> {
                        if (granted) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                        }
                    });
        } else {
            stopGeoloc();
        }
    }

    /**
     * Removes this listener only while the client is connected. With no client or no connection it
     * does nothing, so callers need no checks.
     */
    private void stopGeoloc() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Handles the fresh fix the same way onConnected handles a cached one: the fix is stored,
        // stores are searched around it, and updates are removed.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        SharedUtils.getInstance(getContext()).setLatitude(latitude);
        SharedUtils.getInstance(getContext()).setLongitude(longitude);
        refreshStores(latitude, longitude);
        stopGeoloc();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A resolvable failure starts Play Services' resolution screen on the host activity with
        // the settings request code. Otherwise location updates are stopped.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                stopGeoloc();
            }
        } else {
            stopGeoloc();
        }
    }

    /**
     * Otto delivers these events while this fragment is registered, from onCreate to onDestroy.
     * Both handlers act only when the client is connected.
     */
    @Subscribe
    public void onLocationActivatedEvent(LocationSettingsActivateEvent e) {
        startGeoloc();
    }

    @Subscribe
    public void onLocationDeactivatedEvent(LocationSettingsDeactivateEvent e) {
        stopGeoloc();
    }

    @Override
    public void onItemClickListener(View v, Store store, int position) {
        openStoreActivity(store);
    }

    @Override
    public void onItemLongClickListener(View v, Store store, int position) { }

    /**
     * A tap on the list header switches the sheet between expanded and collapsed, just like a tap
     * on the map.
     */
    @Override
    public void onHeaderClickListener(View v) {
        toggleBottomSheet();
    }

    @Override
    public void onStoreChecked(View v, Store store, int position) {
        // Checking a store redraws every marker, so in editing mode the highlight moves to it.
        selectedStore = store;
        refreshMarkers();
    }

    private void openStoreActivity(final Store store) {
        Intent intent = new Intent(getContext(), StoreDetailActivity.class);
        intent.putExtra("EXTRA_STORE", store);
        // Started from the fragment, so the result returns under REQUEST_STORE_DETAIL to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_STORE_DETAIL);
    }

    private void startSpeechToText() {
        // Free-form recognition in the device's default locale. Devices without a recognizer reach
        // the catch and show a snackbar instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault()
        );
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak something...");
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            BaseApplication.getEventBus().post(new SnackBarEvent(getContext().getString(R.string.error_speech_to_text_unavailable)));
        }
    }
}
