// Stand-in for the backend's timeline ("buzz") operations: posts (text or photo), likes,
// comments and their replies, the "only me" setting; the photo album by month and the timeline
// lists of review mode. Kept in memory beside the backend's users.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BuzzOps {

    static final int TEXT = 0;
    static final int PHOTO = 1;
    /** The latest comments that a timeline item carries. */
    private static final int COMMENTS_IN_LIST = 5;
    /** The latest replies that a comment carries; the older ones come with list_sub_comment. */
    private static final int REPLIES_IN_COMMENT = 2;

    static final class Comment {
        final String id;
        final String userId;
        final String value;
        final String time;
        final List<Comment> replies = new ArrayList<Comment>();

        Comment(String id, String userId, String value, String time) {
            this.id = id;
            this.userId = userId;
            this.value = value;
            this.time = time;
        }
    }

    static final class Buzz {
        final String id;
        final String userId;
        final int type;
        final String value;
        final String caption;
        final String time;
        final Set<String> likers = new HashSet<String>();
        final List<Comment> comments = new ArrayList<Comment>();

        Buzz(String id, String userId, int type, String value, String caption, String time) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.value = value;
            this.caption = caption;
            this.time = time;
        }
    }

    private final Backend backend;
    /** Newest first. */
    private final List<Buzz> buzzes = new ArrayList<Buzz>();
    private final Set<String> onlyMe = new HashSet<String>();
    private int lastId;

    private BuzzOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        BuzzOps ops = new BuzzOps(backend);
        backend.registerForUser("add_buzz", ops::addBuzz);
        backend.registerForUser("get_all_album", ops::album);
        backend.registerForUser("get_buzz", ops::timeline);
        backend.registerForUser("get_buzz_detail", ops::detail);
        backend.registerForUser("like_buzz", ops::like);
        backend.registerForUser("del_buzz", ops::deleteBuzz);
        backend.registerForUser("lst_cmt", ops::comments);
        backend.registerForUser("list_sub_comment", ops::replies);
        backend.registerForUser("add_cmt_version_2", ops::addComment);
        backend.registerForUser("add_sub_comment", ops::addReply);
        backend.registerForUser("del_cmt", ops::deleteComment);
        backend.registerForUser("delete_sub_comment", ops::deleteReply);
        backend.registerForUser("get_mode_only_me", ops::getOnlyMe);
        backend.registerForUser("setting_mode_only_me", ops::setOnlyMe);
        // Not an app operation: a test switches review mode (settings.passReview) as the backend's operator would.
        backend.register("standin_settings", ops::settings);
    }

    private Backend.Reply settings(JsonObject request) {
        synchronized (backend) {
            if (request.has("pass_review")) backend.settings.passReview = request.get("pass_review").getAsBoolean();
            JsonObject data = new JsonObject();
            data.addProperty("pass_review", backend.settings.passReview);
            return Backend.Reply.ok(data);
        }
    }

    // Posts

    private synchronized Backend.Reply addBuzz(JsonObject request, Backend.User user) {
        String value = Backend.string(request, "buzz_val");
        int type = Backend.integer(request, "buzz_type", -1);
        if (value == null || value.trim().isEmpty() || (type != TEXT && type != PHOTO)) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        Buzz buzz = new Buzz(String.valueOf(++lastId), user.id, type, value, Backend.string(request, "caption"), Backend.now());
        buzzes.add(0, buzz);
        JsonObject data = new JsonObject();
        data.addProperty("buzz_id", buzz.id);
        data.addProperty("is_app", 1);
        data.addProperty("comment_app", 1);
        return Backend.Reply.ok(data);
    }

    /** The photos of a month (time yyyyMM): type 0 all, 1 those I liked, 2 mine; paged from the anchor random_buzz. */
    private synchronized Backend.Reply album(JsonObject request, Backend.User user) {
        String month = Backend.string(request, "time");
        int type = Backend.integer(request, "type", 0);
        List<Buzz> found = new ArrayList<Buzz>();
        for (Buzz buzz : buzzes) {
            if (buzz.type != PHOTO || month == null || !buzz.time.startsWith(month) || !visible(buzz, user)) continue;
            if (type == 1 && !buzz.likers.contains(user.id)) continue;
            if (type == 2 && !buzz.userId.equals(user.id)) continue;
            found.add(buzz);
        }
        int from = 0;
        String anchor = Backend.string(request, "random_buzz");
        for (int i = 0; anchor != null && i < found.size(); i++) {
            if (found.get(i).id.equals(anchor)) from = i;
        }
        JsonArray list = new JsonArray();
        for (Buzz buzz : page(found.subList(from, found.size()), request)) {
            JsonObject item = new JsonObject();
            item.addProperty("like_num", buzz.likers.size());
            item.addProperty("is_app", 1);
            item.addProperty("cmt_num", commentCount(buzz));
            item.addProperty("buzz_type", buzz.type);
            item.addProperty("is_like", buzz.likers.contains(user.id) ? 1 : 0);
            item.addProperty("user_id", buzz.userId);
            item.addProperty("buzz_id", buzz.id);
            item.addProperty("buzz_val", buzz.value);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("buzzes", list);
        return Backend.Reply.ok(data);
    }

    /** buzz_kind 0: the posts of req_user_id, 1: everyone's, 3: those of the users I favourited. */
    private synchronized Backend.Reply timeline(JsonObject request, Backend.User user) {
        int kind = Backend.integer(request, "buzz_kind", 1);
        String owner = Backend.string(request, "req_user_id");
        List<Buzz> found = new ArrayList<Buzz>();
        for (Buzz buzz : buzzes) {
            if (!visible(buzz, user)) continue;
            if (kind == 0 && !buzz.userId.equals(owner == null ? user.id : owner)) continue;
            if (kind == 3 && !PeopleOps.isFavourite(user.id, buzz.userId)) continue;
            found.add(buzz);
        }
        JsonArray list = new JsonArray();
        for (Buzz buzz : page(found, request)) {
            JsonObject item = buzzJson(buzz, user);
            JsonArray comments = new JsonArray();
            int from = Math.max(0, buzz.comments.size() - COMMENTS_IN_LIST);
            for (Comment comment : buzz.comments.subList(from, buzz.comments.size())) comments.add(commentJson(buzz, comment, user));
            item.add("comment", comments);
            list.add(item);
        }
        return Backend.Reply.ok(list);
    }

    /** The post with its first cmt_take comments; a deleted or hidden post gives no data. */
    private synchronized Backend.Reply detail(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        if (buzz == null || !visible(buzz, user)) return Backend.Reply.ok(null);
        JsonObject data = buzzJson(buzz, user);
        data.addProperty("seen_num", 0);
        data.addProperty("application_name", "alvevel");
        JsonArray comments = new JsonArray();
        int take = Math.max(0, Backend.integer(request, "cmt_take", 0));
        for (Comment comment : buzz.comments.subList(0, Math.min(take, buzz.comments.size()))) {
            comments.add(commentJson(buzz, comment, user));
        }
        data.add("comment", comments);
        return Backend.Reply.ok(data);
    }

    private synchronized Backend.Reply like(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        if (buzz == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        if (Backend.integer(request, "like_type", 1) == 1) buzz.likers.add(user.id);
        else buzz.likers.remove(user.id);
        return Backend.Reply.ok(PeopleOps.appearance(PeopleOps.user(backend, buzz.userId)));
    }

    private synchronized Backend.Reply deleteBuzz(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        if (buzz == null || !buzz.userId.equals(user.id)) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        buzzes.remove(buzz);
        return Backend.Reply.ok(null);
    }

    // Comments

    private synchronized Backend.Reply comments(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        if (buzz == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        JsonArray list = new JsonArray();
        for (Comment comment : page(buzz.comments, request)) list.add(commentJson(buzz, comment, user));
        return Backend.Reply.ok(list);
    }

    /** The replies of cmt_id older than time_stamp (empty: all), the latest take of them, oldest first. */
    private synchronized Backend.Reply replies(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        Comment comment = buzz == null ? null : findComment(buzz, Backend.string(request, "cmt_id"));
        if (comment == null) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        String before = Backend.string(request, "time_stamp");
        int take = Backend.integer(request, "take", 10);
        List<Comment> older = new ArrayList<Comment>();
        for (Comment reply : comment.replies) {
            if (before == null || before.isEmpty() || reply.time.compareTo(before) < 0) older.add(reply);
        }
        JsonArray list = new JsonArray();
        for (Comment reply : older.subList(Math.max(0, older.size() - take), older.size())) {
            list.add(replyJson(buzz, comment, reply, user));
        }
        return Backend.Reply.ok(list);
    }

    private Backend.Reply addComment(JsonObject request, Backend.User user) {
        return post(request, user, null);
    }

    private Backend.Reply addReply(JsonObject request, Backend.User user) {
        return post(request, user, Backend.string(request, "cmt_id"));
    }

    /** A comment (or a reply to parentId) costs the comment price on another user's post; code 70 when the points are short. */
    private synchronized Backend.Reply post(JsonObject request, Backend.User user, String parentId) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        String value = Backend.string(request, parentId == null ? "cmt_val" : "value");
        Comment parent = buzz == null || parentId == null ? null : findComment(buzz, parentId);
        if (buzz == null || value == null || value.trim().isEmpty() || (parentId != null && parent == null)) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        int price = buzz.userId.equals(user.id) ? 0 : backend.settings.commentPoints;
        JsonObject data = PeopleOps.appearance(PeopleOps.user(backend, buzz.userId));
        synchronized (backend) {
            if (user.point < price) return Backend.Reply.error(PeopleOps.NOT_ENOUGH_POINT);
            user.point -= price;
            data.addProperty("point", user.point);
        }
        Comment comment = new Comment(String.valueOf(++lastId), user.id, value, Backend.now());
        if (parent == null) buzz.comments.add(comment);
        else parent.replies.add(comment);
        data.addProperty(parent == null ? "cmt_id" : "sub_comment_id", comment.id);
        data.addProperty("is_app", 1);
        data.addProperty(parent == null ? "comment_buzz_point" : "sub_comment_point", price);
        return Backend.Reply.ok(data);
    }

    /** The commenter or the post's owner may delete a comment. */
    private synchronized Backend.Reply deleteComment(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        Comment comment = buzz == null ? null : findComment(buzz, Backend.string(request, "cmt_id"));
        if (comment == null || !(comment.userId.equals(user.id) || buzz.userId.equals(user.id))) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        buzz.comments.remove(comment);
        return Backend.Reply.ok(null);
    }

    private synchronized Backend.Reply deleteReply(JsonObject request, Backend.User user) {
        Buzz buzz = find(Backend.string(request, "buzz_id"));
        Comment comment = buzz == null ? null : findComment(buzz, Backend.string(request, "cmt_id"));
        Comment reply = comment == null ? null : findIn(comment.replies, Backend.string(request, "sub_comment_id"));
        if (reply == null || !(reply.userId.equals(user.id) || buzz.userId.equals(user.id))) {
            return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        }
        comment.replies.remove(reply);
        return Backend.Reply.ok(null);
    }

    // Only me: the user's posts are shown to nobody else

    private synchronized Backend.Reply getOnlyMe(JsonObject request, Backend.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("mode_only", onlyMe.contains(user.id));
        return Backend.Reply.ok(data);
    }

    private synchronized Backend.Reply setOnlyMe(JsonObject request, Backend.User user) {
        if (!request.has("mode_only")) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        if (request.get("mode_only").getAsBoolean()) onlyMe.add(user.id);
        else onlyMe.remove(user.id);
        return Backend.Reply.ok(null);
    }

    // Helpers

    private boolean visible(Buzz buzz, Backend.User viewer) {
        if (buzz.userId.equals(viewer.id)) return true;
        return !onlyMe.contains(buzz.userId) && !PeopleOps.isBlocked(viewer.id, buzz.userId);
    }

    private static <T> List<T> page(List<T> all, JsonObject request) {
        int skip = Math.max(0, Backend.integer(request, "skip", 0));
        int take = Math.max(0, Backend.integer(request, "take", all.size()));
        if (skip >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(skip, Math.min(all.size(), skip + take)));
    }

    private Buzz find(String id) {
        for (Buzz buzz : buzzes) if (buzz.id.equals(id)) return buzz;
        return null;
    }

    private static Comment findComment(Buzz buzz, String id) {
        return findIn(buzz.comments, id);
    }

    private static Comment findIn(List<Comment> comments, String id) {
        for (Comment comment : comments) if (comment.id.equals(id)) return comment;
        return null;
    }

    private static int commentCount(Buzz buzz) {
        int count = buzz.comments.size();
        for (Comment comment : buzz.comments) count += comment.replies.size();
        return count;
    }

    private JsonObject buzzJson(Buzz buzz, Backend.User viewer) {
        Backend.User author = PeopleOps.user(backend, buzz.userId);
        JsonObject item = new JsonObject();
        item.addProperty("buzz_id", buzz.id);
        item.addProperty("buzz_type", buzz.type);
        item.addProperty("buzz_val", buzz.value);
        item.addProperty("buzz_time", buzz.time);
        item.addProperty("caption", buzz.caption == null ? "" : buzz.caption);
        item.addProperty("caption_approve_flag", 1);
        item.addProperty("is_app", 1);
        PeopleOps.addUser(item, author);
        item.addProperty("is_fav", PeopleOps.isFavourite(viewer.id, buzz.userId) ? 1 : 0);
        item.addProperty("like_num", buzz.likers.size());
        item.addProperty("is_like", buzz.likers.contains(viewer.id) ? 1 : 0);
        item.addProperty("cmt_num", commentCount(buzz));
        item.addProperty("is_commented", commentedBy(buzz, viewer.id));
        item.addProperty("comment_buzz_point", buzz.userId.equals(viewer.id) ? 0 : backend.settings.commentPoints);
        return item;
    }

    private static boolean commentedBy(Buzz buzz, String userId) {
        for (Comment comment : buzz.comments) if (comment.userId.equals(userId)) return true;
        return false;
    }

    private JsonObject commentJson(Buzz buzz, Comment comment, Backend.User viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("cmt_id", comment.id);
        item.addProperty("buzz_id", buzz.id);
        PeopleOps.addUser(item, PeopleOps.user(backend, comment.userId));
        item.addProperty("cmt_val", comment.value);
        item.addProperty("cmt_time", comment.time);
        item.addProperty("can_delete", comment.userId.equals(viewer.id) || buzz.userId.equals(viewer.id) ? 1 : 0);
        item.addProperty("is_app", 1);
        item.addProperty("is_commented", commentedBy(buzz, viewer.id));
        item.addProperty("is_fav", PeopleOps.isFavourite(viewer.id, comment.userId));
        item.addProperty("sub_comment_number", comment.replies.size());
        JsonArray replies = new JsonArray();
        int from = Math.max(0, comment.replies.size() - REPLIES_IN_COMMENT);
        for (Comment reply : comment.replies.subList(from, comment.replies.size())) replies.add(replyJson(buzz, comment, reply, viewer));
        item.add("sub_comments", replies);
        return item;
    }

    private JsonObject replyJson(Buzz buzz, Comment comment, Comment reply, Backend.User viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("sub_cmt_id", reply.id);
        item.addProperty("cmt_id", comment.id);
        item.addProperty("buzz_id", buzz.id);
        PeopleOps.addUser(item, PeopleOps.user(backend, reply.userId));
        item.addProperty("cmt_val", reply.value);
        item.addProperty("cmt_time", reply.time);
        item.addProperty("can_delete", reply.userId.equals(viewer.id) || buzz.userId.equals(viewer.id) ? 1 : 0);
        item.addProperty("is_app", 1);
        return item;
    }
}
