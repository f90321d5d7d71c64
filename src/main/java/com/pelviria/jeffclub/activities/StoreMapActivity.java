/*
 * Shows a single store on a Google map. onCreate reads the Store from the intent, sets up a
 * toolbar whose close icon acts as back, and requests the map fragment's map asynchronously.
 * onMapReady disables the built-in controls, replaces marker info windows with an inflated layout,
 * and subscribes to RxMap.mapLoaded. When that emits, the activity places the store's marker and
 * animates the camera to it. refreshMarkers and reloadMapView rely on both googleMap and store
 * being set first, and in this code they are called only from that load callback. The subscription
 * is held in a CompositeSubscription.
 */
package com.pelviria.jeffclub.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.observables.RxMap;
import com.pelviria.jeffclub.utils.ImageUtils;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class StoreMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String EXTRA_STORE = "EXTRA_STORE";

    /**
     * Set in onCreate and read by both marker placement and camera movement. A Store without
     * coordinates would fail there.
     */
    private Store store;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private GoogleMap googleMap;
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_map);
        // Created before the map callback can run, because onMapReady adds its subscription to it.
        subscriptions = new CompositeSubscription();
        ButterKnife.bind(this);
        // Initialises the Maps SDK so that camera-update and marker-icon factories can be used.
        MapsInitializer.initialize(this);

        setSupportActionBar(toolbar);
        // The toolbar's navigation icon goes back. With the ic_close indicator set below, the
        // screen behaves like a dismissible overlay.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close));
        }

        store = getIntent().getParcelableExtra(EXTRA_STORE);
        setTitle(store.getName());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMapFragment);
        // onMapReady is called back on the main thread once the map is available. This activity is
        // the callback.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(final Marker marker) {
                // Every marker gets the no_info_window layout in place of the default info bubble.
                // getInfoContents is consulted only when this returns null, which it never does
                // here.
                return LayoutInflater.from(StoreMapActivity.this).inflate(R.layout.no_info_window, null);
            }

            @Override
            public View getInfoContents(final Marker marker) {
                return null;
            }
        });

        // Check if the GoogleMaps API is loaded
        subscriptions.add(RxMap.mapLoaded(this.googleMap)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.i("onCompleted");
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Timber.i("onError %s", e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(final Void aVoid) {
                        Timber.i("onNext");
                        // The marker and camera wait for the map-loaded event, so the camera
                        // animation runs against a map that has finished loading.
                        refreshMarkers();
                        reloadMapView();
                    }
                }));
    }

    private void refreshMarkers() {
        if (googleMap != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (googleMap != null) {
                // Removes earlier markers, so a repeated load event redraws one marker rather than
                // stacking duplicates.
                googleMap.clear();
            }

            final MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(store.getCoordinates().getLatitude(), store.getCoordinates().getLongitude()));
            builder.include(options.getPosition());
            // Icon is built by ImageUtils from this store. The arguments 1 and true are passed as
            // they stand.
            options.icon(ImageUtils.getBitmapDescriptorForStore(this, store, 1, true));
            googleMap.addMarker(options);
        }
    }

    private void reloadMapView() {
        // Centres on the store's coordinates at zoom level 16. animateCamera moves there smoothly
        // instead of jumping.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                store.getCoordinates().getLatitude(),
                store.getCoordinates().getLongitude()
        ), 16);

        // Move camera.
        googleMap.animateCamera(cu);
    }
}
