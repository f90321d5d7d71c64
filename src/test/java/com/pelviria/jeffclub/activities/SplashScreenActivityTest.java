/*
 * Runs SplashScreenActivity against the stub club server and follows where it leads. It covers the
 * version check's optional and mandatory update dialogs, the network-error retry, the report of a
 * launch opened from a push, and the automatic sign-in from a stored app.jdb account, including
 * the favourite-store choice. Dialogs are taken as Robolectric's latest dialog and their buttons
 * are pressed; the screens the splash moves on to are checked through the intents it starts.
 */
package com.pelviria.jeffclub.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Store;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: update check, push-open metric and the automatic sign-in with the stored account. */
public class SplashScreenActivityTest extends AppTest {

    private final Context context = BaseApplication.getContext();

    private SplashScreenActivity launch(Intent intent) {
        // setup() takes the splash through create, start and resume before the test looks for its
        // dialog or started screen.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    private static MaterialDialog shownDialog() {
        // Both checks are needed: a dialog of another kind, or one that is no longer showing, does
        // not count.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpdateCanBePutOff() {
        // With these two versions the dialog offers 2.2.0 and can still be dismissed.
        server.setVersions("2.0.0", "2.2.0");
        launch(null);

        MaterialDialog dialog = shownDialog();
        assertEquals("Mise à jour disponible", dialog.getTitleView().getText().toString());
        assertEquals("La version 2.2.0 de l'application est disponible.", dialog.getContentView().getText().toString());
        assertEquals("Plus tard", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // Putting the update off lets the launch continue to the tutorial, flagged as coming from
        // the splash.
        assertTrue(nextStarted(TutorialActivity.class).getBooleanExtra(TutorialActivity.FROM_SPLASH, false));
    }

    @Test
    public void mandatoryUpdateOnlyOpensTheStore() {
        // With both versions equal the negative button is gone, so the update cannot be skipped.
        server.setVersions("2.2.0", "2.2.0");
        SplashScreenActivity splash = launch(null);

        MaterialDialog dialog = shownDialog();
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        assertEquals("Mettre à jour", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent store = shadowOf(splash).getNextStartedActivity();
        // The only way on opens the store page through a market URI, and the splash finishes
        // behind it.
        assertEquals("market://details?id=com.pelviria.jeffclub", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    /** Unreachable service and nobody logged in: retry/cancel, and retry checks again. */
    @Test
    public void updateCheckFailureOffersRetry() throws Exception {
        // With the stub server stopped the version check fails, and with nobody logged in a
        // network-error dialog is shown.
        ClubServer.stop();
        launch(null);

        MaterialDialog dialog = shownDialog();
        assertEquals(context.getString(R.string.global_error_network_title), dialog.getTitleView().getText().toString());
        // The server is back before retry is pressed, so the repeated check succeeds and the
        // launch goes on to the tutorial.
        ClubServer.start(8765);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        nextStarted(TutorialActivity.class);
    }

    @Test
    public void pushOpenIsReported() {
        // A push_id extra marks a launch opened from a notification; its value is reported once,
        // with the OS set to android.
        launch(new Intent(context, SplashScreenActivity.class).putExtra("push_id", "push-42"));

        waitFor("the push open", () -> server.pushOpens().size() == 1);
        assertEquals("push-42", server.pushOpens().get(0).value);
        assertEquals("android", server.pushOpens().get(0).os);
    }

    @Test
    public void storedAccountSignsInAtLaunch() {
        AccountManager.get(context).addAccountExplicitly(new Account("claire@example.com", "app.jdb"), "jeffclub1", null);
        // A stored last-shown tutorial version lets this launch go straight to the main screen,
        // not the tutorial.
        SharedUtils.getInstance(context).setLastShowVersionTutorial(943);
        launch(null);

        nextStarted(MainActivity.class);
        SharedUtils prefs = SharedUtils.getInstance(context);
        assertTrue(prefs.isLogged());
        assertEquals("Claire", prefs.getProfile().getFirstname());
        // An automatic sign-in starts a member session, not a guest visit.
        assertFalse(prefs.isVisitMode());
    }

    /** No favourite store in the profile: the store choice first, then it is saved on the server. */
    @Test
    public void memberWithoutFavouriteStoreChoosesOneFirst() {
        AccountManager.get(context).addAccountExplicitly(new Account("nostore@example.com", "app.jdb"), "jeffclub2", null);
        SplashScreenActivity splash = launch(null);

        Intent choice = nextStarted(StoresActivity.class);
        // EXTRA_FAVORITE_EMPTY is set to true when the profile has no favourite store.
        assertTrue(choice.getBooleanExtra(StoresActivity.EXTRA_FAVORITE_EMPTY, false));
        // The first store the server lists for these coordinates is used as the choice.
        Store store = ServiceBuilder.create(API.class).build(R.string.endpoint)
                .getStores(45.76, 4.83).toBlocking().single().get(0);
        shadowOf(splash).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra(StoresActivity.EXTRA_STORE, store));

        nextStarted(TutorialActivity.class);
        // After the save, both the server's record and the locally stored profile must hold the
        // chosen store's id.
        assertEquals(store.getId(), server.user("nostore@example.com").favoriteStoreId);
        assertEquals(store.getId(), SharedUtils.getInstance(context).getProfile().getFavoriteStore().getId());
    }
}
