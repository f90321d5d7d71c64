/*
 * Drives LoginActivity's sign-up form end to end under Robolectric, using LoginActivityTest's
 * static helpers to open screens, click, type, sign in and read snackbars, with the waitFor and
 * settle helpers polling until asynchronous work has landed. The helpers here fill the fields
 * whose values come from other screens: the civility popup list, the date picker fragment and the
 * result intent of StoresActivity. Each test then checks what reached the server's user records,
 * what SharedUtils stored and which account AccountManager holds. Two tests take over port 8765
 * from the shared server. One stops it and starts it again. The other stops it and binds its own
 * HttpServer there, so the shared server must be down before that bind.
 */
package com.pelviria.jeffclub.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.activities.LoginActivity;
import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.activities.StoresActivity;
import com.pelviria.jeffclub.activities.ToSActivity;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.sun.net.httpserver.HttpServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ClubServer;

import static com.pelviria.jeffclub.activities.LoginActivityTest.click;
import static com.pelviria.jeffclub.activities.LoginActivityTest.mainMenu;
import static com.pelviria.jeffclub.activities.LoginActivityTest.openLogin;
import static com.pelviria.jeffclub.activities.LoginActivityTest.shown;
import static com.pelviria.jeffclub.activities.LoginActivityTest.signIn;
import static com.pelviria.jeffclub.activities.LoginActivityTest.snackShows;
import static com.pelviria.jeffclub.activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, the known e-mail, the web account's upgrade and the terms, on LoginActivity as the app joins them. */
public class SignUpFragmentTest extends AppTest {

    /**
     * Runs before each test and answers every media lookup of the shadow player with a duration of
     * 1000 ms and no preparation delay, so any video the login screens play can prepare instead of
     * failing for lack of media info.
     */
    @Before
    public void video() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Fails early, right after the tap, if SignUpFragment is not the shown fragment, so a later
     * failure in a test points at the form itself rather than at the navigation.
     */
    private static LoginActivity openSignUp() {
        LoginActivity login = openLogin();
        click(login, R.id.credentialSignUpButton);
        assertTrue(shown(login) instanceof SignUpFragment);
        return login;
    }

