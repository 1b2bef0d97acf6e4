// Stand-in for the site's organizer API (POST /appapi/*, form-encoded, JSON answers) used by the
// app's site management screens: login, live and recording lists, create/modify, account changes.
// Its store lives in memory: one organizer account, the rooms of the room file as its lives, and
// the recordings of the VOD store (stubs/vods.txt, path from the system property webcast.vods),
// which the VOD player plays. Lives created here are appended to the room file so they can be
// joined; a recording's edited subject and password are written back to the VOD store.
package com.gensee.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * login keeps a session in a map under a random appUID that it returns. Every other path looks its
 * session up from the appUID form field and answers result 201 when there is none. serve answers
 * 405 to anything but POST, parses the form body and runs answer under the instance lock, so
 * concurrent requests cannot interleave their changes to the lists, counters and files. Lists,
 * lookups and subject-duplicate checks see only items whose serviceType matches the one given at
 * login. The room and VOD files are read once at construction, and each later change rewrites the
 * whole file through writeSection. JSON replies start with result and msg.
 */
public class ManageApi {
    /** The organizer account of the stand-in site. */
    public static final String ACCOUNT = "demo";
    public static final String PASSWORD = "demo123";
    public static final String USER_NAME = "Demo Host";

    static final int OK = 0;
    static final int USER_NOT_EXIST = 100;
    static final int PWD_ERROR = 101;
    static final int USER_NAME_EMPTY = 102;
    static final int SUBJECT_DUPLICATE = 104;
    static final int TOKEN_EMPTY = 105;
    static final int ROLE_NOT_EXIST = 107;
    static final int APP_TOKEN_EXPIRED = 201;
    static final int DATA_ERROR = 500;

    private static final Gson GSON = new Gson();

    static class Account {
        String loginName;
        String md5Pwd;
        String userName;
    }

    static class Session {
        Account account;
        String deviceUID;
        int serviceType;
    }

    static class Item {
        String id;
        String code;
        int serviceType;
        String subject;
        String startTime;
        String createdTime;
        // live only
        int status;
        String organizerToken = "";
        String panelistToken = "";
        String normalUserToken = "";
        String normalClientToken = "";
        // recording only
        String password = "";

        int random() {
            return Math.abs(id.hashCode()) % 4;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Newest first, as the lists show them. */
    private final List<Item> lives = new ArrayList<>();
    private final List<Item> vods = new ArrayList<>();
    private final Path roomsFile;
    private final Path vodsFile;
    private int nextId = 20001;
    private int nextCode = 60000001;

    ManageApi(Path roomsFile, Path vodsFile) {
        this.roomsFile = roomsFile;
        this.vodsFile = vodsFile;
        Account account = new Account();
        account.loginName = ACCOUNT;
        account.md5Pwd = md5(PASSWORD);
        account.userName = USER_NAME;
        accounts.put(account.loginName, account);
        loadRooms();
        loadVods();
    }

    /**
     * Adds the /appapi/* contexts to the site stand-in server.
     */
    public static void register(HttpServer server) {
        ManageApi api = new ManageApi(Paths.get(System.getProperty("webcast.rooms", "stubs/rooms.txt")),
                Paths.get(System.getProperty("webcast.vods", "stubs/vods.txt")));
        String[] paths = {"login", "user/loginOut", "user/modifyUserInfo", "user/modifyPwd",
                "live/getMyLives", "live/getLiveInfo", "live/createEnhancedLive", "live/modifyEnhancedLive",
                "vod/getMyVods", "vod/getVodInfo", "vod/modifyVod"};
        for (final String path : paths) {
            server.createContext("/appapi/" + path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    api.serve(path, exchange);
                }
            });
        }
    }

