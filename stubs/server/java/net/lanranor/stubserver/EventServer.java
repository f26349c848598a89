// Stand-in of the event's servers (content API, upload/passport, login, Keen) for local runs and tests.
package net.lanranor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server answers every base URL of the app once the system property lanranor.server points
 * at it (the path is kept):
 * <ul>
 * <li>/api/v2/event/{slug}/... the content API of each event (GET lists in the
 * {"last_update","content"} envelope, the user's and team's data, bookmarks, mails, leads...);</li>
 * <li>/api/v2/event/backup/user/{uid}/lead the lead backup trigger;</li>
 * <li>/event/..., /upload/... the upload and password recovery server; uploaded files are served
 * under /files/{name};</li>
 * <li>/api/login (the login screen's call) and /api/validateEmailPassHash (2xx for a banned user);</li>
 * <li>/3.0/projects/{project}/events[/{collection}] Keen's event posts, recorded.</li>
 * </ul>
 * The data comes from event.json and lives in memory; every change gets a new stamp, so a GET with
 * last_update answers what changed since. Deleted items stay, inactive.
 */
public class EventServer {

    private static final String RALF = "/api/v2/event/";
    private static final List<String> CONTENT_TYPES = Arrays.asList("config", "menu", "company", "ongoing", "webview",
            "person", "speaker", "entry", "product", "place", "category", "advertisement", "subevent", "hyperlink",
            "question", "notification");
    private static final List<String> MAIL_TYPES = Arrays.asList("meeting", "appointment", "message", "meeting_response");
    private static final int DEFAULT_TEAM_LIMIT = 5;

    private static EventServer sInstance;

    private final Gson mGson = new Gson();
    private final HttpServer mHttp;
    private final String mBaseUrl;
    private final File mFilesDir;
    /** event slug -> collection name -> id -> item */
    private final Map<String, Map<String, TreeMap<Long, Item>>> mEvents = new LinkedHashMap<>();
    private final Map<String, Integer> mTeamLimits = new HashMap<>();
    private final List<JsonObject> mUsers = new ArrayList<>();
    private final Map<String, List<JsonObject>> mRecords = new LinkedHashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private long mClock;
    private long mNextId = 100000;

    /** A stored item and the stamp of its last change. */
    private static class Item {
        JsonObject data;
        long updated;
    }

    /** A thrown answer with an error status and a JSON {"errorCode"} body. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    public EventServer(String host, int port, File dataFile) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(host, port), 0);
        mBaseUrl = "http://" + host + ":" + mHttp.getAddress().getPort();
        // "{server}" in the data (picture urls) becomes this server's base URL, and the times "{now+N}" and "{day+N}"
        // (seconds after now, or after today's 00:00 UTC) become epoch seconds, so the event runs around the start.
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{server}", mBaseUrl);
        Matcher time = Pattern.compile("\"\\{(now|day)([+-]\\d+)?\\}\"").matcher(text);
        StringBuffer dated = new StringBuffer();
        while (time.find()) {
            long base = time.group(1).equals("now") ? now() : now() / 86400 * 86400;
            time.appendReplacement(dated, String.valueOf(base + (time.group(2) == null ? 0 : Long.parseLong(time.group(2)))));
        }
        time.appendTail(dated);
        JsonObject data = JsonParser.parseString(dated.toString()).getAsJsonObject();
        mFilesDir = new File(dataFile.getParentFile(), "files");
        for (Map.Entry<String, JsonElement> event : data.getAsJsonObject("events").entrySet()) {
            Map<String, TreeMap<Long, Item>> collections = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> collection : event.getValue().getAsJsonObject().entrySet()) {
                if (collection.getKey().equals("team_limit")) {
                    mTeamLimits.put(event.getKey(), collection.getValue().getAsInt());
                    continue;
                }
                TreeMap<Long, Item> items = new TreeMap<>();
                for (JsonElement element : collection.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    if (!object.has("active")) {
                        object.addProperty("active", 1);
                    }
                    items.put(object.get("id").getAsLong(), newItem(object));
                }
                collections.put(collection.getKey(), items);
            }
            mEvents.put(event.getKey(), collections);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            mUsers.add(user.getAsJsonObject());
        }
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "event-server");
            thread.setDaemon(true);
            return thread;
        }));
        mHttp.start();
    }

    // ---------------------------------------------------------------------------------------------
    // Start, stop and what a test may ask of the running server

    /**
     * Starts the server on a free local port with stubs/server/event.json (or the file named by the
     * system property lanranor.stubserver.data) and returns its base URL, e.g. http://127.0.0.1:40123.
     */
    public static synchronized String start() throws IOException {
        return start(new File(System.getProperty("lanranor.stubserver.data", "stubs/server/event.json")));
    }

    public static synchronized String start(File dataFile) throws IOException {
        stop();
        sInstance = new EventServer("127.0.0.1", 0, dataFile);
        return sInstance.mBaseUrl;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mHttp.stop(0);
            sInstance = null;
        }
    }

    /**
     * Puts a person of an event in a team (0: no team); the change shows in the next GET /person.
     */
    public static void setTeam(String eventSlug, long personId, long teamId) {
        EventServer server = sInstance;
        synchronized (server) {
            Item person = server.collection(eventSlug, "person").get(personId);
            person.data.addProperty("team", teamId);
            server.touch(person);
        }
    }

    /**
     * What was posted and is not content: "keen" (events), "feedback", "report", "organization_lead",
     * "outbox" (mails the server would send), "lead_backup".
     */
    public static List<JsonObject> recorded(String kind) {
        EventServer server = sInstance;
        synchronized (server) {
            return new ArrayList<>(server.mRecords.getOrDefault(kind, new ArrayList<JsonObject>()));
        }
    }

    /**
     * Runs on its own: EventServer [port [data file]]; port 8089 by default.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/event.json");
        EventServer server = new EventServer("127.0.0.1", port, data);
        System.out.println("Event server at " + server.mBaseUrl + " (run the app with -Dlanranor.server=" + server.mBaseUrl + ")");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            Object answer;
            synchronized (this) {
                answer = route(exchange, method, path, query, body);
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, (byte[]) answer, contentType(path));
            } else {
                send(exchange, method.equals("POST") && answer instanceof JsonArray ? 201 : 200,
                        method.equals("HEAD") ? null : mGson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=UTF-8");
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            send(exchange, e.status, mGson.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "400");
            error.addProperty("message", String.valueOf(e.getMessage()));
            send(exchange, 400, mGson.toJson(error).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } finally {
            exchange.close();
        }
    }

    private Object route(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) {
        if (path.startsWith(RALF + "backup/")) {
            return backup(method, segments(path.substring((RALF + "backup/").length())));
        }
        if (path.startsWith(RALF)) {
            String[] parts = segments(path.substring(RALF.length()));
            if (!mEvents.containsKey(parts[0])) {
                throw new ApiError(404, "404");
            }
            return ralf(exchange, method, parts[0], Arrays.copyOfRange(parts, 1, parts.length), query, body);
        }
        if (path.equals("/api/login") && method.equals("POST")) {
            return login(json(body).getAsJsonObject());
        }
        if (path.equals("/api/validateEmailPassHash") && method.equals("POST")) {
            return validateEmailPassHash(json(body).getAsJsonObject());
        }
        if (path.startsWith("/3.0/projects/") && method.equals("POST")) {
            return keen(segments(path.substring("/3.0/projects/".length())), json(body).getAsJsonObject());
        }
        if (path.startsWith("/files/") && method.equals("GET")) {
            return file(path.substring("/files/".length()));
        }
        if ((path.startsWith("/upload/") || path.startsWith("/event/")) && method.equals("POST")) {
            return passport(exchange, segments(path.substring(1)), body);
        }
        throw new ApiError(404, "404");
    }

    // ---------------------------------------------------------------------------------------------
    // Content API of one event: /api/v2/event/{slug}/...

    private Object ralf(HttpExchange exchange, String method, String slug, String[] s, Map<String, String> query,
                        byte[] body) {
        if (s.length == 1 && method.equals("GET") && CONTENT_TYPES.contains(s[0])) {
            return contentList(slug, s[0], query);
        }
        if (s.length == 1 && method.equals("POST")) {
            return record(s[0], slug, json(body).getAsJsonArray());
        }
        if (s.length == 2 && s[0].equals("person") && method.equals("GET")) {
            return singlePerson(slug, Long.parseLong(s[1]), "true".equals(query.get("extended")));
        }
        if (s.length == 3 && s[0].equals("participant") && s[2].equals("mail") && method.equals("GET")) {
            long personId = Long.parseLong(s[1]);
            // The participant's busy times: meetings and appointments, not cancelled ones.
            return envelope(filter(collection(slug, "mail"), item -> item.data.get("active").getAsInt() > 0
                    && Arrays.asList("meeting", "appointment").contains(item.data.get("type").getAsString())
                    && item.data.get("status").getAsInt() != 3 && involves(item.data, personId)), query);
        }
        if (s.length == 3 && s[0].equals("team")) {
            return team(exchange, method, slug, Long.parseLong(s[1]), s[2], query, body);
        }
        if (s.length >= 3 && s[0].equals("user")) {
            JsonObject user = user(s[1]);
            return userCall(method, slug, user, Arrays.copyOfRange(s, 2, s.length), query, body);
        }
        if (s.length == 3 && s[2].equals("bookmark") && (method.equals("GET") || method.equals("HEAD"))) {
            String mode = s[0];
            String link = s[1];
            List<Item> bookmarks = filter(collection(slug, "bookmark"), item -> item.data.get("mode").getAsString().equals(mode)
                    && item.data.get("link").getAsString().equals(link) && matchesWhere(item, query));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().add("X-Like-Count", String.valueOf(countActive(bookmarks, "like")));
                exchange.getResponseHeaders().add("X-Comment-Count", String.valueOf(countActive(bookmarks, "comment")));
                exchange.getResponseHeaders().add("X-Rsvp-Count", String.valueOf(countActive(bookmarks, "rsvp")));
                return new JsonObject();
            }
            return envelope(bookmarks, query);
        }
        throw new ApiError(404, "404");
    }

    private JsonObject contentList(String slug, String type, Map<String, String> query) {
        if (type.equals("person") || type.equals("speaker")) {
            boolean speakers = type.equals("speaker");
            return envelope(filter(collection(slug, "person"),
                    item -> item.data.get("type").getAsString().equals("speaker") == speakers), query);
        }
        return envelope(collection(slug, type).values(), query);
    }

    private JsonObject singlePerson(String slug, long id, boolean extended) {
        Item person = collection(slug, "person").get(id);
        if (person == null) {
            throw new ApiError(404, "404");
        }
        JsonObject data = person.data.deepCopy();
        if (extended) {
            JsonArray hyperlinks = new JsonArray();
            for (Item hyperlink : filter(collection(slug, "hyperlink"), item -> item.data.get("mode").getAsString().equals("person")
                    && item.data.get("link").getAsString().equals(String.valueOf(id)) && item.data.get("active").getAsInt() > 0)) {
                hyperlinks.add(hyperlink.data);
            }
            data.add("hyperlink", hyperlinks);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("last_update", mClock);
        JsonArray content = new JsonArray();
        content.add(data);
        envelope.add("content", content);
        return envelope;
    }

    /** /user/{uid}/{s[0]}[/{s[1]}[/{s[2]}]] */
    private JsonElement userCall(String method, String slug, JsonObject user, String[] s, Map<String, String> query,
                                 byte[] body) {
        long me = user.get("person_id").getAsLong();
        String what = s[0];
        if (method.equals("GET")) {
            switch (what) {
                case "mail":
                    return envelope(filter(collection(slug, "mail"), item -> involves(item.data, me)), query);
                case "flight":
                    return envelope(filter(collection(slug, "flight"), item -> item.data.get("person").getAsLong() == me), query);
                case "bookmark":
                case "blacklist":
                    return envelope(filter(collection(slug, what), item -> item.data.get("from_person").getAsLong() == me
                            && matchesWhere(item, query)), query);
                default:
                    throw new ApiError(404, "404");
            }
        }
        if (method.equals("DELETE")) {
            if (s.length == 3 && what.equals("lead") && s[2].equals("attachment")) {
                Item lead = owned(slug, "lead", Long.parseLong(s[1]), me);
                lead.data.remove("attachment");
                touch(lead);
                return ids(lead.data.get("id").getAsLong());
            }
            List<Long> ids = new ArrayList<>();
            if (s.length == 2) {
                ids.add(Long.parseLong(s[1]));
            } else {
                for (JsonElement id : json(body).getAsJsonArray()) {
                    ids.add(id.getAsLong());
                }
            }
            String collection = what.equals("appointment") ? "mail" : what;
            JsonArray deleted = new JsonArray();
            for (long id : ids) {
                // a question's moderator (premium 512 or more) deletes any question, as they set its status
                Item item = collection.equals("question") && premium(slug, me) >= 512
                        ? existing(slug, collection, id) : owned(slug, collection, id, me);
                item.data.addProperty("active", 0);
                touch(item);
                deleted.add(id);
            }
            return deleted;
        }
        JsonArray items = json(body).getAsJsonArray();
        JsonArray ids = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (method.equals("PUT") && what.equals("question")) {
                if (premium(slug, me) < 512) {
                    throw new ApiError(403, "403");
                }
                Item question = existing(slug, "question", item.get("id").getAsLong());
                question.data.add("status", item.get("status"));
                touch(question);
                ids.add(question.data.get("id").getAsLong());
            } else if (method.equals("PUT")) {
                Item stored = owned(slug, what, item.get("id").getAsLong(), me);
                item.remove("from_person");
                item.remove("team");
                for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                    stored.data.add(field.getKey(), field.getValue());
                }
                touch(stored);
                ids.add(stored.data.get("id").getAsLong());
            } else if (method.equals("POST")) {
                ids.add(create(slug, what, item, me));
            }
        }
        return ids;
    }

    /** Stores a new item that the user posts and returns its id. */
    private long create(String slug, String what, JsonObject item, long me) {
        long now = now();
        String collection = what;
        item.addProperty("from_person", me);
        switch (what) {
            case "bookmark":
                checkRsvp(slug, item);
                item.addProperty("last_update", now);
                break;
            case "entry":
                item.addProperty("pub_date", now);
                item.addProperty("pin_date", now);
                break;
            case "question":
                item.addProperty("type", "question");
                break;
            case "lead":
                item.remove("id");
                item.addProperty("team", person(slug, me).get("team").getAsLong());
                break;
            case "blacklist":
                item.remove("type");
                break;
            default:
                if (!MAIL_TYPES.contains(what)) {
                    throw new ApiError(404, "404");
                }
                collection = "mail";
                if (what.equals("meeting_response")) {
                    // The answer goes to the meeting's thread: to its organiser and invitees.
                    Item meeting = owned(slug, "mail", item.get("parent").getAsLong(), me);
                    JsonArray people = meeting.data.getAsJsonArray("person").deepCopy();
                    people.add(meeting.data.get("from_person"));
                    item.add("person", people);
                    if (item.get("status").getAsInt() == 3) {
                        meeting.data.addProperty("status", 3);
                        touch(meeting);
                    }
                } else if (!item.has("person") || item.getAsJsonArray("person").size() == 0) {
                    throw new ApiError(400, "400.1");
                } else if (!contains(item.getAsJsonArray("person"), me)) {
                    // A mail's people are everyone in its conversation, the sender too.
                    item.getAsJsonArray("person").add(me);
                }
                if ((what.equals("meeting") || what.equals("appointment"))
                        && item.get("end_time").getAsLong() <= item.get("start_time").getAsLong()) {
                    throw new ApiError(400, "400.2");
                }
                item.addProperty("type", what);
                item.addProperty("created_time", now);
                item.addProperty("updated_time", now);
        }
        long id = ++mNextId;
        item.addProperty("id", id);
        item.addProperty("active", 1);
        collection(slug, collection).put(id, newItem(item));
        return id;
    }

    /** An RSVP to a session whose slots are all taken is refused with 403.1. */
    private void checkRsvp(String slug, JsonObject bookmark) {
        if (!bookmark.get("type").getAsString().equals("rsvp") || !bookmark.get("mode").getAsString().equals("ongoing")) {
            return;
        }
        String link = bookmark.get("link").getAsString();
        Item ongoing = collection(slug, "ongoing").get(Long.parseLong(link));
        long slots = ongoing == null || !ongoing.data.has("slots") ? 0 : ongoing.data.get("slots").getAsLong();
        List<Item> rsvps = filter(collection(slug, "bookmark"), item -> item.data.get("mode").getAsString().equals("ongoing")
                && item.data.get("link").getAsString().equals(link));
        if (slots > 0 && countActive(rsvps, "rsvp") >= slots) {
            throw new ApiError(403, "403.1");
        }
    }

    /** /team/{tid}/{what}: the team's leads and bookmarks, and its members. */
    private JsonElement team(HttpExchange exchange, String method, String slug, long teamId, String what,
                             Map<String, String> query, byte[] body) {
        if (what.equals("lead")) {
            List<Item> leads = filter(collection(slug, "lead"), item -> item.data.get("team").getAsLong() == teamId
                    && matchesWhere(item, query));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().add("X-Total-Count", String.valueOf(countActive(leads, null)));
                return new JsonObject();
            }
            return envelope(leads, query);
        }
        if (what.equals("bookmark") && method.equals("GET")) {
            return envelope(filter(collection(slug, "bookmark"), item -> {
                JsonObject person = personOrNull(slug, item.data.get("from_person").getAsLong());
                return person != null && person.get("team").getAsLong() == teamId && matchesWhere(item, query);
            }), query);
        }
        if (what.equals("member") && method.equals("POST")) {
            JsonArray added = new JsonArray();
            for (JsonElement email : json(body).getAsJsonArray()) {
                List<Item> found = filter(collection(slug, "person"), item -> item.data.has("email")
                        && item.data.get("email").getAsString().equalsIgnoreCase(email.getAsString()));
                if (found.isEmpty()) {
                    throw new ApiError(404, "404.1");
                }
                int members = filter(collection(slug, "person"), item -> item.data.get("team").getAsLong() == teamId).size();
                Item person = found.get(0);
                if (person.data.get("team").getAsLong() != teamId && members >= mTeamLimits.getOrDefault(slug, DEFAULT_TEAM_LIMIT)) {
                    throw new ApiError(403, "403.1");
                }
                person.data.addProperty("team", teamId);
                touch(person);
                JsonObject member = new JsonObject();
                member.add("id", person.data.get("id"));
                member.add("name", person.data.get("name"));
                member.add("type", person.data.get("type"));
                member.add("email", person.data.get("email"));
                added.add(member);
            }
            return added;
        }
        if (what.equals("member") && method.equals("DELETE")) {
            JsonArray removed = new JsonArray();
            for (JsonElement id : json(body).getAsJsonArray()) {
                Item person = collection(slug, "person").get(id.getAsLong());
                if (person != null && person.data.get("team").getAsLong() == teamId) {
                    person.data.addProperty("team", 0);
                    touch(person);
                    removed.add(id.getAsLong());
                }
            }
            return removed;
        }
        throw new ApiError(404, "404");
    }

    /** PUT /api/v2/event/backup/user/{uid}/lead: mails the user the backup of their leads. */
    private JsonElement backup(String method, String[] s) {
        if (!method.equals("PUT") || s.length != 3 || !s[0].equals("user") || !s[2].equals("lead")) {
            throw new ApiError(404, "404");
        }
        JsonObject user = user(s[1]);
        long me = user.get("person_id").getAsLong();
        int leads = 0;
        for (String slug : mEvents.keySet()) {
            leads += filter(collection(slug, "lead"), item -> item.data.get("from_person").getAsLong() == me
                    && item.data.get("active").getAsInt() > 0).size();
        }
        JsonObject mail = new JsonObject();
        mail.add("to", user.get("email"));
        mail.addProperty("subject", "lead backup");
        mail.addProperty("leads", leads);
        record("outbox", mail);
        return new JsonArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Login, ban check, Keen, uploads

    /** POST /api/login {"event", "email", "password"}: the login screen's call. */
    private JsonObject login(JsonObject request) {
        JsonObject user = userByEmail(request.get("email").getAsString());
        if (user == null || !user.get("password").getAsString().equals(request.get("password").getAsString())) {
            throw new ApiError(401, "401");
        }
        if (user.get("banned").getAsBoolean()) {
            throw new ApiError(403, "403");
        }
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.add("email", user.get("email"));
        answer.add("name", user.get("name"));
        answer.addProperty("passHash", sha256(user.get("password").getAsString()));
        String slug = request.has("event") ? request.get("event").getAsString() : mEvents.keySet().iterator().next();
        if (mEvents.containsKey(slug)) {
            JsonObject person = personOrNull(slug, user.get("person_id").getAsLong());
            if (person != null) {
                answer.add("person", person);
            }
        }
        return answer;
    }

    /** 2xx only for a user listed as banned whose email and pass hash match. */
    private JsonObject validateEmailPassHash(JsonObject request) {
        JsonObject user = userByEmail(request.get("email").getAsString());
        if (user == null || !user.get("banned").getAsBoolean()
                || !sha256(user.get("password").getAsString()).equals(request.get("passHash").getAsString())) {
            throw new ApiError(404, "404");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("banned", true);
        return answer;
    }

    /** Keen: one event to /{project}/events/{collection}, or {"collection": [events]} to /{project}/events. */
    private JsonObject keen(String[] s, JsonObject body) {
        // Any project is taken and no write key is read, unlike Keen, which refuses events sent
        // without a valid write key.
        if (s.length == 3 && s[1].equals("events")) {
            recordKeen(s[0], s[2], body);
            JsonObject answer = new JsonObject();
            answer.addProperty("created", true);
            return answer;
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> collection : body.entrySet()) {
            JsonArray results = new JsonArray();
            for (JsonElement event : collection.getValue().getAsJsonArray()) {
                recordKeen(s[0], collection.getKey(), event.getAsJsonObject());
                JsonObject result = new JsonObject();
                result.addProperty("success", true);
                results.add(result);
            }
            answer.add(collection.getKey(), results);
        }
        return answer;
    }

    private void recordKeen(String project, String collection, JsonObject event) {
        JsonObject record = new JsonObject();
        record.addProperty("project", project);
        record.addProperty("collection", collection);
        record.add("event", event);
        record("keen", record);
    }

    /** The upload server: images (person, lead, timeline), lead backups and password recovery. */
    private JsonElement passport(HttpExchange exchange, String[] s, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (s.length == 3 && s[0].equals("event") && s[1].equals("user") && s[2].equals("recoverPassword")) {
            String email = parseQuery(new String(body, StandardCharsets.UTF_8)).get("user_email");
            JsonObject user = email == null ? null : userByEmail(email);
            if (user == null) {
                throw new ApiError(404, "404");
            }
            JsonObject mail = new JsonObject();
            mail.add("to", user.get("email"));
            mail.addProperty("subject", "password recovery");
            record("outbox", mail);
            return new JsonObject();
        }
        Map<String, byte[]> parts = parseMultipart(body, contentType);
        byte[] file = parts.get("arquivo");
        if (file == null) {
            throw new ApiError(400, "400");
        }
        boolean backup = s.length == 3 && s[0].equals("upload") && s[1].equals("leadBackup");
        String url = store(file, backup ? ".json" : ".png");
        if (backup) {
            JsonObject record = new JsonObject();
            record.addProperty("event", s[2]);
            record.addProperty("file", url);
            record("lead_backup", record);
            JsonObject answer = new JsonObject();
            answer.addProperty("file", url);
            return answer;
        }
        if (s.length == 4 && s[0].equals("event") && s[2].equals("uploadImage")) {
            long id = Long.parseLong(s[3]);
            for (String slug : mEvents.keySet()) {
                Item item = collection(slug, s[1]).get(id);
                if (item == null) {
                    continue;
                }
                if (s[1].equals("person")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("url", url);
                    item.data.add("image", image);
                } else {
                    item.data.add("attachment", attachment(url));
                }
                touch(item);
            }
        } else if (!(s.length >= 2 && s[0].equals("upload") && s[1].equals("image"))) {
            throw new ApiError(404, "404");
        }
        return attachment(url);
    }

    private byte[] file(String name) {
        byte[] uploaded = mUploads.get(name);
        if (uploaded != null) {
            return uploaded;
        }
        File file = new File(mFilesDir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            throw new ApiError(404, "404");
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new ApiError(404, "404");
        }
    }

    private String store(byte[] file, String extension) {
        String name = "upload" + (++mNextId) + extension;
        mUploads.put(name, file);
        return mBaseUrl + "/files/" + name;
    }

    private static JsonObject attachment(String url) {
        JsonObject attachment = new JsonObject();
        JsonArray image = new JsonArray();
        image.add(url);
        attachment.add("image", image);
        attachment.add("thumbnail", image.deepCopy());
        return attachment;
    }

    // ---------------------------------------------------------------------------------------------
    // Data helpers

    private Item newItem(JsonObject data) {
        Item item = new Item();
        item.data = data;
        touch(item);
        return item;
    }

    /** Stamps a change: stamps grow by one at least and follow the clock in seconds. */
    private void touch(Item item) {
        mClock = Math.max(mClock + 1, now());
        item.updated = mClock;
    }

    private TreeMap<Long, Item> collection(String slug, String name) {
        Map<String, TreeMap<Long, Item>> event = mEvents.get(slug);
        if (event == null) {
            throw new ApiError(404, "404");
        }
        return event.computeIfAbsent(name, key -> new TreeMap<>());
    }

    /** Changed since last_update, then the page (page from 1, rpp) when rpp is given. */
    private JsonObject envelope(Iterable<Item> items, Map<String, String> query) {
        long lastUpdate = query.containsKey("last_update") ? Long.parseLong(query.get("last_update")) : 0;
        List<Item> changed = new ArrayList<>();
        for (Item item : items) {
            if (item.updated > lastUpdate) {
                changed.add(item);
            }
        }
        if (query.containsKey("rpp")) {
            int rpp = Integer.parseInt(query.get("rpp"));
            int page = Math.max(1, query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1);
            int from = Math.min(changed.size(), (page - 1) * rpp);
            changed = changed.subList(from, Math.min(changed.size(), from + rpp));
        }
        JsonArray content = new JsonArray();
        for (Item item : changed) {
            content.add(item.data);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("last_update", mClock);
        envelope.add("content", content);
        return envelope;
    }

    private static List<Item> filter(Map<Long, Item> items, Predicate<Item> predicate) {
        List<Item> result = new ArrayList<>();
        for (Item item : items.values()) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The only filter the app sends is "active>0". */
    private static boolean matchesWhere(Item item, Map<String, String> query) {
        return !"active>0".equals(query.get("where")) || item.data.get("active").getAsInt() > 0;
    }

    private static int countActive(List<Item> items, String type) {
        int count = 0;
        for (Item item : items) {
            if (item.data.get("active").getAsInt() > 0 && (type == null || item.data.get("type").getAsString().equals(type))) {
                count++;
            }
        }
        return count;
    }

    /** Whether a mail is from or to the person. */
    private static boolean involves(JsonObject mail, long personId) {
        return mail.get("from_person").getAsLong() == personId
                || (mail.has("person") && contains(mail.getAsJsonArray("person"), personId));
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement element : ids) {
            if (element.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private Item existing(String slug, String collection, long id) {
        Item item = collection(slug, collection).get(id);
        if (item == null) {
            throw new ApiError(404, "404");
        }
        return item;
    }

    /** An item that the person made (a mail also counts for its recipients). */
    private Item owned(String slug, String collection, long id, long me) {
        Item item = existing(slug, collection, id);
        boolean mine = collection.equals("mail") ? involves(item.data, me) : item.data.get("from_person").getAsLong() == me;
        if (!mine) {
            throw new ApiError(403, "403");
        }
        return item;
    }

    private JsonObject personOrNull(String slug, long id) {
        Item person = collection(slug, "person").get(id);
        return person == null ? null : person.data;
    }

    private JsonObject person(String slug, long id) {
        JsonObject person = personOrNull(slug, id);
        if (person == null) {
            throw new ApiError(403, "403");
        }
        return person;
    }

    private long premium(String slug, long personId) {
        JsonObject person = person(slug, personId);
        return person.has("premium") ? person.get("premium").getAsLong() : 0;
    }

    private JsonObject user(String userId) {
        for (JsonObject user : mUsers) {
            if (user.get("id").getAsString().equals(userId)) {
                return user;
            }
        }
        throw new ApiError(401, "401");
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : mUsers) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Feedback, reports and organization leads: kept, with the event's slug, and numbered. */
    private JsonArray record(String kind, String slug, JsonArray items) {
        if (!Arrays.asList("feedback", "report", "organization_lead").contains(kind)) {
            throw new ApiError(404, "404");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            long id = ++mNextId;
            item.addProperty("id", id);
            item.addProperty("event_slug", slug);
            record(kind, item);
            ids.add(id);
        }
        return ids;
    }

    private void record(String kind, JsonObject item) {
        mRecords.computeIfAbsent(kind, key -> new ArrayList<>()).add(item);
    }

    private static JsonArray ids(long id) {
        JsonArray ids = new JsonArray();
        ids.add(id);
        return ids;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Request parsing

    /** JSON whatever the Content-Type says (the app labels some JSON bodies text/plain). */
    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static String[] segments(String path) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
