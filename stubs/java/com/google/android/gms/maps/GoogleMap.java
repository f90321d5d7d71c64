// Stand-in for Google Maps' GoogleMap (the Play services host is not on this machine): keeps the
// markers, camera, padding and listeners the app sets; reports loading on the main thread. Users'
// taps come through performMapClick and performMarkerClick.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap() {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(@Nullable OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(@Nullable OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The callback is told once, posted, that the map has loaded. */
    public void setOnMapLoadedCallback(@Nullable OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (onMapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in only: the last camera move, or null. */
    public CameraUpdate getCamera() {
        return camera;
    }

    /** Stand-in only: the padding as left, top, right, bottom. */
    public int[] getPadding() {
        return padding.clone();
    }

    /** Stand-in only: a tap on the map at the point. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * Stand-in only: a tap on the marker. Unless the listener consumes it, the map centres on the
     * marker and shows its info window, whose view the adapter gives (null: the default window).
     */
    @Nullable
    public View performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return null;
        }
        camera = new CameraUpdate(marker.getPosition(), Float.NaN, null, 0);
        if (infoWindowAdapter == null) {
            return null;
        }
        final View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** Stand-in only: a tap on the marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
