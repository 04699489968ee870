// Stand-in for the app's backend (api.example:9119): every call is a POST of a JSON body to "/",
// the operation named by its "api" field and the session by its "token" field; every reply is
// {"code": ..., "data": ...}. Users, sessions and installs are kept in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

    // Reply codes, as RetrofitCallback, LoginHelper and DialogUtil.getMesageFromCode read them
    public static final int OK = 0;
    public static final int DATA_FORMAT_WRONG = 2;
    public static final int INVALID_TOKEN = 3;
    public static final int INVALID_API = 5;
    public static final int EMAIL_NOT_FOUND = 10;
    public static final int EMAIL_ALREADY_USED = 12;
    public static final int WRONG_PASSWORD = 20;

    /** The user statuses of GetUserStatus. */
    public static final int USER_ACTIVE = 1;

    /** An operation that anyone may call. */
    public interface Operation {
        Reply handle(JsonObject request);
    }

    /** An operation of a signed-in user: the request's token names the user. */
    public interface UserOperation {
        Reply handle(JsonObject request, User user);
    }

    /** The envelope of every reply. */
    public static final class Reply {
        final int code;
        final Object data;

        Reply(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(OK, data);
        }

        public static Reply error(int code) {
            return new Reply(code, null);
        }
    }

    /** A registered user and the profile the app has saved for it. */
    public static final class User {
        public final String id;
        public String email;
        public String password;
        public int gender;
        public String birthday;
        public String regDate;
        public int userType;
        public int finishRegister;
        public int verificationFlag = 1;
        public int updateEmailFlag;
        public int point;
        public String avatarId = "";
        /** The profile fields of upd_user_inf, under their JSON names (user_name, about, region ...). */
        public final JsonObject profile = new JsonObject();

        User(String id) {
            this.id = id;
        }

        public String name() {
            return profile.has("user_name") ? profile.get("user_name").getAsString() : "";
        }
    }

    /** The switches of review mode and the point prices, sent with the application info, log-in and backend setting. */
    static final class Settings {
        boolean passReview = true;
        boolean turnOffShowNews = false;
        boolean switchBrowser = false;
        String switchBrowserVersion = "0";
        boolean getFreePoint = false;
        boolean turnOffUserInfo = false;
        boolean turnOffShowRanking = false;
        boolean turnOffShowGift = false;
        int accountType = 0;
        int saveImagePoints = 10;
        int onlineAlertPoints = 10;
        int backstagePrice = 50;
        int backstageBonus = 10;
        int backstageTime = 24;
        int chatPoints = 1;
        int commentPoints = 5;
        int newUserPoints = 100;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<String, Operation> operations = new ConcurrentHashMap<String, Operation>();
    final Settings settings = new Settings();

    final Map<String, User> usersById = new HashMap<String, User>();
    final Map<String, User> usersByEmail = new HashMap<String, User>();
    final Map<String, String> userIdByToken = new HashMap<String, String>();
    final Map<String, String> tokenByUserId = new HashMap<String, String>();
    private final Set<String> installedDevices = new HashSet<String>();
    private int lastUserId;

    private HttpServer server;

    public Backend() {
        register("get_inf_for_application", this::applicationInfo);
        register("get_backend_setting", request -> Reply.ok(backendSetting()));
        register("install_count", this::installCount);
        register("get_user_status", this::userStatus);
        register("reg", this::signUp);
        register("login_version_2", this::logIn);
        registerForUser("get_update_info_flag", this::updateInfoFlag);
        registerForUser("upd_user_inf", this::updateUserInfo);
        ChatOps.install(this);
        CallOps.install(this);
        PeopleOps.install(this);
        BuzzOps.install(this);
        AccountOps.install(this);
        MainOps.install(this);
        MyPageOps.install(this);
        ProfileOps.install(this);
        // last: wraps the profile operation that the ones above put in place
        PeopleOps.installFootprints(this);
    }

    /** Adds (or replaces) the operation that answers requests whose "api" is the given name. */
    public void register(String api, Operation operation) {
        operations.put(api, operation);
    }

    /** Adds an operation that needs a valid token; a missing or stale one is answered with INVALID_TOKEN. */
    public void registerForUser(String api, UserOperation operation) {
        register(api, request -> {
            User user = userForToken(string(request, "token"));
            return user == null ? Reply.error(INVALID_TOKEN) : operation.handle(request, user);
        });
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    // Sessions

    /** The id of the user whose session the token is, or null for an unknown or replaced token. */
    public synchronized String userIdForToken(String token) {
        return token == null ? null : userIdByToken.get(token);
    }

    /** The user of the id, or null. */
    synchronized User user(String id) {
        return id == null ? null : usersById.get(id);
    }

    public synchronized User userForToken(String token) {
        String id = userIdForToken(token);
        return id == null ? null : usersById.get(id);
    }

    /** A new session for the user; the user's earlier token stops working. */
    synchronized String newSession(User user) {
        String old = tokenByUserId.remove(user.id);
        if (old != null) userIdByToken.remove(old);
        String token = randomHex(16);
        userIdByToken.put(token, user.id);
        tokenByUserId.put(user.id, token);
        return token;
    }

    // HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = Reply.error(INVALID_API);
        } else {
            reply = dispatch(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        if (reply.data != null) {
            envelope.add("data", reply.data instanceof JsonElement ? (JsonElement) reply.data : gson.toJsonTree(reply.data));
        }
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Reply dispatch(String body) {
        JsonObject request;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) return Reply.error(DATA_FORMAT_WRONG);
            request = element.getAsJsonObject();
        } catch (JsonParseException e) {
            return Reply.error(DATA_FORMAT_WRONG);
        }
        Operation operation = operations.get(string(request, "api"));
        if (operation == null) return Reply.error(INVALID_API);
        return operation.handle(request);
    }

    /** The data of another operation called with the session's token, or null when it fails. */
    JsonElement call(String token, String api, JsonObject fields) {
        JsonObject request = fields.deepCopy();
        request.addProperty("api", api);
        request.addProperty("token", token);
        Reply reply = dispatch(request.toString());
        return reply.code == OK && reply.data instanceof JsonElement ? (JsonElement) reply.data : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    // Operations of app start

    private Reply applicationInfo(JsonObject request) {
        JsonObject data = new JsonObject();
        data.addProperty("login_by_mocom_android", false);
        data.addProperty("alvevel_pass_review_android", settings.passReview);
        data.addProperty("turn_off_show_news_android", settings.turnOffShowNews);
        data.addProperty("switch_browser_android", settings.switchBrowser);
        data.addProperty("switch_browser_android_version", settings.switchBrowserVersion);
        data.addProperty("get_free_point_android", settings.getFreePoint);
        data.addProperty("turn_off_user_info_android", settings.turnOffUserInfo);
        data.add("lst_user_id_of_system_account", new com.google.gson.JsonArray());
        data.addProperty("turn_off_show_ranking_android", settings.turnOffShowRanking);
        data.addProperty("turn_off_show_virtual_gift", settings.turnOffShowGift);
        return Reply.ok(data);
    }

    private JsonObject backendSetting() {
        JsonObject data = new JsonObject();
        data.addProperty("switch_browser_android_version", settings.switchBrowserVersion);
        data.addProperty("get_free_point_android", settings.getFreePoint);
        data.addProperty("turn_off_user_info_android", settings.turnOffUserInfo);
        data.addProperty("turn_off_show_virtual_gift", settings.turnOffShowGift);
        data.addProperty("save_img_pnt", settings.saveImagePoints);
        data.addProperty("onl_alt_pnt", settings.onlineAlertPoints);
        data.addProperty("bckstg_time", settings.backstageTime);
        data.addProperty("bckstg_pri", settings.backstagePrice);
        data.addProperty("turn_off_show_ranking_android", settings.turnOffShowRanking);
        return data;
    }

    /** Counts each device once; the reply is the number of installs. */
    private synchronized Reply installCount(JsonObject request) {
        String deviceId = string(request, "device_id");
        if (deviceId == null || deviceId.isEmpty()) return Reply.error(DATA_FORMAT_WRONG);
        installedDevices.add(deviceId);
        return Reply.ok(String.valueOf(installedDevices.size()));
    }

    /** type 1: is the account of this e-mail address active. */
    private synchronized Reply userStatus(JsonObject request) {
        if (integer(request, "type", 0) != 1) return Reply.error(DATA_FORMAT_WRONG);
        User user = usersByEmail.get(string(request, "data"));
        if (user == null) return Reply.error(EMAIL_NOT_FOUND);
        JsonObject data = new JsonObject();
        data.addProperty("user_status", USER_ACTIVE);
        return Reply.ok(data);
    }

    private Reply updateInfoFlag(JsonObject request, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("update_email_flag", user.updateEmailFlag);
        data.addProperty("verification_flag", user.verificationFlag);
        data.addProperty("finish_register_flag", user.finishRegister);
        return Reply.ok(data);
    }

    // Account

    /**
     * Creates an account from gender and birthday (bir, yyyyMMdd). Without e-mail and password in
     * the request the account gets generated ones, sent back (email, pwd) so that the app can log in
     * again with them.
     */
    private Reply signUp(JsonObject request) {
        String birthday = string(request, "bir");
        int gender = integer(request, "gender", -1);
        // the review-mode sign-up asks for no birthday and sends an empty one
        if (birthday == null || !birthday.matches("(\\d{8})?") || (gender != 0 && gender != 1)) {
            return Reply.error(DATA_FORMAT_WRONG);
        }
        User user;
        synchronized (this) {
            String email = string(request, "email");
            if (email != null && usersByEmail.containsKey(email)) return Reply.error(EMAIL_ALREADY_USED);
            user = new User(String.valueOf(++lastUserId));
            user.email = email != null ? email : "user" + user.id + "@users.example";
            String password = string(request, "pwd");
            user.password = password != null ? password : randomHex(20);
            user.gender = gender;
            user.birthday = birthday;
            user.regDate = now();
            user.point = settings.newUserPoints;
            usersById.put(user.id, user);
            usersByEmail.put(user.email, user);
        }
        JsonObject data = sessionData(user, newSession(user));
        data.addProperty("pwd", user.password);
        return Reply.ok(data);
    }

    /** Logs in with e-mail and the password as the app sends it (what it stored at sign-up or SHA-1 of the typed one). */
    private Reply logIn(JsonObject request) {
        User user;
        synchronized (this) {
            user = usersByEmail.get(string(request, "email"));
        }
        if (user == null) return Reply.error(EMAIL_NOT_FOUND);
        if (!user.password.equals(string(request, "pwd"))) return Reply.error(WRONG_PASSWORD);
        return Reply.ok(sessionData(user, newSession(user)));
    }

    /** Takes the profile fields the request holds (absent ones stay); a name finishes the registration. */
    private Reply updateUserInfo(JsonObject request, User user) {
        synchronized (this) {
            for (String key : PROFILE_FIELDS) {
                if (request.has(key) && !request.get(key).isJsonNull()) user.profile.add(key, request.get(key));
            }
            if (request.has("gender")) user.gender = integer(request, "gender", user.gender);
            if (!user.name().trim().isEmpty()) user.finishRegister = 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_review", false);
        data.addProperty("finish_register_flag", user.finishRegister);
        data.addProperty("verification_flag", user.verificationFlag);
        data.addProperty("login_bonus_img_id", "");
        data.addProperty("reg_date", user.regDate);
        return Reply.ok(data);
    }

    private static final String[] PROFILE_FIELDS = {"user_name", "about", "region", "job", "fetish", "type_man",
            "hobby", "cute_type", "married_history", "about_your_husband", "about_your_style", "join_hours",
            "love_affair", "my_worries", "expertise", "introduction"};

    /** The reply of log-in and sign-up: the session and what the app stores of the account. */
    JsonObject sessionData(User user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("user_name", user.name());
        data.addProperty("ava_id", user.avatarId);
        data.addProperty("token", token);
        data.addProperty("email", user.email);
        data.addProperty("gender", user.gender);
        data.addProperty("user_type", user.userType);
        data.addProperty("reg_date", user.regDate);
        data.addProperty("point", user.point);
        data.addProperty("noti_num", 0);
        data.add("chat_num", call(token, "total_unread", new JsonObject()).getAsJsonObject().get("unread_num"));
        data.addProperty("frd_num", 0);
        JsonObject attention = call(token, "get_att_num", new JsonObject()).getAsJsonObject();
        data.add("fav_num", attention.get("fav_num"));
        data.add("fvt_num", attention.get("fvt_num"));
        com.google.gson.JsonArray blocked = new com.google.gson.JsonArray();
        for (JsonElement item : call(token, "lst_blk", new JsonObject()).getAsJsonArray()) blocked.add(item.getAsJsonObject().get("user_id"));
        data.add("backlst", blocked);
        data.addProperty("finish_register_flag", user.finishRegister);
        data.addProperty("verification_flag", user.verificationFlag);
        data.addProperty("update_email_flag", user.updateEmailFlag);
        data.addProperty("is_verified_age", user.verificationFlag == 1);
        data.addProperty("save_img_pnt", settings.saveImagePoints);
        data.addProperty("onl_alt_pnt", settings.onlineAlertPoints);
        data.addProperty("bckstg_pri", settings.backstagePrice);
        data.addProperty("bckstg_bonus", settings.backstageBonus);
        data.addProperty("bckstg_time", settings.backstageTime);
        data.addProperty("chat_pnt", settings.chatPoints);
        data.addProperty("comment_buzz_pnt", settings.commentPoints);
        data.addProperty("default_template", "");
        data.addProperty("get_free_point_android", settings.getFreePoint);
        data.addProperty("turn_off_user_info_android", settings.turnOffUserInfo);
        data.addProperty("turn_off_show_news_android", settings.turnOffShowNews);
        data.addProperty("switch_browser_android_version", settings.switchBrowserVersion);
        data.addProperty("turn_off_show_virtual_gift", settings.turnOffShowGift);
        data.addProperty("turn_off_show_ranking_android", settings.turnOffShowRanking);
        data.addProperty("alvevel_pass_review_android", settings.passReview);
        data.addProperty("account_type", settings.accountType);
        data.addProperty("application_name", "alvevel");
        data.addProperty("video_call_waiting", true);
        data.addProperty("voice_call_waiting", true);
        data.addProperty("show_tutorial", true);
        data.add("accessed_pages", new com.google.gson.JsonArray());
        data.addProperty("android_upgrade_link", "");
        data.addProperty("login_bonus_img_id", "");
        return data;
    }

    // Helpers

    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static int integer(JsonObject object, String key, int otherwise) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) return otherwise;
        try {
            return element.getAsInt();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Server time, GMT, as yyyyMMddHHmmss. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
