/*
 * Stand-in for the SDK's login and pay server (a sign-in and billing service, not rebuilt here).
 * Serves on 127.0.0.1 for the tests; bodies come and go as gzip(Base64(text)), as the SDK's Codec
 * writes them, and every answer sets the session cookie HUOSHUID unless a test drops it. Accounts, orders and payment
 * records live in memory. Orders stay unpaid unless a test marks the server paid.
 */
package paysdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SdkServer {

    public final Map<String, JSONObject> orders = new HashMap<>();
    public final List<JSONObject> records = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> ids = new HashMap<>();
    /** The Set-Cookie header of every answer; null for none. */
    public String cookie = "HUOSHUID=" + UUID.randomUUID() + "; path=/";
    private final HttpServer server;
    private boolean paid;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Only a test's own call makes gamePay.php answer paid. */
    public void markPaid() {
        paid = true;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(),
                    new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(Base64.getEncoder().encode(answer));
        }
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }

    private JSONObject answer(String path, String body) throws JSONException {
        JSONObject reply = new JSONObject();
        switch (path) {
            case "/sdk/login.php": {
                JSONObject login = new JSONObject(body);
                String account = login.optString("a"), password = login.optString("b");
                if (account.isEmpty() || password.isEmpty()) {
                    return reply.put("code", 0).put("msg", "账号或密码为空");
                }
                if (!password.equals(passwords.computeIfAbsent(account, a -> password))) {
                    return reply.put("code", 0).put("msg", "密码错误");
                }
                return reply.put("code", 1).put("mem_id", ids.computeIfAbsent(account, a -> String.valueOf(10001 + ids.size())));
            }
            case "/sdk/gamepay/gamePay.php": {
                JSONObject order = new JSONObject(body);
                orders.put(order.getString("a"), order);
                return paid ? reply.put("code", 1).put("msg", "支付成功") : reply.put("code", 0).put("msg", "未支付");
            }
            case "/sdk/gamepay/getGameGold.php":
                for (JSONObject order : orders.values()) {
                    if (order.optString("c").equals(body)) {
                        return reply.put("code", 1).put("gold", order.get("b"));
                    }
                }
                return reply.put("code", 0).put("msg", "无此订单");
            case "/sdk/payRecord.php": {
                JSONObject record = new JSONObject(body);
                records.add(record);
                return orders.containsKey(record.optString("orderNo"))
                        ? reply.put("code", 1).put("msg", "记录成功") : reply.put("code", 0).put("msg", "无此订单");
            }
            default:
                return reply.put("code", 0).put("msg", "未知请求");
        }
    }
}
