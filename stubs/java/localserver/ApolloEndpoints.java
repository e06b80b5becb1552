/*
 * Stand-in for Apollo, the in-game SDK's tracking server, on the local server: POST /apollo/events
 * takes a JSON list of events and keeps each body it receives, so a run can read them back. It also
 * serves the pages and images of in-app messages: GET /iam/... answers a page for .html, a PNG for
 * .png, and 404 for anything else.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApolloEndpoints {
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4n8mAFWEXHbQSAGqVWgE5wZ0GAAAAAElFTkSuQmCC");

    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<String> requested = new CopyOnWriteArrayList<>();

    public ApolloEndpoints(LocalServer server) {
        server.handle("/apollo/events", exchange -> {
            received.add(LocalServer.body(exchange));
            LocalServer.replyJson(exchange, "{\"status\":\"ok\"}");
        });
        server.handle("/iam/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            if (path.endsWith(".html")) {
                LocalServer.reply(exchange, 200, "text/html; charset=utf-8",
                        "<html><body>In-app message</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                LocalServer.reply(exchange, 200, "image/png", PNG);
            } else {
                LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
