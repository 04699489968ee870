// Stand-in for the app's chat server (msg.example:9111): the call signalling it relays between
// caller and callee over the socket event "call_message".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Each signal is a JSON object whose "type" names it (the app's com.app.voipengine.SignalManager).
 * The app sends MAKE_CALL, NOTIFY_RECEIVED, PICKUP, CANCEL, DECLINE, END, RECONNECT,
 * PUBLISH_STREAM and PING; this server answers with CONNECT, NOTIFY, RINGING, STREAM_READY, PONG
 * and STATE_END:
 * MAKE_CALL: the call gets a session id and one token per side; the caller gets CONNECT (session
 *   id, its token, the time-outs), the callee NOTIFY (caller, caller's name, call type, session id,
 *   its token, time-outs) as soon as it is signed in. A callee or caller already in a call ends the
 *   new one at once: STATE_END code 4 "CALLEE_BUSY" to the caller.
 *   A callee who is not signed in gets instead a push that carries the NOTIFY (CallOps.pushed).
 * NOTIFY_RECEIVED: the caller gets RINGING. PICKUP: both get STREAM_READY. PING: PONG to the
 *   sender while the call lasts. CANCEL, DECLINE, END: the other side gets STATE_END with code 3
 *   "CALLER_CANCEL", 4 "CALLEE_DECLINE", or the code and reason of the END, and the call is over.
 * A signal names its call by session id; before CONNECT the caller's signals carry none and name
 * it by caller and callee.
 */
final class ChatCalls {

    /** Sends a signal to a signed-in user; false when the user has no connection. */
    interface Sender {
        boolean send(String userId, String signal);
    }

    private static final String[][] TIMEOUTS = {
            {"pongTimeOut", "15000"}, {"makeCallTimeOut", "30000"}, {"connectTimeOut", "30000"},
            // the caller rings a little longer than the callee waits, so that an unanswered call ends on the callee's side
            {"ringingTimeOut", "65000"}, {"receiverNoAnswer", "60000"}, {"pickupTimeOut", "30000"}};

    private static final class Call {
        final String sessionId;
        final String caller;
        final String callee;
        final String callerName;
        final String callType;
        final String callerToken;
        final String calleeToken;
        boolean notified;

        Call(String sessionId, String caller, String callee, String callerName, String callType,
             String callerToken, String calleeToken) {
            this.sessionId = sessionId;
            this.caller = caller;
            this.callee = callee;
            this.callerName = callerName;
            this.callType = callType;
            this.callerToken = callerToken;
            this.calleeToken = calleeToken;
        }

        boolean has(String userId) {
            return caller.equals(userId) || callee.equals(userId);
        }

        String other(String userId) {
            return caller.equals(userId) ? callee : caller;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Call> calls = new ArrayList<Call>();
    private final Sender sender;

    ChatCalls(Sender sender) {
        this.sender = sender;
    }

    /** A signal from the signed-in user; anything else is dropped. */
    synchronized void onSignal(String userId, String text) {
        JsonObject signal;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) return;
            signal = element.getAsJsonObject();
        } catch (JsonParseException e) {
            return;
        }
        String type = string(signal, "type");
        if (type == null) return;
        if ("MAKE_CALL".equals(type)) {
            makeCall(userId, signal);
            return;
        }
        Call call = find(userId, signal);
        if (call == null) return;
        switch (type) {
            case "NOTIFY_RECEIVED":
                if (call.callee.equals(userId)) sender.send(call.caller, signal("RINGING", call));
                break;
            case "PICKUP":
                if (call.callee.equals(userId)) {
                    CallOps.answered(call.sessionId);
                    sender.send(call.caller, signal("STREAM_READY", call));
                    sender.send(call.callee, signal("STREAM_READY", call));
                }
                break;
            case "PING":
                sender.send(userId, signal("PONG", call));
                break;
            case "CANCEL":
                end(call, userId, 3, "CALLER_CANCEL");
                break;
            case "DECLINE":
                CallOps.declined(call.sessionId);
                end(call, userId, 4, "CALLEE_DECLINE");
                break;
            case "END":
                JsonElement code = signal.get("code");
                end(call, userId, code != null && code.isJsonPrimitive() ? code.getAsInt() : 0, string(signal, "reason"));
                break;
            default:
                // RECONNECT and PUBLISH_STREAM need no answer: signals go to whichever connection
                // the user has now.
                break;
        }
    }

