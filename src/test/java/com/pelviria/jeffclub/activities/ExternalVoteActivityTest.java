/*
 * Plays through an external survey with the test acting as the web view, since ShadowWebView does
 * not load pages. The test reads the URL and extra headers the activity loaded, fetches and
 * submits the page with OkHttp, then calls the activity's WebViewClient with the success callback,
 * as the page would. The checks cover the server's recorded answer, the activity's result code,
 * the saved events and Home's page count.
 */
package com.pelviria.jeffclub.activities;

import android.content.Intent;
import android.webkit.WebView;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.HomeScreen;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** External vote in the web view. */
public class ExternalVoteActivityTest extends AppTest {

    /**
     * The vote button of an external survey opens its page signed in as the member; once the page
     * calls back, the vote is recorded, the screen closes and Home drops the survey. The test plays
     * the web view: it loads the page with the app's URL and headers and submits the user's choice.
     */
    @Test
    public void externalVoteInTheWebView() throws Exception {
        signInMember("claire@example.com", "jeffclub1");
        HomeScreen home = new HomeScreen();
        int pages = home.pager().getAdapter().getCount();
        home.show(21);
        Intent intent = home.click(R.id.dealDetailButton, ExternalVoteActivity.class, 21);

        ExternalVoteActivity vote = Robolectric.buildActivity(ExternalVoteActivity.class, intent).setup().get();

        ShadowWebView web = shadowOf((WebView) vote.findViewById(R.id.webview));
        // The survey URL points at the stub server on port 8765 and carries the callback
        // URL-encoded as a query parameter.
        assertEquals("http://localhost:8765/survey/21?callback=jdb%3A%2F%2Fvote_finish", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The page is opened signed in, through a bearer header built from the stored OAuth token.
        assertEquals("Bearer " + SharedUtils.getInstance(vote).getOauthToken(), headers.get("Authorization"));
        OkHttpClient browser = new OkHttpClient();
        String page;
        // Requests the page with the same URL and headers the app gave the web view, so the server
        // sees the member.
        try (Response response = browser.newCall(new Request.Builder().url(web.getLastLoadedUrl())
                .headers(Headers.of(headers)).build()).execute()) {
            assertEquals(200, response.code());
            page = response.body().string();
        }
        // The form's hidden ticket is pulled out by a regex; if it is absent, the page is printed
        // in the failure.
        Matcher ticket = Pattern.compile("name='ticket' value='([^']+)'").matcher(page);
        assertTrue(page, ticket.find());
        // Posts the choice together with the ticket and CALLBACK_OK; the reply must contain the
        // callback.
        try (Response response = browser.newCall(new Request.Builder().url(web.getLastLoadedUrl())
                .post(new FormBody.Builder().add("choice", "Oui").add("ticket", ticket.group(1))
                        .add("callback", ExternalVoteActivity.CALLBACK_OK).build()).build()).execute()) {
            assertTrue(response.body().string().contains(ExternalVoteActivity.CALLBACK_OK));
        }
        assertEquals("Oui", server.answers().get(0).answer);

        // Calls the client as the web view would when the page navigates to the callback.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) vote.findViewById(R.id.webview), ExternalVoteActivity.CALLBACK_OK);

        assertTrue(vote.isFinishing());
        assertEquals(ExternalVoteActivity.RESULT_SURVEY_OK, shadowOf(vote).getResultCode());
        // No saved event may still have id 21.
        for (Event event : SharedUtils.getInstance(vote).getEvents()) assertTrue(event.getId() != 21);
        home.result(intent, shadowOf(vote).getResultCode());
        // Once Home gets the result, its pager must lose exactly the survey's page.
        waitFor("Home without the survey", () -> home.pager().getAdapter().getCount() == pages - 1);
    }
}
