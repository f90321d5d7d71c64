/*
 * Robolectric tests of the store chooser, which lists stores near the device fix and returns the
 * checked one as its activity result. Each test sets location through device, builds
 * StoresActivity from the launcher's Intent and waits for the list in chooser; choose then checks
 * a row, validates and reads the result. The tests deliver that result to the launching activity
 * themselves with receiveResult, then wait for the server, the stored profile or the screen to
 * reflect the choice. The last two tests cover a single tap's redraws and turning location on from
 * inside the chooser.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.pelviria.jeffclub.fragments.StoresFragmentTest.column;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.device;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.fix;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.list;
import static com.pelviria.jeffclub.fragments.StoresFragmentTest.stores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the favourite store in StoresActivity: at the first launch and from Account. */
public class StoresActivityTest extends AppTest {

    /** The chooser from the caller's Intent, once the stores near the device are listed (with the footer row). */
    private static StoresActivity chooser(Intent intent) {
        StoresActivity chooser = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
        // stores(chooser) is checked for null first, so the condition can be evaluated before the
        // stores fragment is reachable.
        waitFor("the stores", () -> stores(chooser) != null && list(stores(chooser)).getAdapter().getItemCount() == 8);
        return chooser;
    }

    /** Checks the store's row, validates, and returns what the chooser hands back. */
    private static Intent choose(StoresActivity chooser, String name) {
        RecyclerView list = list(stores(chooser));
        // As in the other helpers, the row to click is found by the index of its title.
        list.getChildAt(column(list, R.id.itemStoreTitle).indexOf(name)).performClick();
        chooser.findViewById(R.id.storesValidateButton).performClick();
        // A valid choice finishes the chooser with RESULT_OK; the result Intent is returned for
        // the test to deliver to whoever asked.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent();
    }

    /** A member with no favourite store is told to choose one at launch; the one checked is saved on the server. */
    @Test
    public void chooseFavouriteStore() {
        // An account with no favourite store is added straight to AccountManager under the app.jdb
        // type, so the splash starts with a member whose favourite is missing.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("nostore@example.com", "app.jdb"), "jeffclub2", null);
        device(true, 45.7640, 4.8357);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash itself asks for the chooser; its Intent is kept to match the result delivered
        // later.
        Intent asked = nextStarted(StoresActivity.class);

        StoresActivity chooser = chooser(asked);
        assertEquals("Aucun magasin préféré", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        Intent chosen = choose(chooser, "Boutique Marseille Vieux-Port");

        // The choice reaches the splash only through this call; the splash then saves it, and 1004
        // is the id the server must hold for the Marseille store.
        shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, chosen);
        waitFor("the favourite saved", () -> "1004".equals(server.user("nostore@example.com").favoriteStoreId));
    }

    /** Account's store card opens the chooser on the current favourite; the new one is saved and shown. */
    @Test
    public void changeFavouriteStoreFromAccount() {
        signInMember("claire@example.com", "jeffclub1");
        device(true, 48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.nav_account, 0);
        main.findViewById(R.id.accountChangeFavoriteStoreCardView).performClick();
        Intent asked = nextStarted(StoresActivity.class);

        StoresActivity chooser = chooser(asked);
        RecyclerView list = list(stores(chooser));
        // The current favourite comes first and is already checked when the chooser opens.
        assertEquals("Boutique Lyon Presqu'île", column(list, R.id.itemStoreTitle).get(0));
        assertTrue(list.getChildAt(0).<CheckBox>findViewById(R.id.itemStoreRight).isChecked());
        Intent chosen = choose(chooser, "Boutique Paris Bastille");

        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, chosen);
        waitFor("the new favourite on the card",
                () -> "Boutique Paris Bastille".equals(main.<TextView>findViewById(R.id.accountStoreTitle).getText().toString()));
        // The choice is saved in both places: on the server and in the profile kept by
        // SharedUtils.
        assertEquals("1001", server.user("claire@example.com").favoriteStoreId);
        assertEquals("1001", SharedUtils.getInstance(main).getProfile().getFavoriteStore().getId());
    }

    /** A tap on a store's checkbox checks the store once: one redraw, not one per touch event. */
    @Test
    public void tapOnAStoreCheckboxChecksItOnce() {
        device(true, 50.6292, 3.0573);
        StoresActivity chooser = chooser(new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class));
        RecyclerView list = list(stores(chooser));
        // Counts the adapter's range-change notifications; a one-slot array because the anonymous
        // class can only capture effectively final locals.
        int[] redraws = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                redraws[0]++;
            }
        });

        String name = column(list, R.id.itemStoreTitle).get(0);
        CheckBox checkbox = list.getChildAt(0).findViewById(R.id.itemStoreRight);
        // The whole touch sequence sent by touch must give exactly one range change, not one per
        // event.
        touch(checkbox);
        assertEquals(1, redraws[0]);
        chooser.findViewById(R.id.storesValidateButton).performClick();
        // The result carries the store as a Parcelable under the literal key EXTRA_STORE; it must
        // be the first row's store.
        Store chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("EXTRA_STORE");
        assertEquals(name, chosen.getName());
    }

    /** With location off, the chooser asks to turn it on; once the user has, the stores near the next fix are listed. */
    @Test
    public void locationTurnedOnInTheChooserFindsTheStores() {
        // Location off, with NaN for both coordinates, so no position is known when the chooser
        // opens.
        LocationManager device = device(false, Double.NaN, Double.NaN);
        StoresActivity chooser = Robolectric.buildActivity(StoresActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class)).setup().get();

        // With location off, the chooser starts an activity for result, the location settings,
        // instead of listing stores.
        waitFor("the location settings", () -> shadowOf(chooser).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        // GPS is enabled before the result arrives, so whatever the chooser checks on RESULT_OK
        // finds the provider on; the fix is simulated only afterwards.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(chooser).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(device).simulateLocation(fix(50.6292, 3.0573));

        waitFor("the stores", () -> list(stores(chooser)).getAdapter().getItemCount() == 8);
        // The first row must be the Lille store, matching the fix just simulated.
        assertEquals("Boutique Lille Centre", column(list(stores(chooser)), R.id.itemStoreTitle).get(0));
    }
}
