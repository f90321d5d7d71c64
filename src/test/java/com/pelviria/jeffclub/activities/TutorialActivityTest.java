/*
 * Robolectric tests of the tutorial, whose four pages come from the stub server, reached from a
 * fresh install's splash and from the drawer. open builds the activity and waits for four pages;
 * shows searches a view tree for text. The tests check when the toolbar's OK item appears, what
 * leaving the tutorial records in SharedUtils, and that a failed load can be retried by tapping
 * the error view once the server is back.
 */
package com.pelviria.jeffclub.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial pages from the web service, from the splash of a fresh install and from the drawer. */
public class TutorialActivityTest extends AppTest {

    /**
     * Application context, used to build Intents and to read the stored tutorial version.
     */
    private final Context context = BaseApplication.getContext();

    private static TutorialActivity open(Intent intent) {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        waitFor("the pages", () -> pager.getAdapter().getCount() == 4);
        return tutorial;
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches descendants whose text contains the string, so part of a
        // page's text is enough.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void freshInstallShowsTheTutorialThenSignIn() {
        // On a fresh install the splash starts the tutorial; nextStarted reads that Intent.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TutorialActivity tutorial = open(nextStarted(TutorialActivity.class));
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        Toolbar toolbar = tutorial.findViewById(R.id.toolbar);

        assertEquals("Bienvenue au club", toolbar.getTitle().toString());
        assertTrue(shows(pager, "Vos offres"));
        // Pages count from 0, so item 3 is the last of the four and the only one meant to carry
        // OK.
        assertNull("no skipping midway", toolbar.getMenu().findItem(R.id.menu_tuto_ok));
        pager.setCurrentItem(3);
        waitFor("OK on the last page", () -> toolbar.getMenu().findItem(R.id.menu_tuto_ok) != null);
        assertTrue(shows(pager, "Votre avis"));
        // performIdentifierAction runs the item's handler as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_tuto_ok, 0);

        nextStarted(LoginActivity.class);
        // Finishing the tutorial records 943 as the last shown tutorial version.
        assertEquals(943, SharedUtils.getInstance(context).getLastShowVersionTutorial());
    }

    @Test
    public void tutorialFromTheDrawerGoesBackWithUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_tuto, 0);
        Intent intent = nextStarted(TutorialActivity.class);
        // Opened from the drawer, FROM_SPLASH is absent, so it reads as the false default.
        assertFalse(intent.getBooleanExtra(TutorialActivity.FROM_SPLASH, false));
        TutorialActivity tutorial = open(intent);
        Toolbar toolbar = tutorial.findViewById(R.id.toolbar);
        ((ViewPager) tutorial.findViewById(R.id.tutorialViewPager)).setCurrentItem(3);
        // settle gives the menu time to update, since waitFor cannot prove an item never appears.
        settle(100);
        assertNull(toolbar.getMenu().findItem(R.id.menu_tuto_ok));

        // The Up arrow is an ImageButton child of the toolbar; every ImageButton found there is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }

        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // Leaving by Up records the same version as OK from the splash.
        assertEquals(943, SharedUtils.getInstance(context).getLastShowVersionTutorial());
    }

    /** A failed load shows the tap-to-retry view and lets the user leave with OK; a tap loads the pages. */
    @Test
    public void failedLoadOffersRetryAndOk() throws Exception {
        // The server is stopped before the activity is built, so its first load fails.
        ClubServer.stop();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(context, TutorialActivity.class).putExtra(TutorialActivity.FROM_SPLASH, true)).setup().get();
        View error = tutorial.findViewById(R.id.tutorialError);
        Toolbar toolbar = tutorial.findViewById(R.id.toolbar);

        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        waitFor("OK", () -> toolbar.getMenu().findItem(R.id.menu_tuto_ok) != null);
        // The server is back on port 8765 before the tap, so the retry can load the pages.
        ClubServer.start(8765);
        error.performClick();

        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        waitFor("the pages", () -> pager.getAdapter().getCount() == 4 && pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }
}
