// Stand-in for the app's chat server (msg.example:9111): one chat frame as the app's MessageParser
// writes and reads it.
package stubs.server;

/**
 * "{id;from;to;TYPE;value;originTime;serverTime;destinationTime}", and AUTH frames and the server's
 * replies to a file's first message with a ninth field, the file status, before the brace. The
 * value escapes '%', ';', '{' and '}' as '%' and two hex digits. originTime and destinationTime
 * are 17-digit local times (yyyyMMddHHmmssSSS), serverTime is epoch milliseconds; an absent time
 * is "#".
 */
final class ChatFrame {
    static final String BLANK = "#";

    String id;
    String from;
    String to;
    String type;
    String value;
    String originTime = BLANK;
    String serverTime = BLANK;
    String destinationTime = BLANK;
    /** Null for an eight-field frame. */
    String fileStatus;

    ChatFrame(String id, String from, String to, String type, String value) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.type = type;
        this.value = value;
    }

    /** Null for text that is not a frame of at least eight fields. */
    static ChatFrame parse(String text) {
        if (text == null || text.length() < 2 || !text.startsWith("{") || !text.endsWith("}")) return null;
        String[] fields = text.substring(1, text.length() - 1).split(";", -1);
        if (fields.length < 8) return null;
        ChatFrame frame = new ChatFrame(fields[0], fields[1], fields[2], fields[3], decode(fields[4]));
        frame.originTime = fields[5];
        frame.serverTime = fields[6];
        frame.destinationTime = fields[7];
        if (fields.length > 8) frame.fileStatus = fields[8];
        return frame;
    }

    String write() {
        StringBuilder builder = new StringBuilder("{");
        builder.append(id).append(';').append(from).append(';').append(to).append(';').append(type).append(';')
                .append(encode(value == null ? "" : value)).append(';')
                .append(originTime).append(';').append(serverTime).append(';').append(destinationTime);
        if (fileStatus != null) builder.append(';').append(fileStatus);
        return builder.append('}').toString();
    }

    static String encode(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '%' || c == ';' || c == '{' || c == '}') {
                builder.append('%').append(String.format("%02X", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    static String decode(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && hex(value.charAt(i + 1)) && hex(value.charAt(i + 2))) {
                builder.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                builder.append(c);
                i++;
            }
        }
        return builder.toString();
    }

    private static boolean hex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }
}
