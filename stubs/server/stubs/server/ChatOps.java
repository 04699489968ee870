// Stand-in for the app's backend (api.example:9119): the chat operations, on the messages that the
// chat stand-in (ChatServer) passes on, and the memos between users.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Messages are kept as the chat server delivered them (PP, TEMPLATE, FILE, GIFT, STK); times go
 * out as GMT yyyyMMddHHmmssSSS, as the app's DateUtil.DATE_FORMAT reads them.
 * list_conversation (and list_conversation_alvevel of review mode): one row a partner, newest
 *   first, with the last message and the number of the partner's unread messages; time_stamp
 *   gives the rows older than it. del_conversations hides the conversations until a newer
 *   message; mark_reads and the receiver's MDS "rd" mark messages read; total_unread counts them.
 * get_chat_history: the newest "take" messages older than time_stamp (all when empty), newest
 *   first, the partner's to the user marked read; get_new_chat_message: those newer than time_stamp,
 *   newest first.
 * get_basic_inf: the user's profile with the caller's memo about them, whether they have
 *   exchanged messages and whether the caller has them as favourite, and their call status
 *   (CallOps.addCallStatus), as the conversation rows have it too.
 * check_mutual_favorite (friend_id; the favourites of PeopleOps), update_memo; a user blocked
 *   through PeopleOps' add_blk gets no messages delivered.
 * list_default_sticker_category (skip, take): the sticker categories of StickerOps, in order.
 * list_template, add_template, update_template, delete_template, update_default_template: the
 *   user's templates in the order written, the default one marked; each with the number of times
 *   it was sent (TEMPLATE messages "<template id>/<text>"), how many of those the receiver answered
 *   afterwards, and that share in percent.
 * get_all_gift (skip, take), get_gift_cat (cat_id): the gift catalogue, all or one category's;
 *   send_gift (gift_id, rcv_id) takes the gift's price from the sender's points (NOT_ENOUGH_POINT
 *   when short) and answers with the points left and the receiver's profile.
 * get_basic_inf gives the price of seeing a received chat photo (view_image_point): the picture
 *   price of ProfileOps' chk_unlck_version_3 and unlck_version_3, which unlock it (type 2), and a
 *   received video or voice clip (types 3 and 4) at the same price.
 * get_banned_word_v2: the banned words of chat, profile, timeline and appeal comments, as
 *   standin_banned_words (each list comma-separated, as its operator sets them) left them.
 */
final class ChatOps {
    static final int USER_NOT_FOUND = 80;

    private static final class Stored {
        final String id;
        final String from;
        final String to;
        final String type;
        final String value;
        final long time;
        long readTime;

        Stored(String id, String from, String to, String type, String value, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.value = value;
            this.time = time;
        }
    }

    private static final Set<String> KEPT = new HashSet<String>(java.util.Arrays.asList("PP", "TEMPLATE", "FILE", "GIFT", "STK"));
    private static final List<Stored> messages = new ArrayList<Stored>();
    /** user -> partner -> time before which the conversation is deleted. */
    private static final Map<String, Map<String, Long>> deleted = new HashMap<String, Map<String, Long>>();
    private static final Map<String, Map<String, String>> memos = new HashMap<String, Map<String, String>>();
    private static final String[] BANNED_LISTS = {"chat", "profile", "timeline", "appeal_comment"};
    private static final Map<String, List<String>> banned = new HashMap<String, List<String>>();
    private static int bannedVersion;
    /** user -> template id -> {title, content}, in the order written. */
    private static final Map<String, Map<String, String[]>> templates = new HashMap<String, Map<String, String[]>>();
    private static final Map<String, String> defaultTemplates = new HashMap<String, String>();
    private static int lastTemplateId;
    /** The gift catalogue: id, English name, Japanese name, category, price. */
    private static final String[][] GIFTS = {
            {"gift1", "Rose", "バラ", "cat1", "10"},
            {"gift2", "Teddy bear", "くま", "cat1", "50"},
            {"gift3", "Diamond ring", "指輪", "cat2", "500"},
    };

