// Stand-in operations of the main shell, settings, web pages, tutorials and push messages, on in-memory state
// beside the backend's users:
//   upd_noti_token_version_2: keeps the user's push token (notify_token) and device; so does the sign-up (reg).
//   click_push_notification (user_id, push_id): records that the user opened the push.
//   update_participation_ranking (is_participation): keeps whether the user takes part in the ranking; log-in
//     (login_version_2) hands the choice back, and the pages of log_user_accessed_page (accessed_pages).
//   static_page (page_type 0 terms of service, 1 privacy policy, 2 terms of use): the stored page.
//   check_token: a live session's token (the web pages put it in their URLs).
//   log_user_accessed_page (page): records that the user has seen the page (tutorials).
//   standin_main_state (user_id): what the above keep for a user, for tests to read.
//   standin_settings maintenance (the operator's switch): with a page's link, the backend is under maintenance:
//     every operation answers MAINTENANCE but the application info, which names the maintenance page
//     (use_redirect_url, redirect_url, maintain_page_content); with "" it is over.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class MainOps {
    /** The pages of static_page, by page_type. */
    private static final String[] STATIC_PAGES = {
            "<html><body><h1>Terms of service</h1><p>Be kind to the people you meet.</p></body></html>",
            "<html><body><h1>Privacy policy</h1><p>Your data stays with the service.</p></body></html>",
            "<html><body><h1>Terms of use</h1><p>Points bought are not refunded.</p></body></html>"};

    /** What this part keeps of a user. */
    private static final class State {
        String pushToken;
        String deviceId;
        Boolean participationRanking;
        final Set<String> clickedPushes = new LinkedHashSet<String>();
        final Set<Integer> accessedPages = new LinkedHashSet<Integer>();
    }

    private final Backend backend;
    private final Map<String, State> states = new HashMap<String, State>();

    private MainOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        MainOps ops = new MainOps(backend);
        backend.registerForUser("upd_noti_token_version_2", ops::updatePushToken);
        backend.register("click_push_notification", ops::clickPush);
        backend.registerForUser("update_participation_ranking", ops::participationRanking);
        Backend.Operation logIn = backend.operations.get("login_version_2");
        backend.register("login_version_2", request -> ops.withRanking(logIn.handle(request)));
        Backend.Operation signUp = backend.operations.get("reg");
        backend.register("reg", request -> ops.withPushToken(request, signUp.handle(request)));
        backend.register("static_page", ops::staticPage);
        backend.registerForUser("check_token", (request, user) -> ops.checkToken(request));
        backend.registerForUser("log_user_accessed_page", ops::accessedPage);
        backend.register("standin_main_state", ops::state);
        Backend.Operation settings = backend.operations.get("standin_settings");
        backend.register("standin_settings", request -> ops.maintenance(request, settings));
    }

    /** The code of an operation refused during maintenance (RetrofitCallback: the maintenance page). */
    static final int MAINTENANCE = 8;

    /** The operations as they were before maintenance began, or null. */
    private Map<String, Backend.Operation> beforeMaintenance;

    private Backend.Reply maintenance(JsonObject request, Backend.Operation others) {
        String page = Backend.string(request, "maintenance");
        synchronized (this) {
            if (page != null && !page.isEmpty() && beforeMaintenance == null) {
                beforeMaintenance = new HashMap<String, Backend.Operation>(backend.operations);
                for (Map.Entry<String, Backend.Operation> entry : beforeMaintenance.entrySet()) {
                    Backend.Operation operation = entry.getValue();
                    if (entry.getKey().startsWith("standin_")) continue;
                    backend.register(entry.getKey(), entry.getKey().equals("get_inf_for_application")
                            ? r -> maintenancePage(operation.handle(r), page) : r -> Backend.Reply.error(MAINTENANCE));
                }
            } else if (page != null && page.isEmpty() && beforeMaintenance != null) {
                backend.operations.putAll(beforeMaintenance);
                beforeMaintenance = null;
            }
        }
        return others != null ? others.handle(request) : Backend.Reply.ok(null);
    }

    private static Backend.Reply maintenancePage(Backend.Reply reply, String page) {
        if (reply.data instanceof JsonObject) {
            ((JsonObject) reply.data).addProperty("use_redirect_url", true);
            ((JsonObject) reply.data).addProperty("redirect_url", page);
            ((JsonObject) reply.data).addProperty("maintain_page_content", "");
        }
        return reply;
    }

    private synchronized State state(Backend.User user) {
        State state = states.get(user.id);
        if (state == null) {
            state = new State();
            states.put(user.id, state);
        }
        return state;
    }

    private Backend.Reply updatePushToken(JsonObject request, Backend.User user) {
        String pushToken = Backend.string(request, "notify_token");
        if (pushToken == null || pushToken.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            State state = state(user);
            state.pushToken = pushToken;
            state.deviceId = Backend.string(request, "device_id");
        }
        return Backend.Reply.ok(null);
    }

    /** A sign-up keeps the push token it sends, as upd_noti_token_version_2 does. */
    private Backend.Reply withPushToken(JsonObject request, Backend.Reply reply) {
        Backend.User user = reply.data instanceof JsonObject ? backend.user(Backend.string((JsonObject) reply.data, "user_id")) : null;
        if (user != null) updatePushToken(request, user);
        return reply;
    }

    private Backend.Reply clickPush(JsonObject request) {
        Backend.User user = backend.user(Backend.string(request, "user_id"));
        String pushId = Backend.string(request, "push_id");
        if (user == null || pushId == null || pushId.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            state(user).clickedPushes.add(pushId);
        }
        return Backend.Reply.ok(null);
    }

    private Backend.Reply participationRanking(JsonObject request, Backend.User user) {
        if (!request.has("is_participation")) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            state(user).participationRanking = request.get("is_participation").getAsBoolean();
        }
        return Backend.Reply.ok(null);
    }

    /** A log-in reply with the user's ranking choice (is_participation), when the user has made one. */
    private Backend.Reply withRanking(Backend.Reply reply) {
        if (reply.code != Backend.OK || !(reply.data instanceof JsonObject)) return reply;
        JsonObject data = (JsonObject) reply.data;
        Backend.User user = backend.user(Backend.string(data, "user_id"));
        synchronized (this) {
            State state = user == null ? null : states.get(user.id);
            if (state != null && state.participationRanking != null) {
                data.addProperty("is_participation", state.participationRanking);
            }
            JsonArray pages = new JsonArray();
            for (Integer page : state == null ? new LinkedHashSet<Integer>() : state.accessedPages) pages.add(String.valueOf(page));
            data.add("accessed_pages", pages);
        }
        return reply;
    }

    private Backend.Reply staticPage(JsonObject request) {
        int type = Backend.integer(request, "page_type", -1);
        if (type < 0 || type >= STATIC_PAGES.length) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        return Backend.Reply.ok(STATIC_PAGES[type]);
    }

    private Backend.Reply checkToken(JsonObject request) {
        JsonObject data = new JsonObject();
        data.addProperty("token", Backend.string(request, "token"));
        return Backend.Reply.ok(data);
    }

    private Backend.Reply accessedPage(JsonObject request, Backend.User user) {
        int page = Backend.integer(request, "page", -1);
        if (page < 0) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            state(user).accessedPages.add(page);
        }
        return Backend.Reply.ok(null);
    }

    private synchronized Backend.Reply state(JsonObject request) {
        Backend.User user = backend.user(Backend.string(request, "user_id"));
        if (user == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        State state = state(user);
        JsonObject data = new JsonObject();
        data.addProperty("push_token", state.pushToken);
        data.addProperty("participation_ranking", state.participationRanking);
        JsonArray clicked = new JsonArray();
        for (String id : state.clickedPushes) clicked.add(id);
        data.add("clicked_pushes", clicked);
        JsonArray pages = new JsonArray();
        for (Integer page : state.accessedPages) pages.add(page);
        data.add("accessed_pages", pages);
        return Backend.Reply.ok(data);
    }
}
