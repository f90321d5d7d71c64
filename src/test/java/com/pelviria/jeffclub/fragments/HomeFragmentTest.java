/*
 * Robolectric tests of Home in MainActivity and the screens it opens: paging through events, a
 * deal's detail, contextual help, recovery after a failed load, a guest's limits and the
 * fragment's view lifecycle. Most go through HomeScreen, which holds the main activity and shows,
 * clicks and reads text from the event pages; the rest build MainActivity directly. Failures are
 * caused by stopping the stub server and undone by restarting it on port 8765 and signing in
 * again.
 */
package com.pelviria.jeffclub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.HomeScreen;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.DealDetailActivity;
import com.pelviria.jeffclub.activities.InformationsActivity;
import com.pelviria.jeffclub.activities.LoginActivity;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Current events on Home, a deal's detail, contextual help, and a guest's burn. */
public class HomeFragmentTest extends AppTest {

    /** Home pages through the member's events from the server, with the bar of the event shown. */
    @Test
    public void homePagesThroughTheCurrentEvents() {
        signInMember("claire@example.com", "jeffclub1");
        // The events are fetched straight from the API, blocking for the single result, so the
        // pager's count can be checked against the server's own list.
        ArrayList<Event> events = ServiceBuilder.create(API.class).build(R.string.endpoint).getEvents().toBlocking().single();

        HomeScreen home = new HomeScreen();

        assertEquals(events.size(), home.pager().getAdapter().getCount());
        waitFor("the bottom bar", () -> home.main.findViewById(R.id.dealBottom).getAlpha() == 1f);
        String bar = HomeScreen.texts(home.main.findViewById(R.id.dealBottom));
        // texts ends each text with a newline; this bar holds the detail button, then the burn
        // button.
        assertEquals(home.main.getString(R.string.deal_detail_button) + "\n" + home.main.getString(R.string.deal_burn_button) + "\n", bar);
        // After show(20) the bar holds the participate button alone.
        home.show(20);
        assertEquals(home.main.getString(R.string.deal_participate_button) + "\n",
                HomeScreen.texts(home.main.findViewById(R.id.dealBottom)));
    }

    /** The detail button opens the event's detail, which offers to burn its deal. */
    @Test
    public void detailButtonOpensTheDealsDetail() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        home.show(11);

        Intent intent = home.click(R.id.dealDetailButton, DealDetailActivity.class, 11);
        // The detail Intent is explicit, with no action.
        assertNull(intent.getAction());
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();

        String texts = HomeScreen.texts(detail.findViewById(R.id.dealDetailRecyclerView));
        assertTrue(texts, texts.startsWith("-20% sur les pralinés\nSur toute la gamme\n"));
        assertTrue(texts, texts.contains("Boutique Lyon Presqu'île"));
        assertTrue(texts, texts.contains("Scannez le QR code de la boutique"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dealDetailBurnDealButton).getVisibility());
        // Opening the detail offers the burn but records none on the server.
        assertEquals(0, server.burns().size());
    }

    /** Home's "i" opens the help of the deal pager; a failed load shows the error, whose tap retries. */
    @Test
    public void infoMenuShowsTheHelpAndRetriesAfterAnError() throws Exception {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();

        shadowOf(home.main).clickMenuItem(R.id.menu_info);
        Intent intent = shadowOf(home.main).getNextStartedActivity();
        assertEquals(InformationsActivity.class.getName(), intent.getComponent().getClassName());
        // The help content is chosen by the Intent's action, here deal_pager.
        assertEquals("deal_pager", intent.getAction());
        // Stopped after the Intent is taken but before the help screen loads, so only that load
        // fails.
        ClubServer.stop();
        InformationsActivity info = Robolectric.buildActivity(InformationsActivity.class, intent).setup().get();
        waitFor("the error view", () -> info.findViewById(R.id.errorLayout) != null
                && info.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);

        ClubServer.start(8765);
        signInMember("claire@example.com", "jeffclub1");
        info.findViewById(R.id.errorLayout).performClick();

        waitFor("the help", () -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.errorLayout).getVisibility());
        String texts = HomeScreen.texts(info.findViewById(R.id.scrollView));
        assertTrue(texts, texts.startsWith("Vos offres du moment\nFaites défiler les offres"));
    }

    /** A first load that fails offline shows the error; a later result, with the server back, reloads Home. */
    @Test
    public void homeReloadsAfterAFailedLoad() throws Exception {
        signInMember("claire@example.com", "jeffclub1");
        ClubServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
        waitFor("the error view", () -> main.findViewById(R.id.error).getVisibility() == View.VISIBLE);

        ClubServer.start(8765);
        signInMember("claire@example.com", "jeffclub1");
        // A result is delivered straight to Home's fragment with request code 4646 and RESULT_OK,
        // and Home must reload on it.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(4646, Activity.RESULT_OK, null);

        ViewPager pager = main.findViewById(R.id.homeViewPager);
        waitFor("Home's events", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // The pause lets the switch from error view to content finish before visibilities are
        // checked.
        settle(500);
        assertEquals(View.GONE, main.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeContent).getVisibility());
    }

    /** A guest's drawer has no account and quits the visit; a guest's Burn asks to sign in first. */
    @Test
    public void guestMustSignInToBurn() {
        // No signInMember here, so Home runs as a guest.
        HomeScreen home = new HomeScreen();
        NavigationView drawer = home.main.findViewById(R.id.navigationView);
        assertFalse(drawer.getMenu().findItem(R.id.nav_account).isVisible());
        assertEquals(home.main.getString(R.string.menu_quit_visit), drawer.getMenu().findItem(R.id.nav_logout).getTitle());
        home.show(11);

        home.main.findViewById(R.id.dealBurnButton).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.main.getString(R.string.deal_credentials_title), dialog.getTitleView().getText().toString());
        // The dialog comes first; nothing is started until its positive button is tapped.
        assertNull(shadowOf(home.main).getNextStartedActivityForResult());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home.main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home's view made anew (the fragment detached, then attached) lets go of the old view's buttons. */
    @Test
    public void newViewReleasesTheOldOne() {
        HomeScreen home = new HomeScreen();
        Fragment fragment = home.main.getSupportFragmentManager().findFragmentById(R.id.container);
        View oldButton = home.main.findViewById(R.id.dealDetailButton);

        // commitNow runs detach and attach at once, so the fragment's view is destroyed and made
        // anew before the check.
        home.main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        home.main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // The button of the discarded view must have no click listener left.
        assertFalse(oldButton.hasOnClickListeners());
    }

    /** Home's auto-advance goes on after the screen is paused and resumed. */
    @Test
    public void autoAdvanceGoesOnAfterAPause() {
        // setup() runs the activity to resumed; no member signs in here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup();
        ViewPager pager = controller.get().findViewById(R.id.homeViewPager);
        // At least two events, so there is a page 1 to advance to.
        waitFor("Home's events", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);

        // After a pause and resume in a row, the auto-advance must still move the pager to page 1.
        controller.pause().resume();

        waitFor("the next event", () -> pager.getCurrentItem() == 1);
    }
}
