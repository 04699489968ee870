// Stand-in for the sticker packs of the app's servers: the backend's category list
// (list_default_sticker_category, through ChatOps) and, on the image server, a category's pack
// (down_stk_cat: its zip file's name and its stickers in order) and the images (load_img with
// img_kind 5: the pack as a zip of "<sticker id>.png" files; img_kind 3: one sticker).
// The stand-in makes its one category itself: each sticker is a plain PNG of one colour.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StickerOps {
    /** img_kind of load_img (the app's ImageRequest): one sticker, a category's pack. */
    static final int STICKER = 3;
    static final int STICKER_CATEGORY = 5;

    /** The categories in their order: id -> the colour of each sticker, by sticker id. */
    private static final Map<String, Map<String, Integer>> categories = new LinkedHashMap<String, Map<String, Integer>>();

    static {
        Map<String, Integer> colours = new LinkedHashMap<String, Integer>();
        colours.put("stk1", 0xE53935);
        colours.put("stk2", 0x43A047);
        colours.put("stk3", 0x1E88E5);
        categories.put("cat1", colours);
    }

    private StickerOps() {
    }

    static void install(ImageServer server) {
        server.register("down_stk_cat", StickerOps::pack);
        ImageServer.Operation images = server.operations.get("load_img");
        server.register("load_img", (params, body, exchange) -> {
            String kind = params.get("img_kind");
            if (String.valueOf(STICKER).equals(kind) || String.valueOf(STICKER_CATEGORY).equals(kind)) {
                image(Integer.parseInt(kind), params.get("img_id"), exchange);
            } else {
                images.handle(params, body, exchange);
            }
        });
    }

    /** list_default_sticker_category (skip, take): the categories with their order. */
    static synchronized Backend.Reply categories(JsonObject request) {
        int skip = Backend.integer(request, "skip", 0);
        int take = Backend.integer(request, "take", categories.size());
        JsonArray data = new JsonArray();
        int order = 0;
        for (String id : categories.keySet()) {
            order++;
            if (order <= skip || data.size() >= take) continue;
            JsonObject category = new JsonObject();
            category.addProperty("cat_id", id);
            category.addProperty("order_id", order);
            data.add(category);
        }
        return Backend.Reply.ok(data);
    }

    /** down_stk_cat (sticker_cat_id): the name of the category's zip file and its stickers in order. */
    private static void pack(Map<String, String> params, byte[] body, HttpExchange exchange) throws IOException {
        String id = params.get("sticker_cat_id");
        Map<String, Integer> stickers;
        synchronized (StickerOps.class) {
            stickers = categories.get(id);
        }
        if (stickers == null) {
            ImageServer.replyJson(exchange, 200, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("cat_id", id);
        data.addProperty("zip_file", id + ".zip");
        JsonArray order = new JsonArray();
        for (String sticker : stickers.keySet()) order.add(sticker);
        data.add("order", order);
        ImageServer.replyJson(exchange, 200, Backend.OK, data);
    }

    /** A sticker ("<sticker id>", with or without ".png") or a pack ("<category id>.zip") as bytes. */
    private static void image(int kind, String name, HttpExchange exchange) throws IOException {
        byte[] bytes = null;
        synchronized (StickerOps.class) {
            if (kind == STICKER_CATEGORY && name != null && categories.containsKey(name.replace(".zip", ""))) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                    for (Map.Entry<String, Integer> sticker : categories.get(name.replace(".zip", "")).entrySet()) {
                        zip.putNextEntry(new ZipEntry(sticker.getKey() + ".png"));
                        zip.write(png(sticker.getValue()));
                        zip.closeEntry();
                    }
                }
                bytes = zipped.toByteArray();
            }
            for (Map<String, Integer> stickers : categories.values()) {
                Integer colour = name == null ? null : stickers.get(name.replace(".png", ""));
                if (kind == STICKER && colour != null) bytes = png(colour);
            }
        }
        if (bytes == null) {
            ImageServer.replyJson(exchange, 404, Backend.DATA_FORMAT_WRONG, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", kind == STICKER ? "image/png" : "application/zip");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 64 x 64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