    private ChatOps() {
    }

    static void install(Backend backend) {
        backend.registerForUser("list_conversation", (request, user) -> conversations(backend, request, user));
        backend.registerForUser("list_conversation_alvevel", (request, user) -> conversations(backend, request, user));
        backend.registerForUser("del_conversations", ChatOps::deleteConversations);
        backend.registerForUser("mark_reads", ChatOps::markReads);
        backend.registerForUser("total_unread", (request, user) -> {
            JsonObject data = new JsonObject();
            data.addProperty("unread_num", unread(user.id, null));
            return Backend.Reply.ok(data);
        });
        backend.registerForUser("get_chat_history", ChatOps::history);
        backend.registerForUser("get_new_chat_message", ChatOps::newMessages);
        backend.registerForUser("get_basic_inf", (request, user) -> basicInfo(backend, request, user));
        backend.registerForUser("check_mutual_favorite", ChatOps::mutualFavourite);
        backend.registerForUser("list_default_sticker_category", (request, user) -> StickerOps.categories(request));
        backend.registerForUser("update_memo", (request, user) -> memo(backend, request, user));
        backend.registerForUser("list_template", (request, user) -> listTemplates(user));
        backend.registerForUser("add_template", ChatOps::addTemplate);
        backend.registerForUser("update_template", ChatOps::updateTemplate);
        backend.registerForUser("delete_template", ChatOps::deleteTemplate);
        backend.registerForUser("update_default_template", ChatOps::defaultTemplate);
        backend.registerForUser("get_all_gift", (request, user) -> gifts(request, null));
        backend.registerForUser("get_gift_cat", (request, user) -> gifts(request, Backend.string(request, "cat_id")));
        backend.registerForUser("send_gift", (request, user) -> sendGift(backend, request, user));
        backend.register("get_banned_word_v2", request -> bannedWords());
        backend.register("standin_banned_words", ChatOps::setBannedWords);
    }

    // Called by the chat server

    /** A frame the chat server delivered: kept when it is a message of a conversation. */
    static synchronized void delivered(String id, String from, String to, String type, String value, long time) {
        if (KEPT.contains(type)) messages.add(new Stored(id, from, to, type, value, time));
    }

    /** The receiver read the message (MDS "id|rd"). */
    static synchronized void read(String reader, String messageId, long time) {
        for (Stored message : messages) {
            if (message.id.equals(messageId) && message.to.equals(reader) && message.readTime == 0) message.readTime = time;
        }
    }

    /** Whether the receiver has blocked the sender, so that the sender's frames are not delivered. */
    static synchronized boolean blocked(String receiver, String sender) {
        return PeopleOps.isBlocked(receiver, sender);
    }

    // Operations

