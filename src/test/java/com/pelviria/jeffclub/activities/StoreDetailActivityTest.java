/*
 * Robolectric tests that open a store's detail screen, either by tapping a store found near a
 * fixed Paris position on the stores map or list, or by handing a Store straight to the activity,
 * then check its rows and the Intents its buttons start. storesNearParis sets the device fix and
 * waits for the list. detail builds the activity from an Intent and lays out its RecyclerView, and
 * openDetail joins the two through a tapped row. nextView takes the next started Intent off the
 * application shadow, so each Intent can be asserted only once.
 */
package com.pelviria.jeffclub.activities;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.StoresFragment;
import com.pelviria.jeffclub.models.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static com.pelviria.jeffclub.fragments.StoresFragmentTest.column;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.device;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.laidOut;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.list;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.map;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.openStores;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.stores;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A store's detail and its map, route and call buttons, opened from the stores near Paris. */
public class StoreDetailActivityTest extends AppTest {

    private static StoresFragment storesNearParis() {
        // Location on, with a fix at central Paris; the route tests later expect these same
        // numbers, padded to five decimals, as the start point.
        device(true, 48.8566, 2.3522);
        StoresFragment stores = stores(openStores());
        // The list is ready once the adapter holds seven items, so later row lookups read a filled
        // list.
        waitFor("the stores", () -> list(stores).getAdapter().getItemCount() == 7);
        return stores;
    }

    private static StoreDetailActivity detail(Intent intent) {
        // setup() drives the activity through create, start and resume before any view is looked
        // up.
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        // The RecyclerView is awaited, then laid out so it has child views that column and
        // getChildAt can read.
        waitFor("the detail", () -> detail.findViewById(R.id.storeDetailRecyclerView) != null);
        laidOut(detail.findViewById(R.id.storeDetailRecyclerView));
        return detail;
    }

    /** The detail of a store tapped in the list. */
    private static StoreDetailActivity openDetail(String name) {
        RecyclerView list = list(storesNearParis());
        // The row index is the position of the name among the shown titles; a name not shown gives
        // -1, getChildAt returns null and performClick throws.
        list.getChildAt(column(list, R.id.itemStoreTitle).indexOf(name)).performClick();
        return detail(nextStarted(StoreDetailActivity.class));
    }

    private static Intent nextView() {
        // Peeking leaves the Intent queued, so the wait does not consume it; the next line then
        // takes it off the queue.
        waitFor("an activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A marker tapped on the map opens the store's name, address, opening hours, special hours and news. */
    @Test
    public void storeDetailWithOpeningHours() {
        GoogleMap map = map(storesNearParis());
        // Every marker whose tag is that store is clicked; markers with no tag are skipped before
        // the cast to Store.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() != null && ((Store) marker.getTag()).getName().equals("Boutique Paris Bastille")) {
                map.performMarkerClick(marker);
            }
        }
        StoreDetailActivity detail = detail(nextStarted(StoreDetailActivity.class));

        RecyclerView rows = detail.findViewById(R.id.storeDetailRecyclerView);
        assertEquals(12, rows.getChildCount());
        assertEquals("Boutique Paris Bastille", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("18 rue de la Roquette"), column(rows, R.id.storeDetailAddressLine1));
        assertEquals(Arrays.asList("75011 Paris"), column(rows, R.id.storeDetailAddressLine2));
        assertEquals(Arrays.asList("Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"),
                column(rows, R.id.storeDetailDayLabel));
        // column returns values in row order, so index 0 is the Lundi row and index 6 the Dimanche
        // row.
        assertEquals("10:00", column(rows, R.id.storeDetailDayMorning).get(0));
        assertEquals("Fermé", column(rows, R.id.storeDetailDayAfternoon).get(6));
        assertEquals(Arrays.asList("Ouverture exceptionnelle le dimanche 21/12 de 10:00 à 18:00"), column(rows, R.id.storeDetailDayLegend));
        assertEquals(Arrays.asList("Nouveautés", "Atelier dégustation"), column(rows, R.id.storeDetailEditoTitle));
    }

