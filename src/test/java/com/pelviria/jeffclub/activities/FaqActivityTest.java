/*
 * Opens FaqActivity the way the drawer does and checks its FAQ and legal tabs against the stub web
 * service. openFromTheDrawer builds MainActivity, fires the legals menu item and builds
 * FaqActivity from the Intent that nextStarted returns. The private helpers then look among the
 * child fragments of the faqLegalFragment container to find each tab's RecyclerView and read its
 * rows. The second test starts with the service stopped and uses the snackbar's retry once the
 * service is back.
 */
package com.pelviria.jeffclub.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.FaqFragment;
import com.pelviria.jeffclub.fragments.LegalsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;

/** FAQ and legal terms: FaqActivity as the drawer opens it, its two tabs filled from the web service. */
public class FaqActivityTest extends AppTest {

    /**
     * Set by openFromTheDrawer; the helpers below read it.
     */
    private FaqActivity faq;

    private void openFromTheDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_legals, 0);
        faq = Robolectric.buildActivity(FaqActivity.class, nextStarted(FaqActivity.class)).setup().get();
    }

    /** The list of the tab page of that class. */
    private RecyclerView list(Class<? extends Fragment> page) {
        // The tabs are child fragments of the fragment held in faqLegalFragment; the first one of
        // the requested class is used.
        for (Fragment f : faq.getSupportFragmentManager().findFragmentById(R.id.faqLegalFragment)
                .getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.list);
            }
        }
        // Thrown when no fragment of that class has been created yet.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * True once the adapter holds exactly that many rows and the first row has been laid out as a
     * holder.
     */
    private static boolean shows(RecyclerView list, int rows) {
        return list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null;
    }

    /**
     * Reads a TextView in a laid-out row; callers wait or scroll first so that the holder exists.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void bothTabsShowTheServiceTexts() {
        signInMember("claire@example.com", "jeffclub1");
        openFromTheDrawer();
        TabLayout tabs = faq.findViewById(R.id.tabLayoutLegal);
        assertEquals(faq.getString(R.string.faq_title), tabs.getTabAt(0).getText());
        assertEquals(faq.getString(R.string.legals_title), tabs.getTabAt(1).getText());

        // Five FAQ entries come from the service.
        waitFor("the FAQ", () -> shows(list(FaqFragment.class), 5));
        RecyclerView questions = list(FaqFragment.class);
        assertEquals("Comment utiliser une offre ?", text(questions, 0, R.id.title));
        View answer = questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.body);
        // The answer stays hidden until its row is clicked.
        assertEquals(View.GONE, answer.getVisibility());
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());

        // Seven rows in all, with section headings at positions 0 and 4.
        waitFor("the terms then the privacy policy", () -> shows(list(LegalsFragment.class), 7));
        RecyclerView terms = list(LegalsFragment.class);
        assertEquals(faq.getString(R.string.terms_of_service), text(terms, 0, R.id.sectionTitle));
        // Row 4 may be off screen, so the test scrolls and waits for its holder before reading it.
        terms.scrollToPosition(4);
        waitFor("the privacy policy row", () -> terms.findViewHolderForAdapterPosition(4) != null);
        assertEquals(faq.getString(R.string.privacy_policy), text(terms, 4, R.id.sectionTitle));
    }

    /** With the service unreachable, the retry of the error snackbar loads its page once the service is back. */
    @Test
    public void retryLoadsThePageAfterAFailure() throws Exception {
        // Stopping the server before opening makes the first load fail.
        ClubServer.stop();
        openFromTheDrawer();
        waitFor("the error snackbar", () -> faq.getString(R.string.global_error_network_message).equals(snackbarText(faq)));
        settle(500);

        // Restarted on port 8765, the one the app's requests go to.
        ClubServer.start(8765);
        faq.findViewById(android.support.design.R.id.snackbar_action).performClick();

        // Either tab's page may be the one reloaded, so either count passes.
        waitFor("the page", () -> shows(list(FaqFragment.class), 5) || shows(list(LegalsFragment.class), 7));
    }
}
