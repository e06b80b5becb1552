/*
 * Stand-in for the channel server, joining the local server: the QQ group join report, the
 * customer-service address, role records, and orders (created, cancelled). Each request is a
 * JSON object whose last field, "sign", is the MD5 of the other fields as "name=value" joined by
 * "&" followed by the app key; a wrong sign is answered 403. It answers from what it keeps.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelEndpoints {
    private final String appKey;
    /** The QQ group joins reported, in order. */
    public final List<JSONObject> qqGroupJoins = new CopyOnWriteArrayList<>();
    private final Map<String, String> customerServiceUrls = new ConcurrentHashMap<>();
    /** The last record of each role, by "xgAppId/uid/roleId". */
    public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    /** The orders created, by trade number, and their status ("created", "cancelled"). */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final Map<String, String> orderStatus = new ConcurrentHashMap<>();
    private final Map<String, String> prepayIds = new ConcurrentHashMap<>();

    public ChannelEndpoints(LocalServer server, String appKey) {
        this.appKey = appKey;
        server.handle("/qq/group/join", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            qqGroupJoins.add(request);
            answer(exchange, 200, "{\"code\":0,\"msg\":\"joined\"}");
        });
        server.handle("/openCustomerServiceUrl/", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            String appId = exchange.getRequestURI().getPath().substring("/openCustomerServiceUrl/".length());
            String url = customerServiceUrls.get(appId);
            if (url == null) {
                answer(exchange, 404, "{\"code\":404,\"msg\":\"no customer service for this app\"}");
            } else if (request.optString("authInfo").isEmpty()) {
                answer(exchange, 200, "{\"code\":1001,\"msg\":\"not logged in\"}");
            } else {
                answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + new JSONObject(Map.of("customerServiceUrl", url)) + "}");
            }
        });
        server.handle("/role/record", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            roles.put(request.optString("xgAppId") + "/" + request.optString("uid") + "/" + request.optString("roleId"), request);
            answer(exchange, 200, "{\"code\":0,\"msg\":\"recorded\"}");
        });
        server.handle("/role/names", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            // The account's roles, ranked by the figures of their last record's custom params under
            // the ranking keys, highest first; the first key decides, the next break ties.
            String account = request.optString("xgAppId") + "/" + request.optString("uid") + "/";
            List<JSONObject> ranked = new ArrayList<>();
            roles.forEach((key, role) -> { if (key.startsWith(account)) ranked.add(role); });
            Comparator<JSONObject> byWeight = (a, b) -> 0;
            for (String rankingKey : request.optString("rankingKeys").split(",")) {
                byWeight = byWeight.thenComparing(Comparator.comparingDouble((JSONObject role) -> figure(role, rankingKey.trim())).reversed());
            }
            ranked.sort(byWeight);
            JSONArray names = new JSONArray();
            for (JSONObject role : ranked) names.put(role.optString("roleName"));
            answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + names + "}");
        });
        server.handle("/order/create", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            if (request.optString("uid").isEmpty()) {
                answer(exchange, 200, "{\"code\":1001,\"msg\":\"not logged in\"}");
                return;
            }
            String tradeNo = "T" + (1001 + orders.size());
            orders.put(tradeNo, request);
            orderStatus.put(tradeNo, "created");
            JSONObject data = new JSONObject(Map.of("prepayId", prepayIds.getOrDefault(request.optString("productId"), "")));
            answer(exchange, 200, new JSONObject(Map.of("code", 0, "msg", "created", "tradeNo", tradeNo, "data", data)).toString());
        });
        server.handle("/order/cancel", exchange -> {
            JSONObject request = signedRequest(exchange);
            if (request == null) return;
            String tradeNo = request.optString("tradeNo");
            if (!orders.containsKey(tradeNo)) {
                answer(exchange, 200, "{\"code\":404,\"msg\":\"no such order\"}");
            } else {
                orderStatus.put(tradeNo, "cancelled");
                answer(exchange, 200, "{\"code\":0,\"msg\":\"cancelled\"}");
            }
        });
    }

    /** Keeps the channel's prepay id of a product; a product without one gets "". */
    public void setPrepayId(String productId, String prepayId) {
        prepayIds.put(productId, prepayId);
    }

    /** Keeps the customer-service page of an app. */
    public void setCustomerServiceUrl(String appId, String url) {
        customerServiceUrls.put(appId, url);
    }

    /** The role's figure under the key in its custom params; none weighs 0. */
    private static double figure(JSONObject role, String key) {
        try {
            return new JSONObject(role.optString("customParams")).optDouble(key, 0);
        } catch (Exception notJson) {
            return 0;
        }
    }

    /** The request when its sign is right; otherwise answers 403 and gives null. */
    private JSONObject signedRequest(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(LocalServer.body(exchange));
            StringBuilder text = new StringBuilder();
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("sign")) text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(request.getString(key));
            }
            if (LocalServer.md5(text + appKey).equals(request.optString("sign"))) return request;
        } catch (Exception ignored) {
            // not a JSON object: a bad request
        }
        answer(exchange, 403, "{\"code\":403,\"msg\":\"bad sign\"}");
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        LocalServer.reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
