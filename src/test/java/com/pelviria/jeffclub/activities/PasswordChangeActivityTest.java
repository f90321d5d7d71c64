/*
 * Exercises the change-password screen against the stub server. A member is signed in, then walks
 * from the drawer's account entry to the change-password card, and PasswordChangeActivity is built
 * from the intent that was started. Tests only fill the three fields and press no button; the
 * screen sends by itself once the form is filled and typing pauses. Results are read from the
 * snackbar text, the field error, the app.jdb account, and a fresh password login through
 * serverAccepts.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change password: PasswordChangeActivity as the Account screen opens it. */
public class PasswordChangeActivityTest extends AppTest {

    private static final String EMAIL = "claire@example.com";
    /**
     * Set by openPasswordChange, which each test must call before type or any lookup on the
     * screen.
     */
    private PasswordChangeActivity screen;

    /** A signed-in member opens Account from the drawer, then taps "change password". */
    private void openPasswordChange() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        // The account screen is expected to be in place right after the menu action, since the
        // card is clicked without waiting.
        main.findViewById(R.id.accountChangePasswordCardView).performClick();
        // The screen is built from the intent the main screen started, so it gets exactly the
        // extras it was sent.
        screen = Robolectric.buildActivity(PasswordChangeActivity.class, nextStarted(PasswordChangeActivity.class)).setup().get();
        // The form counts as ready once its old-password field exists; typing before then would
        // find no view.
        waitFor("the form", () -> screen.findViewById(R.id.passwordChangeOldEditText) != null);
    }

    private void type(String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.passwordChangeOldEditText)).setText(old);
        ((EditText) screen.findViewById(R.id.passwordChangeNewEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.passwordChangeNewConfirmEditText)).setText(confirm);
    }

    /**
     * Checks a password by a full password-grant login with the app's API key and secret,
     * independent of what the screen stored.
     */
    private static boolean serverAccepts(String password) {
        try {
            ServiceBuilder.<API>create(API.class).build(R.string.endpoint)
                    .login(BaseApplication.getContext().getString(R.string.ws_api_key),
                            BaseApplication.getContext().getString(R.string.ws_api_secret),
                            GrantType.Password.getValue(), EMAIL, password, null, "android", null)
                    .toBlocking().single();
            return true;
        } catch (RuntimeException refused) {
            return false;
        }
    }

    @Test
    public void newPasswordGoesToTheServerAndTheStoredAccount() {
        signInMember(EMAIL, "jeffclub1");
        openPasswordChange();

        type("jeffclub1", "framboise7", "framboise7");

        waitFor("the server's message", () -> "Votre mot de passe a été modifié".equals(snackbarText(screen)));
        assertTrue(serverAccepts("framboise7"));
        AccountManager accounts = AccountManager.get(screen);
        // The stored account's password follows the change, so the next automatic sign-in uses the
        // new one.
        assertEquals("framboise7", accounts.getPassword(accounts.getAccountsByType("app.jdb")[0]));
    }

    /** With no app.jdb account yet, the one made is named after the member's e-mail. */
    @Test
    public void withoutAnAccountOneIsMadeUnderTheEmail() {
        signInMember(EMAIL, "jeffclub1");
        AccountManager accounts = AccountManager.get(BaseApplication.getContext());
        // Removing the account leaves the member signed in but with nothing in AccountManager,
        // which is the case under test.
        accounts.removeAccountExplicitly(accounts.getAccountsByType("app.jdb")[0]);
        openPasswordChange();

        type("jeffclub1", "framboise7", "framboise7");

        waitFor("the new account", () -> accounts.getAccountsByType("app.jdb").length == 1);
        // Exactly one account is expected, of type app.jdb and named after the member's e-mail.
        assertArrayEquals(new Account[]{new Account(EMAIL, "app.jdb")}, accounts.getAccountsByType("app.jdb"));
        assertEquals("framboise7", accounts.getPassword(accounts.getAccountsByType("app.jdb")[0]));
    }

    /** A new password equal to the old one is stopped on the form; a wrong old one gets the server's message. */
    @Test
    public void refusedChangesLeaveTheAccountAsItWas() {
        signInMember(EMAIL, "jeffclub1");
        openPasswordChange();

        type("jeffclub1", "jeffclub1", "jeffclub1");
        settle(500);
        TextInputLayout password = screen.findViewById(R.id.passwordChangeNewInputLayout);
        // Equal old and new passwords are caught on the form: the field error is set and no
        // snackbar appears, so nothing reached the server.
        assertEquals(screen.getString(R.string.error_password_old_new_equals), password.getError().toString());
        assertNull(snackbarText(screen));

        ((EditText) screen.findViewById(R.id.passwordChangeOldEditText)).setText("jeffclub0");
        // Changing only the old field makes the form valid and sends it; the server refuses the
        // wrong old password.
        waitFor("the server's message", () -> "Ancien mot de passe incorrect".equals(snackbarText(screen)));
        AccountManager accounts = AccountManager.get(screen);
        // After a refusal both the stored account and the server still hold the original password.
        assertEquals("jeffclub1", accounts.getPassword(accounts.getAccountsByType("app.jdb")[0]));
        assertTrue(serverAccepts("jeffclub1"));
    }

    /** New password and confirmation first, then the old one key by key: nothing is sent before typing pauses. */
    @Test
    public void oldPasswordTypedLastIsSentOnceWhole() {
        signInMember(EMAIL, "jeffclub1");
        openPasswordChange();

        type("", "framboise7", "framboise7");
        EditText old = screen.findViewById(R.id.passwordChangeOldEditText);
        // Each key is followed by only 100 ms, too short for the screen to send, so no partial old
        // password goes out.
        for (char key : "jeffclub1".toCharArray()) {
            old.append(String.valueOf(key));
            settle(100);
        }

        // No message yet shows that none of the partial values was sent; the single request with
        // the full password follows.
        assertNull(snackbarText(screen));
        waitFor("the server's message", () -> "Votre mot de passe a été modifié".equals(snackbarText(screen)));
    }
}
