/*
 * Drives StoresFragment inside MainActivity under Robolectric. The device helper sets the shadow
 * LocationManager's permission, providers and last fix. openStores reaches the fragment through
 * the drawer, and list and column lay out the RecyclerView and read one text view per row. The
 * tests check the list's order and distances, the map's markers, the stored longitude, the request
 * to open the location settings, address search with zero, one or several matches, and the removal
 * of location listeners when the screen is left. The helpers are public and static, so other test
 * classes can call them.
 */
package com.pelviria.jeffclub.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores near me and by address: StoresFragment in MainActivity, against the web-service stand-in. */
public class StoresFragmentTest extends AppTest {

    /** The device: location allowed, GPS on or off, and its last known fix (none when lat and lng are NaN). */
    public static LocationManager device(boolean gpsOn, double lat, double lng) {
        // The permission is granted on the application itself. The network provider is always
        // turned off, so GPS is the only way the app can get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A NaN latitude means no last fix at all, so the app has to wait for one; lng is then
        // ignored.
        if (!Double.isNaN(lat)) {
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
        }
        return manager;
    }

    public static Location fix(double lat, double lng) {
        // A GPS fix stamped with the current time, used both as the last known location and for
        // simulated updates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The main screen, then "stores" in the drawer. */
    public static MainActivity openStores() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses the drawer menu's action, the same path a tap on the stores item takes, rather than
        // creating the fragment directly.
        main.<NavigationView>findViewById(R.id.navigationView)
                .getMenu().performIdentifierAction(R.id.nav_store, 0);
        waitFor("the stores screen", () -> stores(main) != null);
        return main;
    }

    public static StoresFragment stores(FragmentActivity activity) {
        // Returns null instead of failing when the container holds another fragment or none, which
        // the leaving test relies on.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof StoresFragment ? (StoresFragment) f : null;
    }

