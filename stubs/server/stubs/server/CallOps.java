// Stand-in for the app's backend (api.example:9119): the call operations, on the calls that the
// chat stand-in relays (ChatCalls), and each user's call settings, appeal comment and ratings.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * check_call_version_2 (rcv_id, type 0 voice, 1 video, caller_id): a male caller (gender 0) needs
 *   the points of one minute of the call type, else NOT_ENOUGH_POINT (70); the callee must exist.
 * get_call_log (type 1 the calls the user made, 2 the calls the user received; skip, take): newest
 *   first, with the other user and response 0 talked, 1 not answered, 2 declined.
 * get_call_waiting, set_call_waiting: the user's waiting switches (both on at sign-up), appeal
 *   time and hours. get_appeal_comment, upd_appeal_comment (at most 40 characters).
 * rating_video_call, add_screen_shot_log: kept.
 */
final class CallOps {
    static final int VOICE_POINTS = 5;
    static final int VIDEO_POINTS = 10;

    private static final class Logged {
        final String sessionId;
        final String caller;
        final String callee;
        final String callType;
        final String startTime = Backend.now();
        int response = 1;

        Logged(String sessionId, String caller, String callee, String callType) {
            this.sessionId = sessionId;
            this.caller = caller;
            this.callee = callee;
            this.callType = callType;
        }
    }

    private static final class Setting {
        boolean voice = true;
        boolean video = true;
        int appealCallWaiting;
        JsonArray onCallTimes = new JsonArray();
        String appealComment = "";
        String appealCommentTime = "";
    }

    private static final List<Logged> log = new ArrayList<Logged>();
    private static final Map<String, Setting> settings = new HashMap<String, Setting>();
    private static final List<JsonObject> ratings = new ArrayList<JsonObject>();
    private static final List<JsonObject> screenshots = new ArrayList<JsonObject>();
    private static final List<JsonObject> pushes = new ArrayList<JsonObject>();

    private CallOps() {
    }

    static void install(Backend backend) {
        backend.registerForUser("check_call_version_2", (request, user) -> checkCall(backend, request, user));
        backend.registerForUser("get_call_log", (request, user) -> callLog(backend, request, user));
        backend.registerForUser("get_call_waiting", (request, user) -> Backend.Reply.ok(waiting(user.id)));
        backend.registerForUser("set_call_waiting", CallOps::setWaiting);
        backend.registerForUser("get_appeal_comment", (request, user) -> {
            JsonObject data = new JsonObject();
            synchronized (CallOps.class) {
                data.addProperty("appeal_comment", setting(user.id).appealComment);
                data.addProperty("appeal_comment_time", setting(user.id).appealCommentTime);
            }
            return Backend.Reply.ok(data);
        });
        backend.registerForUser("upd_appeal_comment", CallOps::updateAppealComment);
        backend.registerForUser("rating_video_call", (request, user) -> keep(ratings, request, user));
        backend.registerForUser("add_screen_shot_log", (request, user) -> keep(screenshots, request, user));
        // Not an app operation: the screenshot logs the user sent, as the backend's operator reads them.
        backend.registerForUser("standin_screenshots", (request, user) -> kept(screenshots, user));
        // Not an app operation: the pushes the push service took for the user ("aps", as the app's messaging service reads it).
        backend.registerForUser("standin_pushes", (request, user) -> kept(pushes, user));
    }

    // Called by the chat server's call relay

    static synchronized void started(String sessionId, String caller, String callee, String callType) {
        log.add(new Logged(sessionId, caller, callee, callType));
    }

    static synchronized void answered(String sessionId) {
        for (Logged call : log) if (call.sessionId.equals(sessionId)) call.response = 0;
    }

    /** A push to the user, handed to the push service; true: it is on its way. */
    static synchronized boolean pushed(String userId, String aps) {
        JsonObject push = new JsonObject();
        push.addProperty("by", userId);
        push.addProperty("aps", aps);
        return pushes.add(push);
    }

    static synchronized void declined(String sessionId) {
        for (Logged call : log) if (call.sessionId.equals(sessionId) && call.response == 1) call.response = 2;
    }

    // Operations

    private static Backend.Reply checkCall(Backend backend, JsonObject request, Backend.User user) {
        Backend.User callee = backend.user(Backend.string(request, "rcv_id"));
        if (callee == null) return Backend.Reply.error(ChatOps.USER_NOT_FOUND);
        int price = Backend.integer(request, "type", 0) == 1 ? VIDEO_POINTS : VOICE_POINTS;
        if (user.gender == 0 && user.point < price) return Backend.Reply.error(PeopleOps.NOT_ENOUGH_POINT);
        JsonObject data = new JsonObject();
        data.addProperty("caller_point", user.point);
        data.addProperty("receiver_point", callee.point);
        data.addProperty("show_diaglog_purchase_point", user.gender == 0 && user.point < 3 * price);
        data.addProperty("time_to_show_dialog", user.gender == 0 ? 60 * Math.max(0, user.point / price - 1) : 0);
        data.addProperty("allow_send_chat_in_video_call", true);
        data.addProperty("socket_used", "");
        data.addProperty("is_online", true);
        return Backend.Reply.ok(data);
    }