    /** A store with special hours and news but no list of opening hours shows the special hours, then the news. */
    @Test
    public void storeDetailWithoutOpeningHours() {
        // The JSON has opening_special and editos but no opening-hours list, so the screen must
        // cope with the hours being absent; the Store is parsed here and passed in the Intent
        // rather than fetched.
        Store store = new Gson().fromJson("{\"id\": \"1099\", \"name\": \"Boutique Éphémère\","
                + " \"address\": {\"street\": \"2 place du Commerce\", \"zipcode\": \"44000\", \"city\": \"Nantes\"},"
                + " \"opening_special\": \"Ouverte les samedis de décembre\","
                + " \"editos\": [{\"title\": \"Nouveautés\", \"content\": \"Les ballotins de saison.\"}]}", Store.class);
        StoreDetailActivity detail = detail(new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra(StoreDetailActivity.EXTRA_STORE, store));

        RecyclerView rows = detail.findViewById(R.id.storeDetailRecyclerView);
        // The special-hours text still lands in the legend view, as in the full case.
        assertEquals(Arrays.asList("Ouverte les samedis de décembre"), column(rows, R.id.storeDetailDayLegend));
        assertEquals(Arrays.asList("Nouveautés"), column(rows, R.id.storeDetailEditoTitle));
    }

    /** The map button shows the store alone on a map, close up. */
    @Test
    public void storeMap() {
        openDetail("Boutique Lyon Presqu'île").findViewById(R.id.storeDetailAddressMapButton).performClick();
        StoreMapActivity mapScreen = Robolectric.buildActivity(StoreMapActivity.class, nextStarted(StoreMapActivity.class)).setup().get();

        // A one-slot array lets the async callback hand the map out of the lambda, which can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.googleMapFragment)).getMapAsync(m -> map[0] = m);
        waitFor("the marker", () -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals("Boutique Lyon Presqu'île", mapScreen.getTitle().toString());
        // Delta 0 demands the exact coordinates; the camera must be centred on the store at zoom
        // 16.
        assertEquals(45.762, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(4.836, map[0].getCamera().target.longitude, 0);
        assertEquals(16, map[0].getCamera().zoom, 0);
    }

    /** The route goes from the last fix to the store, in the dotted form maps read, whatever the locale. */
    @Test
    public void routeToTheStore() {
        StoreDetailActivity detail = openDetail("Boutique Paris Bastille");
        // The default locale is saved and put back in finally so later tests do not run under
        // French; only the click runs under it, so the URI must be built within the click.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            detail.findViewById(R.id.storeDetailAddressRouteButton).performClick();
        } finally {
            Locale.setDefault(locale);
        }

        Intent route = nextView();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Worked example: the fix 48.8566, 2.3522 is written as 48.85660,2.35220; with French
        // number formatting the decimals would take commas and break the comma-separated pair.
        assertEquals("https://maps.google.com/maps?saddr=48.85660,2.35220&daddr=48.85400,2.37200", route.getDataString());
    }

    /** The call button shows the store's number and, with the permission, calls it. */
    @Test
    public void callTheStore() {
        // The permission is granted before the detail opens, ahead of any check the button makes
        // when tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TextView call = openDetail("Boutique Paris Bastille").findViewById(R.id.storeDetailAddressCallButton);
        assertEquals("Appeler le 01 43 00 10 01", call.getText().toString());
        call.performClick();

        Intent dial = nextView();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The tel: URI carries the number with its spaces, as shown on the button.
        assertEquals("tel:01 43 00 10 01", dial.getDataString());
    }

    /** The route keeps plain digits and points on a device in Arabic, whose digits are not Latin. */
    @Test
    public void routeToTheStoreInArabic() {
        StoreDetailActivity detail = openDetail("Boutique Paris Bastille");
        Locale locale = Locale.getDefault();
        // Egyptian Arabic becomes the default only around the click and is restored in finally, as
        // in the French test.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            detail.findViewById(R.id.storeDetailAddressRouteButton).performClick();
        } finally {
            Locale.setDefault(locale);
        }

        // Same URI as under French: Latin digits, points for decimals and a comma between latitude
        // and longitude.
        assertEquals("https://maps.google.com/maps?saddr=48.85660,2.35220&daddr=48.85400,2.37200", nextView().getDataString());
    }
}