    /** Types the address, leaves the field, and returns the password dialog it opens. */
    private static MaterialDialog knownEmail(LoginActivity login, String email) {
        type(login, R.id.signupEmailEditText, email);
        // Focus has to move away from the e-mail field. Requesting it on that field first
        // guarantees that the request on the first-name field is a real focus change.
        login.findViewById(R.id.signupEmailEditText).requestFocus();
        login.findViewById(R.id.signupFirstNameEditText).requestFocus();
        // The dialog appears only after a round trip to the server, so it is polled for. Checking
        // isShowing too skips a MaterialDialog that exists but is not, or is no longer, on screen.
        waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog's input and presses its positive button, which is the same path a user's
     * submit takes.
     */
    private static void send(MaterialDialog dialog, String password) {
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The favourite store, as StoresActivity hands it back to the store field. */
    private static void pickStore(LoginActivity login, String id) {
        click(login, R.id.signupStoreValue);
        // getNextStartedActivity also takes the intent off the shadow's queue, so a later check of
        // started activities does not see this StoresActivity launch.
        Intent stores = shadowOf(login).getNextStartedActivity();
        assertEquals(StoresActivity.class.getName(), stores.getComponent().getClassName());
        // Gson sets only id and name here, and the name is built from the id, so id 1001 gives the
        // name Boutique 1001.
        Store store = new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"Boutique " + id + "\"}", Store.class);
        // Returns the store as if StoresActivity had finished with RESULT_OK and put it under
        // EXTRA_STORE, which is where the form reads the chosen store from.
        shadowOf(login).receiveResult(stores, Activity.RESULT_OK, new Intent().putExtra("EXTRA_STORE", store));
    }

    /** Taps the birthday field, picks the day in the date picker it opens and confirms with OK. */
    static void pickBirthday(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        // The picker is a framework fragment found by its tag, which is why getFragmentManager is
        // used here and not the support manager.
        waitFor("the date picker", () -> activity.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is a zero-based Calendar constant: Calendar.MAY is 4, yet the field shows it
        // as 05. Selecting the day only moves the picker's selection.
        picker.onDayOfMonthSelected(year, month, day);
        // Pressing OK in the dialog's own view is what hands the chosen date to the form.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Lets the dismissal and the field update run before the caller reads the field.
        settle(50);
    }

    /**
     * Searches the view tree depth first and returns the first ListView it finds. The loop
     * condition also guards leaves that are not ViewGroups, so they fall through to null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static void assertAccount(Context context, String email, String password) {
        // Only the first account of type app.jdb is read. If no account was saved, accounts[0]
        // throws instead of failing an assertion.
        Account[] accounts = AccountManager.get(context).getAccountsByType("app.jdb");
        assertEquals(email, accounts[0].name);
        assertEquals(password, AccountManager.get(context).getPassword(accounts[0]));
    }

    @Test
    public void signUpCreatesTheMemberAndOpensTheClub() {
        LoginActivity login = openSignUp();
        // The civility field opens a popup window, not a dialog, so its list is looked up among
        // the window manager's views, where the newest window is last.
        click(login, R.id.signupCivilityValue);
        WindowManager windows = (WindowManager) login.getSystemService(Context.WINDOW_SERVICE);
        List<View> popup = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        ListView items = listIn(popup.get(popup.size() - 1));
        // Position 1 is the second choice. The assertion below expects it to read as the Mrs
        // string, and the server later stores it as mm.
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals(login.getString(R.string.register_civility_field_mrs),
                ((TextView) login.findViewById(R.id.signupCivilityValue)).getText().toString());
        type(login, R.id.signupFirstNameEditText, "Zoé");
        type(login, R.id.signupEmailEditText, "zoe@example.com");
        type(login, R.id.signupPasswordEditText, "secret123");
        pickBirthday(login, R.id.signupBirthdayValue, 1990, Calendar.MAY, 12);
        // The field shows the date as day/month/year, while the server record below receives the
        // same day as year-month-day.
        assertEquals("12/05/1990", ((TextView) login.findViewById(R.id.signupBirthdayValue)).getText().toString());
        pickStore(login, "1001");
        ((CheckBox) login.findViewById(R.id.signupToSCheckbox)).setChecked(true);

        click(login, R.id.signupButton);
        // Success is judged only by some activity being started; its class is not checked in this
        // test.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        // The server's record shows how the form's values were mapped: the civility label becomes
        // mm, the store id is kept, and the birthday is rewritten in ISO order.
        ClubServer.User user = server.user("zoe@example.com");
        assertEquals("mm", user.civility);
        assertEquals("1001", user.favoriteStoreId);
        assertEquals("1990-05-12", user.birthdate);
        assertEquals("zoe@example.com", SharedUtils.getInstance(login).getEmail());
        assertAccount(login, "zoe@example.com", "secret123");
        // A member sees the account entry in the drawer; the wrong-password test checks that a
        // guest does not.
        assertTrue(mainMenu(login).findItem(R.id.nav_account).isVisible());
    }

    @Test
    public void knownEmailSignsTheMemberInWithTheDialogsPassword() {
        LoginActivity login = openSignUp();

        // The address belongs to a member the server already knows, so leaving the field opens the
        // password dialog instead of going on with sign-up. The password typed in that dialog is
        // the one AccountManager ends up holding.
        send(knownEmail(login, "claire@example.com"), "jeffclub1");
        nextStarted(MainActivity.class);

        assertEquals("Claire", SharedUtils.getInstance(login).getProfile().getFirstname());
        assertAccount(login, "claire@example.com", "jeffclub1");
    }

    /** The profile the failed sign-in clears leaves a guest, who then gets the guest's menu. */
    @Test
    public void wrongPasswordInTheDialogLeavesAGuest() {
        LoginActivity login = openSignUp();

        send(knownEmail(login, "claire@example.com"), "wrong-one");
        waitFor("the server's message", () -> snackShows(login, "Email ou mot de passe incorrect"));
        // After the rejected password no one is logged in, even though the dialog was reached from
        // a known address.
        assertFalse(SharedUtils.getInstance(login).isLogged());

        // Back leaves sign-up for the credential screen, where the visit button enters the app
        // without an account.
        login.onBackPressed();
        settle(50);
        click(login, R.id.credentialVisitButton);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertFalse(mainMenu(login).findItem(R.id.nav_account).isVisible());
    }

    /** After the reset mail, the sign-up form comes back instead of staying under the reset screen. */
    @Test
    public void forgottenPasswordFromTheDialogReturnsToSignUp() {
        LoginActivity login = openSignUp();

        // NEUTRAL is the dialog's forgotten-password action, as the assertion on
        // ForgottenPasswordFragment right after it shows.
        knownEmail(login, "claire@example.com").getActionButton(DialogAction.NEUTRAL).performClick();
        settle(50);
        assertTrue(shown(login) instanceof ForgottenPasswordFragment);
        type(login, R.id.forgottenEmailEditText, "claire@example.com");
        click(login, R.id.forgottenButton);
        // The reset counts as sent once any value in the server's outbox map equals the address.
        waitFor("the reset mail", () -> server.outbox().containsValue("claire@example.com"));
        settle(100);

        assertTrue(shown(login) instanceof SignUpFragment);
        // Every fragment in the manager is checked, not just the shown one, so a reset screen left
        // hidden under sign-up also fails the test.
        for (android.support.v4.app.Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ForgottenPasswordFragment);
        }
    }

    /** A web-only user signing in completes the club form without a password and joins the club. */
    @Test
    public void webAccountIsUpgradedToTheClub() {
        LoginActivity login = openLogin();
        // Signing in with a web-only account lands on the sign-up form, prefilled from that
        // account, instead of on the main screen.
        signIn(login, "paul.web@example.com", "webuser12");
        waitFor("the upgrade form", () -> shown(login) instanceof SignUpFragment);
        assertEquals("Paul", ((TextView) login.findViewById(R.id.signupFirstNameEditText)).getText().toString());
        // The password field is hidden because the password was already given at sign-in. That
        // same password is the one AccountManager holds at the end.
        assertEquals(View.GONE, login.findViewById(R.id.signupPasswordInputLayout).getVisibility());

        pickStore(login, "1002");
        ((CheckBox) login.findViewById(R.id.signupToSCheckbox)).setChecked(true);
        click(login, R.id.signupButton);
        nextStarted(MainActivity.class);

        ClubServer.User paul = server.user("paul.web@example.com");
        // Joining the club shows on the server as the club group added to the user.
        assertTrue(paul.groups.contains("club"));
        assertEquals("1002", paul.favoriteStoreId);
        assertAccount(login, "paul.web@example.com", "webuser12");
    }

    /** With the server down the terms screen offers a retry, which loads them once the server is back. */
    @Test
    public void termsRetryAfterANetworkError() throws Exception {
        // With the shared server stopped, the terms request fails and the screen shows the network
        // error with a retry action.
        ClubServer.stop();
        ToSActivity tos = Robolectric.buildActivity(ToSActivity.class).setup().get();
        waitFor("the retry", () -> snackbarText(tos) != null);
        assertEquals(tos.getString(R.string.global_error_network_message), snackbarText(tos));

        // The server comes back on 8765, the port the app's requests reach, before the snackbar
        // action is pressed, so the retry's request succeeds.
        ClubServer.start(8765);
        tos.findViewById(android.support.design.R.id.snackbar_action).performClick();
        RecyclerView list = tos.findViewById(R.id.list);
        // The terms arrive as three items.
        waitFor("the terms", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void termsLinkShowsTheTermsParagraphs() {
        LoginActivity login = openSignUp();
        TextView terms = login.findViewById(R.id.signupToSCheckbox);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ToSActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run the started intent, so ToSActivity is built with that intent by
        // hand.
        ToSActivity tos = Robolectric.buildActivity(ToSActivity.class, intent).setup().get();
        RecyclerView list = tos.findViewById(R.id.list);
        waitFor("the terms", () -> list.getAdapter().getItemCount() == 3);
        // The RecyclerView creates row views only once it has been measured and laid out, so it
        // gets a fixed 1080 by 1920 size before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Nous traitons vos données dans le respect du RGPD.",
                ((TextView) list.getChildAt(0).findViewById(R.id.body)).getText().toString().trim());
    }

    /** A refusal in the body of a successful reply is shown, and the next submit is sent again. */
    @Test
    public void refusedSignUpCanBeSubmittedAgain() throws Exception {
        LoginActivity login = openSignUp();
        // The civility is typed into its field instead of being picked from the popup the first
        // test goes through, and no birthday is set.
        type(login, R.id.signupCivilityValue, login.getString(R.string.register_civility_field_mrs));
        type(login, R.id.signupFirstNameEditText, "Zoé");
        type(login, R.id.signupEmailEditText, "zoe@example.com");
        type(login, R.id.signupPasswordEditText, "secret123");
        pickStore(login, "1001");
        ((CheckBox) login.findViewById(R.id.signupToSCheckbox)).setChecked(true);

        // Stopping the shared server frees port 8765 for a server that gives every request the
        // same reply.
        ClubServer.stop();
        AtomicInteger registers = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        // Every path gets status 200 with a JSON body whose message title is the refusal. Only
        // paths ending in user/register are counted.
        refusing.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("user/register")) registers.incrementAndGet();
            byte[] body = "{\"message\":{\"title\":\"Inscription refusée\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length passed is the UTF-8 byte count of the body, which is larger than its
            // character count because the title has an accented letter.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            click(login, R.id.signupButton);
            waitFor("the refusal", () -> snackShows(login, "Inscription refusée"));
            // Waits for the first submit's handling to finish before the second click.
            settle(300);
            click(login, R.id.signupButton);
            // A count of 2 shows the refusal left the form able to submit: the second click
            // reached the server again.
            waitFor("the second submit", () -> registers.get() == 2);
        } finally {
            // stop(0) frees the port at once, even when an assertion above has failed.
            refusing.stop(0);
        }
    }
}