    private static Backend.Reply callLog(Backend backend, JsonObject request, Backend.User user) {
        int type = Backend.integer(request, "type", 0);
        if (type != 1 && type != 2) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        int skip = Backend.integer(request, "skip", 0);
        int take = Backend.integer(request, "take", 24);
        List<Logged> mine = new ArrayList<Logged>();
        synchronized (CallOps.class) {
            for (int i = log.size() - 1; i >= 0; i--) {
                Logged call = log.get(i);
                if ((type == 1 ? call.caller : call.callee).equals(user.id)) mine.add(call);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = skip; i < mine.size() && data.size() < take; i++) {
            Logged call = mine.get(i);
            Backend.User other = backend.user(type == 1 ? call.callee : call.caller);
            if (other == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("user_id", other.id);
            row.addProperty("user_name", other.name());
            row.addProperty("ava_id", other.avatarId);
            row.addProperty("gender", other.gender);
            row.addProperty("response", call.response);
            row.addProperty("start_time", call.startTime);
            row.addProperty("last_login", call.startTime);
            addCallStatus(row, other.id);
            row.addProperty("call_type", call.callType);
            data.add(row);
        }
        return Backend.Reply.ok(data);
    }

    /** What a caller reads of the user: her waiting switches, whether she is in a call and whether she is online (signed in to the chat). */
    static void addCallStatus(JsonObject row, String userId) {
        JsonObject waiting = waiting(userId);
        ChatServer chat = StandInServer.chatServer();
        row.add("voice_call_waiting", waiting.get("voice_call_waiting"));
        row.add("video_call_waiting", waiting.get("video_call_waiting"));
        row.addProperty("in_call", chat != null && chat.inCall(userId));
        row.addProperty("is_online", chat != null && chat.isSignedIn(userId));
    }

    static synchronized String appealComment(String userId) {
        return setting(userId).appealComment;
    }

    private static synchronized JsonObject waiting(String userId) {
        Setting setting = setting(userId);
        JsonObject data = new JsonObject();
        data.addProperty("voice_call_waiting", setting.voice);
        data.addProperty("video_call_waiting", setting.video);
        data.addProperty("on_call_now", false);
        data.addProperty("appeal_call_waiting", setting.appealCallWaiting);
        data.addProperty("appeal_call_waiting_time", setting.appealCallWaiting);
        data.add("on_call_times", setting.onCallTimes.deepCopy());
        return data;
    }

    private static synchronized Backend.Reply setWaiting(JsonObject request, Backend.User user) {
        Setting setting = setting(user.id);
        if (request.has("voice_call_waiting")) setting.voice = request.get("voice_call_waiting").getAsBoolean();
        if (request.has("video_call_waiting")) setting.video = request.get("video_call_waiting").getAsBoolean();
        setting.appealCallWaiting = Backend.integer(request, "appeal_call_waiting", setting.appealCallWaiting);
        JsonElement times = request.get("on_call_times");
        if (times != null && times.isJsonArray()) setting.onCallTimes = times.getAsJsonArray().deepCopy();
        return Backend.Reply.ok(waiting(user.id));
    }

    private static synchronized Backend.Reply updateAppealComment(JsonObject request, Backend.User user) {
        String comment = Backend.string(request, "appeal_comment");
        if (comment == null || comment.length() > 40) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        Setting setting = setting(user.id);
        setting.appealComment = comment;
        setting.appealCommentTime = Backend.now();
        JsonObject data = new JsonObject();
        data.addProperty("appeal_comment", comment);
        data.addProperty("is_reviewed", false);
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply keep(List<JsonObject> kept, JsonObject request, Backend.User user) {
        JsonObject entry = request.deepCopy();
        entry.remove("token");
        entry.addProperty("by", user.id);
        kept.add(entry);
        return Backend.Reply.ok("");
    }

    private static synchronized Backend.Reply kept(List<JsonObject> kept, Backend.User user) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : kept) if (user.id.equals(Backend.string(entry, "by"))) list.add(entry);
        return Backend.Reply.ok(list);
    }

    private static Setting setting(String userId) {
        return settings.computeIfAbsent(userId, k -> new Setting());
    }
}