    public static GoogleMap map(StoresFragment fragment) {
        // getMapAsync answers through a callback, so a one-slot array carries the map out of the
        // lambda while waitFor polls until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.googleMapFragment))
                .getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** The list laid out tall enough for all its rows to be views. */
    public static RecyclerView laidOut(RecyclerView list) {
        // A height of 4000 leaves room for every row. With less height, rows past the bottom would
        // have no child view and column would leave them out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static RecyclerView list(StoresFragment fragment) {
        // The list is measured and laid out again on every call, so polling through list sees the
        // rows bound since the previous call.
        return laidOut(fragment.getView().findViewById(R.id.storesRecyclerView));
    }

    public static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Children without the view are skipped, so an index into the result can differ from the
        // adapter position when a row lacks that view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** A fix at Nantes, west of Greenwich, lists the stores, favourite first, with distances and the user's marker. */
    @Test
    public void storesNearMe() {
        signInMember("claire@example.com", "jeffclub1");
        device(true, 47.2184, -1.5536);

        StoresFragment fragment = stores(openStores());
        // Seven stores come back around the fix.
        waitFor("the stores", () -> list(fragment).getAdapter().getItemCount() == 7);

        RecyclerView list = list(fragment);
        // The favourite is listed first even though it is the farthest: its row shows 515.1,
        // against 0.4 for the Nantes store and 340.8 for the Paris store.
        assertEquals(Arrays.asList("Boutique Lyon Presqu'île", "Boutique Nantes Bouffay", "Boutique Paris Montparnasse"),
                column(list, R.id.itemStoreTitle).subList(0, 3));
        assertEquals(Arrays.asList("515.1", "0.4", "340.8"), column(list, R.id.itemStoreDistance).subList(0, 3));
        List<Marker> markers = map(fragment).getMarkers();
        // There are eight markers for seven stores. The last one has the fix's longitude and no
        // tag, which marks it as the user's own.
        assertEquals(8, markers.size());
        assertEquals(-1.5536, markers.get(7).getPosition().longitude, 0);
        assertNull(markers.get(7).getTag());
        // Compared with a delta of 0, so the negative western longitude must be stored unchanged,
        // sign included.
        assertEquals(-1.5536, SharedUtils.getInstance(fragment.getContext()).getLongitude(), 0);
    }

    /** With location off, the app asks to turn it on; once the user has, the next fix lists the stores. */
    @Test
    public void locationTurnedOnInTheDialogFindsTheStores() {
        // GPS is off and there is no last fix, so the fragment's only way forward is to ask the
        // user to turn location on.
        LocationManager device = device(false, Double.NaN, Double.NaN);
        MainActivity main = openStores();
        StoresFragment fragment = stores(main);

        waitFor("the location settings", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The request for a result opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned on before the result comes back, as the user would have done in the
        // settings. The fix is simulated only after that, so it reaches listeners registered in
        // response to the result.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(device).simulateLocation(fix(50.6292, 3.0573));

        waitFor("the stores", () -> list(fragment).getAdapter().getItemCount() == 7);
        assertEquals("Boutique Lille Centre", column(list(fragment), R.id.itemStoreTitle).get(0));
    }

    /** The stores opened from the drawer send the find-a-shop page. */
    @Test
    public void findAShopPageIsTracked() {
        device(true, 50.6292, 3.0573);
        openStores();
        String page = RuntimeEnvironment.getApplication().getString(R.string.page_find_shop);
        // The page view is looked for in the logs under the GoogleAnalytics tag, as any message
        // containing the cd parameter set to the find-shop page string.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("&cd=" + page)));
    }

    private static void search(StoresFragment fragment, String address) {
        // Sets the text, then fires the search action that the keyboard's search key sends.
        EditText field = fragment.getView().findViewById(R.id.storesSearchEditText);
        field.setText(address);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** An address with one match lists the stores around it. */
    @Test
    public void storesByAddress() {
        device(true, 50.6292, 3.0573);
        StoresFragment fragment = stores(openStores());
        waitFor("the stores near me", () -> list(fragment).getAdapter().getItemCount() == 7);

        search(fragment, "marseille");

        // The first title changes once the new search's results are bound. By then the field has
        // been rewritten with the matched place's full name.
        waitFor("the stores near Marseille", () -> column(list(fragment), R.id.itemStoreTitle).get(0).equals("Boutique Marseille Vieux-Port"));
        assertEquals("Marseille, France", fragment.getView().<EditText>findViewById(R.id.storesSearchEditText).getText().toString());
    }

    /** The choice between places: no match shows the error, several matches ask which one. */
    @Test
    public void addressWithNoOrSeveralMatches() {
        device(true, 50.6292, 3.0573);
        MainActivity main = openStores();
        StoresFragment fragment = stores(main);
        waitFor("the stores near me", () -> list(fragment).getAdapter().getItemCount() == 7);

        search(fragment, "Atlantide");
        // A place with no match shows the snackbar text Aucun résultat.
        waitFor("the error", () -> "Aucun résultat".equals(snackbarText(main)));

        search(fragment, "Saint");
        // Several matches open a MaterialDialog that lists the places in the order asserted below.
        waitFor("the choice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Saint-Étienne, France", "Saint-Denis, France", "Saint-Quentin, France"),
                choice.getItems().stream().map(Object::toString).collect(Collectors.toList()));
        // The dialog's list has no row to click until it is laid out. Row 0 is Saint-Étienne, and
        // the Lyon store is expected first around it.
        laidOut(choice.getRecyclerView()).getChildAt(0).performClick();

        waitFor("the stores near Saint-Étienne", () -> column(list(fragment), R.id.itemStoreTitle).get(0).equals("Boutique Lyon Presqu'île"));
        // Picking a place dismisses the choice dialog.
        assertFalse(choice.isShowing());
    }

    /** A favourite store without coordinates shows no distance, though its row showed another store's before. */
    @Test
    public void storeWithoutCoordinatesShowsNoDistance() {
        signInMember("claire@example.com", "jeffclub1");
        SharedUtils prefs = SharedUtils.getInstance(RuntimeEnvironment.getApplication());
        Profile profile = prefs.getProfile();
        // The favourite has an address but no coordinates. With it, the list holds eight items,
        // one more than in the other tests.
        profile.setFavoriteStore(new Gson().fromJson("{\"id\": \"1099\", \"name\": \"Boutique Éphémère\","
                + " \"address\": {\"street\": \"2 place du Commerce\", \"zipcode\": \"44000\", \"city\": \"Nantes\"}}", Store.class));
        prefs.setProfile(profile);
        device(true, 47.2184, -1.5536);
        StoresFragment fragment = stores(openStores());
        waitFor("the stores near me", () -> list(fragment).getAdapter().getItemCount() == 8);

        search(fragment, "marseille");

        // The Marseille store is read at position 1 because the favourite stays at position 0.
        waitFor("the stores near Marseille", () -> column(list(fragment), R.id.itemStoreTitle).get(1).equals("Boutique Marseille Vieux-Port"));
        // Rows are views reused across binds, so the empty text shows the distance was cleared
        // rather than left over from the store bound to that row before.
        assertEquals("", column(list(fragment), R.id.itemStoreDistance).get(0));
    }

    /** Browsing with a favourite lists it first but edits nothing: no validate button. */
    @Test
    public void browsingWithAFavouriteIsNotEditing() {
        signInMember("claire@example.com", "jeffclub1");
        device(true, 50.6292, 3.0573);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectFragment is called directly, with null for its last two arguments, so the drawer
        // is skipped.
        main.selectFragment(StoresFragment.newInstance(SharedUtils.getInstance(main).getProfile().getFavoriteStore()), null, null);
        assertEquals(View.GONE, stores(main).getView().findViewById(R.id.storesValidateButton).getVisibility());
    }

    /** Leaving the stores while a fix is awaited stops the location updates. */
    @Test
    public void leavingTheStoresStopsTheLocationUpdates() {
        // With no last fix, the fragment has to register for location updates and wait.
        LocationManager device = device(true, Double.NaN, Double.NaN);
        MainActivity main = openStores();
        waitFor("the location updates", () -> !shadowOf(device).getLocationUpdateListeners().isEmpty());

        // Choosing home in the drawer replaces the stores fragment, and that teardown must
        // unregister the location listener.
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.nav_home, 0);

        assertNull(stores(main));
        assertTrue(shadowOf(device).getLocationUpdateListeners().isEmpty());
    }
}
