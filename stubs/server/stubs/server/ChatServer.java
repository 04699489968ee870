// Stand-in for the app's chat server (msg.example, port 9111), in memory: a socket.io server
// (netty-socketio) for the app's chat client (com.alvevel.chat.client.Client). It signs users in
// with their backend token, delivers chat frames, answers with the status replies and the
// heartbeat the app waits for, and relays call signals (ChatCalls).
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Events: "chat_message" carries one string, the JSON {"message":"<frame>"} (ChatFrame);
 * "call_message" carries one signal string (ChatCalls). A connection counts once its AUTH frame
 * ({id;<user id>;server;AUTH;<token>;...;1}) names the user whose backend session the token is;
 * it is answered with {id;server;<user id>;AUTH;s;#;<now>;#;1}, and the user's earlier connection
 * is closed, so each user has one. Frames from a connection that is not signed in, or whose sender
 * is not its user, are dropped. Then:
 * CMD heartbeat to "server": answered with CMD "ping" (the app drops it quietly).
 * PP, TEMPLATE, WINK, STK, GIFT, LCT, FILE: delivered to the receiver if signed in, with the
 *   server time set; the sender gets MDS "<message id>|sent". For a file's first message (value
 *   without '|') that reply carries file status 1 (approved) as ninth field, and it starts the
 *   app's upload.
 * MDS (dlv, rd), PRC, CMD to a user, CALLREQ, SVOICE, EVOICE, SVIDEO, EVIDEO, RT: delivered to
 *   the receiver as they are, with the server time set.
 * Messages to a user who is not signed in are not kept.
 */
public class ChatServer {

    private static final String CHAT_EVENT = "chat_message";
    private static final String CALL_EVENT = "call_message";
    private static final String SERVER = "server";

    private final Function<String, String> userIdForToken;
    private final Map<String, SocketIOClient> clientByUser = new HashMap<String, SocketIOClient>();
    private final Map<UUID, String> userByClient = new HashMap<UUID, String>();
    private final ChatCalls calls = new ChatCalls(this::sendSignal);
    private SocketIOServer server;
    private long lastId;

    /**
     * @param userIdForToken the user whose backend session a token is, or null
     */
    public ChatServer(Function<String, String> userIdForToken) {
        this.userIdForToken = userIdForToken;
    }

    public void start(String host, int port) {
        Configuration configuration = new Configuration();
        configuration.setHostname(host);
        configuration.setPort(port);
        configuration.setUseLinuxNativeEpoll(false);
        // a run right after another may bind while the last one's connections are in TIME_WAIT
        configuration.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(configuration);
        server.addEventListener(CHAT_EVENT, Object.class, (client, data, ack) -> onChatEvent(client, data));
        server.addEventListener(CALL_EVENT, Object.class, (client, data, ack) -> onCallEvent(client, data));
        server.addDisconnectListener(this::onDisconnect);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop();
    }

    /** Whether the user has a signed-in connection. */
    public synchronized boolean isSignedIn(String userId) {
        return clientByUser.containsKey(userId);
    }

    /** Whether the user is in a call, made or received, that has not ended. */
    public boolean inCall(String userId) {
        return calls.inCall(userId);
    }

    private void onChatEvent(SocketIOClient client, Object data) {
        ChatFrame frame = ChatFrame.parse(frameText(data));
        if (frame == null) return;
        if ("AUTH".equals(frame.type)) {
            signIn(client, frame);
            return;
        }
        String userId = userOf(client);
        if (userId == null || !userId.equals(frame.from)) return;
        switch (frame.type) {
            case "PP":
            case "TEMPLATE":
            case "WINK":
            case "STK":
            case "GIFT":
            case "LCT":
            case "FILE":
                // a finished file ("<start id>|<type>|<file id>|<name>") reaches the receiver approved (file status 1)
                if ("FILE".equals(frame.type) && frame.value != null && frame.value.contains("|")) frame.fileStatus = "1";
                deliver(frame);
                ChatFrame status = serverFrame(userId, "MDS", frame.id + "|sent");
                if ("FILE".equals(frame.type) && frame.value != null && !frame.value.contains("|")) {
                    status.fileStatus = "1";
                }
                send(userId, status);
                break;
            case "CMD":
                if (!SERVER.equals(frame.to)) {
                    deliver(frame);
                } else if ("heartbeat".equals(frame.value)) {
                    send(userId, serverFrame(userId, "CMD", "ping"));
                }
                // "terminate" and the status requests to the server need nothing more: the user
                // has this one connection.
                break;
            default:
                if (!SERVER.equals(frame.to) && !frame.to.isEmpty()) deliver(frame);
                break;
        }
    }

