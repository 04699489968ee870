// Stand-in for the backend's operations between users: favourites, blocks, footprints (profile
// visits) and reports, with the counts of get_att_num; the home list (meet_people), search by name,
// the ranking (the most favourited) and the random user of the recorder. Kept in memory beside the
// backend's users.
package stubs.server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PeopleOps {

    /** Reply code of an operation that costs more points than the user has. */
    static final int NOT_ENOUGH_POINT = 70;

    /** The one of this process (one backend a process). */
    private static PeopleOps people;

    private final Backend backend;
    /** user id -> the ids of the users it favourited, oldest first. */
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
    /** Reports as "reporter subject_type subject_id rpt_type". */
    final List<String> reports = new ArrayList<String>();

    private PeopleOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        PeopleOps ops = new PeopleOps(backend);
        people = ops;
        backend.registerForUser("add_fav", ops::addFavourite);
        backend.registerForUser("rmv_fav", ops::removeFavourite);
        backend.registerForUser("rpt", ops::report);
        backend.registerForUser("get_att_num", ops::attentionNumbers);
        backend.registerForUser("lst_fav", ops::myFavourites);
        backend.registerForUser("lst_fav_alvevel", ops::myFavourites);
        backend.registerForUser("lst_fvt", ops::favouritedMe);
        backend.registerForUser("lst_fvt_alvevel", ops::favouritedMe);
        backend.registerForUser("meet_people", ops::meetPeople);
        backend.registerForUser("list_banner", ops::banners);
        backend.registerForUser("search_by_name", ops::searchByName);
        backend.registerForUser("get_ranking_list", ops::ranking);
        backend.register("standin_ranking_bar", ops::barFromRanking);
        // in place of ChatOps' add_blk: isBlocked also keeps the chat frames between the two from each other
        backend.registerForUser("add_blk", ops::block);
        backend.registerForUser("rmv_blk", ops::unblock);
        backend.registerForUser("lst_blk", ops::blockedUsers);
        backend.registerForUser("lst_chk_out", ops::visitors);
        backend.registerForUser("lst_my_footprint", ops::visited);
        backend.registerForUser("get_random_apple_user", ops::randomUser);
    }

    private final java.util.Random random = new java.util.Random();

    /** One of the users of the other gender, picked at random (none blocked); no id when there is none. */
    private Backend.Reply randomUser(JsonObject request, Backend.User user) {
        List<Backend.User> users;
        synchronized (backend) {
            users = new ArrayList<Backend.User>(backend.usersById.values());
        }
        List<Backend.User> others = new ArrayList<Backend.User>();
        for (Backend.User other : users) {
            if (other.gender != user.gender && !isBlocked(user.id, other.id)) others.add(other);
        }
        JsonObject data = new JsonObject();
        if (!others.isEmpty()) data.addProperty("random_apple_user_id", others.get(random.nextInt(others.size())).id);
        return Backend.Reply.ok(data);
    }

    /**
     * Called last in the backend's constructor, after the profile operation is in place: a look at another
     * user's profile (get_user_inf_maria) leaves a footprint.
     */
    static void installFootprints(Backend backend) {
        Backend.Operation profile = backend.operations.get("get_user_inf_maria");
        if (profile == null) return;
        backend.registerForUser("get_user_inf_maria", (request, user) -> {
            Backend.Reply reply = profile.handle(request);
            Backend.User other = user(backend, Backend.string(request, "req_user_id"));
            if (reply.code == Backend.OK && other != null && other != user) people.visit(user, other);
            return reply;
        });
    }

    // Footprints

    /** "visitor visited" -> the time of the latest visit, the latest last. */
    private final Map<String, Long> visits = new java.util.LinkedHashMap<String, Long>();
    /** user id -> when the user last listed its visitors (the visits after it are new). */
    private final Map<String, Long> visitorsSeen = new HashMap<String, Long>();

    private synchronized void visit(Backend.User visitor, Backend.User visited) {
        String key = visitor.id + " " + visited.id;
        visits.remove(key);
        visits.put(key, System.currentTimeMillis());
    }

    /** The users of the visits to (or by) the user, the latest first, with their times; "new" ones since visitorsSeen. */
    private synchronized Map<String, Long> footprints(Backend.User user, boolean toUser) {
        Map<String, Long> found = new java.util.LinkedHashMap<String, Long>();
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(visits.entrySet());
        java.util.Collections.reverse(entries);
        for (Map.Entry<String, Long> entry : entries) {
            String[] ids = entry.getKey().split(" ");
            if (ids[toUser ? 1 : 0].equals(user.id)) found.put(ids[toUser ? 0 : 1], entry.getValue());
        }
        return found;
    }

    private Backend.Reply visitors(JsonObject request, Backend.User user) {
        synchronized (this) {
            visitorsSeen.put(user.id, System.currentTimeMillis());
        }
        return footprintList(footprints(user, true), request, user);
    }

    private Backend.Reply visited(JsonObject request, Backend.User user) {
        return footprintList(footprints(user, false), request, user);
    }

    private Backend.Reply footprintList(Map<String, Long> footprints, JsonObject request, Backend.User user) {
        com.google.gson.JsonArray list = connections(new ArrayList<String>(footprints.keySet()), request, user);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        for (com.google.gson.JsonElement item : list) {
            String time = format.format(new java.util.Date(footprints.get(item.getAsJsonObject().get("user_id").getAsString())));
            item.getAsJsonObject().addProperty("chk_time", time);
            item.getAsJsonObject().addProperty("check_out_time", time);
        }
        return Backend.Reply.ok(list);
    }

    // Blocks

    private Backend.Reply block(JsonObject request, Backend.User user) {
        Backend.User other = user(backend, Backend.string(request, "req_user_id"));
        if (other == null) return Backend.Reply.error(ChatOps.USER_NOT_FOUND);
        if (other == user) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            set(blocks, user.id).add(other.id);
            return Backend.Reply.ok(friendNumbers(user));
        }
    }

    private synchronized Backend.Reply unblock(JsonObject request, Backend.User user) {
        String other = Backend.string(request, "blk_user_id");
        if (other == null || !set(blocks, user.id).remove(other)) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        return Backend.Reply.ok(friendNumbers(user));
    }

    /** The users I blocked, the latest first. */
    private Backend.Reply blockedUsers(JsonObject request, Backend.User user) {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<String>(set(blocks, user.id));
        }
        java.util.Collections.reverse(ids);
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", ids.size()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (int i = skip; i < ids.size() && list.size() < take; i++) {
            Backend.User other = user(backend, ids.get(i));
            if (other == null) continue;
            JsonObject item = new JsonObject();
            addUser(item, other);
            item.addProperty("is_blocked", true);
            list.add(item);
        }
        return Backend.Reply.ok(list);
    }

    /** My favourites (fav_num) and those of them who favourited me too (frd_num), blocked ones left out. */
    private synchronized JsonObject friendNumbers(Backend.User user) {
        int favouriteNumber = 0;
        int friendNumber = 0;
        for (String other : set(favourites, user.id)) {
            if (isBlocked(user.id, other)) continue;
            favouriteNumber++;
            if (set(favourites, other).contains(user.id)) friendNumber++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("fav_num", favouriteNumber);
        data.addProperty("frd_num", friendNumber);
        return data;
    }

    /** Reply code of a user barred from the ranking. */
    static final int BARRED = 60;
    private static final int RANKING_SIZE = 50;
    /** "from to" -> when from favourited to (System.currentTimeMillis). */
    private final Map<String, Long> favouriteTimes = new HashMap<String, Long>();
    /** Users an operator barred from the ranking (standin_ranking_bar). */
    private final Set<String> barred = new java.util.HashSet<String>();

    /** The operator bars a user (user_id) from the ranking. */
    private Backend.Reply barFromRanking(JsonObject request) {
        Backend.User user = user(backend, Backend.string(request, "user_id"));
        if (user == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            barred.add(user.id);
        }
        return Backend.Reply.ok(null);
    }

    /**
     * The users favourited most in the last day (type 1), week (2) or month (3), most first; the ones the caller
     * blocked or was blocked by left out.
     */
    private Backend.Reply ranking(JsonObject request, Backend.User user) {
        int type = Backend.integer(request, "type", 0);
        if (type < 1 || type > 3) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        long since = System.currentTimeMillis() - (type == 1 ? 1L : type == 2 ? 7L : 30L) * 24 * 3600 * 1000;
        Map<String, Integer> counts = new HashMap<String, Integer>();
        Map<String, Long> latest = new HashMap<String, Long>();
        synchronized (this) {
            if (barred.contains(user.id)) return Backend.Reply.error(BARRED);
            for (Map.Entry<String, Long> entry : favouriteTimes.entrySet()) {
                String to = entry.getKey().split(" ")[1];
                if (entry.getValue() < since || isBlocked(user.id, to)) continue;
                counts.merge(to, 1, Integer::sum);
                latest.merge(to, entry.getValue(), Math::max);
            }
        }
        List<String> ids = new ArrayList<String>(counts.keySet());
        ids.sort((one, other) -> counts.get(one).equals(counts.get(other))
                ? latest.get(other).compareTo(latest.get(one)) : counts.get(other) - counts.get(one));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String id : ids) {
            Backend.User other = user(backend, id);
            if (other == null || list.size() == RANKING_SIZE) continue;
            JsonObject item = new JsonObject();
            addUser(item, other);
            item.addProperty("current_rank", list.size() + 1);
            item.addProperty("best_rank", list.size() + 1);
            item.addProperty("flag", 1);
            item.addProperty("last_login_time", other.regDate);
            item.addProperty("is_first_time", true);
            list.add(item);
        }
        return Backend.Reply.ok(list);
    }

    /** The other users whose name holds the text (in any case), the latest signed up first; blocked ones left out. */
    private Backend.Reply searchByName(JsonObject request, Backend.User user) {
        String text = Backend.string(request, "user_name");
        if (text == null || text.trim().isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<Backend.User> found = new ArrayList<Backend.User>();
        synchronized (backend) {
            for (Backend.User other : backend.usersById.values()) {
                if (other != user && other.name().toLowerCase(Locale.ROOT).contains(wanted)) found.add(other);
            }
        }
        found.sort((one, other) -> other.regDate.compareTo(one.regDate));
        List<String> ids = new ArrayList<String>();
        for (Backend.User other : found) ids.add(other.id);
        return Backend.Reply.ok(connections(ids, request, user));
    }

    /** Banner picture ids of list_banner; none unless put here. */
    final List<String> bannerImages = new ArrayList<String>();

    private synchronized Backend.Reply banners(JsonObject request, Backend.User user) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String image : bannerImages) {
            JsonObject item = new JsonObject();
            item.addProperty("img_id", image);
            list.add(item);
        }
        return Backend.Reply.ok(list);
    }

    /**
     * The other users, the latest signed up first (the stand-in keeps no log-in times), within the age range
     * and, with distance 2, the regions asked for; filter 2 (waiting for calls) finds nobody, as no one waits.
     */
    private Backend.Reply meetPeople(JsonObject request, Backend.User user) {
        int lower = Backend.integer(request, "lower_age", 0);
        int upper = Backend.integer(request, "upper_age", Integer.MAX_VALUE);
        Set<Integer> regions = new java.util.HashSet<Integer>();
        if (Backend.integer(request, "distance", 4) == 2 && request.has("region") && request.get("region").isJsonArray()) {
            for (com.google.gson.JsonElement region : request.getAsJsonArray("region")) regions.add(region.getAsInt());
        }
        List<Backend.User> users;
        synchronized (backend) {
            users = new ArrayList<Backend.User>(backend.usersById.values());
        }
        List<Backend.User> others = new ArrayList<Backend.User>();
        for (Backend.User other : Backend.integer(request, "filter", 0) == 2 ? new ArrayList<Backend.User>() : users) {
            if (other == user || isBlocked(user.id, other.id)) continue;
            int age = age(other);
            if (age < lower || age > upper) continue;
            if (!regions.isEmpty() && !regions.contains(region(other))) continue;
            others.add(other);
        }
        others.sort((one, other) -> other.regDate.compareTo(one.regDate));
        List<String> ids = new ArrayList<String>();
        for (Backend.User other : others) ids.add(other.id);
        return Backend.Reply.ok(connections(ids, request, user));
    }

    /** The users I favourited, the latest first. */
    private Backend.Reply myFavourites(JsonObject request, Backend.User user) {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<String>(set(favourites, user.id));
        }
        java.util.Collections.reverse(ids);
        return Backend.Reply.ok(connections(ids, request, user));
    }

    /** The users who favourited me. */
    private Backend.Reply favouritedMe(JsonObject request, Backend.User user) {
        List<String> ids = new ArrayList<String>();
        synchronized (this) {
            for (Map.Entry<String, Set<String>> entry : favourites.entrySet()) {
                if (entry.getValue().contains(user.id)) ids.add(entry.getKey());
            }
        }
        return Backend.Reply.ok(connections(ids, request, user));
    }

    /** A page (skip, take) of a list of users, as the connection lists show them; blocked ones left out. */
    private com.google.gson.JsonArray connections(List<String> ids, JsonObject request, Backend.User viewer) {
        List<String> shown = new ArrayList<String>();
        for (String id : ids) {
            if (!isBlocked(viewer.id, id)) shown.add(id);
        }
        ids = shown;
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", ids.size()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (int i = skip; i < ids.size() && list.size() < take; i++) {
            Backend.User other = user(backend, ids.get(i));
            if (other == null) continue;
            JsonObject item = new JsonObject();
            addUser(item, other);
            item.addProperty("last_login", other.regDate);
            item.addProperty("application_name", "alvevel");
            list.add(item);
        }
        return list;
    }

    // Favourites

    private Backend.Reply addFavourite(JsonObject request, Backend.User user) {
        Backend.User other = user(backend, Backend.string(request, "req_user_id"));
        if (other == null || other == user) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            set(favourites, user.id).add(other.id);
            favouriteTimes.put(user.id + " " + other.id, System.currentTimeMillis());
        }
        return Backend.Reply.ok(appearance(other));
    }

    private Backend.Reply removeFavourite(JsonObject request, Backend.User user) {
        String other = Backend.string(request, "fav_id");
        synchronized (this) {
            if (other == null || !set(favourites, user.id).remove(other)) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
            favouriteTimes.remove(user.id + " " + other);
        }
        return Backend.Reply.ok(null);
    }

    static boolean isFavourite(String from, String to) {
        synchronized (people) {
            return set(people.favourites, from).contains(to);
        }
    }

    /** Has either user blocked the other. */
    static boolean isBlocked(String one, String other) {
        synchronized (people) {
            return set(people.blocks, one).contains(other) || set(people.blocks, other).contains(one);
        }
    }

    // Reports: subject_type 1 a picture, 2 a user

    private Backend.Reply report(JsonObject request, Backend.User user) {
        String subject = Backend.string(request, "subject_id");
        int subjectType = Backend.integer(request, "subject_type", 0);
        if (subject == null || subject.isEmpty() || (subjectType != 1 && subjectType != 2)) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        synchronized (this) {
            reports.add(user.id + " " + subjectType + " " + subject + " " + Backend.integer(request, "rpt_type", 0));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_appear", 0);
        return Backend.Reply.ok(data);
    }

    /** Who favourited me and whom I favourited, who visited me (and how many since I last looked) and whom I visited. */
    private synchronized Backend.Reply attentionNumbers(JsonObject request, Backend.User user) {
        int favouritedMe = 0;
        for (Map.Entry<String, Set<String>> entry : favourites.entrySet()) {
            if (entry.getValue().contains(user.id)) favouritedMe++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("fvt_num", favouritedMe);
        data.addProperty("fav_num", set(favourites, user.id).size());
        Map<String, Long> visitors = footprints(user, true);
        long seen = visitorsSeen.containsKey(user.id) ? visitorsSeen.get(user.id) : 0;
        int newVisitors = 0;
        for (long time : visitors.values()) {
            if (time > seen) newVisitors++;
        }
        data.addProperty("checkout_num", visitors.size());
        data.addProperty("new_checkout_num", newVisitors);
        data.addProperty("new_fvt_num", 0);
        data.addProperty("my_footprint_num", footprints(user, false).size());
        data.addProperty("noti_like_num", 0);
        data.addProperty("unread_num", 0);
        data.addProperty("noti_num", 0);
        data.addProperty("on_call_now", false);
        return Backend.Reply.ok(data);
    }

    // Helpers

    private static Set<String> set(Map<String, Set<String>> map, String id) {
        Set<String> set = map.get(id);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(id, set);
        }
        return set;
    }

    static Backend.User user(Backend backend, String id) {
        synchronized (backend) {
            return id == null ? null : backend.usersById.get(id);
        }
    }

    /** The user's name, avatar, gender, region and age into a list item. */
    static void addUser(JsonObject item, Backend.User user) {
        item.addProperty("user_id", user.id);
        item.addProperty("user_name", user.name());
        item.addProperty("ava_id", user.avatarId);
        item.addProperty("gender", user.gender);
        item.addProperty("region", region(user));
        item.addProperty("age", age(user));
        item.addProperty("is_online", false);
    }

    /** What the app shows of the other user after a like, favourite or comment. */
    static JsonObject appearance(Backend.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("region", region(user));
        data.addProperty("appearance_time", user.regDate);
        data.addProperty("age", age(user));
        data.addProperty("gender", user.gender);
        data.addProperty("job", user.profile.has("job") ? user.profile.get("job").getAsInt() : 0);
        data.addProperty("type_of_man", user.profile.has("type_man") ? user.profile.get("type_man").getAsString() : "");
        return data;
    }

    static int region(Backend.User user) {
        return user.profile.has("region") ? user.profile.get("region").getAsInt() : 0;
    }

    static int age(Backend.User user) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(user.birthday));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (ParseException e) {
            return 0;
        }
    }
}
