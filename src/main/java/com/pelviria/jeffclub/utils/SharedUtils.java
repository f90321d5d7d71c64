/*
 * Persists login state, location, tutorial progress and lists of events in the app's private
 * "Settings" preferences, reached through one shared instance. Events are kept as sets of Gson
 * JSON strings: the current event list prefixes each entry with its position so getEvents can
 * restore order, while burned deals and surveys are stored unordered. burnDeal and burnSurvey read
 * the event list, edit it and write it back, and when burning offline they also record the event
 * in the matching burned set. Most methods are synchronized on the instance, so these
 * read-modify-write steps do not interleave through the same object.
 */
package com.pelviria.jeffclub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.models.Profile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SharedUtils {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SharedUtils mInstance = null;

    private final SharedPreferences pref;

    /**
     * One editor is reused by every write; each write applies its removals and puts together.
     */
    private final SharedPreferences.Editor editor;
    private MenuItem lastMenuItem;

    /**
     * Event id treated as the welcome deal, which is hidden once burned for the current email.
     */
    private static final int WELCOME_DEAL_ID = 2;

    public static synchronized SharedUtils getInstance(Context context){
        if (mInstance==null){
            mInstance = new SharedUtils(context);
        }
        return mInstance;
    }

    /**
     * Public, so extra instances can be made; they share the same preferences file but not the
     * singleton's lock or menu item.
     */
    public SharedUtils(Context context){
        pref = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
    }

    /**
     * Removing first means a null token leaves the key absent, so getRefreshToken returns null and
     * isVisitMode becomes true.
     */
    public synchronized void saveRefreshToken(String token) {
        editor.remove("refresh_token");
        if (token != null) {
            editor.putString("refresh_token", token);
        }
        editor.apply();
    }

    public synchronized String getRefreshToken() {
        return pref.getString("refresh_token", null);
    }

    public synchronized void saveOauthToken(String token) {
        editor.remove("access_token");
        if (token != null) {
            editor.putString("access_token", token);
        }
        editor.apply();
    }

    public synchronized String getOauthToken() {
        return pref.getString("access_token", null);
    }

    public synchronized String getEmail() {
        return pref.getString("email", null);
    }

    public synchronized void setEmail(String email) {
        editor.remove("email");
        if (email != null) {
            editor.putString("email", email);
        }
        editor.apply();
    }

    /**
     * A null profile removes the key, so isLogged() turns false.
     */
    public synchronized void setProfile(Profile profile) {
        editor.remove("profile");
        if (profile != null) editor.putString("profile", new Gson().toJson(profile));
        editor.apply();
    }

    public synchronized Profile getProfile(){
        String profileString = pref.getString("profile", null);

        if (profileString != null) {
            try {
                // Stored JSON that Gson cannot parse is swallowed and the profile reads as null,
                // while isLogged stays true because the key still exists.
                return new Gson().fromJson(profileString, Profile.class);
            } catch (Exception ex) {
            }
        }

        return null;
    }

    public synchronized boolean isLogged(){
        return pref.contains("profile");
    }

    /**
     * Clears the session and per-user event data; location, tutorial version, push token and the
     * welcome-deal email are kept.
     */
    public synchronized void logOff(){
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.remove("profile");
        editor.remove("events");
        editor.remove("email");
        editor.remove("burned_surveys");
        editor.remove("burned_deals");
        editor.apply();
    }

    /**
     * Stored as a string; a missing or unparsable value gives -1.0.
     */
    public synchronized double getLatitude() {
        try{
            String latitude = pref.getString("latitude", null);
            if (latitude != null) {
                return Double.valueOf(latitude);
            }
        }catch (NumberFormatException ignored){}
        return -1.0;
    }

    public synchronized void setLatitude(double latitude) {
        // Zero is never saved, so the previous latitude stays stored.
        if (latitude != 0) {
            editor.remove("latitude");
            editor.putString("latitude", String.valueOf(latitude));
            editor.apply();
        }
    }

    public synchronized double getLongitude() {
        try{
            // A missing key yields the empty string, which fails to parse and also gives -1.0.
            return Double.valueOf(pref.getString("longitude", ""));
        }catch (NumberFormatException ignored){}
        return -1.0;
    }

    public synchronized void setLongitude(double longitude) {
        if (longitude != 0) {
            editor.remove("longitude");
            editor.putString("longitude", String.valueOf(longitude));
            editor.apply();
        }
    }

    /**
     * Held in memory only, not saved to preferences.
     */
    public void setLastMenuItem(MenuItem lastMenuItem){
        this.lastMenuItem = lastMenuItem;
    }

    public MenuItem getLastMenuItem(){
        return this.lastMenuItem;
    }

    /**
     * Stored as a set, so order is lost and events with identical JSON collapse into one entry.
     */
    public synchronized void setDealsBurned(ArrayList<Event> events) {

        HashSet<String> dealsStrings = new HashSet<>();

        for (Event event : events){
            String jsonAd = new Gson().toJson(event, Event.class);
            if (jsonAd != null) {
                dealsStrings.add(jsonAd);
            }
        }

        editor.remove("burned_deals");
        editor.putStringSet("burned_deals", dealsStrings);
        editor.apply();

    }

    public synchronized ArrayList<Event> getDealsBurned() {
        Set<String> dealsSet = pref.getStringSet("burned_deals", null);
        ArrayList<Event> events = new ArrayList<>();

        if (dealsSet != null) {
            for (String string : dealsSet) {
                // Unlike the survey list, a malformed entry here throws out of the method rather
                // than being skipped.
                Event event = new Gson().fromJson(string, Event.class);

                if (event != null) {
                    events.add(event);
                }
            }
        }

        return events;

    }



    public synchronized void setSurveyBurned(ArrayList<Event> events) {

        HashSet<String> dealsStrings = new HashSet<>();

        for (Event event : events){
            String jsonAd = new Gson().toJson(event, Event.class);
            if (jsonAd != null) {
                dealsStrings.add(jsonAd);
            }
        }

        editor.remove("burned_surveys");
        editor.putStringSet("burned_surveys", dealsStrings);
        editor.apply();

    }

    public synchronized ArrayList<Event> getSurveyBurned() {
        Set<String> dealsSet = pref.getStringSet("burned_surveys", null);
        ArrayList<Event> events = new ArrayList<>();

        if (dealsSet != null) {
            for (String string : dealsSet) {
                // Malformed entries are skipped one by one.
                try {
                    Event event = new Gson().fromJson(string, Event.class);

                    if (event != null) {
                        events.add(event);
                    }
                }catch(Exception e){}
            }
        }

        return events;

    }

    /**
     * Records which email burned the welcome deal; isWelcomeDealBurned matches only that same
     * email, and with no saved email it is never true.
     */
    public synchronized void saveWelcomeDealBurned() {
        editor.putString("welcome_deal_burned_email", getEmail());
        editor.apply();
    }

    public synchronized boolean isWelcomeDealBurned() {
        String lastBurnedEmail = pref.getString("welcome_deal_burned_email", null);
        return (lastBurnedEmail != null) && lastBurnedEmail.equals(getEmail());
    }

    public synchronized boolean isWelcomeDeal(Event event){
        return (event.getId() == WELCOME_DEAL_ID);
    }

    /**
     * Does nothing unless the event has a deal. The first stored event with the same id is
     * updated. A one-off deal without a survey is removed, and for the welcome deal the email is
     * recorded. One with a survey gets a burn date and its survey marked burned. A permanent deal
     * gets both burn dates. The list is then written back.
     */
    public synchronized void burnDeal(Event dealToBurn, boolean offlineBurn){
        if(dealToBurn.getDeal()!=null) {
            Date now = new Date();
            int index;
            ArrayList<Event> events = getEvents();
            for (Event event : events) {
                if (event.getId() == dealToBurn.getId()) {
                    if(!dealToBurn.isPermanent()) {
                        if (dealToBurn.getSurvey() == null) {
                            // indexOf relies on Event equality, so the passed event must equal the
                            // stored copy, not just share its id.
                            index = events.indexOf(dealToBurn);
                            events.remove(index);
                            setPresentations(events);

                            if (isWelcomeDeal(event)) {
                                saveWelcomeDealBurned();
                            }
                        } else {
                            dealToBurn.getDeal().setBurnDate(new Date());
                            dealToBurn.getSurvey().setDealBurned(true);
                            index = events.indexOf(dealToBurn);
                            // Inserting at index and then removing index + 1 replaces the element
                            // in place: [A, B, C] at index 1 becomes [A, X, B, C], then [A, X, C].
                            events.add(index, dealToBurn);
                            events.remove(index + 1);
                            setPresentations(events);
                        }
                    }else {
                        dealToBurn.getDeal().setBurnDate(now);
                        dealToBurn.getDeal().getPermanent().setLastBurnDate(now);
                        index = events.indexOf(dealToBurn);
                        events.add(index, dealToBurn);
                        events.remove(index + 1);
                        setPresentations(events);
                    }
                    // Stopping after the first match is required, because the list was just
                    // modified and continuing the for-each would throw
                    // ConcurrentModificationException.
                    break;
                }
            }

            // Offline burns are also kept in the burned-deals set, added if absent or replaced in
            // place if already present, with the burn date set to now.
            if (offlineBurn) {

                ArrayList<Event> deals = getDealsBurned();
                index = deals.indexOf(dealToBurn);
                if (index == -1) {
                    dealToBurn.getDeal().setBurnDate(now);
                    if(dealToBurn.isPermanent()){
                        dealToBurn.getDeal().getPermanent().setLastBurnDate(now);
                        }

                    deals.add(dealToBurn);
                } else {
                    dealToBurn.getDeal().setBurnDate(now);
                    if(dealToBurn.isPermanent()){
                        dealToBurn.getDeal().getPermanent().setLastBurnDate(now);
                    }
                    deals.add(index, dealToBurn);
                    deals.remove(index + 1);
                }

                setDealsBurned(deals);
            }
        }
    }

    /**
     * Does nothing unless the event has a survey; the first stored event with the same id is
     * removed and the list written back.
     */
    public synchronized void burnSurvey(Event surveyToBurn, boolean offlineBurn) {
        if (surveyToBurn.getSurvey() != null) {

            ArrayList<Event> presentations = getEvents();
            for (Event presentation : presentations) {
                if (presentation.getId() == surveyToBurn.getId()) {
                    int index = presentations.indexOf(presentation);
                    presentations.remove(index);
                    setPresentations(presentations);

                    break;
                }
            }

            if (offlineBurn) {
                ArrayList<Event> surveys = getSurveyBurned();
                // Same add-or-replace as the offline deal path, without touching any dates.
                int index = surveys.indexOf(surveyToBurn);
                if (index == -1) {
                    surveys.add(surveyToBurn);
                } else {
                    surveys.add(index, surveyToBurn);
                    surveys.remove(index + 1);
                }
                setSurveyBurned(surveys);
            }
        }
    }

    /**
     * Removes the entry equal to the given event from the burned-deals set; nothing is written
     * when it is absent.
     */
    public synchronized void removeBurnDeal(Event dealToReset) {
        ArrayList<Event> deals = getDealsBurned();
        int index = deals.indexOf(dealToReset);

        if (index != -1) {
            deals.remove(index);
            setDealsBurned(deals);
        }
    }

    /**
     * Same as removeBurnDeal, for the burned-surveys set.
     */
    public synchronized void removeBurnSurvey(Event surveyToReset) {
        ArrayList<Event> surveys = getSurveyBurned();
        int index = surveys.indexOf(surveyToReset);

        if (index != -1) {
            surveys.remove(index);
            setSurveyBurned(surveys);
        }
    }

    public synchronized void setPresentations(ArrayList<Event> presentations) {
        HashSet<String> presentationStrings = new HashSet<>();
        // The set is empty here, so numbering starts at 0.
        int index = presentationStrings.size();

        // each entry is stored as its list position followed by the event json
        for (Event presentation : presentations){
            String jsonAd = new Gson().toJson(presentation, Event.class);
            if (jsonAd != null) {
                // For example "0{...}" then "1{...}"; the prefix keeps entries with equal JSON
                // distinct in the set and lets getEvents split at the first brace.
                presentationStrings.add(String.format(Locale.getDefault(),"%1$d%2$s", index, jsonAd));
            }
            // Counted even when the JSON is null, so numbers stay equal to list positions.
            index++;
        }

        editor.remove("events");
        editor.putStringSet("events", presentationStrings);
        editor.apply();
    }

    public synchronized ArrayList<Event> getEvents(){

        Set<String> presentationsSet = pref.getStringSet("events", null);
        ArrayList<Event> presentations = new ArrayList<>();

        if(presentationsSet != null){

            for (String string : presentationsSet) {

                // Everything before the first brace is the position written by setPresentations.
                int index = string.indexOf("{");
                String indexValue = string.substring(0, index);

                Event presentation = new Gson().fromJson(string.substring(index), Event.class);

                if(presentation != null){
                    // The welcome deal is left out once burned for the current email.
                    if(presentation.getId() != WELCOME_DEAL_ID || !isWelcomeDealBurned()) {
                        presentation.setIndex(Integer.valueOf(indexValue));
                        presentations.add(presentation);
                    }
                }

            }

            // Set iteration order is arbitrary, so the result is sorted before returning.
            Collections.sort(presentations, Event.SortComparator);
        }

        return presentations;

    }

    public synchronized int getLastShowVersionTutorial() {
        // -1 means no tutorial version has been recorded.
        return pref.getInt("last_tutorial", -1);
    }

    public synchronized void setLastShowVersionTutorial(int version) {
        editor.remove("last_tutorial");
        editor.putInt("last_tutorial", version);
        editor.apply();
    }

    /**
     * Visit mode means no refresh token is stored.
     */
    public boolean isVisitMode(){
        return getRefreshToken() == null;
    }

    /**
     * Writes the id to the app-private file "uuid", replacing its contents, in the platform
     * default charset. A null id writes nothing, and I/O errors are only printed.
     */
    public void setPhoneId(String phoneId){
        String FILENAME = "uuid";

        if(phoneId!=null) {
            FileOutputStream fos = null;
            try {
                fos = BaseApplication.getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
                fos.write(phoneId.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unlike the other token setters it does not skip null; SharedPreferences treats putting null
     * as removing the key.
     */
    public synchronized void setPushToken(String token){
        editor.remove("token");
        editor.putString("token", token);
        editor.apply();
    }

    public String getPushToken(){
        return pref.getString("token", null);
    }

}
