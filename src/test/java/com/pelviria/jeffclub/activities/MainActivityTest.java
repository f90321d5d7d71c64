package com.pelviria.jeffclub.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.HomeScreen;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.DealsFragment;
import com.pelviria.jeffclub.fragments.HomeFragment;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer, my deals list. */
public class MainActivityTest extends AppTest {

    /** The member's events that hold a deal, as the server lists them. */
    private static int dealCount() {
        int count = 0;
        ArrayList<Event> events = ServiceBuilder.create(API.class).build(R.string.endpoint).getEvents().toBlocking().single();
        for (Event event : events) if (event.getDeal() != null) count++;
        return count;
    }

    /** A member's drawer counts the deals on its "My deals" entry and offers the account and log-off. */
    @Test
    public void memberDrawerCountsTheDeals() {
        signInMember("claire@example.com", "jeffclub1");
        int deals = dealCount();

        HomeScreen home = new HomeScreen();

        NavigationView drawer = home.main.findViewById(R.id.navigationView);
        View badge = drawer.getMenu().findItem(R.id.nav_deals).getActionView();
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(deals), ((TextView) badge.findViewById(R.id.menuActionView)).getText().toString());
        assertTrue(drawer.getMenu().findItem(R.id.nav_account).isVisible());
        assertEquals(home.main.getString(R.string.menu_logout), drawer.getMenu().findItem(R.id.nav_logout).getTitle());
    }

    /** My deals lists the deals, the permanent ones last, and a tap opens the deal's detail. */
    @Test
    public void myDealsListsTheDealsAndOpensOne() {
        signInMember("claire@example.com", "jeffclub1");
        int deals = dealCount();
        HomeScreen home = new HomeScreen();
        NavigationView drawer = home.main.findViewById(R.id.navigationView);

        drawer.getMenu().performIdentifierAction(R.id.nav_deals, 0);

        RecyclerView list = home.main.findViewById(R.id.dealsRecyclerView);
        waitFor("the deals", () -> list.getAdapter().getItemCount() > 1);
        // The top image, the deals, the permanent deals' header.
        assertEquals(deals + 2, list.getAdapter().getItemCount());
        String texts = HomeScreen.texts(list);
        assertTrue(texts, texts.startsWith("Offre de bienvenue\n1 ballotin offert\n-20% sur les pralinés\n"));
        assertTrue(texts, texts.endsWith("Le café du club\nLa carte fidélité\n"));

        list.getChildAt(2).performClick();

        Intent intent = shadowOf(home.main).getNextStartedActivityForResult().intent;
        assertEquals(DealDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, ((Event) intent.getParcelableExtra(DealDetailActivity.EXTRA_EVENT)).getId());
        assertNull(intent.getAction());
    }

    /** A new intent brings Home back; the entry that was current before it opens again when tapped. */
    @Test
    public void entryTappedAfterANewIntentOpensAgain() {
        signInMember("claire@example.com", "jeffclub1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup();
        NavigationView drawer = controller.get().findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_deals, 0);

        controller.newIntent(new Intent(BaseApplication.getContext(), MainActivity.class));
        assertTrue(container(controller.get()) instanceof HomeFragment);
        drawer.getMenu().performIdentifierAction(R.id.nav_deals, 0);

        assertTrue(container(controller.get()) instanceof DealsFragment);
    }

    /** A fragment put on the back stack is shown, and Back returns to the one before. */
    @Test
    public void fragmentOnTheBackStackIsShown() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();

        home.main.selectFragment(DealsFragment.newInstance(), "deals", null);
        settle(100);
        assertTrue(container(home.main) instanceof DealsFragment);
        home.main.onBackPressed();
        settle(100);

        assertTrue(container(home.main) instanceof HomeFragment);
    }

    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
