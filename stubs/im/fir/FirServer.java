/*
 * Stand-in for the fir.im update server: a loopback HTTP server (127.0.0.1, ephemeral port) that
 * answers GET /apps/latest/<app id>?api_token=<token> with the newest release (highest build) of
 * that app in releases.json, as JSON; 404 for an app it does not hold. The install URL, a path in
 * the data, is answered as a URL on this server.
 */
package im.fir;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class FirServer {
    private static HttpServer server;
    private static String baseUrl;
    /** app id -> list of releases. */
    private static JSONObject releases;

    private FirServer() {
    }

    /** Starts the server (once) with the releases of releases.json; returns "http://127.0.0.1:PORT". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (InputStream in = FirServer.class.getResourceAsStream("releases.json")) {
                releases = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/apps/latest/", FirServer::answerLatest);
            // start() runs on a daemon thread, whose daemon state the server's dispatcher thread
            // takes, so that it never holds the JVM; joined, so that no stop() comes before it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Stops the server; the next start() reads releases.json again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a release (a JSON object with the fields of the data file) to an app of the running server. */
    public static synchronized void addRelease(String appId, String releaseJson) {
        JSONArray list = releases.getJSONArray(appId);
        if (list == null) {
            list = new JSONArray();
            releases.put(appId, list);
        }
        list.add(JSON.parseObject(releaseJson));
    }

    private static synchronized JSONObject latest(String appId) {
        JSONArray list = releases.getJSONArray(appId);
        JSONObject newest = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject release = list.getJSONObject(i);
            if (newest == null || release.getIntValue("build") > newest.getIntValue("build")) {
                newest = release;
            }
        }
        if (newest == null) {
            return null;
        }
        JSONObject answer = newest.clone();
        answer.put("installUrl", baseUrl + answer.getString("installUrl"));
        return answer;
    }

    private static void answerLatest(HttpExchange exchange) throws IOException {
        // The api_token query is never read, so any token gets an answer, unlike the fir.im
        // service, which requires a valid one.
        String appId = exchange.getRequestURI().getPath().substring("/apps/latest/".length());
        JSONObject release = latest(appId);
        if (release == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = release.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
