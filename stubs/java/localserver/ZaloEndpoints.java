/*
 * Stand-in for Zalo's OAuth and OpenAPI servers, joining the local server on their https addresses.
 * validate_oauth_code and access_token check the codes the Zalo SDK stand-in issued; query (act=lstfri:
 * a page of the user's friends; invite, postfeed, sendmsg: a post of an uploaded photo) and upload
 * answer from the friends, photos and posts it keeps for each user. A path in failing answers HTTP 500.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each of the three handlers registered in join is wrapped by failable, which drains the request
 * body before its error reply. oauth maps a code issued by ZaloSDK.Instance to a random UUID token
 * held only in tokens. query and upload accept only the appid given to join and a token from
 * tokens, so access_token must run before either of them. Upload ids count up from the photos
 * held, so the second upload gets photo2. A post is recorded only if query's photoId names a
 * stored photo, and results are numbered by the posts list's size, as in post1 and post2.
 */
public final class ZaloEndpoints {
    private final String appID;
    private final String appSecret;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, List<JSONObject>> friends = new ConcurrentHashMap<>();
    /** The uploaded photos by id. */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** The posts made: the query's fields (act, photoId, message, friends) and the poster's uid. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private ZaloEndpoints(String appID, String appSecret) {
        this.appID = appID;
        this.appSecret = appSecret;
    }

    public static ZaloEndpoints join(LocalServer server, String appID, String appSecret) throws IOException {
        ZaloEndpoints endpoints = new ZaloEndpoints(appID, appSecret);
        server.handleHttps("oauth.zaloapp.com", "/v2/", endpoints.failable(endpoints::oauth));
        server.handleHttps("openapi.zaloapp.com", "/query", endpoints.failable(endpoints::query));
        server.handleHttps("openapi.zaloapp.com", "/upload", endpoints.failable(endpoints::upload));
        return endpoints;
    }

    private HttpHandler failable(HttpHandler handler) {
        return exchange -> {
            if (!failing.contains(exchange.getRequestURI().getPath())) {
                handler.handle(exchange);
                return;
            }
            LocalServer.body(exchange);
            LocalServer.reply(exchange, 500, "text/plain", new byte[0]);
        };
    }

    /** A friend of the Zalo user uid, who uses the app or not. */
    public void friend(long uid, String friendID, String displayName, boolean usingApp) throws JSONException {
        friends.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("userId", friendID)
                .put("displayName", displayName).put("avatar", "https://openapi.zaloapp.com/avatar/" + friendID)
                .put("usingApp", String.valueOf(usingApp)));
    }

    private void oauth(HttpExchange exchange) throws IOException {
        boolean validate = exchange.getRequestURI().getPath().endsWith("/validate_oauth_code");
        Map<String, String> f = LocalServer.form(validate ? LocalServer.body(exchange) : exchange.getRequestURI().getRawQuery());
        long uid = appID.equals(f.get("app_id")) ? ZaloSDK.Instance.uidOfCode(f.get("code")) : 0;
        try {
            JSONObject reply;
            if (uid == 0 || (!validate && !appSecret.equals(f.get("app_secret")))) {
                reply = error(-1, "Invalid app or code");
            } else if (validate) {
                reply = new JSONObject().put("error", "0").put("data", new JSONObject().put("uid", String.valueOf(uid)));
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, uid);
                reply = new JSONObject().put("access_token", token);
            }
            LocalServer.replyJson(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> f = LocalServer.form(exchange.getRequestURI().getRawQuery());
        Long uid = appID.equals(f.get("appid")) ? tokens.get(String.valueOf(f.get("accessTok"))) : null;
        try {
            JSONObject reply;
            if (uid == null) {
                reply = error(-2, "Invalid access token");
            } else if ("lstfri".equals(f.get("act"))) {
                List<JSONObject> all = friends.getOrDefault(uid, new ArrayList<>());
                int pos = Integer.parseInt(f.get("pos"));
                JSONArray page = new JSONArray();
                for (int i = pos; i < Math.min(all.size(), pos + Integer.parseInt(f.get("count"))); i++) page.put(all.get(i));
                reply = new JSONObject().put("error", "0").put("result", page);
            } else if (!photos.containsKey(String.valueOf(f.get("photoId")))) {
                reply = error(-3, "No such photo");
            } else {
                Map<String, String> post = new HashMap<>(f);
                post.put("uid", String.valueOf(uid));
                posts.add(post);
                reply = new JSONObject().put("error", "0").put("result", "post" + posts.size());
            }
            LocalServer.replyJson(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A multipart upload: act=image, appid, accessTok and the photo in "upload". */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body;
        try (java.io.InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Map<String, String> f = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) continue;
            f.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(end + 4, part.length() - 2));
        }
        Long uid = String.valueOf(f.get("appid")).equals(appID) ? tokens.get(String.valueOf(f.get("accessTok"))) : null;
        try {
            JSONObject reply;
            if (uid == null || !"image".equals(f.get("act")) || !f.containsKey("upload")) {
                reply = error(-2, "Invalid access token or upload");
            } else {
                String photoID = "photo" + (photos.size() + 1);
                photos.put(photoID, f.get("upload").getBytes(StandardCharsets.ISO_8859_1));
                reply = new JSONObject().put("error", "0").put("result", photoID);
            }
            LocalServer.replyJson(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", String.valueOf(code)).put("message", message);
    }
}
