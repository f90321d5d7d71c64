package com.pelviria.jeffclub.activities;

import android.content.Context;
import android.content.Intent;

import com.pelviria.jeffclub.AppTest;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What MainActivity does at each launch: the offline queue replay and the push registration. */
public class MainActivityStartTest extends AppTest {

    private final Context context = BaseApplication.getContext();
    private SharedUtils prefs;

    @Before
    public void readPreferences() {
        prefs = SharedUtils.getInstance(context);
    }

    private ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
    }

    /** Every queued burn and answer is sent, not only the last of each queue. */
    @Test
    public void offlineQueueIsReplayedAtLaunch() {
        signInMember("claire@example.com", "jeffclub1");
        API api = ServiceBuilder.create(API.class).build(R.string.endpoint);
        Map<Integer, Event> events = new HashMap<>();
        for (Event event : api.getEvents().toBlocking().single()) events.put(event.getId(), event);
        // The quiz of deal 12 is answered once the deal has been used.
        api.burn(12, "1003", System.currentTimeMillis() / 1000).toBlocking().single();
        for (int id : new int[]{2, 11}) {
            events.get(id).getDeal().setStoreId("1003");
            prefs.burnDeal(events.get(id), true);
        }
        for (int id : new int[]{12, 20}) {
            events.get(id).getSurvey().setSelectedAnswer(events.get(id).getSurvey().getInternal().get(1));
            prefs.burnSurvey(events.get(id), true);
        }

        launchMain();

        waitFor("both queued burns and both answers", () -> server.burns().size() == 3 && server.answers().size() == 2);
        waitFor("the queues emptied", () -> prefs.getDealsBurned().isEmpty() && prefs.getSurveyBurned().isEmpty());
    }

    /** The token the push service makes is stored, then sent to the club on the next launch. */
    @Test
    public void pushTokenIsRegisteredOnTheNextLaunch() {
        signInMember("claire@example.com", "jeffclub1");
        launchMain().pause().stop().destroy();

        waitFor("a stored push token", () -> prefs.getPushToken() != null);
        String token = prefs.getPushToken();
        assertTrue(server.pushTokens().isEmpty());

        launchMain();

        waitFor("the token sent", () -> server.pushTokens().size() == 1);
        assertEquals(token, server.pushTokens().get(0).value);
        assertEquals("claire@example.com", server.pushTokens().get(0).user.email);
    }
}
