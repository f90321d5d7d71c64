/*
 * Drives the deal detail screen end to end against the stub club server. Each test signs in a
 * member, opens Home through HomeScreen, pages to an event, clicks a bottom-bar button and builds
 * DealDetailActivity from the Intent that Home started for a result. The tests then wait for the
 * screen to reach a step and check what the server recorded through server.burns() and
 * server.answers(). They also check what SharedUtils kept: the events, the welcome-deal flag and
 * the queued offline burns. Some hand the result back to Home and wait for its pager to lose a
 * page. The xhdpi 360x640dp qualifiers fix the screen at 720x1280 pixels, which the on-screen
 * check in tap depends on.
 */
package com.pelviria.jeffclub.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.HomeScreen;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.adapters.DealDetailAdapter;
import com.pelviria.jeffclub.fragments.QRErrorFragment;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Burn a deal online and offline, answer an in-app survey, the QR result screen on a refusal, at the README's start size. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DealDetailActivityTest extends AppTest {

    /**
     * True only for VISIBLE, not INVISIBLE or GONE; a parent's visibility is not considered.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a button as the user can: only when it is shown whole on the screen. */
    private static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        // Receives the view's x and y in screen pixels; only the y is used.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The decor view's height is used as the screen height.
        int screen = activity.getWindow().getDecorView().getHeight();
        // Fails unless the button is shown, laid out with a height, and ends above the bottom
        // edge: at y 1200, a 96 pixel button ends at 1296 and fails against a 1280 pixel decor
        // view.
        assertTrue("at " + at[1] + " of " + screen, button.isShown() && button.getHeight() > 0 && at[1] + button.getHeight() <= screen);
        button.performClick();
    }

    /**
     * The visible texts of the detail list, one per line in layout order; tests match the heading
     * row with startsWith.
     */
    private static String rows(Activity detail) {
        return HomeScreen.texts(detail.findViewById(R.id.dealDetailRecyclerView));
    }

    /**
     * Event ids in list order, so membership can be checked with contains.
     */
    private static ArrayList<Integer> ids(ArrayList<Event> events) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Event event : events) ids.add(event.getId());
        return ids;
    }

    /** Burn on Home burns the welcome deal at the member's store; it leaves the list and Home. */
    @Test
    public void burnOnlineRecordsTheBurnAndDropsTheDeal() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        // The page count is read before the burn, so the final wait can expect exactly one page
        // fewer.
        int pages = home.pager().getAdapter().getCount();
        home.show(2);

        // The Intent is kept so that the detail's result can later be handed back to Home for it.
        Intent intent = home.click(R.id.dealBurnButton, DealDetailActivity.class, 2);
        assertEquals(DealDetailActivity.ACTION_BURN, intent.getAction());
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();

        waitFor("the burned page", () -> shown(detail, R.id.dealDetailCloseButton));
        // The server saw one burn, for event 2 at store 1003.
        assertEquals(1, server.burns().size());
        assertEquals(2, server.burns().get(0).eventId);
        assertEquals("1003", server.burns().get(0).storeId);
        // burnDate is in seconds, like currentTimeMillis divided by 1000, and must lie within a
        // minute of now: 30 seconds off passes, 60 fails.
        assertTrue(Math.abs(server.burns().get(0).burnDate - System.currentTimeMillis() / 1000) < 60);
        assertTrue(rows(detail), rows(detail).startsWith("Offre utilisée\n"));
        SharedUtils prefs = SharedUtils.getInstance(detail);
        // The welcome-deal flag is set, and the offline queue stays empty because the server
        // accepted the burn.
        assertTrue(prefs.isWelcomeDealBurned());
        assertTrue(prefs.getDealsBurned().isEmpty());

        // Closing sets the detail's result code, which is then handed to Home the way the
        // framework would deliver it.
        tap(detail, R.id.dealDetailCloseButton);
        home.result(intent, shadowOf(detail).getResultCode());
        waitFor("Home without the deal", () -> home.pager().getAdapter().getCount() == pages - 1);
        // The burned deal is also gone from the saved events.
        assertTrue(!ids(prefs.getEvents()).contains(2));
    }

    /** Offline: with the server out of reach the burn is queued for the replay, and the screen goes on. */
    @Test
    public void burnOfflineIsQueued() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        home.show(11);
        Intent intent = home.click(R.id.dealBurnButton, DealDetailActivity.class, 11);
        // The server stops only after Home has loaded and the Intent exists, so only the detail's
        // burn request fails.
        ClubServer.stop();

        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();

        waitFor("the burned page", () -> shown(detail, R.id.dealDetailCloseButton));
        // Offline, the burned page opens with a different heading than it does online.
        assertTrue(rows(detail), rows(detail).startsWith("Remise accordée\n"));
        SharedUtils prefs = SharedUtils.getInstance(detail);
        // The queued entry keeps event 11 with store 1003 on its deal.
        ArrayList<Event> queued = prefs.getDealsBurned();
        assertEquals(1, queued.size());
        assertEquals(11, queued.get(0).getId());
        assertEquals("1003", queued.get(0).getDeal().getStoreId());
        // The event leaves the saved list even though the server never saw the burn.
        assertTrue(!ids(prefs.getEvents()).contains(11));
    }

    /** Participate on a survey, check an answer, validate: the server records it and thanks. */
    @Test
    public void answerAnInAppSurvey() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        home.show(20);
        // On a survey, the detail button rather than burn opens the screen, and it does so with
        // the vote action.
        Intent intent = home.click(R.id.dealDetailButton, DealDetailActivity.class, 20);
        assertEquals(DealDetailActivity.ACTION_VOTE, intent.getAction());
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        assertEquals("Votre bonbon préféré", detail.<CollapsingToolbarLayout>findViewById(R.id.dealDetailCollapsingToolbar).getTitle());
        assertTrue(rows(detail), rows(detail).contains("Praliné\nAmandes et noisettes\nGanache\n"));
        // Validate stays disabled until an answer is checked.
        assertTrue(!detail.findViewById(R.id.dealDetailValidateButton).isEnabled());

        android.support.v7.widget.RecyclerView list = detail.findViewById(R.id.dealDetailRecyclerView);
        // The fourth laid-out row is an answer row; clicking it checks that answer, which the
        // server records as "5" below.
        list.getChildAt(3).performClick();
        // Uses tap rather than performClick, so Validate must also fit on the 640dp screen.
        tap(detail, R.id.dealDetailValidateButton);

        waitFor("the thanks step", () -> shown(detail, R.id.dealDetailCloseButton));
        assertEquals(1, server.answers().size());
        assertEquals(20, server.answers().get(0).eventId);
        assertEquals("5", server.answers().get(0).answer);
        assertTrue(rows(detail), rows(detail).startsWith("Merci !\n"));
        assertTrue(!shown(detail, R.id.dealDetailValidateButton));
        // The answered survey is removed from the saved events.
        assertTrue(!ids(SharedUtils.getInstance(detail).getEvents()).contains(20));
    }

    /** A tap on an answer's radio button checks the answer once, not once per touch event. */
    @Test
    public void tapOnAnAnswerRadioChecksItOnce() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        home.show(20);
        Intent intent = home.click(R.id.dealDetailButton, DealDetailActivity.class, 20);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.dealDetailRecyclerView);
        // A one-element array lets the lambda count while the variable stays effectively final.
        int[] checked = new int[1];
        ((DealDetailAdapter) list.getAdapter()).setListener((view, answer, position) -> checked[0]++);

        RadioButton radio = list.getChildAt(3).findViewById(R.id.dealDetailAnswerRadioButton);
        // After touch on the radio button, the listener must have fired exactly once and the
        // button must be checked.
        touch(radio);
        assertEquals(1, checked[0]);
        assertTrue(radio.isChecked());
    }

    /**
     * A deal with a quiz: burning it moves on to the quiz, and once burned Home offers only the quiz,
     * which opens on the burned page.
     */
    @Test
    public void burnedDealWithQuizOffersOnlyTheQuiz() {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        home.show(12);
        Intent burn = home.click(R.id.dealBurnButton, DealDetailActivity.class, 12);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, burn).setup().get();
        // Burning event 12 records the burn and then shows the quiz step with its Validate button,
        // rather than the burned page.
        waitFor("the quiz", () -> shown(detail, R.id.dealDetailValidateButton));
        assertEquals(1, server.burns().size());
        assertTrue(rows(detail), rows(detail).contains("Quel est votre chocolat préféré ?\n"));
        assertTrue(rows(detail), rows(detail).contains("Noir\n"));

        // Leaving by back hands RESULT_CANCELED to Home, yet Home must still hide the burn button
        // for this deal.
        detail.onBackPressed();
        home.result(burn, Activity.RESULT_CANCELED);
        waitFor("Home's quiz button", () -> !shown(home.main, R.id.dealBurnButton));
        home.show(12);
        // After paging back to the deal, the bottom bar holds only the quiz button's text.
        assertEquals(home.main.getString(R.string.deal_quizz_button) + "\n",
                HomeScreen.texts(home.main.findViewById(R.id.dealBottom)));
        Intent quiz = home.click(R.id.dealDetailButton, DealDetailActivity.class, 12);
        assertEquals(DealDetailActivity.ACTION_VOTE, quiz.getAction());
        DealDetailActivity vote = Robolectric.buildActivity(DealDetailActivity.class, quiz).setup().get();
        // The quiz opened from Home starts at its question, with Validate shown and no burn
        // button.
        assertTrue(rows(vote), rows(vote).startsWith("Quel est votre chocolat préféré ?\n"));
        assertTrue(shown(vote, R.id.dealDetailValidateButton));
        assertTrue(!shown(vote, R.id.dealDetailBurnDealButton));
    }

    /** A burn the server refuses opens the QR result with its message; Retry burns again. */
    @Test
    public void refusedBurnShowsTheMessageAndRetries() {
        signInMember("both@example.com", "jeffclub3");
        HomeScreen home = new HomeScreen();
        home.show(11);
        Intent intent = home.click(R.id.dealBurnButton, DealDetailActivity.class, 11);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();

        // The refusal makes the detail start QRResultActivity for a result; peek leaves it queued
        // for the get on the next line.
        waitFor("the QR result", () -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent result = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(QRResultActivity.class.getName(), result.getComponent().getClassName());
        QRResultActivity qr = Robolectric.buildActivity(QRResultActivity.class, result).setup().get();
        waitFor("the message", () -> qr.findViewById(R.id.qrErrorContent) != null);
        assertEquals("Offre valable uniquement à Boutique Lyon Presqu'île",
                ((android.widget.TextView) qr.findViewById(R.id.qrErrorContent)).getText().toString());
        // A refused burn is not recorded by the server.
        assertEquals(0, server.burns().size());

        // Retry finishes the QR screen with RESULT_FIRST_USER and the retry action; handing that
        // result to the detail makes it burn again.
        qr.findViewById(R.id.qrErrorRetryButton).performClick();
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(qr).getResultCode());
        assertEquals(QRErrorFragment.ACTION_RETRY, shadowOf(qr).getResultIntent().getAction());
        shadowOf(detail).receiveResult(result, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());

        // Refused again, so the QR result opens again.
        waitFor("the second QR result", () -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        assertEquals(QRResultActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
