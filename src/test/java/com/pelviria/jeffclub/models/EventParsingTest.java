/*
 * Checks that one JSON payload of three events reads the same along both paths the app takes: an
 * HTTP reply decoded by the client that ServiceBuilder builds, and the list cached in SharedUtils
 * and read back. A local HttpServer on a free port serves the payload. The blocking first emission
 * of getEvents waits for the full reply before the server stops. The same assertEvents then checks
 * both lists field by field, including explicit nulls and missing keys.
 */
package com.pelviria.jeffclub.models;

import com.pelviria.jeffclub.net.API;
import com.pelviria.jeffclub.net.ServiceBuilder;
import com.pelviria.jeffclub.utils.SharedUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Events as the web-service contract sends them (a deal with a survey, an external survey, a
 * permanent deal) read by ServiceBuilder's Gson through EventDeserializer, then cached and read
 * back by SharedUtils' plain Gson: both must give the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class EventParsingTest {

    /**
     * Written with single quotes and turned into JSON by replacing every one of them, text values
     * included, which is why the unavailable title uses a typographic apostrophe. Some keys are
     * null and some are missing entirely, for example event 21 has no background_color and event
     * 30 no survey, so both cases are parsed.
     */
    private static final String EVENTS = ("["
            + "{'id': 12, 'main_image': 'http://localhost/img/ev12.png', 'background_image': null, 'background_color': '#5C3317',"
            + " 'page_detail': {'title': 'Une tablette offerte', 'subtitle': null, 'header': 'Le quiz du mois', 'body': 'Recevez votre tablette.'},"
            + " 'deal': {'list_title': 'Une tablette offerte', 'list_subtitle': 'Contre votre avis', 'page_burned': {'title': 'Tablette remise'},"
            + "          'permanent': null, 'usable_store': {'id': '1003', 'name': 'Boutique Lyon'}},"
            + " 'survey': {'burned': false, 'external': null, 'page_voted': {'title': 'Merci pour votre avis'},"
            + "            'internal': [{'id': 1, 'title': 'Noir', 'text': 'Intense', 'image': 'http://localhost/img/ans1.png'},"
            + "                         {'id': 2, 'title': 'Lait', 'text': 'Doux', 'image': null}]}},"
            + "{'id': 21, 'main_image': 'http://localhost/img/ev21.png', 'background_image': 'http://localhost/img/ev21_bg.png',"
            + " 'page_detail': {'title': 'Votre avis compte'},"
            + " 'deal': null, 'survey': {'external': 'http://localhost/survey/21', 'page_voted': {'title': 'Merci'}}},"
            + "{'id': 30, 'main_image': 'http://localhost/img/ev30.png', 'background_image': null, 'background_color': '#3C1F14',"
            + " 'page_detail': {'title': 'Un café chaque jour'},"
            + " 'deal': {'list_title': 'Un café offert', 'page_burned': {'title': 'Bonne dégustation'},"
            + "          'permanent': {'page_image': 'http://localhost/img/perm30_page.png', 'list_image': 'http://localhost/img/perm30_list.png',"
            + "                        'background_color': '#3C1F14', 'unavailable_title': 'Déjà utilisée aujourd’hui',"
            + "                        'last_burn_date': '2024-05-03'}}}"
            + "]").replace('\'', '"');

    @Test
    public void serverJsonAndCacheGiveTheSameEvents() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the base URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/events/now", exchange -> {
            byte[] body = EVENTS.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, because the payload contains accented letters
            // and a typographic apostrophe.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ArrayList<Event> fromServer;
        try {
            // toBlocking().first() waits for the first list emitted, so the request has completed
            // before finally stops the server.
            fromServer = ServiceBuilder.create(API.class)
                    .build("http://localhost:" + server.getAddress().getPort() + "/")
                    .getEvents().toBlocking().first();
        } finally {
            server.stop(0);
        }
        assertEvents(fromServer);

        SharedUtils sharedUtils = SharedUtils.getInstance(RuntimeEnvironment.getApplication());
        // Caches the parsed events and reads them back through getEvents, so the second check goes
        // through SharedUtils' own conversion.
        sharedUtils.setPresentations(fromServer);
        assertEvents(sharedUtils.getEvents());
    }

    private static void assertEvents(List<Event> events) {
        assertEquals(3, events.size());

        Event deal = events.get(0);
        assertEquals(12, deal.getId());
        assertEquals("http://localhost/img/ev12.png", deal.getMainImage());
        assertNull(deal.getBackgroundImage());
        assertEquals("#5C3317", deal.getBackgroundColor());
        assertEquals("Le quiz du mois", deal.getPageDetail().getHeader());
        assertNull(deal.getPageDetail().getSubtitle());
        assertEquals("Une tablette offerte", deal.getDeal().getListTitle());
        assertEquals("Contre votre avis", deal.getDeal().getListSubtitle());
        assertEquals("Tablette remise", deal.getDeal().getPageBurned().getTitle());
        assertEquals("Boutique Lyon", deal.getDeal().getUsableStore().getName());
        // A deal whose permanent is null is not permanent, yet it still counts as burnable.
        assertFalse(deal.isPermanent());
        assertTrue(deal.hasBurnableDeal());
        assertFalse(deal.getSurvey().isDealBurned());
        assertNull(deal.getSurvey().getExternal());
        assertEquals("Merci pour votre avis", deal.getSurvey().getPageVoted().getTitle());
        assertEquals(2, deal.getSurvey().getInternal().size());
        Answers first = deal.getSurvey().getInternal().get(0);
        assertEquals(1, first.getId());
        assertEquals("Noir", first.getTitle());
        assertEquals("Intense", first.getText());
        assertEquals("http://localhost/img/ans1.png", first.getImage());
        assertEquals(2, deal.getSurvey().getInternal().get(1).getId());
        assertNull(deal.getSurvey().getInternal().get(1).getImage());

        Event survey = events.get(1);
        assertEquals(21, survey.getId());
        assertEquals("http://localhost/img/ev21_bg.png", survey.getBackgroundImage());
        assertNull(survey.getDeal());
        // With no deal there is nothing to burn.
        assertFalse(survey.hasBurnableDeal());
        assertEquals("http://localhost/survey/21", survey.getSurvey().getExternal());
        // Home routes on internal being null, not empty.
        assertNull(survey.getSurvey().getInternal());

        Event permanent = events.get(2);
        assertEquals(30, permanent.getId());
        // A deal with a permanent block is both permanent and burnable, and the missing survey key
        // reads as null.
        assertTrue(permanent.isPermanent());
        assertTrue(permanent.hasBurnableDeal());
        assertNull(permanent.getSurvey());
        PermanentDeal permanentDeal = permanent.getDeal().getPermanent();
        assertEquals("http://localhost/img/perm30_page.png", permanentDeal.getPageImage());
        assertEquals("http://localhost/img/perm30_list.png", permanentDeal.getListImage());
        assertEquals("#3C1F14", permanentDeal.getBackgroundColor());
        assertEquals("Déjà utilisée aujourd’hui", permanentDeal.getUnavailableTitle());
        // The last burn date is read as a Date, and formatting it back with the same pattern
        // checks that the day survived both paths.
        assertEquals("2024-05-03", new SimpleDateFormat("yyyy-MM-dd").format(permanentDeal.getLastBurnDate()));
    }
}