    /** The user signed in: a call that waits for it as callee is announced now. */
    synchronized void onSignedIn(String userId) {
        for (Call call : calls) {
            if (call.callee.equals(userId) && !call.notified) {
                call.notified = sender.send(userId, notify(call));
            }
        }
    }

    private void makeCall(String userId, JsonObject signal) {
        String callee = string(signal, "callee");
        if (!userId.equals(string(signal, "caller")) || callee == null || callee.isEmpty() || callee.equals(userId)) {
            return;
        }
        if (inCall(userId) || inCall(callee)) {
            JsonObject end = new JsonObject();
            end.addProperty("type", "STATE_END");
            end.addProperty("caller", userId);
            end.addProperty("callee", callee);
            end.addProperty("code", 4);
            end.addProperty("reason", "CALLEE_BUSY");
            sender.send(userId, end.toString());
            return;
        }
        Call call = new Call("session-" + hex(8), userId, callee, string(signal, "callerName"),
                string(signal, "callType"), hex(16), hex(16));
        calls.add(call);
        CallOps.started(call.sessionId, call.caller, call.callee, call.callType);
        JsonObject connect = base("CONNECT", call);
        connect.addProperty("tokenId", call.callerToken);
        connect.add("timeoutSettings", timeouts());
        sender.send(userId, connect.toString());
        // a callee who is not signed in is woken by a push (type 62 voice, 63 video) that carries the NOTIFY
        call.notified = sender.send(callee, notify(call)) || CallOps.pushed(callee, push(call));
    }

    private String push(Call call) {
        JsonObject alert = new JsonObject();
        alert.addProperty("loc-key", "noti_voip_calling");
        alert.add("loc-args", new JsonArray());
        alert.getAsJsonArray("loc-args").add(call.callerName);
        JsonObject data = new JsonObject();
        data.addProperty("noti_type", "VIDEO".equals(call.callType) ? 63 : 62);
        data.addProperty("userid", call.caller);
        data.addProperty("notify_message", notify(call));
        JsonObject aps = new JsonObject();
        aps.add("alert", alert);
        aps.add("data", data);
        return aps.toString();
    }

    private String notify(Call call) {
        JsonObject notify = base("NOTIFY", call);
        notify.addProperty("callerName", call.callerName);
        notify.addProperty("tokenId", call.calleeToken);
        notify.add("timeoutSettings", timeouts());
        return notify.toString();
    }

    private void end(Call call, String userId, int code, String reason) {
        calls.remove(call);
        if (call.caller.equals(userId) && !call.notified) return;
        JsonObject end = base("STATE_END", call);
        end.addProperty("code", code);
        if (reason != null) end.addProperty("reason", reason);
        sender.send(call.other(userId), end.toString());
    }

    private Call find(String userId, JsonObject signal) {
        String sessionId = string(signal, "sessionId");
        for (Call call : calls) {
            if (!call.has(userId)) continue;
            if (sessionId != null ? sessionId.equals(call.sessionId)
                    : call.caller.equals(string(signal, "caller")) && call.callee.equals(string(signal, "callee"))) {
                return call;
            }
        }
        return null;
    }

    synchronized boolean inCall(String userId) {
        for (Call call : calls) {
            if (call.has(userId)) return true;
        }
        return false;
    }

    private static JsonObject base(String type, Call call) {
        JsonObject signal = new JsonObject();
        signal.addProperty("type", type);
        signal.addProperty("sessionId", call.sessionId);
        signal.addProperty("caller", call.caller);
        signal.addProperty("callee", call.callee);
        signal.addProperty("callType", call.callType);
        return signal;
    }

    private static String signal(String type, Call call) {
        return base(type, call).toString();
    }

    private static JsonObject timeouts() {
        JsonObject timeouts = new JsonObject();
        for (String[] timeout : TIMEOUTS) timeouts.addProperty(timeout[0], Long.parseLong(timeout[1]));
        return timeouts;
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder builder = new StringBuilder();
        for (byte b : value) builder.append(String.format("%02x", b));
        return builder.toString();
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