    private void onCallEvent(SocketIOClient client, Object data) {
        String userId = userOf(client);
        if (userId != null && data != null) calls.onSignal(userId, data.toString());
    }

    private void signIn(SocketIOClient client, ChatFrame frame) {
        String userId = userIdForToken.apply(frame.value);
        if (userId == null || !userId.equals(frame.from)) return;
        SocketIOClient earlier;
        synchronized (this) {
            earlier = clientByUser.put(userId, client);
            if (earlier != null && earlier != client) userByClient.remove(earlier.getSessionId());
            userByClient.put(client.getSessionId(), userId);
        }
        if (earlier != null && earlier != client) earlier.disconnect();
        ChatFrame reply = serverFrame(userId, "AUTH", "s");
        reply.fileStatus = "1";
        send(userId, reply);
        calls.onSignedIn(userId);
    }

    private void onDisconnect(SocketIOClient client) {
        synchronized (this) {
            String userId = userByClient.remove(client.getSessionId());
            if (userId != null && clientByUser.get(userId) == client) clientByUser.remove(userId);
        }
    }

    private synchronized String userOf(SocketIOClient client) {
        return userByClient.get(client.getSessionId());
    }

    private void deliver(ChatFrame frame) {
        if (ChatOps.blocked(frame.to, frame.from)) return;
        long now = System.currentTimeMillis();
        frame.serverTime = String.valueOf(now);
        ChatOps.delivered(frame.id, frame.from, frame.to, frame.type, frame.value, now);
        if ("MDS".equals(frame.type) && frame.value != null && frame.value.endsWith("|rd")) {
            ChatOps.read(frame.from, frame.value.substring(0, frame.value.length() - 3), now);
        }
        send(frame.to, frame);
    }

    private ChatFrame serverFrame(String to, String type, String value) {
        ChatFrame frame = new ChatFrame(SERVER + "&" + to + "&" + nextId(), SERVER, to, type, value);
        frame.serverTime = String.valueOf(System.currentTimeMillis());
        return frame;
    }

    private synchronized long nextId() {
        long now = System.currentTimeMillis();
        lastId = Math.max(now, lastId + 1);
        return lastId;
    }

    private void send(String userId, ChatFrame frame) {
        SocketIOClient client;
        synchronized (this) {
            client = clientByUser.get(userId);
        }
        if (client == null) return;
        JsonObject message = new JsonObject();
        message.addProperty("message", frame.write());
        client.sendEvent(CHAT_EVENT, message.toString());
    }

    private boolean sendSignal(String userId, String signal) {
        SocketIOClient client;
        synchronized (this) {
            client = clientByUser.get(userId);
        }
        if (client == null) return false;
        client.sendEvent(CALL_EVENT, signal);
        return true;
    }

    /** The frame inside {"message":"..."}, sent as a JSON string or as an object. */
    private static String frameText(Object data) {
        if (data == null) return null;
        if (data instanceof Map) {
            Object message = ((Map<?, ?>) data).get("message");
            return message == null ? null : message.toString();
        }
        try {
            JsonElement element = JsonParser.parseString(data.toString());
            if (!element.isJsonObject()) return null;
            JsonElement message = element.getAsJsonObject().get("message");
            return message == null || message.isJsonNull() ? null : message.getAsString();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }
}
