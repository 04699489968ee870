// Stand-in for the app's servers: starts the backend (Backend, 127.0.0.1:9119) and the image and
// file server (ImageServer, 127.0.0.1:9117) and the socket.io chat server (ChatServer,
// 127.0.0.1:9111), all in memory. The host names the app calls are
// mapped to 127.0.0.1 by stubs/hosts.
package stubs.server;

public class StandInServer {

    /** The loopback address to listen on (the hosts file given to the app must name the same). */
    public static final String HOST = System.getProperty("standin.host", "127.0.0.1");
    public static final int API_PORT = 9119;
    public static final int IMAGE_PORT = 9117;
    public static final int CHAT_PORT = 9111;

    private static Backend backend;
    private static ImageServer imageServer;
    private static ChatServer chatServer;

    public static void main(String[] args) throws Exception {
        start();
        // started by the tests (StandIn): ends with the test JVM, also one that crashed
        String parent = System.getProperty("standin.parent");
        if (parent != null) ProcessHandle.of(Long.parseLong(parent)).ifPresent(it -> it.onExit().thenRun(() -> System.exit(0)));
        System.out.println("stand-in servers ready: api " + HOST + ":" + API_PORT + ", images " + HOST + ":" + IMAGE_PORT
                + ", chat " + HOST + ":" + CHAT_PORT);
    }

    public static synchronized void start() throws Exception {
        if (backend != null) return;
        backend = new Backend();
        backend.start(HOST, API_PORT);
        imageServer = new ImageServer(backend);
        imageServer.start(HOST, IMAGE_PORT);
        chatServer = new ChatServer(backend::userIdForToken);
        chatServer.start(HOST, CHAT_PORT);
    }

    public static Backend backend() {
        return backend;
    }

    public static ImageServer imageServer() {
        return imageServer;
    }

    public static ChatServer chatServer() {
        return chatServer;
    }

    /** For the other stand-ins: the user whose session the token is, or null. */
    public static String userIdForToken(String token) {
        return backend.userIdForToken(token);
    }
}
