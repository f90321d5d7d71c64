/*
 * Drives LoginActivity with Robolectric against the stub club server. It covers the credential
 * screen and its video, the guest visit, sign-in with a wrong and then a right password, the
 * forgotten-password flow, a failed favourite-store save, and recreation. The public static
 * helpers (openLogin, shown, click, type, signIn, snackShows, mainMenu) can be called from other
 * test classes. They find the fragment in loginContainerLayout, press views, let the resulting
 * transactions run, and search the window's view tree for snackbar text. Tests that reach the main
 * screen read the intent LoginActivity started and build MainActivity from it to check the drawer.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.CredentialFragment;
import com.pelviria.jeffclub.fragments.ForgottenPasswordFragment;
import com.pelviria.jeffclub.fragments.SigninFragment;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pre-login screen, the visit, sign-in and the forgotten password, as LoginActivity joins them. */
public class LoginActivityTest extends AppTest {

    @Before
    public void video() {
        // Robolectric's media player needs media info for a data source before it can prepare it;
        // this gives any source a 1000 ms clip with no preparation delay, so the background video
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** LoginActivity as the splash starts it, once its credential screen shows. */
    public static LoginActivity openLogin() {
        return openLoginController().get();
    }

    private static ActivityController<LoginActivity> openLoginController() {
        Intent intent = new Intent(BaseApplication.getContext(), LoginActivity.class);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Waiting here lets callers press the credential buttons at once, whatever delay the first
        // fragment takes to appear.
        waitFor("the credential screen", () -> shown(controller.get()) instanceof CredentialFragment);
        return controller;
    }

    public static Fragment shown(LoginActivity login) {
        // Returns whatever fragment currently sits in the login container, or null when none has
        // been added.
        return login.getSupportFragmentManager().findFragmentById(R.id.loginContainerLayout);
    }

    /** Clicks a view of the screen and lets the fragment transaction it starts run. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The 50 ms pause lets a fragment commit started by the click run before the next step
        // looks up views that the commit adds.
        settle(50);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the sign-in form from the credential screen, fills it in and sends it. */
    public static void signIn(LoginActivity login, String email, String password) {
        // Order matters: the first click swaps in the sign-in form, and its fields only exist once
        // that click has settled.
        click(login, R.id.credentialSignInButton);
        type(login, R.id.signinEmailEditText, email);
        type(login, R.id.signinPasswordEditText, password);
        click(login, R.id.signinButton);
    }

    /** True when a snackbar on the screen reads the text. */
    public static boolean snackShows(Activity activity, String text) {
        // Starting from the decor view means a snackbar attached anywhere in the window is found.
        return snackShows(activity.getWindow().getDecorView(), text);
    }

    private static boolean snackShows(View view, String text) {
        // Only the snackbar's own text view can match, and only on the exact full text.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        // Depth-first through each child, stopping at the first hit; a tree with no match ends in
        // false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackShows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The main screen the login screen started, with the drawer menu it shows. */
    public static Menu mainMenu(Activity from) {
        // getNextStartedActivity removes the recorded intent, so call this once per started
        // screen; earlier checks use peek to leave it in place.
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building from the exact intent LoginActivity sent means whatever extras it carried reach
        // MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle(100);
        return ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    @Test
    public void preLoginScreenPlaysTheVideoUnderItsThreeChoices() {
        LoginActivity login = openLogin();

        for (int id : new int[]{R.id.credentialSignInButton, R.id.credentialSignUpButton, R.id.credentialVisitButton}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // Two seconds of main-looper time pass so the texture view can reach full opacity; the
        // assertion expects alpha of exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1f, login.findViewById(R.id.textureView).getAlpha(), 0f);
    }

    @Test
    public void visitOpensTheMainScreenAsAGuest() {
        LoginActivity login = openLogin();

        click(login, R.id.credentialVisitButton);

        // The test waits for the login screen to finish rather than polling for the intent;
        // mainMenu then reads the intent it left behind.
        waitFor("the main screen", login::isFinishing);
        Menu menu = mainMenu(login);
        assertFalse(menu.findItem(R.id.nav_account).isVisible());
        // For a guest the account entry is hidden and the log-off entry reads as quitting the
        // visit.
        assertEquals(login.getString(R.string.menu_quit_visit), menu.findItem(R.id.nav_logout).getTitle().toString());
    }

    /** A wrong password shows the server's message and leaves the form usable for the next try. */
    @Test
    public void signInShowsTheServersMessageThenStoresTheMemberAndOpensTheClub() {
        LoginActivity login = openLogin();
        signIn(login, "claire@example.com", "wrong-one");
        waitFor("the server's message", () -> snackShows(login, "Email ou mot de passe incorrect"));
        // peek leaves the list intact; null means the failed attempt started nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The pause lets the error handling finish before the second attempt reuses the same form,
        // with only the password retyped.
        settle(300);
        type(login, R.id.signinPasswordEditText, "jeffclub1");
        click(login, R.id.signinButton);
        // Peeking keeps the intent queued so that mainMenu can consume it at the end.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        SharedUtils prefs = SharedUtils.getInstance(login);
        assertEquals("claire@example.com", prefs.getEmail());
        assertEquals("Claire", prefs.getProfile().getFirstname());
        assertTrue(prefs.getOauthToken() != null && prefs.getRefreshToken() != null);
        // Sign-in stores the member as an app.jdb account with the password; indexing [0] fails
        // the test outright if no account was made.
        Account[] accounts = AccountManager.get(login).getAccountsByType("app.jdb");
        assertEquals("claire@example.com", accounts[0].name);
        assertEquals("jeffclub1", AccountManager.get(login).getPassword(accounts[0]));
        assertTrue(login.isFinishing());
        assertTrue(mainMenu(login).findItem(R.id.nav_account).isVisible());
    }

    /** An unknown address shows the server's refusal; a member's gets the mail and the sign-in form back. */
    @Test
    public void forgottenPasswordMailsTheMemberAndReturnsToSignIn() {
        LoginActivity login = openLogin();
        click(login, R.id.credentialSignInButton);
        click(login, R.id.signinForgottenPasswordButton);
        // The link on the sign-in form replaces it in the container with the forgotten-password
        // form.
        assertTrue(shown(login) instanceof ForgottenPasswordFragment);

        type(login, R.id.forgottenEmailEditText, "nobody@example.com");
        click(login, R.id.forgottenButton);
        waitFor("the refusal", () -> snackShows(login, "Aucun compte n'est associé à cette adresse"));
        // After a refusal the form stays in place, so the address can be corrected and sent again.
        assertTrue(shown(login) instanceof ForgottenPasswordFragment);

        settle(300);
        type(login, R.id.forgottenEmailEditText, "claire@example.com");
        click(login, R.id.forgottenButton);
        waitFor("the sign-in form", () -> shown(login) instanceof SigninFragment);

        assertTrue(server.outbox().containsValue("claire@example.com"));
        assertTrue(snackShows(login, "Un email de réinitialisation a été envoyé à claire@example.com"));
    }

    /** A member with no favourite store picks one after signing in; a save that fails shows the error, not a spinner. */
    @Test
    public void failedFavouriteStoreSaveShowsTheError() {
        LoginActivity login = openLogin();
        signIn(login, "nostore@example.com", "jeffclub2");
        // An account with no favourite store leads to the store chooser, started for a result,
        // instead of the main screen.
        waitFor("the store chooser", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(StoresActivity.class.getName(), asked.getComponent().getClassName());

        // With the stub server stopped, the save that follows the choice fails, which is the path
        // under test.
        ClubServer.stop();
        // A minimal Store with only an id and a name is enough for the result intent's
        // EXTRA_STORE.
        Store store = new Gson().fromJson("{\"id\":\"1004\",\"name\":\"Boutique Marseille Vieux-Port\"}", Store.class);
        // receiveResult delivers the result to onActivityResult as if StoresActivity had returned
        // this store.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("EXTRA_STORE", store));

        waitFor("the error", () -> snackShows(login, login.getString(R.string.global_error_unreachable_message)));
    }

    /** A screen recreated, as a tablet's rotation does, keeps the sign-in form it showed. */
    @Test
    public void recreatedScreenKeepsTheSignInForm() {
        ActivityController<LoginActivity> controller = openLoginController();
        click(controller.get(), R.id.credentialSignInButton);

        // recreate() destroys the activity and rebuilds it from its saved state, as a
        // configuration change does.
        controller.recreate();
        settle(500);

        // A credential screen here instead would mean the shown fragment was not carried over from
        // the saved state.
        assertTrue(shown(controller.get()) instanceof SigninFragment);
    }

    /** With no token left (as after a log-off), the visit gets a guest token before the main screen opens. */
    @Test
    public void visitStoresAGuestToken() {
        LoginActivity login = openLogin();
        // logOff clears the stored tokens first, so any token present afterwards must come from
        // the visit.
        SharedUtils.getInstance(login).logOff();

        click(login, R.id.credentialVisitButton);

        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(SharedUtils.getInstance(login).getOauthToken() != null);
    }
}
