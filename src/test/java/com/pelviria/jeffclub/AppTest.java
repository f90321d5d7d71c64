package com.pelviria.jeffclub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric, talking to the club's web-service stand-in on the
 * endpoint of its own settings (localhost:8765), started afresh from the seed data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ClubServer server;

    @Before
    public void startServer() throws Exception {
        ClubServer.start(8765);
        server = ClubServer.get();
        // The preferences singleton outlives Robolectric's application of the previous test.
        Field instance = SharedUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        ClubServer.stop();
    }

    /** A member signed in as SigninFragment leaves one: email, tokens, profile and the app.jdb account. */
    protected static void signInMember(String email, String password) {
        Context context = BaseApplication.getContext();
        API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
        AuthToken token = api.login(context.getString(R.string.ws_api_key), context.getString(R.string.ws_api_secret),
                GrantType.Password.getValue(), email, password, null, "android", null).toBlocking().single();
        SharedUtils prefs = SharedUtils.getInstance(context);
        prefs.setEmail(email);
        prefs.saveOauthToken(token.getAccessToken());
        prefs.saveRefreshToken(token.getRefreshToken());
        prefs.setProfile(api.getProfile().toBlocking().single());
        AccountManager.get(context).addAccountExplicitly(new Account(email, "app.jdb"), password, null);
    }

    /** The text of the snackbar the activity shows, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for the next activity the app asks for, checks it is the expected one, and returns its Intent. */
    protected static Intent nextStarted(Class<? extends Activity> expected) {
        waitFor(expected.getSimpleName() + " started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger's tap on the view, as the touch events it sends: down, a move, up. */
    protected static void touch(View view) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
    }

    /** Lets the io threads and the main looper run until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending work run for a while, for checks that something does not happen. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
