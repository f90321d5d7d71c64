/*
 * Stand-in for the club's web service and for the geocoding service (neither is served here).
 * A small in-memory server on the JDK's com.sun.net.httpserver and Gson, listening on localhost. It
 * does the service's work from the seed files in stubs/server/data (class path /server/): OAuth2
 * tokens, users, stores, events, burns, surveys, update check, texts, push records, images and a
 * French gazetteer answered under /geocode/json.
 *
 * Start: ClubServer.main (prints its address, default port 8765), or start(port) / stop() in process.
 * Settings (system properties): stub.clientId, stub.clientSecret (the app's ws_api_key/ws_api_secret),
 * stub.accessTtl (seconds), stub.minVersion, stub.latestVersion.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;
    private static final ZoneId ZONE = ZoneId.of("Europe/Paris");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Set<String> IMAGE_KEYS = new HashSet<>(Arrays.asList(
            "image", "main_image", "background_image", "page_image", "list_image"));
    private static final Pattern IMAGE = Pattern.compile("/static/img/([\\w-]+)\\.png");
    private static final Pattern SURVEY_PAGE = Pattern.compile("/survey/(\\d+)");
    private static final Pattern EVENT_ACTION = Pattern.compile("POST events/(\\d+)/(burn|survey)");
    private static final Pattern HELP = Pattern.compile("GET help/([\\w-]+)");
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static ClubServer running;
    private List<String> lastAuthorization;

    private final String clientId = System.getProperty("stub.clientId", "jdb-android");
    private final String clientSecret = System.getProperty("stub.clientSecret", "framboise");
    private final long accessTtl = Long.getLong("stub.accessTtl", 3600);
    private String minVersion;
    private String latestVersion;

    // Seed catalogue, read-only.
    private final LocalDate startDate = LocalDate.now(ZONE);
    private final JsonObject content = load("content.json").getAsJsonObject();
    private final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();

    // State.
    private final List<User> users = new ArrayList<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final List<Burn> burns = new ArrayList<>();
    private final List<Answer> answers = new ArrayList<>();
    private final List<Push> pushTokens = new ArrayList<>();
    private final List<Push> pushOpens = new ArrayList<>();
    private final Map<String, String> outbox = new LinkedHashMap<>();
    private final Map<String, Answer> tickets = new HashMap<>();
    private HttpServer http;
    private int nextUserId = 1;

    private ClubServer() {
        JsonObject version = content.getAsJsonObject("version");
        minVersion = System.getProperty("stub.minVersion", version.get("min").getAsString());
        latestVersion = System.getProperty("stub.latestVersion", version.get("latest").getAsString());
        JsonObject storeData = load("stores.json").getAsJsonObject();
        for (JsonElement e : storeData.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("opening_hours")) {
                s.add("opening_hours", storeData.get("opening_hours"));
            }
            stores.put(s.get("id").getAsString(), s);
            JsonObject a = s.getAsJsonObject("address");
            JsonObject c = s.getAsJsonObject("coordinates");
            String zipCity = a.get("zipcode").getAsString() + " " + a.get("city").getAsString();
            places.add(new Place(a.get("street").getAsString() + ", " + zipCity, a.get("street").getAsString() + " " + zipCity,
                    c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble(), false));
        }
        for (JsonElement e : load("gazetteer.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String city = p.get("city").getAsString();
            places.add(new Place(city, city + " " + p.get("zipcode").getAsString(),
                    p.get("lat").getAsDouble(), p.get("lng").getAsDouble(), true));
        }
        for (JsonElement e : load("events.json").getAsJsonArray()) {
            events.add(e.getAsJsonObject());
        }
        for (JsonElement e : load("users.json").getAsJsonArray()) {
            User u = GSON.fromJson(e, User.class);
            u.id = nextUserId++;
            u.setPassword(e.getAsJsonObject().get("password").getAsString());
            users.add(u);
        }
    }

    /** Starts the server on localhost (port 0 picks a free one) unless it runs; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (running == null) {
            ClubServer server = new ClubServer();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.http.createContext("/", server);
            server.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "club-server");
                t.setDaemon(true);
                return t;
            }));
            server.http.start();
            running = server;
        }
        return "http://localhost:" + running.http.getAddress().getPort() + "/";
    }

    /** Stops the server; the next start begins again from the seed data. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The running server, for the test hooks below. */
    public static synchronized ClubServer get() {
        return running;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Club web service stand-in listening on "
                + start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT));
        Thread.currentThread().join();
    }

    // ---- Hooks for tests ----

    /** Makes every access token issued so far expire; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) {
            t.expiresAt = 0;
        }
    }

    public synchronized void setVersions(String min, String latest) {
        minVersion = min;
        latestVersion = latest;
    }

    public synchronized User user(String email) {
        return findUser(email);
    }

    public synchronized List<Burn> burns() {
        return new ArrayList<>(burns);
    }

    public synchronized List<Answer> answers() {
        return new ArrayList<>(answers);
    }

    public synchronized List<Push> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized List<Push> pushOpens() {
        return new ArrayList<>(pushOpens);
    }

    /** The Authorization headers of the last request, as sent. */
    public synchronized List<String> lastAuthorization() {
        return lastAuthorization;
    }

    /** Password reset mails "sent": reset token to email. */
    public synchronized Map<String, String> outbox() {
        return new LinkedHashMap<>(outbox);
    }

    // ---- Records ----

    public static final class User {
        public int id;
        public String email;
        public String civility;
        public String firstname = "";
        public String lastname = "";
        public String birthdate;
        public String street = "";
        public String zipcode = "";
        public String city = "";
        public String favoriteStoreId;
        public List<String> groups = new ArrayList<>();
        public boolean hasNewsletter;
        private String salt;
        private String hash;

        void setPassword(String password) {
            salt = newToken();
            hash = sha256(salt + password);
        }

        boolean checkPassword(String password) {
            return password != null && hash.equals(sha256(salt + password));
        }
    }

    public static final class Burn {
        public final User user;
        public final int eventId;
        public final String storeId;
        public final long burnDate;

        Burn(User user, int eventId, String storeId, long burnDate) {
            this.user = user;
            this.eventId = eventId;
            this.storeId = storeId;
            this.burnDate = burnDate;
        }
    }

    /** An answer: answer id for an in-app survey, the choice for an external one. */
    public static final class Answer {
        public final User user;
        public final int eventId;
        public final String answer;

        Answer(User user, int eventId, String answer) {
            this.user = user;
            this.eventId = eventId;
            this.answer = answer;
        }
    }

    /** A push registration (value = token) or a push open (value = push_id); user null when anonymous. */
    public static final class Push {
        public final String os;
        public final String value;
        public final User user;
        public final long at = System.currentTimeMillis();

        Push(String os, String value, User user) {
            this.os = os;
            this.value = value;
            this.user = user;
        }
    }

    private static final class Token {
        final User user;
        long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Place {
        final String address;
        final Set<String> words;
        final double lat;
        final double lng;
        final boolean city;

        Place(String address, String text, double lat, double lng, boolean city) {
            this.address = address + ", France";
            this.words = new HashSet<>(words(text));
            this.lat = lat;
            this.lng = lng;
            this.city = city;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final String title;
        final String error;

        Fail(int status, String title, String error) {
            super(title);
            this.status = status;
            this.title = title;
            this.error = error;
        }
    }

    private static final class Req {
        final String method;
        final String path;
        final String base;
        final Map<String, String> query;
        final Map<String, String> form;
        final List<String> auth = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
            query = parse(ex.getRequestURI().getRawQuery());
            form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            for (String name : new String[]{"Authorization", "access_token"}) {
                List<String> values = ex.getRequestHeaders().get(name);
                if (values != null) {
                    auth.addAll(values);
                }
            }
        }
    }

    // ---- Dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                lastAuthorization = ex.getRequestHeaders().get("Authorization");
                reply = route(r);
            }
        } catch (Fail f) {
            reply = error(f);
        } catch (RuntimeException e) {
            reply = error(new Fail(500, "Erreur du serveur", null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(Req r) {
        String p = r.path;
        Matcher m;
        if (p.equals("/oauth2/v1/token") && r.method.equals("POST")) {
            return token(r);
        }
        if (p.equals("/geocode/json")) {
            return geocode(r);
        }
        if ((m = IMAGE.matcher(p)).matches()) {
            InputStream in = ClubServer.class.getResourceAsStream("/server/img/" + m.group(1) + ".png");
            if (in == null) {
                throw fail(404, "Image introuvable");
            }
            return new Reply(200, "image/png", readAll(in));
        }
        if ((m = SURVEY_PAGE.matcher(p)).matches()) {
            return externalSurvey(r, Integer.parseInt(m.group(1)));
        }
        if (!p.startsWith("/api/v2/")) {
            throw fail(404, "Ressource introuvable");
        }
        String call = r.method + " " + p.substring("/api/v2/".length());
        switch (call) {
            case "POST update_version":
                return updateVersion(r);
            case "POST push/open": {
                Token t = liveToken(r);
                pushOpens.add(new Push(r.form.get("os"), r.form.get("push_id"), t == null ? null : t.user));
                return json(message("OK"), r);
            }
            case "POST push/register":
                return registerPush(r, app(r).user);
            case "GET tutorial":
            case "GET terms":
            case "GET rgpd":
            case "GET faq":
                app(r);
                return json(content.get(call.substring(4)), r);
            case "GET events/now":
                return json(eventsFor(app(r).user), r);
            case "GET stores/search":
                app(r);
                return searchStores(r);
            case "GET profile":
                return json(profile(user(r)), r);
            case "PUT profile":
                return updateProfile(r, user(r));
            case "POST profile/upgrade":
                return upgrade(r, user(r));
            case "POST user/register":
                app(r);
                return register(r);
            case "POST email_exists": {
                app(r);
                User u = findUser(require(r, "email"));
                return json(GSON.toJsonTree(u == null ? new ArrayList<String>() : u.groups), r);
            }
            case "POST user/forgot_password": {
                app(r);
                User u = findUser(r.form.get("email"));
                if (u == null) {
                    throw fail(404, "Aucun compte n'est associé à cette adresse");
                }
                outbox.put(newToken(), u.email);
                return json(message("Un email de réinitialisation a été envoyé à " + u.email), r);
            }
            case "POST profile/update_password":
                return updatePassword(r, user(r));
            case "POST profile/update_favorite_store": {
                User u = user(r);
                JsonObject store = stores.get(r.form.get("store_id"));
                if (store == null) {
                    throw fail(404, "Boutique inconnue");
                }
                u.favoriteStoreId = store.get("id").getAsString();
                return json(store, r);
            }
            case "POST profile/unsubscribe":
                return unsubscribe(r, user(r));
            default:
                break;
        }
        if ((m = EVENT_ACTION.matcher(call)).matches()) {
            User u = user(r);
            int id = Integer.parseInt(m.group(1));
            return m.group(2).equals("burn") ? burn(r, u, id) : survey(r, u, id);
        }
        if ((m = HELP.matcher(call)).matches()) {
            app(r);
            JsonElement help = content.getAsJsonObject("help").get(m.group(1));
            if (help == null) {
                throw fail(404, "Aide introuvable");
            }
            return json(help, r);
        }
        throw fail(404, "Ressource introuvable");
    }

    // ---- Tokens ----

    /** Any live token among the Authorization values (raw or Bearer, repeated or comma-joined) and access_token. */
    private Token liveToken(Req r) {
        long now = System.currentTimeMillis();
        for (String header : r.auth) {
            for (String value : header.split(",")) {
                // Besides the Bearer scheme, a bare token, one from a comma-joined header and one
                // from an "access_token" header are all accepted, which OAuth 2.0 bearer-token use
                // does not define.
                Token t = accessTokens.get(value.trim().replaceFirst("(?i)^bearer\\s+", ""));
                if (t != null && t.expiresAt > now) {
                    return t;
                }
            }
        }
        return null;
    }

    private Token app(Req r) {
        Token t = liveToken(r);
        if (t == null) {
            // The 401 reply carries only Content-Type and Cache-Control headers, with no
            // WWW-Authenticate header, which the OAuth 2.0 bearer-token rules require on such
            // replies.
            throw fail(401, "Session expirée");
        }
        return t;
    }

    private User user(Req r) {
        User u = app(r).user;
        if (u == null) {
            throw fail(403, "Vous devez être connecté");
        }
        return u;
    }

    private Reply token(Req r) {
        // The client id and secret are read only from the form body, never from an HTTP Basic
        // Authorization header, which an OAuth 2.0 token endpoint must support for clients that
        // have a password.
        if (!clientId.equals(r.form.get("client_id")) || !clientSecret.equals(r.form.get("client_secret"))) {
            throw new Fail(401, "Application non autorisée", "invalid_client");
        }
        String grant = r.form.get("grant_type");
        User u = null;
        String refresh = null;
        if ("password".equals(grant)) {
            u = findUser(r.form.get("username"));
            if (u == null || !u.checkPassword(r.form.get("password"))) {
                throw new Fail(400, "Email ou mot de passe incorrect", "invalid_grant");
            }
            refresh = newToken();
            refreshTokens.put(refresh, u);
            if (r.form.get("token_push") != null) {
                upsertPush(r.form.get("os"), r.form.get("token_push"), u);
            }
        } else if ("refresh_token".equals(grant)) {
            refresh = r.form.get("refresh_token");
            u = refresh == null ? null : refreshTokens.get(refresh);
            if (u == null) {
                throw new Fail(400, "Session expirée, veuillez vous reconnecter", "invalid_grant");
            }
        } else if (!"client_credentials".equals(grant)) {
            throw new Fail(400, "Type d'autorisation non pris en charge", "unsupported_grant_type");
        }
        String access = newToken();
        accessTokens.put(access, new Token(u, System.currentTimeMillis() + accessTtl * 1000));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", accessTtl);
        if (refresh != null) {
            o.addProperty("refresh_token", refresh);
        }
        return json(o, r);
    }

    // ---- Users ----

    private User findUser(String email) {
        for (User u : users) {
            if (email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("civility", u.civility);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("email", u.email);
        o.addProperty("birthdate", u.birthdate);
        o.addProperty("has_newsletter", u.hasNewsletter);
        o.add("groups", GSON.toJsonTree(u.groups));
        JsonObject a = new JsonObject();
        a.addProperty("street", u.street);
        a.addProperty("zipcode", u.zipcode);
        a.addProperty("city", u.city);
        o.add("address", a);
        o.add("favorite_store", u.favoriteStoreId == null ? null : stores.get(u.favoriteStoreId));
        return o;
    }

    private static String require(Req r, String field) {
        String v = r.form.get(field);
        if (v == null || v.trim().isEmpty()) {
            throw fail(400, "Champ obligatoire manquant : " + field);
        }
        return v;
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 8 || !password.matches("[a-zA-Z ]*\\d+.*")) {
            throw fail(400, "Le mot de passe doit faire 8 caractères au moins et contenir un chiffre");
        }
    }

    /** Checks the profile fields present in the form against self's current values (self null: a new user). */
    private void checkProfile(Map<String, String> f, User self) {
        String email = f.get("email");
        if (email != null) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fail(400, "Adresse email invalide");
            }
            User other = findUser(email);
            if (other != null && other != self) {
                throw fail(409, "Un compte existe déjà avec cette adresse email");
            }
        }
        if (f.containsKey("civility") && !Arrays.asList("mr", "mm", "ms").contains(f.get("civility"))) {
            throw fail(400, "Civilité invalide");
        }
        String birthdate = f.get("birthdate");
        if (birthdate != null && !birthdate.isEmpty()) {
            try {
                LocalDate.parse(birthdate.substring(0, Math.min(10, birthdate.length())));
            } catch (DateTimeParseException e) {
                throw fail(400, "Date de naissance invalide");
            }
        }
        if (f.containsKey("favorite_store_id") && !stores.containsKey(f.get("favorite_store_id"))) {
            throw fail(400, "Boutique inconnue");
        }
        int parts = 0;
        for (String key : new String[]{"street", "zipcode", "city"}) {
            String old = self == null ? "" : key.equals("street") ? self.street : key.equals("zipcode") ? self.zipcode : self.city;
            parts += f.getOrDefault(key, old).trim().isEmpty() ? 0 : 1;
        }
        if (parts != 0 && parts != 3) {
            throw fail(400, "Adresse incomplète");
        }
    }

    private static void applyProfile(Map<String, String> f, User u) {
        if (f.containsKey("email")) {
            u.email = f.get("email").trim();
        }
        u.civility = f.getOrDefault("civility", u.civility);
        u.firstname = f.getOrDefault("firstname", u.firstname);
        u.lastname = f.getOrDefault("lastname", u.lastname);
        u.street = f.getOrDefault("street", u.street);
        u.zipcode = f.getOrDefault("zipcode", u.zipcode);
        u.city = f.getOrDefault("city", u.city);
        u.favoriteStoreId = f.getOrDefault("favorite_store_id", u.favoriteStoreId);
        if (f.containsKey("birthdate")) {
            String b = f.get("birthdate");
            u.birthdate = b.isEmpty() ? null : b.substring(0, 10);
        }
        if (f.containsKey("has_newsletter")) {
            u.hasNewsletter = Boolean.parseBoolean(f.get("has_newsletter"));
        }
    }

    private Reply updateProfile(Req r, User u) {
        checkProfile(r.form, u);
        applyProfile(r.form, u);
        return json(profile(u), r);
    }

    private Reply upgrade(Req r, User u) {
        if (u.groups.contains("club")) {
            throw fail(409, "Vous êtes déjà membre du club");
        }
        require(r, "favorite_store_id");
        checkProfile(r.form, u);
        applyProfile(r.form, u);
        u.groups = new ArrayList<>(Arrays.asList("web", "club"));
        return json(profile(u), r);
    }

    private Reply register(Req r) {
        for (String field : new String[]{"civility", "firstname", "email", "password", "favorite_store_id"}) {
            require(r, field);
        }
        checkProfile(r.form, null);
        checkPassword(r.form.get("password"));
        User u = new User();
        u.id = nextUserId++;
        applyProfile(r.form, u);
        u.setPassword(r.form.get("password"));
        u.groups.add("club");
        users.add(u);
        return json(profile(u), r);
    }

    private Reply updatePassword(Req r, User u) {
        String old = r.form.get("old_password");
        String password = r.form.get("new_password");
        if (!u.checkPassword(old)) {
            throw fail(400, "Ancien mot de passe incorrect");
        }
        checkPassword(password);
        if (password.equals(old)) {
            throw fail(400, "Le nouveau mot de passe doit être différent de l'ancien");
        }
        u.setPassword(password);
        return json(message("Votre mot de passe a été modifié"), r);
    }

    private Reply unsubscribe(Req r, User u) {
        users.remove(u);
        accessTokens.values().removeIf(t -> t.user == u);
        refreshTokens.values().removeIf(owner -> owner == u);
        burns.removeIf(b -> b.user == u);
        answers.removeIf(a -> a.user == u);
        pushTokens.removeIf(p -> p.user == u);
        return json(message("Votre compte a été supprimé"), r);
    }

    // ---- Push, version ----

    private void upsertPush(String os, String token, User u) {
        pushTokens.removeIf(p -> p.value.equals(token) && String.valueOf(p.os).equals(String.valueOf(os)));
        pushTokens.add(new Push(os, token, u));
    }

    private Reply registerPush(Req r, User u) {
        upsertPush(r.form.get("os"), require(r, "token"), u);
        return json(message("OK"), r);
    }

    private Reply updateVersion(Req r) {
        String app = r.form.getOrDefault("app_version", "0");
        String status = compareVersions(app, minVersion) < 0 ? "mandatory"
                : compareVersions(app, latestVersion) < 0 ? "optional" : "none";
        JsonObject wording = content.getAsJsonObject("version").getAsJsonObject("wording").deepCopy();
        wording.addProperty("message", String.format(wording.get("message").getAsString(), latestVersion));
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("current_version", latestVersion);
        o.add("wording", wording);
        return json(o, r);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    // ---- Stores ----

    private Reply searchStores(Req r) {
        final Double lat;
        final Double lng;
        try {
            lat = r.query.containsKey("lat") ? Double.valueOf(r.query.get("lat")) : null;
            lng = r.query.containsKey("lng") ? Double.valueOf(r.query.get("lng")) : null;
        } catch (NumberFormatException e) {
            throw fail(400, "Coordonnées invalides");
        }
        List<JsonObject> list = new ArrayList<>(stores.values());
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.getAsJsonObject("coordinates"))));
        }
        return json(GSON.toJsonTree(list), r);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat, double lng, JsonObject c) {
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(c.get("latitude").getAsDouble());
        double dLng = Math.toRadians(c.get("longitude").getAsDouble() - lng);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- Events ----

    private JsonObject event(int id) {
        for (JsonObject e : events) {
            if (e.get("id").getAsInt() == id) {
                return e;
            }
        }
        return null;
    }

    /** In its date window (relative to the server's start, seed "server.from/to"), and a birthday deal only in u's birth month. */
    private boolean active(JsonObject event, User u) {
        JsonObject s = object(event, "server");
        int from = s != null && s.has("from") ? s.get("from").getAsInt() : -7;
        int to = s != null && s.has("to") ? s.get("to").getAsInt() : 60;
        LocalDate today = LocalDate.now(ZONE);
        if (today.isBefore(startDate.plusDays(from)) || today.isAfter(startDate.plusDays(to))) {
            return false;
        }
        return s == null || !s.has("birthday")
                || u != null && u.birthdate != null && LocalDate.parse(u.birthdate).getMonth() == today.getMonth();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private Burn lastBurn(User u, int eventId) {
        Burn last = null;
        for (Burn b : burns) {
            if (b.user == u && b.eventId == eventId && (last == null || b.burnDate > last.burnDate)) {
                last = b;
            }
        }
        return last;
    }

    private Answer answerOf(User u, int eventId) {
        for (Answer a : answers) {
            if (a.user == u && a.eventId == eventId) {
                return a;
            }
        }
        return null;
    }

    private static String localDate(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZONE).toLocalDate().toString();
    }

    /** The active events as u sees them (u null: a guest), permanent deals last as seeded. */
    private JsonArray eventsFor(User u) {
        JsonArray out = new JsonArray();
        for (JsonObject seed : events) {
            int id = seed.get("id").getAsInt();
            JsonObject deal = object(seed, "deal");
            JsonObject survey = object(seed, "survey");
            Burn last = u == null ? null : lastBurn(u, id);
            boolean permanent = deal != null && object(deal, "permanent") != null;
            if (!active(seed, u) || deal != null && !permanent && survey == null && last != null
                    || u != null && answerOf(u, id) != null) {
                continue;
            }
            JsonObject e = seed.deepCopy();
            e.remove("server");
            if (deal != null && survey != null) {
                e.getAsJsonObject("survey").addProperty("burned", last != null);
            }
            if (permanent) {
                e.getAsJsonObject("deal").getAsJsonObject("permanent")
                        .addProperty("last_burn_date", last == null ? null : localDate(last.burnDate));
            }
            out.add(e);
        }
        return out;
    }

    private Reply burn(Req r, User u, int id) {
        JsonObject event = event(id);
        JsonObject deal = event == null || !active(event, u) ? null : object(event, "deal");
        if (deal == null) {
            throw fail(404, "Offre introuvable");
        }
        JsonObject usable = object(deal, "usable_store");
        JsonObject permanent = object(deal, "permanent");
        String storeId = r.form.get("store_id");
        if (storeId == null || !stores.containsKey(storeId)) {
            throw fail(400, "QR code / boutique inconnue");
        }
        if (usable != null && !usable.get("id").getAsString().equals(storeId)) {
            throw fail(400, "Offre valable uniquement à " + usable.get("name").getAsString());
        }
        long now = System.currentTimeMillis() / 1000;
        long when;
        try {
            when = Long.parseLong(r.form.getOrDefault("burn_date", "0"));
        } catch (NumberFormatException e) {
            when = 0;
        }
        if (when >= 100_000_000_000L) {
            when /= 1000;
        }
        if (when <= 0 || when > now + 86400) {
            when = now;
        }
        boolean used = false;
        for (Burn b : burns) {
            if (b.user == u && b.eventId == id) {
                if (Math.abs(b.burnDate - when) <= 1) {
                    return json(message("Offre validée, bonne dégustation !"), r);
                }
                used |= permanent == null || localDate(b.burnDate).equals(localDate(when));
            }
        }
        if (used) {
            throw fail(409, permanent == null ? "Offre déjà utilisée" : permanent.get("unavailable_title").getAsString());
        }
        burns.add(new Burn(u, id, storeId, when));
        return json(message("Offre validée, bonne dégustation !"), r);
    }

    private Reply survey(Req r, User u, int id) {
        JsonObject event = event(id);
        JsonObject survey = event == null || !active(event, u) ? null : object(event, "survey");
        if (survey == null || !survey.has("internal") || !survey.get("internal").isJsonArray()) {
            throw fail(404, "Sondage introuvable");
        }
        String answer = r.form.get("answer_id");
        boolean known = false;
        for (JsonElement a : survey.getAsJsonArray("internal")) {
            known |= a.getAsJsonObject().get("id").getAsString().equals(answer);
        }
        if (!known) {
            throw fail(400, "Réponse inconnue");
        }
        participate(u, event, answer);
        return json(message("Merci pour votre participation !"), r);
    }

    private void participate(User u, JsonObject event, String answer) {
        int id = event.get("id").getAsInt();
        if (object(event, "deal") != null && lastBurn(u, id) == null) {
            throw fail(400, "Utilisez d'abord votre offre");
        }
        Answer previous = answerOf(u, id);
        if (previous != null && !previous.answer.equals(answer)) {
            throw fail(409, "Vous avez déjà participé");
        }
        if (previous == null) {
            answers.add(new Answer(u, id, answer));
        }
    }

    /** The survey.external page: GET shows a form bound to the user by a one-time ticket, POST records the choice. */
    private Reply externalSurvey(Req r, int id) {
        JsonObject event = event(id);
        JsonObject server = event == null ? null : object(event, "server");
        if (server == null || !server.has("options")) {
            return html(404, "<p>Sondage introuvable.</p>");
        }
        if (r.method.equals("GET")) {
            Token t = liveToken(r);
            if (t == null || t.user == null) {
                return html(401, "<p>Connectez-vous pour participer.</p>");
            }
            String ticket = newToken();
            tickets.put(ticket, new Answer(t.user, id, null));
            StringBuilder page = new StringBuilder("<form method='post'><h1>")
                    .append(escape(event.getAsJsonObject("page_detail").get("title").getAsString())).append("</h1>");
            for (JsonElement option : server.getAsJsonArray("options")) {
                String o = escape(option.getAsString());
                page.append("<p><label><input type='radio' name='choice' value='").append(o).append("' required> ")
                        .append(o).append("</label></p>");
            }
            page.append("<input type='hidden' name='ticket' value='").append(ticket).append("'>")
                    .append("<input type='hidden' name='callback' value='")
                    .append(escape(r.query.getOrDefault("callback", ""))).append("'><button>Valider</button></form>");
            return html(200, page.toString());
        }
        Answer ticket = tickets.remove(r.form.getOrDefault("ticket", ""));
        String choice = r.form.get("choice");
        if (ticket == null || ticket.eventId != id || !server.getAsJsonArray("options").contains(new JsonPrimitive(String.valueOf(choice)))) {
            return html(400, "<p>Formulaire invalide ou expiré.</p>");
        }
        try {
            participate(ticket.user, event, choice);
        } catch (Fail f) {
            return html(f.status, "<p>" + escape(f.title) + "</p>");
        }
        String callback = r.form.getOrDefault("callback", "");
        callback = callback.startsWith("jdb://") ? callback : "jdb://vote_finish";
        return html(200, "<script>location.href=" + GSON.toJson(callback) + ";</script><a href='" + escape(callback) + "'>Continuer</a>");
    }

    // ---- Geocoding ----

    /** Every query word must be among an entry's words; matching cities win over streets; at most 5. */
    private Reply geocode(Req r) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        List<String> query = words(r.query.getOrDefault("address", ""));
        query.removeIf("france"::equals);
        String key = r.query.get("key");
        // Any non-empty key is accepted, unlike the geocoding service whose replies this copies,
        // which checks the key.
        if (key == null || key.isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
        } else {
            List<Place> cities = new ArrayList<>();
            List<Place> streets = new ArrayList<>();
            for (Place p : places) {
                // An empty address, or one holding only "france", matches nothing and gives
                // ZERO_RESULTS. The real geocoding service answers INVALID_REQUEST for a missing
                // address and finds the country for "France".
                if (!query.isEmpty() && p.words.containsAll(query)) {
                    (p.city ? cities : streets).add(p);
                }
            }
            List<Place> hits = cities.isEmpty() ? streets : cities;
            for (Place p : hits.subList(0, Math.min(5, hits.size()))) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", p.lat);
                location.addProperty("lng", p.lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // Each result carries only formatted_address, place_id and geometry.location. The
                // real geocoding service also sends fields such as address_components, types and
                // geometry.location_type.
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", p.address);
                result.addProperty("place_id", "geo-" + places.indexOf(p));
                result.add("geometry", geometry);
                results.add(result);
            }
            o.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        }
        o.add("results", results);
        return json(o, r);
    }

    /** Lower case, accents stripped, split on anything but letters and digits. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        String plain = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        for (String w : plain.split("[^a-z0-9]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    // ---- Replies and helpers ----

    private static JsonObject message(String title) {
        JsonObject inner = new JsonObject();
        inner.addProperty("title", title);
        JsonObject o = new JsonObject();
        o.add("message", inner);
        return o;
    }

    private static Fail fail(int status, String title) {
        return new Fail(status, title, null);
    }

    private static Reply error(Fail f) {
        JsonObject o = message(f.title);
        if (f.error != null) {
            o.addProperty("error", f.error);
        }
        return new Reply(f.status, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of the element with the seed's image names and relative survey links made absolute. */
    private static Reply json(JsonElement e, Req r) {
        JsonElement copy = e.deepCopy();
        absolute(copy, r.base);
        return new Reply(200, JSON, GSON.toJson(copy).getBytes(StandardCharsets.UTF_8));
    }

    private static void absolute(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                absolute(x, base);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && IMAGE_KEYS.contains(entry.getKey())) {
                    entry.setValue(new JsonPrimitive(base + "static/img/" + v.getAsString() + ".png"));
                } else if (v.isJsonPrimitive() && entry.getKey().equals("external")) {
                    entry.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    absolute(v, base);
                }
            }
        }
    }

    private static Reply html(int status, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width'></head><body>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw fail(400, "Requête mal formée");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement load(String name) {
        try (Reader in = new InputStreamReader(ClubServer.class.getResourceAsStream("/server/" + name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
