/*
 * Stand-in for the login server: the main API ("/api", by "do") and the four session
 * verifications ("/session/guest|zalo|zingid|fb"). It keeps accounts and sessions in memory,
 * answers from them, and checks each signed request's sig (MD5 of its values in order, with the
 * timestamp or the second after it). What the game's server would be configured with (bootstrap,
 * popup) is here as fields a test or example sets; an action in failing answers HTTP 500, one in
 * unreadable an HTML page.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginEndpoints {
    public final String gameID;
    public final String appID;
    public final JSONObject bootstrap;
    public volatile String popupShow = "false";
    public volatile String popupUrl = "";
    /** What EventButton.show answers: "show" and the buttons' data ({show, timestamp, link, index}). */
    public volatile JSONObject eventButtons;
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Actions answered with a page that is no JSON. */
    public final Set<String> unreadable = ConcurrentHashMap.newKeySet();
    /** The fields of every request received, in order; "do" names the action (or the session path). */
    public final CopyOnWriteArrayList<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private int nextID = 1000;

    private static final class Account {
        String userID, name, channel, socialID, secret, email, password, sessionID, dob = "";
        boolean isProtected;
    }

    private LoginEndpoints(String gameID, String appID) throws JSONException {
        this.gameID = gameID;
        this.appID = appID;
        bootstrap = new JSONObject()
                .put("login_channel", new JSONObject()
                        .put("channel", new JSONObject().put("list", new org.json.JSONArray()
                                .put(new JSONObject().put("name", "GU")).put(new JSONObject().put("name", "FB"))
                                .put(new JSONObject().put("name", "ZM")).put(new JSONObject().put("name", "ZL"))))
                        .put("support", new JSONObject().put("list", new org.json.JSONArray()
                                .put(new JSONObject().put("name", "PA")).put(new JSONObject().put("name", "RA")))))
                .put("notify", new JSONObject().put("show", "false").put("notify", ""))
                .put("bann", new JSONObject().put("banned", "false").put("url", "").put("notify", "")
                        .put("button", "").put("counter", "3"))
                .put("local_push", new JSONObject().put("data", new org.json.JSONArray()));
        eventButtons = new JSONObject().put("show", "false").put("data", new org.json.JSONArray());
    }

    public static LoginEndpoints join(LocalServer server, String gameID, String appID) throws JSONException {
        LoginEndpoints endpoints = new LoginEndpoints(gameID, appID);
        server.handle("/api", endpoints::api);
        server.handle("/session/", endpoints::session);
        return endpoints;
    }

    /** A VNGConfiguration.ref that points the SDK at this server. */
    public String config(LocalServer server, String senderID) throws JSONException {
        String url = server.url();
        return new JSONObject().put("game_id", gameID).put("zalo_app_id", appID).put("app_secret", "secret-" + appID)
                .put("api_url", url + "/api").put("support_url", url + "/support").put("sender_id", senderID)
                .put("session_url_guest", url + "/session/guest").put("session_url_zalo", url + "/session/zalo")
                .put("session_url_zingid", url + "/session/zingid").put("session_url_fb", url + "/session/fb").toString();
    }

    /** A Zing ID account, as made on the Zing ID site. */
    public void zingAccount(String userName, String password, String dob) {
        Account account = newAccount("ZM", userName);
        account.password = password;
        account.dob = dob;
        account.socialID = "zm" + account.userID;
    }

    private synchronized Account newAccount(String channel, String name) {
        Account account = new Account();
        account.userID = String.valueOf(nextID++);
        account.channel = channel;
        account.name = name;
        accounts.put(account.userID, account);
        return account;
    }

    private Account find(String channel, String field, String value) {
        for (Account account : accounts.values()) {
            String v = field.equals("name") ? account.name : field.equals("email") ? account.email
                    : field.equals("socialID") ? account.socialID : account.userID;
            if (account.channel.equals(channel) && value != null && value.equals(v)) return account;
        }
        return null;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(exchange);
        String action = String.valueOf(form.get("do"));
        if (failing.contains(action)) {
            LocalServer.reply(exchange, 500, "text/plain", new byte[0]);
            return;
        }
        try {
            LocalServer.replyJson(exchange, unreadable.contains(action) ? "<html>Busy</html>" : answer(action, form).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String action, Map<String, String> f) throws JSONException {
        switch (action) {
            case "Bootstrap.show":
                return bootstrap;
            case "Popup.show":
                return new JSONObject().put("show", popupShow).put("notify", popupUrl);
            case "EventButton.show":
                return eventButtons;
            case "Log.login": case "Log.openApp": case "Device.token":
                return new JSONObject().put("returnCode", 1).put("message", "ok");
        }
        String account = f.containsKey("deviceID") ? f.get("deviceID") : f.containsKey("userName") ? f.get("userName")
                : f.containsKey("email") && !f.containsKey("userID") ? f.get("email") : f.get("userID");
        String secret = f.containsKey("oauthCode") ? f.get("oauthCode") : f.getOrDefault("password", "");
        if (!signed(f, account, secret)) return error(-10, "Invalid signature");
        Account a;
        switch (action) {
            case "Guest.create":
                a = newAccount("GU", "Guest" + nextID);
                return ok(session(a).put("accountName", a.name).put("map", false));
            case "ZingID.login":
                a = find("ZM", "name", account);
                if (a == null || !a.password.equals(secret)) return error(-2, "Wrong Zing ID or password");
                a.secret = UUID.randomUUID().toString();
                return ok(session(a).put("accountName", a.name).put("dob", a.dob).put("oauthCode", a.secret).put("socialID", a.socialID));
            case "Zalo.login":
            case "Facebook.login":
                String channel = action.startsWith("Zalo") ? "ZL" : "FB";
                if (channel.equals("ZL") ? String.valueOf(ZaloSDK.Instance.uidOfCode(secret)).equals(account) == false
                        : secret.isEmpty()) return error(-3, "The sign-in was not accepted");
                a = find(channel, "socialID", account);
                if (a == null) {
                    a = newAccount(channel, "");
                    a.socialID = account;
                }
                a.secret = secret;
                return ok(session(a));
            case "Guest.protect":
                a = find("GU", "userID", account);
                if (a == null) return error(-4, "No guest account to protect");
                if (a.isProtected) return error(-5, "This account is already protected");
                if (find("GU", "email", f.get("email")) != null) return error(-5, "This email is already used");
                a.email = f.get("email");
                a.password = secret;
                a.isProtected = true;
                return ok(session(a).put("accountName", a.name));
            case "Guest.recover":
                a = find("GU", "email", account);
                if (a == null || !a.password.equals(secret)) return error(-6, "Wrong email or password");
                return ok(session(a).put("accountName", a.name));
            case "Guest.forgotPassword":
                if (find("GU", "email", account) == null) return error(-6, "No account uses this email");
                return ok(new JSONObject());
            default:
                return error(-1, "Unknown action " + action);
        }
    }

    /** The session verifications: the cached account and its code (none for guests) give a new session. */
    private void session(HttpExchange exchange) throws IOException {
        Map<String, String> f = fields(exchange);
        String kind = exchange.getRequestURI().getPath().substring("/session/".length());
        f.put("do", "session/" + kind);
        if (failing.contains("session/" + kind)) {
            LocalServer.reply(exchange, 500, "text/plain", new byte[0]);
            return;
        }
        try {
            JSONObject reply;
            String userID = f.getOrDefault("userID", "");
            String code = f.getOrDefault("oauthCode", "");
            if (!signed(f, userID, kind.equals("guest") ? null : code)) {
                reply = error(-10, "Invalid signature");
            } else {
                String channel = kind.equals("guest") ? "GU" : kind.equals("zalo") ? "ZL" : kind.equals("zingid") ? "ZM" : "FB";
                Account a = find(channel, channel.equals("FB") ? "socialID" : "userID", userID);
                if (a == null || (!channel.equals("GU") && !code.equals(a.secret))) {
                    reply = error(-7, "The session has expired, please log in again");
                } else {
                    JSONObject data = session(a);
                    if (channel.equals("GU")) data.put("map", a.isProtected);
                    if (channel.equals("ZM")) data.put("socialID", a.socialID);
                    reply = ok(data);
                }
            }
            LocalServer.replyJson(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> f = LocalServer.form(exchange.getRequestMethod().equals("POST")
                ? LocalServer.body(exchange) : exchange.getRequestURI().getRawQuery());
        received.add(f);
        return f;
    }

    /** gameID as sent (any case), then the account, the secret if any, appID and the timestamp. */
    private boolean signed(Map<String, String> f, String account, String secret) {
        String sent = f.getOrDefault("gameID", "");
        if (!sent.equalsIgnoreCase(gameID) || !appID.equals(f.get("appID")) || !f.containsKey("timestamp")) return false;
        long timestamp = Long.parseLong(f.get("timestamp"));
        for (long t = timestamp; t <= timestamp + 1; t++) {
            String values = sent + account + (secret == null ? "" : secret) + appID + t;
            if (LocalServer.md5(values).equals(f.get("sig"))) return true;
        }
        return false;
    }

    /** A new session of the account, kept as its current one. */
    private JSONObject session(Account account) throws JSONException {
        account.sessionID = UUID.randomUUID().toString();
        return new JSONObject().put("userID", account.userID).put("sessionID", account.sessionID);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("returnCode", 1).put("message", "ok").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("returnCode", code).put("message", message);
    }
}
