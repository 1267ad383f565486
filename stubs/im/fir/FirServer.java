/*
 * Stand-in for the fir.im update server: a loopback HTTP server (127.0.0.1, ephemeral port) that
 * answers GET /apps/latest/<app id>?api_token=<token> with the newest release (highest build) of
 * that app in releases.json, as JSON; 404 for an app it does not hold. Install URLs written as
 * paths in the data are answered as URLs on this server.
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
            // Started from a daemon thread, so that the server's threads never hold the JVM.
            final Object[] started = new Object[1];
            Thread starter = new Thread(() -> {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    http.createContext("/apps/latest/", FirServer::answerLatest);
                    http.start();
                    started[0] = http;
                } catch (IOException e) {
                    started[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (started[0] instanceof IOException) {
                throw (IOException) started[0];
            }
            server = (HttpServer) started[0];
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
        for (String key : new String[] {"installUrl", "update_url"}) {
            String url = answer.getString(key);
            if (url != null && url.startsWith("/")) {
                answer.put(key, baseUrl + url);
            }
        }
        return answer;
    }

    private static void answerLatest(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestURI().getPath().substring("/apps/latest/".length());
        JSONObject release = "GET".equals(exchange.getRequestMethod()) ? latest(appId) : null;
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