    private static Backend.Reply conversations(Backend backend, JsonObject request, Backend.User user) {
        long before = parseTime(Backend.string(request, "time_stamp"));
        int take = Backend.integer(request, "take", 24);
        Map<String, Stored> last = new LinkedHashMap<String, Stored>();
        synchronized (ChatOps.class) {
            for (Stored message : messages) {
                String partner = partnerOf(message, user.id);
                if (partner == null || !visible(user.id, partner, message) || blocked(user.id, partner)) continue;
                last.put(partner, message);
            }
        }
        List<Stored> rows = new ArrayList<Stored>(last.values());
        rows.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray data = new JsonArray();
        for (Stored message : rows) {
            if (before > 0 && message.time >= before) continue;
            if (data.size() >= take) break;
            String partnerId = partnerOf(message, user.id);
            Backend.User partner = backend.user(partnerId);
            JsonObject row = new JsonObject();
            row.addProperty("frd_id", partnerId);
            row.addProperty("frd_name", partner == null ? "" : partner.name());
            row.addProperty("ava_id", partner == null ? "" : partner.avatarId);
            row.addProperty("gender", partner == null ? 0 : partner.gender);
            row.addProperty("last_msg", message.value);
            row.addProperty("msg_type", message.type);
            row.addProperty("is_own", message.from.equals(user.id));
            row.addProperty("sent_time", format(message.time));
            row.addProperty("unread_num", unread(user.id, partnerId));
            CallOps.addCallStatus(row, partnerId);
            data.add(row);
        }
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply deleteConversations(JsonObject request, Backend.User user) {
        List<String> ids = ids(request, "frd_id");
        if (ids.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        Map<String, Long> mine = deleted.computeIfAbsent(user.id, k -> new HashMap<String, Long>());
        long now = System.currentTimeMillis();
        for (String id : ids) mine.put(id, now);
        return Backend.Reply.ok("");
    }

    private static synchronized Backend.Reply markReads(JsonObject request, Backend.User user) {
        List<String> ids = ids(request, "frd_id");
        long now = System.currentTimeMillis();
        for (Stored message : messages) {
            if (message.to.equals(user.id) && ids.contains(message.from) && message.readTime == 0) message.readTime = now;
        }
        return Backend.Reply.ok("");
    }

    private static synchronized Backend.Reply history(JsonObject request, Backend.User user) {
        String friend = Backend.string(request, "frd_id");
        long before = parseTime(Backend.string(request, "time_stamp"));
        int take = Backend.integer(request, "take", 24);
        List<Stored> found = new ArrayList<Stored>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < take; i--) {
            Stored message = messages.get(i);
            if (friend != null && friend.equals(partnerOf(message, user.id)) && visible(user.id, friend, message)
                    && (before == 0 || message.time < before)) {
                found.add(message);
            }
        }
        JsonArray rows = rows(found, user.id);
        // what the user is served of the partner is what the user has read
        long now = System.currentTimeMillis();
        for (Stored message : found) if (message.to.equals(user.id) && message.readTime == 0) message.readTime = now;
        return Backend.Reply.ok(rows);
    }

    private static synchronized Backend.Reply newMessages(JsonObject request, Backend.User user) {
        String friend = Backend.string(request, "frd_id");
        long after = parseTime(Backend.string(request, "time_stamp"));
        List<Stored> found = new ArrayList<Stored>();
        for (Stored message : messages) {
            if (friend != null && friend.equals(partnerOf(message, user.id)) && message.time > after) found.add(0, message);
        }
        return Backend.Reply.ok(rows(found, user.id));
    }

    private static Backend.Reply basicInfo(Backend backend, JsonObject request, Backend.User user) {
        Backend.User other = backend.user(Backend.string(request, "req_user_id"));
        if (other == null) return Backend.Reply.error(USER_NOT_FOUND);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", other.id);
        data.addProperty("user_name", other.name());
        data.addProperty("ava_id", other.avatarId);
        CallOps.addCallStatus(data, other.id);
        data.addProperty("gender", other.gender);
        data.addProperty("age", age(other.birthday));
        if (other.profile.has("region")) data.add("region", other.profile.get("region"));
        if (other.profile.has("job")) data.add("job", other.profile.get("job"));
        synchronized (ChatOps.class) {
            Map<String, String> mine = memos.get(user.id);
            data.addProperty("memo", mine == null || !mine.containsKey(other.id) ? "" : mine.get(other.id));
            boolean contacted = false;
            for (Stored message : messages) contacted |= other.id.equals(partnerOf(message, user.id));
            data.addProperty("is_contacted", contacted);
            data.addProperty("is_fav", isFavourite(user.id, other.id) ? 1 : 0);
        }
        synchronized (backend) {
            data.addProperty("view_image_point", backend.settings.backstagePrice);
        }
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply mutualFavourite(JsonObject request, Backend.User user) {
        String friend = Backend.string(request, "friend_id");
        JsonObject data = new JsonObject();
        data.addProperty("is_mutual_favorite", friend != null && isFavourite(user.id, friend) && isFavourite(friend, user.id));
        return Backend.Reply.ok(data);
    }

    private static Backend.Reply memo(Backend backend, JsonObject request, Backend.User user) {
        String friend = Backend.string(request, "frd_id");
        if (backend.user(friend) == null) return Backend.Reply.error(USER_NOT_FOUND);
        String memo = Backend.string(request, "memo");
        synchronized (ChatOps.class) {
            memos.computeIfAbsent(user.id, k -> new HashMap<String, String>()).put(friend, memo == null ? "" : memo);
        }
        return Backend.Reply.ok("");
    }

    private static synchronized Backend.Reply listTemplates(Backend.User user) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String[]> template : templates.getOrDefault(user.id, new LinkedHashMap<String, String[]>()).entrySet()) {
            int sent = 0;
            int replied = 0;
            for (Stored message : messages) {
                if (!"TEMPLATE".equals(message.type) || !message.from.equals(user.id)
                        || message.value == null || !message.value.startsWith(template.getKey() + "/")) continue;
                sent++;
                for (Stored answer : messages) {
                    if (answer.from.equals(message.to) && answer.to.equals(user.id) && answer.time > message.time) {
                        replied++;
                        break;
                    }
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("template_id", template.getKey());
            row.addProperty("template_title", template.getValue()[0]);
            row.addProperty("template_content", template.getValue()[1]);
            row.addProperty("default_template", template.getKey().equals(defaultTemplates.get(user.id)));
            row.addProperty("sent_number", String.valueOf(sent));
            row.addProperty("reply_number", String.valueOf(replied));
            row.addProperty("percentage", String.format(Locale.US, "%.1f", sent == 0 ? 0.0 : 100.0 * replied / sent));
            data.add(row);
        }
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply addTemplate(JsonObject request, Backend.User user) {
        String title = Backend.string(request, "template_title");
        String content = Backend.string(request, "template_content");
        if (title == null || title.isEmpty() || content == null || content.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        String id = String.valueOf(++lastTemplateId);
        templates.computeIfAbsent(user.id, k -> new LinkedHashMap<String, String[]>()).put(id, new String[]{title, content});
        JsonObject data = new JsonObject();
        data.addProperty("template_id", id);
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply updateTemplate(JsonObject request, Backend.User user) {
        String[] template = templates.getOrDefault(user.id, new HashMap<String, String[]>()).get(Backend.string(request, "template_id"));
        String title = Backend.string(request, "template_title");
        String content = Backend.string(request, "template_content");
        if (template == null || title == null || title.isEmpty() || content == null || content.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        template[0] = title;
        template[1] = content;
        return Backend.Reply.ok("");
    }

    private static synchronized Backend.Reply deleteTemplate(JsonObject request, Backend.User user) {
        String id = Backend.string(request, "template_id");
        if (templates.getOrDefault(user.id, new HashMap<String, String[]>()).remove(id) == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        if (id.equals(defaultTemplates.get(user.id))) defaultTemplates.remove(user.id);
        return Backend.Reply.ok("");
    }

    /** An empty id clears the default. */
    private static synchronized Backend.Reply defaultTemplate(JsonObject request, Backend.User user) {
        String id = Backend.string(request, "template_id");
        if (id == null || id.isEmpty()) {
            defaultTemplates.remove(user.id);
        } else if (templates.getOrDefault(user.id, new HashMap<String, String[]>()).containsKey(id)) {
            defaultTemplates.put(user.id, id);
        } else {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        return Backend.Reply.ok("");
    }

    private static Backend.Reply gifts(JsonObject request, String category) {
        int skip = Backend.integer(request, "skip", 0);
        int take = Backend.integer(request, "take", GIFTS.length);
        boolean japanese = "ja".equals(Backend.string(request, "language"));
        JsonArray data = new JsonArray();
        for (String[] gift : GIFTS) {
            if (category != null && !category.equals(gift[3])) continue;
            if (skip-- > 0) continue;
            if (data.size() >= take) break;
            JsonObject row = new JsonObject();
            row.addProperty("gift_id", gift[0]);
            row.addProperty("gift_name", japanese ? gift[2] : gift[1]);
            row.addProperty("cat_id", gift[3]);
            row.addProperty("gift_inf", "");
            row.addProperty("gift_pri", Integer.parseInt(gift[4]));
            data.add(row);
        }
        return Backend.Reply.ok(data);
    }

    private static Backend.Reply sendGift(Backend backend, JsonObject request, Backend.User user) {
        String giftId = Backend.string(request, "gift_id");
        String[] gift = null;
        for (String[] each : GIFTS) if (each[0].equals(giftId)) gift = each;
        Backend.User receiver = backend.user(Backend.string(request, "rcv_id"));
        if (gift == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        if (receiver == null) return Backend.Reply.error(USER_NOT_FOUND);
        int price = Integer.parseInt(gift[4]);
        JsonObject data = new JsonObject();
        synchronized (backend) {
            if (user.point < price) return Backend.Reply.error(PeopleOps.NOT_ENOUGH_POINT);
            user.point -= price;
            data.addProperty("point", user.point);
        }
        data.addProperty("age", age(receiver.birthday));
        data.addProperty("region", receiver.profile.has("region") ? receiver.profile.get("region").getAsInt() : 0);
        data.addProperty("gender", receiver.gender);
        data.addProperty("job", receiver.profile.has("job") ? receiver.profile.get("job").getAsInt() : -1);
        data.addProperty("appearance_time", "");
        data.addProperty("type_of_man", "");
        data.addProperty("en_name", gift[1]);
        data.addProperty("jp_name", gift[2]);
        data.addProperty("gift_pri", gift[4]);
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply bannedWords() {
        JsonObject data = new JsonObject();
        data.addProperty("version", bannedVersion);
        for (String list : BANNED_LISTS) {
            JsonArray words = new JsonArray();
            for (String word : banned.getOrDefault(list, new ArrayList<String>())) words.add(word);
            data.add(list, words);
        }
        return Backend.Reply.ok(data);
    }

    private static synchronized Backend.Reply setBannedWords(JsonObject request) {
        for (String list : BANNED_LISTS) {
            String words = Backend.string(request, list);
            if (words != null) banned.put(list, words.isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(words.split(",")));
        }
        bannedVersion++;
        return bannedWords();
    }

    // Helpers

    private static JsonArray rows(List<Stored> found, String userId) {
        JsonArray data = new JsonArray();
        for (Stored message : found) {
            JsonObject row = new JsonObject();
            row.addProperty("msgId", message.id);
            row.addProperty("content", message.value);
            row.addProperty("time_stamp", format(message.time));
            row.addProperty("is_own", message.from.equals(userId));
            row.addProperty("msg_type", message.type);
            row.addProperty("read_time", message.readTime == 0 ? "" : format(message.readTime));
            data.add(row);
        }
        return data;
    }

    private static String partnerOf(Stored message, String userId) {
        if (message.from.equals(userId)) return message.to;
        if (message.to.equals(userId)) return message.from;
        return null;
    }

    private static boolean visible(String userId, String partner, Stored message) {
        Map<String, Long> mine = deleted.get(userId);
        Long since = mine == null ? null : mine.get(partner);
        return since == null || message.time > since;
    }

    private static synchronized int unread(String userId, String partner) {
        int count = 0;
        for (Stored message : messages) {
            if (message.to.equals(userId) && message.readTime == 0 && (partner == null || message.from.equals(partner))
                    && visible(userId, message.from, message) && !blocked(userId, message.from)) count++;
        }
        return count;
    }

    private static boolean isFavourite(String userId, String friend) {
        return PeopleOps.isFavourite(userId, friend);
    }

    private static List<String> ids(JsonObject request, String key) {
        List<String> ids = new ArrayList<String>();
        JsonElement element = request.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement id : element.getAsJsonArray()) ids.add(id.getAsString());
        } else if (element != null && !element.isJsonNull()) {
            ids.add(element.getAsString());
        }
        return ids;
    }

    private static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) return 0;
        int year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(new Date()));
        return year - Integer.parseInt(birthday.substring(0, 4));
    }

    private static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** 0 for an empty or unreadable time. */
    private static long parseTime(String text) {
        if (text == null || text.isEmpty()) return 0;
        SimpleDateFormat format = new SimpleDateFormat(text.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
