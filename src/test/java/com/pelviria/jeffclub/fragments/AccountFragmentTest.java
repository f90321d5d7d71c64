/*
 * Robolectric tests of the Account screen of MainActivity, run as a signed-in member against the
 * stub server. openAccountWith signs in, lets a test rewrite or drop the stored profile, then
 * opens Account from the drawer, leaving the activity in main for field and edit. Edits are made
 * through focus changes, as a field is saved when it loses focus. The tests then wait for the
 * change to reach the server's copy of the member and the profile held by SharedUtils, or for the
 * field error or snackbar that stops it.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.AccountManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.LoginActivity;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.UnaryOperator;

import static com.pelviria.jeffclub.fragments.SignUpFragmentTest.pickBirthday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Account screen from the drawer of MainActivity: edit the profile, unsubscribe. */
public class AccountFragmentTest extends AppTest {

    private static final String EMAIL = "claire@example.com";
    /**
     * Set by openAccountWith; field and edit read from it, so every test opens Account first.
     */
    private MainActivity main;

    private void openAccount() {
        openAccountWith(profile -> profile);
    }

    /** Opens the Account screen after changing the stored profile as the operator says. */
    private void openAccountWith(UnaryOperator<Profile> stored) {
        signInMember(EMAIL, "jeffclub1");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
        // The profile is rewritten after MainActivity is built but before Account opens, so the
        // screen reads the altered one; the operator may return null to clear it.
        SharedUtils.getInstance(main).setProfile(stored.apply(SharedUtils.getInstance(main).getProfile()));
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_account, 0);
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    /** Types into a field, then moves on to another one, as the user does. */
    private void edit(int id, String text, int next) {
        // Focus goes to the field before the text is set and leaves afterwards, so the focus loss
        // that saves sees the new text.
        field(id).requestFocus();
        field(id).setText(text);
        field(next).requestFocus();
    }

    @Test
    public void editedFieldIsSavedWhenItLosesFocus() {
        openAccount();
        assertEquals("Claire", field(R.id.accountFirstNameEditText).getText().toString());

        edit(R.id.accountFirstNameEditText, "Clara", R.id.accountLastNameEditText);

        waitFor("the server's profile", () -> "Clara".equals(server.user(EMAIL).firstname));
        waitFor("the stored profile", () -> "Clara".equals(SharedUtils.getInstance(main).getProfile().getFirstname()));
        // Only the edited field changes: the city the member already had is still on the server.
        assertEquals("Lyon", server.user(EMAIL).city);

        // Worked example: 4 March 1985 is shown as 04/03/1985, day first, and sent to the server
        // as 1985-03-04.
        pickBirthday(main, R.id.accountBirthdayEditText, 1985, Calendar.MARCH, 4);
        assertEquals("04/03/1985", field(R.id.accountBirthdayEditText).getText().toString());
        waitFor("the server's birthdate", () -> "1985-03-04".equals(server.user(EMAIL).birthdate));
        assertEquals("Version 2.1.2 (212)", main.<TextView>findViewById(R.id.accountVersionTextView).getText().toString());
    }

    /** An incomplete address stops at the field errors; an address the server refuses shows its message. */
    @Test
    public void refusedEditsAreNotStored() {
        openAccount();

        edit(R.id.accountCityEditText, "", R.id.accountFirstNameEditText);
        // A fixed pause instead of a wait, because the check is that nothing happens: no save and
        // no snackbar.
        settle(500);
        TextInputLayout city = main.findViewById(R.id.accountCityInputLayout);
        assertEquals(main.getString(R.string.error_city_empty), city.getError().toString());
        assertNull(snackbarText(main));

        // The city is filled again first, so the only change left to refuse is the email.
        edit(R.id.accountCityEditText, "Lyon", R.id.accountEmailEditText);
        edit(R.id.accountEmailEditText, "paul.web@example.com", R.id.accountFirstNameEditText);
        waitFor("the server's refusal", () -> snackbarText(main) != null);
        assertEquals("Un compte existe déjà avec cette adresse email", snackbarText(main));
        // The refused email is not stored locally, and the member is still on the server under the
        // old email.
        assertEquals(EMAIL, SharedUtils.getInstance(main).getProfile().getEmail());
        assertNotNull(server.user(EMAIL));
    }

    @Test
    public void unsubscribeDeletesTheMemberAfterConfirmation() {
        openAccount();

        main.findViewById(R.id.accountUnregisterCardView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        settle(500);
        assertNotNull(server.user(EMAIL));

        main.findViewById(R.id.accountUnregisterCardView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Confirming deletes the member on the server, signs out, removes every account of the
        // app.jdb type and sends the user to LoginActivity.
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(server.user(EMAIL));
        assertFalse(SharedUtils.getInstance(main).isLogged());
        assertEquals(0, AccountManager.get(main).getAccountsByType("app.jdb").length);
    }

    @Test
    public void addressIsSavedWhenTheStoredProfileHasNone() {
        openAccountWith(profile -> {
            // The stored profile keeps everything but its address.
            profile.setAddress(null);
            return profile;
        });

        edit(R.id.accountAddressEditText, "1 place Bellecour", R.id.accountZipCodeEditText);
        edit(R.id.accountZipCodeEditText, "69002", R.id.accountCityEditText);
        edit(R.id.accountCityEditText, "Lyon", R.id.accountFirstNameEditText);

        // The wait ends on success or on a snackbar, so a refusal fails at once on the assert
        // below instead of timing out.
        waitFor("the save", () -> "1 place Bellecour".equals(server.user(EMAIL).street) || snackbarText(main) != null);
        assertNull(snackbarText(main));
    }

    @Test
    public void withoutAStoredProfileTheStoreButtonAndEditsWork() {
        // No stored profile at all; the store button is clicked only to show it does not throw.
        openAccountWith(profile -> null);

        main.findViewById(R.id.accountFavoriteStoreButton).performClick();
        edit(R.id.accountFirstNameEditText, "Clara", R.id.accountLastNameEditText);

        waitFor("the server's profile", () -> "Clara".equals(server.user(EMAIL).firstname));
    }
}