    private void serve(String path, HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> params = parseForm(readBody(exchange.getRequestBody()));
            String host = exchange.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (this) {
                reply = answer(path, params, host == null ? "127.0.0.1" : host);
            }
            byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    Map<String, Object> answer(String path, Map<String, String> p, String host) {
        if ("login".equals(path)) {
            return login(p);
        }
        Session session = sessions.get(str(p.get("appUID")));
        if (session == null) {
            return result(APP_TOKEN_EXPIRED, "app token expired");
        }
        switch (path) {
            case "user/loginOut":
                sessions.remove(str(p.get("appUID")));
                return result(OK, "");
            case "user/modifyUserInfo":
                if (str(p.get("userName")).isEmpty()) {
                    return result(USER_NAME_EMPTY, "user name empty");
                }
                session.account.userName = p.get("userName");
                return result(OK, "");
            case "user/modifyPwd":
                if (!session.account.md5Pwd.equals(str(p.get("password")))) {
                    return result(PWD_ERROR, "wrong password");
                }
                String newPwd = str(p.get("newPwd"));
                if (newPwd.length() < 6 || newPwd.length() > 15) {
                    return result(DATA_ERROR, "password length");
                }
                session.account.md5Pwd = md5(newPwd);
                return result(OK, "");
            case "live/getMyLives":
                return page(session, lives, p, "true".equals(p.get("live")), host);
            case "vod/getMyVods":
                return page(session, vods, p, false, host);
            case "live/getLiveInfo": {
                Item live = find(lives, session, p.get("id"));
                return live == null ? result(DATA_ERROR, "no such live") : reply(liveDetails(live, host));
            }
            case "vod/getVodInfo": {
                Item vod = find(vods, session, p.get("id"));
                return vod == null ? result(DATA_ERROR, "no such recording") : reply(vodJson(vod, host));
            }
            case "live/createEnhancedLive":
                return createLive(session, p, host);
            case "live/modifyEnhancedLive":
                return modifyLive(session, p);
            case "vod/modifyVod": {
                Item vod = find(vods, session, p.get("id"));
                if (vod == null) {
                    return result(DATA_ERROR, "no such recording");
                }
                String subject = str(p.get("subject"));
                if (subject.isEmpty()) {
                    return result(DATA_ERROR, "subject empty");
                }
                if (duplicate(vods, session, subject, vod)) {
                    return result(SUBJECT_DUPLICATE, "subject duplicate");
                }
                vod.subject = subject;
                vod.password = str(p.get("password"));
                Map<String, String> changed = new LinkedHashMap<>();
                changed.put("subject", vod.subject);
                changed.put("password", vod.password);
                writeSection(vodsFile, vod.code, changed, changed);
                return result(OK, "");
            }
            default:
                return result(DATA_ERROR, "unknown request");
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String loginName = str(p.get("loginName"));
        if (loginName.isEmpty()) {
            return result(USER_NAME_EMPTY, "user name empty");
        }
        if (!"organizer".equals(p.get("roleCode"))) {
            return result(ROLE_NOT_EXIST, "role does not exist");
        }
        Account account = accounts.get(loginName);
        if (account == null) {
            return result(USER_NOT_EXIST, "user does not exist");
        }
        if (!account.md5Pwd.equals(str(p.get("password")))) {
            return result(PWD_ERROR, "wrong password");
        }
        Session session = new Session();
        session.account = account;
        session.deviceUID = str(p.get("deviceUID"));
        session.serviceType = "1".equals(p.get("serviceType")) ? 1 : 0;
        String appUID = UUID.randomUUID().toString();
        sessions.put(appUID, session);
        Map<String, Object> reply = result(OK, "");
        reply.put("appUID", appUID);
        reply.put("userName", account.userName);
        return reply;
    }

    private Map<String, Object> createLive(Session session, Map<String, String> p, String host) {
        String subject = str(p.get("subject"));
        if (subject.isEmpty()) {
            return result(DATA_ERROR, "subject empty");
        }
        if (str(p.get("organizerToken")).isEmpty() || str(p.get("panelistToken")).isEmpty()) {
            return result(TOKEN_EMPTY, "token empty");
        }
        if (duplicate(lives, session, subject, null)) {
            return result(SUBJECT_DUPLICATE, "subject duplicate");
        }
        Item live = new Item();
        live.id = String.valueOf(nextId++);
        while (codeUsed(String.valueOf(nextCode))) {
            nextCode++;
        }
        live.code = String.valueOf(nextCode++);
        live.serviceType = session.serviceType;
        live.subject = subject;
        live.status = 1;
        live.createdTime = String.valueOf(System.currentTimeMillis());
        live.startTime = live.createdTime;
        live.organizerToken = p.get("organizerToken");
        live.panelistToken = p.get("panelistToken");
        live.normalClientToken = str(p.get("studentClientToken"));
        live.normalUserToken = str(p.get("normalUserToken"));
        lives.add(0, live);
        writeRoom(live);
        return reply(liveJson(live, host));
    }

    private Map<String, Object> modifyLive(Session session, Map<String, String> p) {
        Item live = find(lives, session, p.get("id"));
        if (live == null) {
            return result(DATA_ERROR, "no such live");
        }
        String subject = str(p.get("subject"));
        if (subject.isEmpty()) {
            return result(DATA_ERROR, "subject empty");
        }
        if (str(p.get("organizerToken")).isEmpty() || str(p.get("panelistToken")).isEmpty()) {
            return result(TOKEN_EMPTY, "token empty");
        }
        if (duplicate(lives, session, subject, live)) {
            return result(SUBJECT_DUPLICATE, "subject duplicate");
        }
        live.subject = subject;
        live.organizerToken = p.get("organizerToken");
        live.panelistToken = p.get("panelistToken");
        live.normalUserToken = str(p.get("normalUserToken"));
        live.normalClientToken = str(p.get("studentClientToken"));
        writeRoom(live);
        return result(OK, "");
    }

    private Map<String, Object> page(Session session, List<Item> items, Map<String, String> p,
                                     boolean livingOnly, String host) {
        List<Item> mine = new ArrayList<>();
        for (Item item : items) {
            if (item.serviceType == session.serviceType && (!livingOnly || item.status == 2)) {
                mine.add(item);
            }
        }
        int pageSize = Math.max(1, toInt(p.get("pageSize"), 20));
        int pageNo = Math.max(1, toInt(p.get("pageNo"), 1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
            Item item = mine.get(i);
            list.add(items == lives ? liveJson(item, host) : vodJson(item, host));
        }
        Map<String, Object> reply = result(OK, "");
        reply.put("totalPages", (mine.size() + pageSize - 1) / pageSize);
        reply.put("list", list);
        return reply;
    }

    private Map<String, Object> liveJson(Item live, String host) {
        Map<String, Object> json = itemJson(live, host);
        json.put("status", live.status);
        json.put("createdTime", live.createdTime);
        json.put("organizerToken", live.organizerToken);
        return json;
    }

    private Map<String, Object> liveDetails(Item live, String host) {
        Map<String, Object> json = liveJson(live, host);
        json.put("panelistToken", live.panelistToken);
        json.put("normalUserToken", live.normalUserToken);
        json.put("normalClientToken", live.normalClientToken);
        return json;
    }

    private Map<String, Object> vodJson(Item vod, String host) {
        Map<String, Object> json = itemJson(vod, host);
        json.put("password", vod.password);
        return json;
    }

    private Map<String, Object> itemJson(Item item, String host) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", item.id);
        json.put("code", item.code);
        json.put("random", item.random());
        json.put("subject", item.subject);
        json.put("startTime", item.startTime);
        json.put("attendeeJoinUrl", item.serviceType == 1
                ? "http://" + host + "/training/site/s/" + item.code
                : "http://" + host + "/webcast/site/entry/join-" + item.id);
        return json;
    }

    private static Map<String, Object> reply(Map<String, Object> entity) {
        Map<String, Object> json = result(OK, "");
        json.putAll(entity);
        return json;
    }

    private static Map<String, Object> result(int result, String msg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("result", result);
        json.put("msg", msg);
        return json;
    }

    private static Item find(List<Item> items, Session session, String id) {
        for (Item item : items) {
            if (item.id.equals(id) && item.serviceType == session.serviceType) {
                return item;
            }
        }
        return null;
    }

    private static boolean duplicate(List<Item> items, Session session, String subject, Item self) {
        for (Item item : items) {
            if (item != self && item.serviceType == session.serviceType && item.subject.equals(subject)) {
                return true;
            }
        }
        return false;
    }

    private boolean codeUsed(String code) {
        for (Item item : lives) {
            if (item.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every recording of the VOD store (format in stubs/vods.txt) is a recording of the organizer,
     * its number the code; the list shows them a day apart, in the store's order.
     */
    private void loadVods() {
        if (!Files.isRegularFile(vodsFile)) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            Item vod = null;
            for (String line : Files.readAllLines(vodsFile, StandardCharsets.UTF_8)) {
                String text = stripComment(line).trim();
                int eq = text.indexOf('=');
                if (text.startsWith("[") && text.endsWith("]")) {
                    vod = new Item();
                    vod.code = text.substring(1, text.length() - 1).trim();
                    vod.id = vod.code;
                    vod.subject = vod.code;
                    vod.startTime = String.valueOf(now - (vods.size() + 1) * 86400000L);
                    vods.add(vod);
                } else if (vod != null && eq > 0) {
                    String key = text.substring(0, eq).trim();
                    String value = text.substring(eq + 1).trim();
                    if ("id".equals(key) && !value.isEmpty()) {
                        vod.id = value;
                    } else if ("subject".equals(key) && !value.isEmpty()) {
                        vod.subject = value;
                    } else if ("password".equals(key)) {
                        vod.password = value;
                    } else if ("serviceType".equals(key)) {
                        vod.serviceType = "1".equals(value) ? 1 : 0;
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("ManageApi: cannot read " + vodsFile + ": " + e);
        }
    }

    // ---- room file (format in RoomStore): "[number]" sections of "key = value" lines ----

    /**
     * Every room of the room file is a live of the organizer, in progress.
     */
    private void loadRooms() {
        if (!Files.isRegularFile(roomsFile)) {
            return;
        }
        long now = System.currentTimeMillis();
        for (RoomStore.Room room : new RoomStore(roomsFile.toString()).all()) {
            if (room.id.isEmpty()) {
                continue;
            }
            Item live = new Item();
            live.id = room.id;
            live.code = room.number;
            live.serviceType = room.serviceType;
            live.subject = room.subject.isEmpty() ? room.number : room.subject;
            live.status = 2;
            live.createdTime = String.valueOf(now);
            live.startTime = live.createdTime;
            live.organizerToken = room.hostKey.isEmpty() ? token(live.id, 1) : room.hostKey;
            live.panelistToken = token(live.id, 2);
            live.normalUserToken = room.watchword;
            live.normalClientToken = live.serviceType == 1 ? token(live.id, 3) : "";
            lives.add(live);
            try {
                nextId = Math.max(nextId, Integer.parseInt(live.id) + 1);
            } catch (NumberFormatException e) {
                // a non-numeric id does not move the counter
            }
        }
    }

    /**
     * Appends the live's room section, or, when its number is there already, sets the keys this
     * API knows in that section and keeps the others.
     */
    private void writeRoom(Item live) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("id", live.id);
        keys.put("subject", live.subject);
        keys.put("serviceType", String.valueOf(live.serviceType));
        keys.put("watchword", live.normalUserToken);
        keys.put("loginAccount", "");
        keys.put("loginPwd", "");
        keys.put("launchCode", "lc" + live.id);
        keys.put("hostKey", live.organizerToken);
        Map<String, String> changed = new LinkedHashMap<>();
        changed.put("subject", live.subject);
        changed.put("watchword", live.normalUserToken);
        changed.put("hostKey", live.organizerToken);
        writeSection(roomsFile, live.code, keys, changed);
    }

    /**
     * Appends the [number] section with keys to the file, or, when it is there already, sets the
     * changed keys in that section and keeps the others.
     */
    private static void writeSection(Path file, String number, Map<String, String> keys,
                                     Map<String, String> changed) {
        try {
            List<String> lines = Files.isRegularFile(file)
                    ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8))
                    : new ArrayList<String>();
            int start = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (stripComment(lines.get(i)).trim().equals("[" + number + "]")) {
                    start = i;
                    break;
                }
            }
            if (start < 0) {
                if (!lines.isEmpty() && !lines.get(lines.size() - 1).trim().isEmpty()) {
                    lines.add("");
                }
                lines.add("[" + number + "]");
                for (Map.Entry<String, String> key : keys.entrySet()) {
                    lines.add(keyLine(key.getKey(), key.getValue()));
                }
            } else {
                changed = new LinkedHashMap<>(changed);
                int i = start + 1;
                for (; i < lines.size() && !stripComment(lines.get(i)).trim().startsWith("["); i++) {
                    String text = stripComment(lines.get(i));
                    int eq = text.indexOf('=');
                    String key = eq < 0 ? "" : text.substring(0, eq).trim();
                    if (changed.containsKey(key)) {
                        lines.set(i, keyLine(key, changed.remove(key)));
                    }
                }
                for (Map.Entry<String, String> key : changed.entrySet()) {
                    lines.add(start + 1, keyLine(key.getKey(), key.getValue()));
                }
            }
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("ManageApi: cannot write " + file + ": " + e);
        }
    }

    private static String keyLine(String key, String value) {
        return value.isEmpty() ? key + " =" : key + " = " + value;
    }

    private static String stripComment(String line) {
        int i = line.indexOf(';');
        return i < 0 ? line : line.substring(0, i);
    }

    /** A six-digit token that stays the same for a room across starts. */
    private static String token(String id, int kind) {
        return String.valueOf(100000 + Math.abs((id + "/" + kind).hashCode()) % 900000);
    }

    // ---- helpers ----

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
