// Stand-in operations of a user's profile, pictures, gallery and backstage (private album), on in-memory state
// beside the backend's users:
//   list_user_profile (sort_type, filter, lower_age, upper_age, distance, skip, take): the next users to swipe
//     to on a profile, the list of meet_people with the same settings.
//   get_user_inf_maria (req_user_id): the profile that the operation installed before gives, with what the viewer
//     sees of it: whether the viewer favourited the user (is_fav) and the other way too (is_mutual_fav), the
//     user's age, public pictures (lst_img: the photos posted with add_buzz) and backstage count (bckstg_num).
//   lst_pbimg (req_user_id, skip, take): the user's public pictures, newest first.
//   get_connection_point_action (img_id): the point prices of the backend's settings.
//   lst_bckstg (req_user_id, none for one's own, skip, take): the ids of the pictures uploaded with img_cat 2, the
//     newest first; another user's only while the viewer has them unlocked.
//   rmv_bckstg (img_id): removes one of one's own backstage pictures.
//   chk_unlck_version_3 (req_user_id, type 2 with image_id: a picture; 3/4 with file_id: a chat video/voice clip;
//     else the backstage): whether the viewer has it unlocked (own ones always are), with the backstage price, bonus
//     and count.
//   unlck_version_3 (req_user_id, type 2/3/4 with object_id: a picture or chat file; no type: the backstage, for
//     bckstg_time hours):
//     takes the price from the viewer's points; NOT_ENOUGH_POINT (with the points left) when they do not suffice.
//   lst_sent_img_with_user (req_user_id, skip, take): the photos sent between the viewer and the user in chat (the
//     finished FILE messages "<start id>|p|<file id>|<name>" of get_chat_history), the newest first, each locked
//     for the viewer while it is the user's and not unlocked with unlck_version_3 (type 2).
//   upd_ava (img_id): makes one of the user's own pictures the avatar.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProfileOps {
    /** Image category of a backstage upload (UploadImageRequest.BACKSTAGE). */
    static final int BACKSTAGE = 2;
    static final int USER_NOT_FOUND = 80;

    private final Backend backend;
    /** "viewer owner" -> until when (ms) the viewer has the owner's backstage unlocked. */
    private final Map<String, Long> unlockedBackstages = new HashMap<String, Long>();
    /** "viewer image" of the pictures unlocked one by one. */
    private final java.util.Set<String> unlockedImages = new java.util.HashSet<String>();

    private ProfileOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        ProfileOps ops = new ProfileOps(backend);
        backend.registerForUser("list_user_profile", (request, user) -> backend.dispatch(withApi(request, "meet_people")));
        Backend.Operation info = backend.operations.get("get_user_inf_maria");
        backend.registerForUser("get_user_inf_maria", (request, user) -> ops.profile(request, user, info.handle(request)));
        backend.registerForUser("lst_pbimg", ops::publicImages);
        backend.registerForUser("get_connection_point_action", ops::pointAction);
        backend.registerForUser("lst_bckstg", ops::backstageImages);
        backend.registerForUser("rmv_bckstg", ops::removeBackstageImage);
        backend.registerForUser("chk_unlck_version_3", ops::checkUnlock);
        backend.registerForUser("unlck_version_3", ops::unlock);
        backend.registerForUser("lst_sent_img_with_user", ops::sentImages);
        backend.registerForUser("upd_ava", ops::updateAvatar);
    }

    private Backend.Reply profile(JsonObject request, Backend.User me, Backend.Reply reply) {
        if (reply.code != Backend.OK || !(reply.data instanceof JsonObject)) return reply;
        JsonObject data = (JsonObject) reply.data;
        Backend.User user = backend.user(Backend.string(data, "user_id"));
        if (user != me) {
            boolean favourite = PeopleOps.isFavourite(me.id, user.id);
            data.addProperty("is_fav", favourite);
            data.addProperty("is_mutual_fav", favourite && PeopleOps.isFavourite(user.id, me.id));
        }
        data.addProperty("age", PeopleOps.age(user));
        data.add("lst_img", photos(request, user, me));
        data.addProperty("bckstg_num", backstage(user.id).size());
        return reply;
    }

    /** The photos the user posted (add_buzz), as the timeline shows them to the viewer. */
    private JsonArray photos(JsonObject session, Backend.User user, Backend.User viewer) {
        JsonObject posts = new JsonObject();
        posts.addProperty("api", "get_buzz");
        posts.addProperty("token", Backend.string(session, "token"));
        posts.addProperty("buzz_kind", 0);
        posts.addProperty("req_user_id", user.id);
        posts.addProperty("skip", 0);
        posts.addProperty("take", Integer.MAX_VALUE);
        Backend.Reply reply = backend.dispatch(posts.toString());
        JsonArray images = new JsonArray();
        if (reply.code != Backend.OK || !(reply.data instanceof JsonArray)) return images;
        for (JsonElement post : (JsonArray) reply.data) {
            JsonObject buzz = post.getAsJsonObject();
            if (Backend.integer(buzz, "buzz_type", -1) != BuzzOps.PHOTO) continue;
            JsonObject image = new JsonObject();
            image.addProperty("img_id", Backend.string(buzz, "buzz_val"));
            image.addProperty("buzz_id", Backend.string(buzz, "buzz_id"));
            image.addProperty("is_own", user == viewer);
            images.add(image);
        }
        return images;
    }

    private Backend.Reply publicImages(JsonObject request, Backend.User me) {
        String id = Backend.string(request, "req_user_id");
        Backend.User user = id == null || id.isEmpty() ? me : backend.user(id);
        if (user == null) return Backend.Reply.error(USER_NOT_FOUND);
        JsonArray all = photos(request, user, me);
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", all.size()));
        JsonArray page = new JsonArray();
        for (int i = skip; i < all.size() && page.size() < take; i++) page.add(all.get(i));
        return Backend.Reply.ok(page);
    }

    private Backend.Reply pointAction(JsonObject request, Backend.User user) {
        JsonObject data = new JsonObject();
        synchronized (backend) {
            data.addProperty("save_image_point", backend.settings.saveImagePoints);
            data.addProperty("chat_point", backend.settings.chatPoints);
            data.addProperty("unlock_backstage_point", backend.settings.backstagePrice);
            data.addProperty("unlock_backstage_bonus_point", backend.settings.backstageBonus);
            data.addProperty("comment_point", backend.settings.commentPoints);
        }
        return Backend.Reply.ok(data);
    }

    /** The photos of the chat between the viewer and the user, the newest first. */
    private Backend.Reply sentImages(JsonObject request, Backend.User me) {
        Backend.User user = backend.user(Backend.string(request, "req_user_id"));
        if (user == null) return Backend.Reply.error(USER_NOT_FOUND);
        JsonObject history = new JsonObject();
        history.addProperty("api", "get_chat_history");
        history.addProperty("token", Backend.string(request, "token"));
        history.addProperty("frd_id", user.id);
        history.addProperty("take", Integer.MAX_VALUE);
        Backend.Reply reply = backend.dispatch(history.toString());
        if (reply.code != Backend.OK || !(reply.data instanceof JsonArray)) return reply;
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement row : (JsonArray) reply.data) {
            JsonObject message = row.getAsJsonObject();
            String[] file = String.valueOf(Backend.string(message, "content")).split("\\|");
            if (!"FILE".equals(Backend.string(message, "msg_type")) || file.length < 3 || !"p".equals(file[1])) continue;
            boolean own = message.get("is_own").getAsBoolean();
            JsonObject image = new JsonObject();
            image.addProperty("img_id", file[2]);
            image.addProperty("is_own", own);
            synchronized (this) {
                image.addProperty("is_unlock", own || unlockedImages.contains(me.id + " " + file[2]));
            }
            all.add(image);
        }
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", all.size()));
        JsonArray page = new JsonArray();
        for (int i = skip; i < all.size() && page.size() < take; i++) page.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", page);
        return Backend.Reply.ok(data);
    }

    private Backend.Reply updateAvatar(JsonObject request, Backend.User me) {
        String id = Backend.string(request, "img_id");
        ImageServer images = StandInServer.imageServer();
        synchronized (images) {
            ImageServer.StoredFile image = id == null ? null : images.images.get(id);
            if (image == null || !image.ownerId.equals(me.id)) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        synchronized (backend) {
            me.avatarId = id;
        }
        return Backend.Reply.ok(null);
    }

    // Backstage

    /** The ids of the user's backstage pictures, the newest first. */
    private static List<String> backstage(String userId) {
        ImageServer images = StandInServer.imageServer();
        List<ImageServer.StoredFile> found = new ArrayList<ImageServer.StoredFile>();
        synchronized (images) {
            for (ImageServer.StoredFile image : images.images.values()) {
                if (image.category == BACKSTAGE && image.ownerId.equals(userId)) found.add(image);
            }
        }
        found.sort((one, other) -> Integer.parseInt(other.id) - Integer.parseInt(one.id));
        List<String> ids = new ArrayList<String>();
        for (ImageServer.StoredFile image : found) ids.add(image.id);
        return ids;
    }

    private synchronized boolean hasBackstageOpen(Backend.User viewer, String owner) {
        Long until = unlockedBackstages.get(viewer.id + " " + owner);
        return viewer.id.equals(owner) || (until != null && until > System.currentTimeMillis());
    }

    private Backend.Reply backstageImages(JsonObject request, Backend.User me) {
        String id = Backend.string(request, "req_user_id");
        Backend.User user = id == null || id.isEmpty() ? me : backend.user(id);
        if (user == null) return Backend.Reply.error(USER_NOT_FOUND);
        JsonArray page = new JsonArray();
        if (!hasBackstageOpen(me, user.id)) return Backend.Reply.ok(page);
        List<String> all = backstage(user.id);
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", all.size()));
        for (int i = skip; i < all.size() && page.size() < take; i++) page.add(all.get(i));
        return Backend.Reply.ok(page);
    }

    private Backend.Reply removeBackstageImage(JsonObject request, Backend.User me) {
        ImageServer images = StandInServer.imageServer();
        synchronized (images) {
            ImageServer.StoredFile image = images.images.get(Backend.string(request, "img_id"));
            if (image == null || image.category != BACKSTAGE || !image.ownerId.equals(me.id)) {
                return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
            }
            images.images.remove(image.id);
        }
        return Backend.Reply.ok(null);
    }

    // Unlocking

    private Backend.Reply checkUnlock(JsonObject request, Backend.User me) {
        String id = Backend.string(request, "req_user_id");
        Backend.User user = id == null || id.isEmpty() ? me : backend.user(id);
        if (user == null) return Backend.Reply.error(USER_NOT_FOUND);
        JsonObject data = new JsonObject();
        boolean unlocked;
        int type = Backend.integer(request, "type", 1);
        if (type >= 2 && type <= 4) {
            String image = Backend.string(request, type == 2 ? "image_id" : "file_id");
            synchronized (this) {
                unlocked = user == me || unlockedImages.contains(me.id + " " + image);
            }
        } else {
            unlocked = hasBackstageOpen(me, user.id);
        }
        data.addProperty("is_unlck", unlocked ? 1 : 0);
        synchronized (backend) {
            data.addProperty("point", me.point);
            data.addProperty("price", backend.settings.backstagePrice);
            data.addProperty("bckstg_pri", backend.settings.backstagePrice);
            data.addProperty("bckstg_bonus", backend.settings.backstageBonus);
        }
        data.addProperty("bckstg_num", backstage(user.id).size());
        return Backend.Reply.ok(data);
    }

    private Backend.Reply unlock(JsonObject request, Backend.User me) {
        Backend.User user = backend.user(Backend.string(request, "req_user_id"));
        if (user == null) return Backend.Reply.error(USER_NOT_FOUND);
        int type = Backend.integer(request, "type", 0);
        boolean picture = type >= 2 && type <= 4;
        String image = Backend.string(request, "object_id");
        if (picture && image == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        JsonObject data = new JsonObject();
        synchronized (backend) {
            int price = backend.settings.backstagePrice;
            data.addProperty("price", price);
            if (me.point < price) {
                data.addProperty("point", me.point);
                return new Backend.Reply(PeopleOps.NOT_ENOUGH_POINT, data);
            }
            me.point -= price;
            data.addProperty("point", me.point);
            synchronized (this) {
                if (picture) unlockedImages.add(me.id + " " + image);
                else unlockedBackstages.put(me.id + " " + user.id, System.currentTimeMillis() + backend.settings.backstageTime * 3_600_000L);
            }
        }
        return Backend.Reply.ok(data);
    }

    static String withApi(JsonObject request, String api) {
        JsonObject copy = request.deepCopy();
        copy.addProperty("api", api);
        return copy.toString();
    }
}
