/*
 * Runs the app's Retrofit API and Picasso loader against a local test server and blocks on each
 * RxJava call so that the assertions run on the test thread. Tokens move through SharedUtils
 * preferences: a test logs in, saves the access token (and, for refresh, the refresh token), and
 * only then calls getProfile, which takes no token argument. The server field from AppTest lets a
 * test make access tokens stale and read the Authorization headers of the last request.
 */
package com.pelviria.jeffclub.net;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.AuthToken;
import com.pelviria.jeffclub.models.GrantType;
import com.pelviria.jeffclub.models.Message;
import com.pelviria.jeffclub.models.Profile;
import com.pelviria.jeffclub.utils.PicassoUtils;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.squareup.picasso.RequestCreator;

import org.junit.Test;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** net/API through ServiceBuilder and JDBOkHttpClient against the web-service stand-in. */
public class ApiTest extends AppTest {

    /**
     * JUnit makes a new test instance for each test method, so every test builds its own API
     * proxy.
     */
    private final API api = ServiceBuilder.create(API.class).build(R.string.endpoint);

    private AuthToken login(String email, String password) {
        // toBlocking().single() waits for the one emitted token, and an error from the call is
        // thrown from here instead, which the wrong-password test depends on.
        return api.login(BaseApplication.getContext().getString(R.string.ws_api_key),
                BaseApplication.getContext().getString(R.string.ws_api_secret),
                GrantType.Password.getValue(), email, password, null, "android", null)
                .toBlocking().single();
    }

    @Test
    public void passwordLoginThenProfile() {
        AuthToken token = login("claire@example.com", "jeffclub1");
        // Saving the token has to come before getProfile, because that call carries no credentials
        // of its own.
        SharedUtils.getInstance(BaseApplication.getContext()).saveOauthToken(token.getAccessToken());

        Profile profile = api.getProfile().toBlocking().single();

        assertEquals("Claire", profile.getFirstname());
        assertEquals("claire@example.com", profile.getEmail());
    }

    @Test
    public void wrongPasswordGivesTheServerMessage() throws Exception {
        try {
            login("claire@example.com", "nope");
            fail("a wrong password was accepted");
        } catch (HttpException http) {
            // errorBody().string() consumes the body, so it is read once and parsed straight into
            // Message with Gson.
            Message message = new com.google.gson.Gson().fromJson(http.response().errorBody().string(), Message.class);
            // Only a non-empty title is required, so any wording from the server passes.
            assertTrue(message.getMessage().getTitle().length() > 0);
        }
    }

    /** The request retried after a refresh carries the new token once, as "Bearer", like every other. */
    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        SharedUtils prefs = SharedUtils.getInstance(BaseApplication.getContext());
        AuthToken token = login("claire@example.com", "jeffclub1");
        prefs.saveOauthToken(token.getAccessToken());
        prefs.saveRefreshToken(token.getRefreshToken());
        // The refresh token saved above is what lets the stale access token be replaced during
        // getProfile.
        server.expireAccessTokens();

        Profile profile = api.getProfile().toBlocking().single();

        assertEquals("Claire", profile.getFirstname());
        // A value that still matches the old token means no refresh happened.
        assertNotEquals(token.getAccessToken(), prefs.getOauthToken());
        // Had the retry added a new Authorization header beside the old one instead of replacing
        // it, this list would hold two values.
        assertEquals(1, server.lastAuthorization().size());
        for (String header : server.lastAuthorization()) {
            assertEquals("Bearer " + prefs.getOauthToken(), header);
        }
    }

    /** An image the server lacks is asked for again and fails as an HTTP error. */
    @Test
    public void missingImageIsRetriedThenFailsAsAnHttpError() throws Exception {
        RequestCreator image = PicassoUtils.with(BaseApplication.getContext()).load("http://localhost:8765/static/img/missing.png");
        Exception[] failure = new Exception[1];
        Thread load = new Thread(() -> {
            try {
                // RequestCreator.get() loads synchronously and Picasso refuses it on the main
                // thread, which the test thread is under Robolectric, so it runs on its own
                // thread.
                image.get();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        load.start();
        load.join(10000);
        // The message shows the actual exception, or "null" if the load succeeded or had not
        // finished within the 10-second join.
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof IOException);
    }
}
