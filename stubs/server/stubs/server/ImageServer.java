// Stand-in for the app's image and file server (images.example, upload.example,
// server.chatapp.example, port 9117): the parameters sit in the URL path
// ("/api=<op>&token=...&k=v"); uploads post the file's bytes as the body and get
// {"code": ..., "data": ...} back, downloads get the bytes. Files are kept in memory.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ImageServer {

    /** Image category of an upload (UploadImageRequest): 3 is the user's avatar. */
    public static final int AVATAR = 3;
    /** Code of a chat file that is not (or no longer) stored (ChatPresenter/VideoPresenter: 46). */
    static final int FILE_NOT_FOUND = 46;

    /** An operation of the file server: the URL's parameters and the posted bytes. */
    public interface Operation {
        void handle(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException;
    }

    /** A stored image or file. */
    public static final class StoredFile {
        public final String id;
        public final String ownerId;
        public final int category;
        public final byte[] bytes;

        StoredFile(String id, String ownerId, int category, byte[] bytes) {
            this.id = id;
            this.ownerId = ownerId;
            this.category = category;
            this.bytes = bytes;
        }
    }

    private final Backend backend;
    final Map<String, Operation> operations = new ConcurrentHashMap<String, Operation>();
    final Map<String, StoredFile> images = new HashMap<String, StoredFile>();
    private int lastImageId;
    /** "owner size time" of each chat file -> its id, so that a file sent again is not uploaded again. */
    private final Map<String, String> fileIds = new HashMap<String, String>();
    private HttpServer server;

    public ImageServer(Backend backend) {
        this.backend = backend;
        register("upl_img_version_2", this::uploadImage);
        register("load_img", this::loadImage);
        register("load_img_with_size", this::loadImage);
        register("upl_file_version_2", this::uploadFile);
        register("check_image_existed", this::checkFile);
        register("check_video_existed", this::checkFile);
        register("load_file", (params, body, exchange) -> {
            params.put("img_id", params.get("file_id"));
            loadImage(params, body, exchange);
        });
        register("get_video_url", this::videoUrl);
        register("get_duration_video", this::videoDuration);
        StickerOps.install(this);
    }

    public void register(String api, Operation operation) {
        operations.put(api, operation);
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = parameters(exchange.getRequestURI().getRawPath());
        byte[] body = Backend.readAll(exchange.getRequestBody());
        Operation operation = operations.get(params.get("api"));
        if (operation == null) {
            replyJson(exchange, 404, Backend.INVALID_API, null);
            return;
        }
        if (backend.userIdForToken(params.get("token")) == null) {
            replyJson(exchange, 403, Backend.INVALID_TOKEN, null);
            return;
        }
        operation.handle(params, body, exchange);
    }

    /** "/api=load_img&token=T&img_id=5" as a map; each value URL-decoded. */
    static Map<String, String> parameters(String rawPath) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        for (String pair : path.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    // Images

    /** Stores the posted image; an avatar (img_cat 3) becomes the uploader's avatar. */
    private void uploadImage(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        if (body.length == 0) {
            replyJson(exchange, 200, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        Backend.User user = backend.userForToken(params.get("token"));
        int category;
        try {
            category = Integer.parseInt(params.get("img_cat"));
        } catch (NumberFormatException e) {
            category = 0;
        }
        StoredFile image;
        synchronized (this) {
            image = new StoredFile(String.valueOf(++lastImageId), user.id, category, body);
            images.put(image.id, image);
        }
        if (category == AVATAR) {
            synchronized (backend) {
                user.avatarId = image.id;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("image_id", image.id);
        data.addProperty("is_app", 1);
        replyJson(exchange, 200, Backend.OK, data);
    }

    /** A chat file (photo, video, voice clip): kept with the images; its id comes back as image_id and file_id. */
    private void uploadFile(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        if (body.length == 0) {
            replyJson(exchange, 200, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        StoredFile file;
        synchronized (this) {
            file = new StoredFile(String.valueOf(++lastImageId), backend.userIdForToken(params.get("token")), 0, body);
            images.put(file.id, file);
            fileIds.put(file.ownerId + " " + params.get("size") + " " + params.get("time"), file.id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("image_id", file.id);
        data.addProperty("file_id", file.id);
        replyJson(exchange, 200, Backend.OK, data);
    }

    /** Whether the user has uploaded a chat file of this size and time (check_image_existed, check_video_existed). */
    private void checkFile(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        String id;
        synchronized (this) {
            id = fileIds.get(backend.userIdForToken(params.get("token")) + " " + params.get("size") + " " + params.get("time"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_existed", id != null);
        data.addProperty("image_id", id == null ? "" : id);
        data.addProperty("file_id", id == null ? "" : id);
        replyJson(exchange, 200, Backend.OK, data);
    }

    /** Where a chat video plays from (get_video_url, file_id): its load_file address on this server; FILE_NOT_FOUND when gone. */
    private void videoUrl(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        String id = params.get("file_id");
        boolean stored;
        synchronized (this) {
            stored = images.containsKey(id);
        }
        if (!stored) {
            replyJson(exchange, 200, FILE_NOT_FOUND, null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api=load_file&token="
                + params.get("token") + "&file_id=" + id);
        replyJson(exchange, 200, Backend.OK, data);
    }

    /** A chat video's length in seconds (get_duration_video, file_id), read from its MP4 movie header (mvhd). */
    private void videoDuration(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        StoredFile file;
        synchronized (this) {
            file = images.get(params.get("file_id"));
        }
        if (file == null) {
            replyJson(exchange, 200, FILE_NOT_FOUND, null);
            return;
        }
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(file.bytes);
        int at = new String(file.bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
        boolean wide = at > 3 && at < file.bytes.length && file.bytes[at] == 1;
        int scale = at + (wide ? 20 : 12);
        if (at <= 3 || scale + (wide ? 12 : 8) > file.bytes.length || bytes.getInt(scale) <= 0) {
            replyJson(exchange, 200, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        long duration = wide ? bytes.getLong(scale + 4) : bytes.getInt(scale + 4) & 0xFFFFFFFFL;
        JsonObject video = new JsonObject();
        video.addProperty("duration", duration / bytes.getInt(scale));
        com.google.gson.JsonArray videos = new com.google.gson.JsonArray();
        videos.add(video);
        JsonObject data = new JsonObject();
        data.add("duration_videos", videos);
        replyJson(exchange, 200, Backend.OK, data);
    }

    private void loadImage(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        StoredFile image;
        synchronized (this) {
            image = images.get(params.get("img_id"));
        }
        if (image == null) {
            replyJson(exchange, 404, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, image.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image.bytes);
        }
    }

    static void replyJson(HttpExchange exchange, int status, int code, JsonObject data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        if (data != null) envelope.add("data", data);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
