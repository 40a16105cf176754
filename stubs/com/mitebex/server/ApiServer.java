// Stand-in for the app's own server (licence check, channel lists, renewal and payment), on loopback.
package com.mitebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mitebex.playerpro.constant.ApiConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers every path of ApiClient and HttpUtils from its data file (data.json beside this class on
 * the class path) and the request. The activation-code answers stand for a licence server and
 * always refuse. Payment stands for billing: unpaid unless {@link #setPaid} is called.
 */
public class ApiServer {

    /** The server's data; a test may change it before the app asks. */
    public final JsonObject data;
    /** The paths asked, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Paths answered with 503, as by a server in trouble. */
    public final Set<String> down = Collections.synchronizedSet(new HashSet<String>());

    private final Set<String> orders = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean paid;
    private HttpServer http;

    public ApiServer() {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on a free loopback port and returns the server's address. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Billing's answer for the payments that follow. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] body = read(ex.getRequestBody());
        JsonObject in = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            if (down.contains(path)) {
                status = 503;
                out = new byte[0];
            } else if (path.equals("/")) {
                // the public-IP check: the caller's own address as plain text
                type = "text/plain";
                out = ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && path.endsWith(".png")) {
                type = "image/png";
                out = png(path);
            } else if (path.endsWith(".m3u8")) {
                type = "application/vnd.apple.mpegurl";
                out = playlist(path);
                if (out.length == 0) status = 404;
            } else if (path.startsWith("/files/")) {
                type = "application/vnd.android.package-archive";
                out = new byte[data.getAsJsonObject("version").get("size").getAsInt()];
            } else {
                JsonElement reply = answer(path, q, in, host);
                if (reply == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonElement answer(String path, Map<String, String> q, JsonObject in, String host) {
        String base = "http://" + host;
        String code = q.containsKey("code") ? q.get("code") : in.has("activeCode") ? in.get("activeCode").getAsString() : "";
        JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(code);
        if (path.equals("/api/auth") || path.equals("/api/auth2")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("status", "000");
            entry.addProperty("msg", account == null ? "Invalid code"
                    : account.get("expired").getAsBoolean() ? "Expired account" : "Code not valid on this device");
            JsonArray list = new JsonArray();
            list.add(entry);
            return obj("authentification", list);
        }
        if (path.equals("/api/newcode")) {
            return obj("status", new JsonPrimitive(0));
        }
        if (path.equals("/api/ip")) {
            JsonObject lookups = data.getAsJsonObject("lookups");
            String key = q.getOrDefault("key", "");
            return lookups.has(key) ? lookups.get(key) : lookups.get("default");
        }
        if (path.equals("/api/version")) {
            JsonObject v = data.getAsJsonObject("version").deepCopy();
            v.addProperty("url", base + "/files/" + v.get("versionName").getAsString() + ".apk");
            return v;
        }
        if (path.startsWith("/api/all/")) {
            return obj("bouquets", data.get(path.substring(9)));
        }
        if (path.startsWith("/api/tree/")) {
            long parent = q.containsKey("parent") ? Long.parseLong(q.get("parent")) : -1;
            JsonArray list = new JsonArray();
            for (JsonElement p : data.getAsJsonArray(path.substring(10))) {
                if (p.getAsJsonObject().get("parentId").getAsLong() == parent) list.add(p);
            }
            return obj("bouquets", list);
        }
        if (path.equals("/api/channels") || path.equals("/api/vods")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray(path.substring(5))) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                long pack = item.remove("pack").getAsLong();
                if (q.containsKey("pack") && pack != Long.parseLong(q.get("pack"))) continue;
                String name = item.get("name").getAsString();
                item.addProperty("packId", pack);
                item.addProperty("ch", encrypt(base + item.remove("stream").getAsString()));
                item.addProperty("logo", encrypt(base + "/files/logo-" + name.hashCode() + ".png"));
                list.add(item);
            }
            return obj("channels", list);
        }
        if (path.equals("/api/renew") || path.startsWith("/apinew/api.code/")) {
            if (path.startsWith("/apinew/")) code = path.substring(17);
            account = data.getAsJsonObject("accounts").getAsJsonObject(code);
            JsonObject r = data.getAsJsonObject("renew");
            JsonObject msgs = r.getAsJsonObject("msg");
            String lang = q.containsKey("lang") && msgs.has(q.get("lang")) ? q.get("lang") : "en";
            JsonObject renew = new JsonObject();
            renew.addProperty("seller", account != null ? account.get("seller").getAsString() : r.get("seller").getAsString());
            renew.addProperty("renew_msg", msgs.get(lang).getAsString());
            renew.addProperty("renew_url", base + r.get("url").getAsString());
            renew.addProperty("renew_img", host + r.get("img").getAsString());
            return obj("renew", renew);
        }
        if (path.equals("/api/products")) {
            int digits = Integer.parseInt(q.get("digits"));
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("category").getAsString().equals(q.get("period"))) continue;
                JsonObject info = new JsonObject();
                JsonObject currency = new JsonObject();
                for (Map.Entry<String, JsonElement> c : p.getAsJsonObject("prices").entrySet()) {
                    String price = String.format(Locale.US, "%." + digits + "f", c.getValue().getAsDouble());
                    // the price as shown (symbol in HTML), then the amount that is paid
                    currency.addProperty(c.getKey(), data.getAsJsonObject("currencies").get(c.getKey()).getAsString()
                            + " " + price + "#::&" + price);
                }
                info.addProperty("products_model", p.get("model").getAsString());
                info.addProperty("products_name", p.get("name").getAsString());
                info.add("products_currency", currency);
                list.add(info);
            }
            return obj("product_info", list);
        }
        if (path.equals("/api/publickey")) {
            boolean known = !q.getOrDefault("secret", "").isEmpty();
            JsonObject o = obj("status", new JsonPrimitive(known ? 1 : 0));
            if (known) o.add("api_key", data.get("paymentKey"));
            return o;
        }
        if (path.equals("/api/payment")) {
            return payment(in);
        }
        return null;
    }

    private JsonObject payment(JsonObject in) {
        String orderNo = in.get("orderNo").getAsString();
        JsonObject o = new JsonObject();
        JsonElement price = null;
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("model").getAsString().equals(in.get("productId").getAsString())) {
                price = p.getAsJsonObject("prices").get(in.get("currency").getAsString());
            }
        }
        String result;
        String message;
        if (!paid) {
            result = "EXECUTE_FAIL";
            message = "The payment was not completed.";
        } else if (price == null || Math.abs(price.getAsDouble() - in.get("amount").getAsDouble()) > 0.005) {
            result = "EXECUTE_FAIL";
            message = "The product or its price does not match.";
        } else if (!orders.add(orderNo) || !orders.add("token:" + in.get("token").getAsString())) {
            // an order, or a card token, that was already charged
            result = "CODE_FOUND";
            message = "This order has already been paid.";
        } else {
            result = "EXECUTE_SUCCESS";
            message = "Thank you, your payment was received.";
            o.addProperty("newCode", String.format(Locale.US, "%012d", Math.abs(new SecureRandom().nextLong() % 1000000000000L)));
        }
        o.addProperty("resultStatusCode", result);
        o.addProperty("payment_message", message);
        return o;
    }

    /**
     * The HLS playlist of the channel or film whose stream is at path, in 10 s segments: a film's
     * lists its length ("seconds") and ends; a live channel's is a window of three that goes on.
     */
    private byte[] playlist(String path) {
        for (String kind : new String[]{"channels", "vods"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject();
                if (!item.get("stream").getAsString().split("\\?")[0].equals(path)) continue;
                boolean film = item.has("seconds");
                StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
                for (int i = 0, left = film ? item.get("seconds").getAsInt() : 30; left > 0; i++, left -= 10) {
                    m3u.append("#EXTINF:").append(Math.min(10, left)).append(".0,\nsegment").append(i).append(".ts\n");
                }
                if (film) m3u.append("#EXT-X-ENDLIST\n");
                return m3u.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return new byte[0];
    }

    /** AES/CBC with the app's key as key and IV, zero-padded to whole blocks, then Base64. */
    static String encrypt(String text) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] key = ApiConstants.aesKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain square in a colour of its own for each path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
