/*
 * Inflates each layout named in MAP and checks that the ButterKnife binding generated for the
 * paired class can bind every view it declares to the inflated tree. For each pair, the layout id
 * is read from R.layout by reflection. The target class is then created without running any
 * constructor, and the binding's (target, View) constructor is invoked on it. Any throwable is
 * reduced to its innermost cause and appended to a report, so one run lists every broken layout
 * rather than stopping at the first. A last check looks inside activity_main's drawer for the
 * TextView that the deals menu item carries as its action view.
 */
package com.pelviria.jeffclub;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every layout inflates, and each class's ButterKnife binding finds all of its views in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Pairs of a layout resource name and a class name relative to the app package; a layout may
     * appear in more than one pair when several classes bind views from it, as fragment_legals
     * does.
     */
    static final String[][] MAP = {
    {"activity_main", "activities.MainActivity"}, {"activity_login", "activities.LoginActivity"},
    {"activity_tutorial", "activities.TutorialActivity"}, {"activity_external_vote", "activities.ExternalVoteActivity"},
    {"activity_faq", "activities.FaqActivity"}, {"activity_informations", "activities.InformationsActivity"},
    {"activity_password_change", "activities.PasswordChangeActivity"}, {"activity_qr_result", "activities.QRResultActivity"},
    {"activity_store", "activities.StoresActivity"}, {"activity_store_detail", "activities.StoreDetailActivity"},
    {"activity_store_map", "activities.StoreMapActivity"}, {"activity_tos", "activities.ToSActivity"},
    {"activity_deal_detail", "activities.DealDetailActivity"},
    {"fragment_home", "fragments.HomeFragment"}, {"fragment_event", "fragments.EventFragment"},
    {"fragment_deals", "fragments.DealsFragment"}, {"fragment_stores", "fragments.StoresFragment"},
    {"fragment_account", "fragments.AccountFragment"}, {"fragment_credential", "fragments.CredentialFragment"},
    {"fragment_signin", "fragments.SigninFragment"}, {"fragment_signup", "fragments.SignUpFragment"},
    {"fragment_forgotten_password", "fragments.ForgottenPasswordFragment"}, {"fragment_informations", "fragments.InformationsFragment"},
    {"fragment_password_change", "fragments.PasswordChangeFragment"}, {"fragment_qr_error", "fragments.QRErrorFragment"},
    {"fragment_store_detail", "fragments.StoreDetailFragment"}, {"fragment_legals", "fragments.LegalsFragment"},
    {"fragment_legals", "fragments.FaqFragment"}, {"fragment_qr_ok", "fragments.QROkFragment"},
    {"fragment_faq_legal", "fragments.FaqLegalFragment"}, {"fragment_tuto", "fragments.TutoFragment"},
    {"listitem_store", "adapters.holders.StoreViewHolder"}, {"listitem_store_detail_title", "adapters.holders.StoreDetailTitleViewHolder"},
    {"listitem_store_detail_address", "adapters.holders.StoreDetailAddressViewHolder"}, {"listitem_store_detail_day", "adapters.holders.StoreDetailDayViewHolder"},
    {"listitem_store_detail_day_legend", "adapters.holders.StoreDetailDayLegendViewHolder"}, {"listitem_store_detail_edito", "adapters.holders.StoreDetailEditoViewHolder"},
    {"listitem_deals_deal_top", "adapters.holders.DealsTopViewHolder"}, {"listitem_deals_deal", "adapters.holders.DealsDealViewHolder"},
    {"listitem_deals_permanent_header", "adapters.holders.DealsPermanentHeaderViewHolder"}, {"listitem_deals_permanent", "adapters.holders.DealsPermanentDealViewHolder"},
    {"listitem_deal_detail_title", "adapters.holders.DealDetailTitleViewHolder"}, {"listitem_deal_detail_body", "adapters.holders.DealDetailBodyViewHolder"},
    {"listitem_deal_detail_answer", "adapters.holders.DealDetailAnswerViewHolder"}, {"listitem_legalterm", "adapters.holders.LegalTermViewHolder"},
    {"listitem_faq", "adapters.holders.FaqViewHolder"},
  };


    @Test
    public void eachLayoutHoldsTheViewsItsClassBinds() throws Exception {
        // Reads the JDK's sun.misc.Unsafe singleton from its private static field, so
        // allocateInstance can create an activity, fragment or view holder without calling any of
        // its constructors, whatever parameters they take.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        // One line per failing pair; it stays empty when every pair binds.
        StringBuilder failures = new StringBuilder();
        for (String[] pair : MAP) {
            // A fresh activity each, since two layouts hold the same map fragment.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
            try {
                // A layout name with no such field in R.layout throws NoSuchFieldException, which
                // is reported like a binding failure.
                int layout = R.layout.class.getField(pair[0]).getInt(null);
                // Inflated against a throwaway FrameLayout without attaching, so the root
                // element's layout params are resolved while the view stays detached.
                View view = activity.getLayoutInflater().inflate(layout, new FrameLayout(activity), false);
                // A class that does not exist, or that has no generated _ViewBinding class, throws
                // ClassNotFoundException and lands in the report too.
                Class<?> target = Class.forName("com.pelviria.jeffclub." + pair[1]);
                // The binding throws when a view is missing or of another class.
                Class.forName(target.getName() + "_ViewBinding").getConstructor(target, View.class)
                        .newInstance(unsafe.allocateInstance(target), view);
            } catch (Throwable e) {
                // Reflective construction wraps the binding's own exception in
                // InvocationTargetException, so the loop walks down to the innermost cause, which
                // names the missing or mistyped view.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.append(pair[0]).append(": ").append(cause).append('\n');
            }
        }
        // Comparing against the empty string makes a failing run print the whole report as the
        // assertion message.
        assertEquals("", failures.toString());

        // A separate fresh activity for the drawer check, outside the loop.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        View main = activity.getLayoutInflater().inflate(R.layout.activity_main, new FrameLayout(activity), false);
        // The deals item of the drawer menu carries an action view used as a badge; the assertion
        // below needs it to hold a TextView with id menuActionView.
        View badge = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_deals).getActionView();
        assertTrue(badge.findViewById(R.id.menuActionView) instanceof TextView);
    }
}
