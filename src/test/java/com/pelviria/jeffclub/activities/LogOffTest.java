/*
 * Checks the three ways a session ends: the drawer's log-off entry for a signed-in member, the
 * same entry titled as quitting the visit for a guest, and a token refresh the server refuses.
 * Each test builds MainActivity through main(), acts on it, then passes it to assertLoggedOff.
 * That check expects LoginActivity to be started, the main screen to be finishing, the logged flag
 * and refresh token to be cleared, and no app.jdb account to be left in AccountManager.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log off / quit the visit from the drawer, forced log-off when the token refresh fails. */
public class LogOffTest extends AppTest {

    private MainActivity main() {
        // setup() takes the activity through create, start and resume, so its launch-time work has
        // already run when the test acts on it.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
    }

    /** Waits for the login screen, then checks that nothing of the session is left. */
    private void assertLoggedOff(MainActivity main) {
        SharedUtils prefs = SharedUtils.getInstance(main);
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(prefs.isLogged());
        assertNull(prefs.getRefreshToken());
        // The stored account must go too, since a stored app.jdb account is what the splash screen
        // signs in with at launch.
        assertEquals(0, AccountManager.get(main).getAccountsByType("app.jdb").length);
    }

    @Test
    public void memberLogsOffFromTheDrawer() {
        signInMember("claire@example.com", "jeffclub1");
        MainActivity main = main();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        assertEquals(main.getString(R.string.menu_logout), drawer.getMenu().findItem(R.id.nav_logout).getTitle());

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);

        assertLoggedOff(main);
    }

    @Test
    public void guestQuitsTheVisitFromTheDrawer() {
        MainActivity main = main();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        assertEquals(main.getString(R.string.menu_quit_visit), drawer.getMenu().findItem(R.id.nav_logout).getTitle());
        // A guest has no account entry, so the log-off item is the only way out that is offered.
        assertFalse(drawer.getMenu().findItem(R.id.nav_account).isVisible());

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);

        assertLoggedOff(main);
    }

    /** The refresh token is unknown to the server, so the first 401 ends the session. */
    @Test
    public void failedTokenRefreshLogsTheMemberOff() {
        signInMember("claire@example.com", "jeffclub1");
        // A refresh token the server does not know, plus expired access tokens, means the first
        // authorised call fails and so does its refresh, with no tap needed.
        SharedUtils.getInstance(BaseApplication.getContext()).saveRefreshToken("revoked");
        server.expireAccessTokens();

        MainActivity main = main();

        assertLoggedOff(main);
    }
}
