// Stand-in operations of my page and the notification settings, on in-memory state beside the backend's users:
//   get_my_page_inf: the user's counts, taken from the other operations' state (own posts of get_buzz, those who
//     favourited the user of get_att_num).
//   get_noti_set: the user's notification settings (online alerts andg_alt, posts noti_buzz, footprints
//     noti_chk_out, chat -1 off, 0 everyone, 1 favourites and friends; all on, chat 0, until saved) and the ids of
//     the user's favourites (lst_fav, where served).
//   noti_set: saves them; values outside their range are refused (DATA_FORMAT_WRONG).
//   login_version_2 counts the user's new notifications (noti_num): those since the user last read the list.
//   lst_noti (time_stamp, take): the user's notifications, newest first, those before time_stamp when given; a
//     favourite (add_fav) notifies the user favourited (noti_type 4).
//   list_news_client (gender): the news for the user's gender that are current.
//   get_user_inf_maria: the profile of get_user_inf (req_user_id), points included.
//   lst_action_point_pck_version_2: the point packages on sale (pck_id, price, points, store product pro_id) and
//     whether the user has bought points before (is_purchase).
//   is_show_popup_buy_point: the buy-point popup is shown to a user without points who has never bought any.
//   log_before_purchase (pck_id): a transaction for the user and package, before the store's purchase flow.
//   cnf_purchase_and (pck_id, transaction_id, pur_data, signature): a logged, unused transaction of the user for
//     that package, whose store purchase (pur_data) names the package's product, credits the package's points;
//     else DATA_FORMAT_WRONG, and PURCHASE_ALREADY_CONFIRMED for a transaction confirmed before.
//   login_version_2: while a login bonus runs (standin_settings login_bonus_points, the operator's switch; 0 off),
//     a user's first log-in of the (GMT) day grants the day's bonus: the points are added (point, day_bns_pnt)
//     and the bonus image named (login_bonus_img_id); later log-ins that day get none.
//   add_onl_alt (req_user_id, is_alt 0/1, alt_fre 0 always, 10, 5, 1 a day): the user's online alert for another
//     user; get_onl_alt (req_user_id): that setting (off until set); list_online_alert: the users the user has an
//     alert on (is_online: with a live session).
//   A user who logs in (login_version_2) comes online: each user with an alert on them, while the day's count
//     stays under alt_fre and the user has the points (backend setting onl_alt_pnt), pays the points and is
//     notified (noti_type 12, in lst_noti).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class MyPageOps {
    private static final String[] SWITCHES = {"andg_alt", "noti_buzz", "noti_chk_out"};

    /** A transaction confirmed before (DialogUtil's "purchase already performed"). */
    static final int PURCHASE_ALREADY_CONFIRMED = 99;

    /** A point package: id, price (yen), points, store product. */
    private static final class Package {
        final String id;
        final int price;
        final int points;
        final String productId;

        Package(String id, int price, int points, String productId) {
            this.id = id;
            this.price = price;
            this.points = points;
            this.productId = productId;
        }
    }

    private static final Package[] PACKAGES = {
            new Package("pck1", 120, 100, "com.alvevel.point100"),
            new Package("pck2", 490, 500, "com.alvevel.point500"),
            new Package("pck3", 980, 1200, "com.alvevel.point1200")};

    /** A transaction logged before a purchase. */
    private static final class Transaction {
        final String userId;
        final Package pointPackage;
        boolean confirmed;

        Transaction(String userId, Package pointPackage) {
            this.userId = userId;
            this.pointPackage = pointPackage;
        }
    }

    /** The news: title, content, for which gender (-1 both). */
    private static final String[][] NEWS = {
            {"Welcome to Alvevel", "Say hello to the people you meet.", "-1"},
            {"Call likes", "Tell callers you liked the call.", "1"}};

    /** Notifications of each user, newest last. */
    private final Map<String, java.util.List<JsonObject>> notifications = new HashMap<String, java.util.List<JsonObject>>();
    private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
    private final java.util.Set<String> buyers = new java.util.HashSet<String>();
    private final Backend backend;
    private final Map<String, JsonObject> notificationSettings = new HashMap<String, JsonObject>();
    /** The points of the day's login bonus (0: no bonus) and the image the app shows with it. */
    private int loginBonusPoints;
    private static final String LOGIN_BONUS_IMAGE = "login_bonus";
    /** The online alerts: watcher id -> watched id -> {is_alt, alt_fre, day, count}. */
    private final Map<String, Map<String, JsonObject>> onlineAlerts = new HashMap<String, Map<String, JsonObject>>();
    private static final java.util.List<Integer> ALERT_TIMES = java.util.Arrays.asList(0, 10, 5, 1);
    /** When each user last read the first page of the notifications (Backend.now()). */
    private final Map<String, String> notificationsRead = new HashMap<String, String>();
    /** The day (yyyyMMdd) each user last got the login bonus. */
    private final Map<String, String> bonusDays = new HashMap<String, String>();

    private MyPageOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        MyPageOps ops = new MyPageOps(backend);
        backend.registerForUser("get_my_page_inf", ops::myPageInfo);
        backend.registerForUser("get_noti_set", ops::notificationSetting);
        backend.registerForUser("noti_set", ops::saveNotificationSetting);
        backend.registerForUser("lst_noti", ops::notifications);
        backend.registerForUser("list_news_client", ops::news);
        Backend.Operation favourite = backend.operations.get("add_fav");
        if (favourite != null) backend.register("add_fav", request -> ops.notifyFavourite(request, favourite.handle(request)));
        backend.register("get_user_inf_maria", request -> backend.dispatch(withApi(request, "get_user_inf")));
        backend.registerForUser("lst_action_point_pck_version_2", ops::pointPackages);
        backend.registerForUser("is_show_popup_buy_point", ops::showBuyPointPopup);
        backend.registerForUser("log_before_purchase", ops::logPurchase);
        backend.registerForUser("cnf_purchase_and", ops::confirmPurchase);
        Backend.Operation logIn = backend.operations.get("login_version_2");
        backend.register("login_version_2", request -> ops.cameOnline(ops.loginBonus(logIn.handle(request))));
        backend.registerForUser("add_onl_alt", ops::addOnlineAlert);
        backend.registerForUser("get_onl_alt", ops::onlineAlert);
        backend.registerForUser("list_online_alert", ops::onlineAlertList);
        Backend.Operation settings = backend.operations.get("standin_settings");
        backend.register("standin_settings", request -> ops.settings(request, settings));
    }

    /** The operator's switch of the login bonus (login_bonus_points). */
    private Backend.Reply settings(JsonObject request, Backend.Operation others) {
        synchronized (this) {
            if (request.has("login_bonus_points")) loginBonusPoints = Backend.integer(request, "login_bonus_points", 0);
        }
        return others != null ? others.handle(request) : Backend.Reply.ok(null);
    }

    /** A log-in reply with the day's bonus, granted on the user's first log-in of the day while a bonus runs. */
    private Backend.Reply loginBonus(Backend.Reply reply) {
        if (reply.code != Backend.OK || !(reply.data instanceof JsonObject)) return reply;
        JsonObject data = (JsonObject) reply.data;
        Backend.User user = backend.user(Backend.string(data, "user_id"));
        String today = Backend.now().substring(0, 8);
        synchronized (this) {
            java.util.List<JsonObject> list = user == null ? null : notifications.get(user.id);
            int unread = 0;
            String read = user == null ? null : notificationsRead.get(user.id);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (read == null || list.get(i).get("time").getAsString().compareTo(read) >= 0) unread++;
            }
            data.addProperty("noti_num", unread);
            if (user == null || loginBonusPoints <= 0 || today.equals(bonusDays.get(user.id))) return reply;
            bonusDays.put(user.id, today);
            synchronized (backend) {
                user.point += loginBonusPoints;
                data.addProperty("point", user.point);
            }
            data.addProperty("day_bns_pnt", loginBonusPoints);
            data.addProperty("login_bonus_img_id", LOGIN_BONUS_IMAGE);
        }
        return reply;
    }

    /** The data of another operation called with the same session, or null when it fails. */
    private JsonElement call(JsonObject session, String api, JsonObject fields) {
        return backend.call(Backend.string(session, "token"), api, fields);
    }

    private Backend.Reply myPageInfo(JsonObject request, Backend.User user) {
        JsonObject posts = new JsonObject();
        posts.addProperty("buzz_kind", 0);
        posts.addProperty("req_user_id", user.id);
        posts.addProperty("skip", 0);
        posts.addProperty("take", 1000);
        JsonElement own = call(request, "get_buzz", posts);
        JsonElement attention = call(request, "get_att_num", new JsonObject());
        JsonObject data = new JsonObject();
        data.addProperty("buzz_number", own != null && own.isJsonArray() ? own.getAsJsonArray().size() : 0);
        int favouritedMe = attention != null && attention.isJsonObject() ? Backend.integer(attention.getAsJsonObject(), "fvt_num", 0) : 0;
        data.addProperty("fvt_num", favouritedMe);
        data.addProperty("noti_like_num", 0);
        data.addProperty("checkout_num", 0);
        data.addProperty("bckstg_num", 0);
        return Backend.Reply.ok(data);
    }

    private synchronized JsonObject settings(Backend.User user) {
        JsonObject setting = notificationSettings.get(user.id);
        if (setting == null) {
            setting = new JsonObject();
            for (String key : SWITCHES) setting.addProperty(key, 1);
            setting.addProperty("chat", 0);
            notificationSettings.put(user.id, setting);
        }
        return setting;
    }

    private Backend.Reply notificationSetting(JsonObject request, Backend.User user) {
        JsonObject data = new JsonObject();
        synchronized (this) {
            data.add("setting", settings(user).deepCopy());
        }
        JsonElement favourites = call(request, "lst_fav", new JsonObject());
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        if (favourites != null && favourites.isJsonArray()) {
            for (JsonElement item : favourites.getAsJsonArray()) {
                if (item.isJsonObject() && item.getAsJsonObject().has("user_id")) ids.add(item.getAsJsonObject().get("user_id"));
            }
        }
        data.add("fav_lst", ids);
        return Backend.Reply.ok(data);
    }

    private Backend.Reply saveNotificationSetting(JsonObject request, Backend.User user) {
        for (String key : SWITCHES) {
            int value = Backend.integer(request, key, -1);
            if (value != 0 && value != 1) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        int chat = Backend.integer(request, "chat", -2);
        if (chat < -1 || chat > 1) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            JsonObject setting = settings(user);
            for (String key : SWITCHES) setting.addProperty(key, Backend.integer(request, key, 1));
            setting.addProperty("chat", chat);
        }
        return Backend.Reply.ok(null);
    }

    private static String withApi(JsonObject request, String api) {
        JsonObject copy = request.deepCopy();
        copy.addProperty("api", api);
        return copy.toString();
    }

    private static Package pointPackage(String id) {
        for (Package p : PACKAGES) if (p.id.equals(id)) return p;
        return null;
    }

    private synchronized Backend.Reply pointPackages(JsonObject request, Backend.User user) {
        com.google.gson.JsonArray packages = new com.google.gson.JsonArray();
        for (Package p : PACKAGES) {
            JsonObject item = new JsonObject();
            item.addProperty("pck_id", p.id);
            item.addProperty("pri", String.valueOf(p.price));
            item.addProperty("point", p.points);
            item.addProperty("des", p.points + " points");
            item.addProperty("text", "");
            item.addProperty("pro_id", p.productId);
            packages.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("packages", packages);
        data.addProperty("is_purchase", buyers.contains(user.id));
        return Backend.Reply.ok(data);
    }

    private synchronized Backend.Reply showBuyPointPopup(JsonObject request, Backend.User user) {
        JsonObject data = new JsonObject();
        synchronized (backend) {
            data.addProperty("is_show", user.point <= 0 && !buyers.contains(user.id));
        }
        data.addProperty("is_verify_sms", false);
        data.addProperty("img_id", "");
        return Backend.Reply.ok(data);
    }

    private synchronized Backend.Reply logPurchase(JsonObject request, Backend.User user) {
        Package p = pointPackage(Backend.string(request, "pck_id"));
        if (p == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        String id = backend.randomHex(8);
        transactions.put(id, new Transaction(user.id, p));
        JsonObject data = new JsonObject();
        data.addProperty("transaction_id", id);
        return Backend.Reply.ok(data);
    }

    private Backend.Reply confirmPurchase(JsonObject request, Backend.User user) {
        String productId;
        try {
            productId = Backend.string(com.google.gson.JsonParser.parseString(Backend.string(request, "pur_data")).getAsJsonObject(), "productId");
        } catch (RuntimeException e) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        synchronized (this) {
            Transaction transaction = transactions.get(Backend.string(request, "transaction_id"));
            if (transaction == null || !transaction.userId.equals(user.id)
                    || !transaction.pointPackage.id.equals(Backend.string(request, "pck_id"))
                    || !transaction.pointPackage.productId.equals(productId)) {
                return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
            }
            if (transaction.confirmed) return Backend.Reply.error(PURCHASE_ALREADY_CONFIRMED);
            transaction.confirmed = true;
            buyers.add(user.id);
            JsonObject data = new JsonObject();
            synchronized (backend) {
                user.point += transaction.pointPackage.points;
                data.addProperty("point", user.point);
            }
            return Backend.Reply.ok(data);
        }
    }

    private synchronized Backend.Reply addOnlineAlert(JsonObject request, Backend.User user) {
        Backend.User other = backend.user(Backend.string(request, "req_user_id"));
        int alert = Backend.integer(request, "is_alt", -1);
        int times = Backend.integer(request, "alt_fre", -1);
        if (other == null || other == user || (alert != 0 && alert != 1) || !ALERT_TIMES.contains(times)) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        Map<String, JsonObject> mine = onlineAlerts.get(user.id);
        if (mine == null) onlineAlerts.put(user.id, mine = new java.util.LinkedHashMap<String, JsonObject>());
        JsonObject setting = mine.get(other.id);
        if (setting == null) mine.put(other.id, setting = new JsonObject());
        setting.addProperty("is_alt", alert);
        setting.addProperty("alt_fre", times);
        return Backend.Reply.ok(null);
    }

    private synchronized Backend.Reply onlineAlert(JsonObject request, Backend.User user) {
        Backend.User other = backend.user(Backend.string(request, "req_user_id"));
        if (other == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        Map<String, JsonObject> mine = onlineAlerts.get(user.id);
        JsonObject setting = mine == null ? null : mine.get(other.id);
        JsonObject data = new JsonObject();
        data.addProperty("is_alt", setting == null ? 0 : setting.get("is_alt").getAsInt());
        data.addProperty("alt_fre", setting == null ? 0 : setting.get("alt_fre").getAsInt());
        return Backend.Reply.ok(data);
    }

    private synchronized Backend.Reply onlineAlertList(JsonObject request, Backend.User user) {
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        Map<String, JsonObject> mine = onlineAlerts.get(user.id);
        if (mine != null) {
            for (Map.Entry<String, JsonObject> entry : mine.entrySet()) {
                if (entry.getValue().get("is_alt").getAsInt() != 1) continue;
                Backend.User other = backend.user(entry.getKey());
                JsonObject item = new JsonObject();
                item.addProperty("user_id", other.id);
                synchronized (backend) {
                    item.addProperty("user_name", other.name());
                    item.addProperty("ava_id", other.avatarId);
                    item.addProperty("is_online", backend.tokenByUserId.containsKey(other.id));
                }
                items.add(item);
            }
        }
        return Backend.Reply.ok(items);
    }

    /** The user of a log-in reply comes online: those with an alert on the user are told, at the alert's price. */
    private Backend.Reply cameOnline(Backend.Reply reply) {
        if (reply.code != Backend.OK || !(reply.data instanceof JsonObject)) return reply;
        Backend.User online = backend.user(Backend.string((JsonObject) reply.data, "user_id"));
        if (online == null) return reply;
        String today = Backend.now().substring(0, 8);
        synchronized (this) {
            for (Map.Entry<String, Map<String, JsonObject>> entry : onlineAlerts.entrySet()) {
                JsonObject setting = entry.getValue().get(online.id);
                Backend.User watcher = backend.user(entry.getKey());
                if (setting == null || watcher == null || setting.get("is_alt").getAsInt() != 1) continue;
                int count = today.equals(Backend.string(setting, "day")) ? setting.get("count").getAsInt() : 0;
                int times = setting.get("alt_fre").getAsInt();
                if (times != 0 && count >= times) continue;
                JsonObject item = new JsonObject();
                synchronized (backend) {
                    if (watcher.point < backend.settings.onlineAlertPoints) continue;
                    watcher.point -= backend.settings.onlineAlertPoints;
                    item.addProperty("user_name", online.name());
                }
                setting.addProperty("day", today);
                setting.addProperty("count", count + 1);
                item.addProperty("noti_type", 12);
                item.addProperty("user_id", online.id);
                item.addProperty("time", Backend.now());
                item.addProperty("push_id", backend.randomHex(8));
                java.util.List<JsonObject> list = notifications.get(watcher.id);
                if (list == null) notifications.put(watcher.id, list = new java.util.ArrayList<JsonObject>());
                list.add(item);
            }
        }
        return reply;
    }

    /** A favourite that the backend took notifies the user favourited. */
    private Backend.Reply notifyFavourite(JsonObject request, Backend.Reply reply) {
        Backend.User from = backend.userForToken(Backend.string(request, "token"));
        Backend.User to = backend.user(Backend.string(request, "req_user_id"));
        if (reply.code != Backend.OK || from == null || to == null) return reply;
        JsonObject item = new JsonObject();
        item.addProperty("noti_type", 4);
        item.addProperty("user_id", from.id);
        synchronized (backend) {
            item.addProperty("user_name", from.name());
        }
        item.addProperty("time", Backend.now());
        item.addProperty("push_id", backend.randomHex(8));
        synchronized (this) {
            java.util.List<JsonObject> list = notifications.get(to.id);
            if (list == null) notifications.put(to.id, list = new java.util.ArrayList<JsonObject>());
            list.add(item);
        }
        return reply;
    }

    private synchronized Backend.Reply notifications(JsonObject request, Backend.User user) {
        String before = Backend.string(request, "time_stamp");
        int take = Backend.integer(request, "take", 0);
        if (take <= 0) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        if (before == null || before.isEmpty()) notificationsRead.put(user.id, Backend.now());
        java.util.List<JsonObject> list = notifications.get(user.id);
        for (int i = list == null ? -1 : list.size() - 1; i >= 0 && items.size() < take; i--) {
            JsonObject item = list.get(i);
            if (before == null || before.isEmpty() || item.get("time").getAsString().compareTo(before) < 0) items.add(item.deepCopy());
        }
        return Backend.Reply.ok(items);
    }

    private Backend.Reply news(JsonObject request, Backend.User user) {
        int gender = Backend.integer(request, "gender", user.gender);
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (int i = 0; i < NEWS.length; i++) {
            if (!NEWS[i][2].equals("-1") && Integer.parseInt(NEWS[i][2]) != gender) continue;
            JsonObject item = new JsonObject();
            item.addProperty("news_id", String.valueOf(i + 1));
            item.addProperty("title", NEWS[i][0]);
            item.addProperty("content", NEWS[i][1]);
            item.addProperty("from", "20200101000000");
            item.addProperty("to", "20991231000000");
            items.add(item);
        }
        return Backend.Reply.ok(items);
    }
}
