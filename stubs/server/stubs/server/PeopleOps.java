// Stand-in for the backend's operations between users: favourites, blocks, footprints (profile
// visits) and reports, with the counts of get_att_num. Kept in memory beside the backend's users.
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
        return Backend.Reply.ok(connections(ids, request));
    }

    /** The users I favourited, the latest first. */
    private Backend.Reply myFavourites(JsonObject request, Backend.User user) {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<String>(set(favourites, user.id));
        }
        java.util.Collections.reverse(ids);
        return Backend.Reply.ok(connections(ids, request));
    }

    /** The users who favourited me. */
    private Backend.Reply favouritedMe(JsonObject request, Backend.User user) {
        List<String> ids = new ArrayList<String>();
        synchronized (this) {
            for (Map.Entry<String, Set<String>> entry : favourites.entrySet()) {
                if (entry.getValue().contains(user.id)) ids.add(entry.getKey());
            }
        }
        return Backend.Reply.ok(connections(ids, request));
    }

    /** A page (skip, take) of a list of users, as the connection lists show them; blocked ones left out. */
    private com.google.gson.JsonArray connections(List<String> ids, JsonObject request) {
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
        }
        return Backend.Reply.ok(appearance(other));
    }

    private Backend.Reply removeFavourite(JsonObject request, Backend.User user) {
        String other = Backend.string(request, "fav_id");
        synchronized (this) {
            if (other == null || !set(favourites, user.id).remove(other)) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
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

    /** Who favourited me and whom I favourited. */
    private synchronized Backend.Reply attentionNumbers(JsonObject request, Backend.User user) {
        int favouritedMe = 0;
        for (Map.Entry<String, Set<String>> entry : favourites.entrySet()) {
            if (entry.getValue().contains(user.id)) favouritedMe++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("fvt_num", favouritedMe);
        data.addProperty("fav_num", set(favourites, user.id).size());
        data.addProperty("checkout_num", 0);
        data.addProperty("new_checkout_num", 0);
        data.addProperty("new_fvt_num", 0);
        data.addProperty("my_footprint_num", 0);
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
