/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) server behind the Android SDK: an in-process
 * store of objects loaded from data.json (or the class-path resource named by the system property
 * "avoscloud.data"), the three cloud functions the app calls, anonymous users, and a loopback HTTP
 * server (127.0.0.1, ephemeral port) serving the stored files from files/. Every request checks the
 * device's network first and answers asynchronously on the main thread.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CloudServer {
    static final String FILE_CLASS = "_File";
    static final String USER_CLASS = "_User";
    private static final String CURRENT_USER_KEY = "currentUser";

    interface Call<R> {
        R run() throws AVException;
    }

    interface Reply<R> {
        void done(R result, AVException e);
    }

    private static Context context;
    private static HttpServer http;
    private static String baseUrl;
    /** class name -> objectId -> object, in creation order. */
    private static final Map<String, Map<String, AVObject>> classes = new LinkedHashMap<String, Map<String, AVObject>>();
    private static long clock;

    private CloudServer() {
    }

    static synchronized void start(Context appContext) {
        context = appContext.getApplicationContext();
        startHttp();
        load(System.getProperty("avoscloud.data", "com/avos/avoscloud/data.json"));
    }

    /* ---------------------------------- requests ---------------------------------- */

    /** Runs the call on the main thread after the caller returns, and hands its outcome to reply. */
    static <R> void request(final Call<R> call, final Reply<R> reply) {
        final boolean online = isOnline();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                R result = null;
                AVException error = null;
                try {
                    if (!online) {
                        throw new AVException(AVException.CONNECTION_FAILED, "Connection failed: the network is not available");
                    }
                    result = call.run();
                } catch (AVException e) {
                    error = e;
                }
                reply.done(result, error);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<AVObject> find(String className, List<String> objectIds, Collection<String> includes, final String orderKey) {
        List<AVObject> found = new ArrayList<AVObject>();
        for (AVObject object : table(className).values()) {
            if (objectIds == null || objectIds.contains(object.objectId)) {
                found.add(copy(object, includes));
            }
        }
        if (orderKey != null) {
            Collections.sort(found, (a, b) -> ((Comparable) a.get(orderKey)).compareTo(b.get(orderKey)));
        }
        return found;
    }

    static AVObject get(String className, String objectId, Collection<String> includes) throws AVException {
        AVObject object = table(className).get(objectId);
        if (object == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "No " + className + " object with objectId " + objectId);
        }
        return copy(object, includes);
    }

    static Object callFunction(String name, Map<String, ?> params) throws AVException {
        if ("createLZAccount".equals(name)) {
            return createAccount(params);
        } else if ("getCarouselList".equals(name)) {
            return carouselList();
        } else if ("getGroupsWithSeries".equals(name)) {
            return groupsWithSeries();
        }
        throw new AVException(AVException.SCRIPT_ERROR, "Cloud function not found: " + name);
    }

    /**
     * The user is saved with no fields, and the device keeps only its objectId; the SDK's
     * anonymous user also gets anonymous authData and a session token.
     */
    static AVUser logInAnonymously() {
        AVUser user = new AVUser(newObjectId());
        save(user);
        setCurrentUser(user.objectId);
        return user;
    }

    /** The user of the session cached on the device, as the SDK keeps it: asks no server. */
    static AVUser currentUser() {
        String objectId = preferences().getString(CURRENT_USER_KEY, null);
        return objectId == null ? null : new AVUser(objectId);
    }

    static void setCurrentUser(String objectId) {
        preferences().edit().putString(CURRENT_USER_KEY, objectId).apply();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("avoscloud_session", Context.MODE_PRIVATE);
    }

    /* ------------------------------- cloud functions ------------------------------- */

    /** Finds the Account of params.deviceId, or makes one holding the Account template's resources. */
    private static String createAccount(Map<String, ?> params) {
        Object deviceId = params.get("deviceId");
        AVRelation<?> resources = null;
        for (AVObject account : table("Account").values()) {
            if (deviceId.equals(account.fields.get("deviceId"))) {
                return account.objectId;
            }
            if (resources == null && account.getBoolean("isTemplate")) {
                resources = account.getRelation("resources");
            }
        }
        AVObject account = new AVObject("Account", newObjectId());
        account.fields.put("deviceId", deviceId);
        if (resources != null) {
            account.fields.put("resources", resources);
        }
        save(account);
        return account.objectId;
    }

    /** Each Carousel object as {relateType, image._url, relateId, relateTitle}. */
    private static List<Map<String, Object>> carouselList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (AVObject carousel : table("Carousel").values()) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("relateType", carousel.getString("relateType"));
            item.put("image._url", fileUrl(carousel, "image"));
            AVObject relate = stored(carousel.getAVObject("relate"));
            if (relate != null) {
                item.put("relateId", relate.objectId);
                item.put("relateTitle", relate.getString("title"));
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Each TemplateGroup as {title, series}, each series as {count, tmplType, description, seriesId,
     * image, tmplId, title}; tmplId and tmplType name the series' first template by uniqueSequence.
     */
    private static List<Map<String, Object>> groupsWithSeries() {
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (AVObject group : table("TemplateGroup").values()) {
            List<Map<String, Object>> seriesList = new ArrayList<Map<String, Object>>();
            for (AVObject series : members(group, "series")) {
                int count = 0;
                AVObject first = null;
                String firstType = null;
                for (String relation : new String[] {"chatTemplates", "circleTemplates"}) {
                    for (AVObject template : members(series, relation)) {
                        count++;
                        if (first == null || template.getInt("uniqueSequence") < first.getInt("uniqueSequence")) {
                            first = template;
                            firstType = relation;
                        }
                    }
                }
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("count", Integer.valueOf(count));
                item.put("tmplType", firstType);
                item.put("description", series.getString("description"));
                item.put("seriesId", series.objectId);
                item.put("image", fileUrl(series, "image"));
                item.put("tmplId", first == null ? null : first.objectId);
                item.put("title", series.getString("title"));
                seriesList.add(item);
            }
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", group.getString("title"));
            item.put("series", seriesList);
            groups.add(item);
        }
        return groups;
    }

    /* ------------------------------------ store ------------------------------------ */

    private static Map<String, AVObject> table(String className) {
        Map<String, AVObject> table = classes.get(className);
        return table != null ? table : Collections.<String, AVObject>emptyMap();
    }

    private static void save(AVObject object) {
        // The server stamps createdAt with the real time of creation; here a counter stands in,
        // one second per saved object. For example, the third object in data.json gets
        // 1451606403000, and an account made later by createLZAccount gets the next second after
        // the last loaded object.
        clock += 1000;
        object.createdAt = new Date(clock);
        Map<String, AVObject> table = classes.get(object.className);
        if (table == null) {
            table = new LinkedHashMap<String, AVObject>();
            classes.put(object.className, table);
        }
        table.put(object.objectId, object);
    }

    private static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** The stored object that a pointer names, or null. */
    private static AVObject stored(AVObject pointer) {
        return pointer == null ? null : table(pointer.className).get(pointer.objectId);
    }

    private static String fileUrl(AVObject object, String key) {
        AVObject file = stored(object.getAVObject(key));
        return file == null ? null : file.getString("url");
    }

    private static List<AVObject> members(AVObject object, String relationKey) {
        AVRelation<AVObject> relation = object.getRelation(relationKey);
        List<AVObject> members = new ArrayList<AVObject>();
        for (AVObject member : table(relation.targetClassName).values()) {
            if (relation.objectIds.contains(member.objectId)) {
                members.add(member);
            }
        }
        return members;
    }

    /** What a client receives: included pointers and files whole, other pointers as bare ids. */
    private static AVObject copy(AVObject object, Collection<String> includes) {
        AVObject copy = new AVObject(object.className, object.objectId);
        copy.createdAt = object.createdAt;
        for (Map.Entry<String, Object> field : object.fields.entrySet()) {
            Object value = field.getValue();
            if (value instanceof AVObject) {
                AVObject pointer = (AVObject) value;
                AVObject target = stored(pointer);
                boolean whole = target != null && (includes.contains(field.getKey()) || FILE_CLASS.equals(pointer.className));
                value = whole ? copy(target, Collections.<String>emptyList()) : new AVObject(pointer.className, pointer.objectId);
            }
            copy.fields.put(field.getKey(), value);
        }
        return copy;
    }

    /*
     * data.json: {"ClassName": [{"objectId": "...", "field": value, ...}, ...], ...}. A value is a
     * string, number or boolean, {"pointer": "Class/objectId"}, {"file": "<_File objectId>"} or
     * {"relation": ["Class/objectId", ...]}. Each _File gets "url" = http://127.0.0.1:<port>/<name>.
     */
    private static void load(String resource) {
        classes.clear();
        clock = 1451606400000L; // 2016-01-01, then one second per object in file order
        JSONObject data;
        try (InputStream in = CloudServer.class.getClassLoader().getResourceAsStream(resource)) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String className : data.keySet()) {
            for (Object row : data.getJSONArray(className)) {
                JSONObject json = (JSONObject) row;
                AVObject object = new AVObject(className, json.getString("objectId"));
                for (Map.Entry<String, Object> field : json.entrySet()) {
                    if (!"objectId".equals(field.getKey())) {
                        object.fields.put(field.getKey(), value(field.getValue()));
                    }
                }
                save(object);
            }
        }
        for (AVObject file : table(FILE_CLASS).values()) {
            file.fields.put("url", baseUrl + "/" + file.getString("name"));
        }
    }

    private static Object value(Object json) {
        if (!(json instanceof JSONObject)) {
            return json;
        }
        JSONObject special = (JSONObject) json;
        if (special.containsKey("pointer")) {
            return pointer(special.getString("pointer"));
        } else if (special.containsKey("file")) {
            return new AVObject(FILE_CLASS, special.getString("file"));
        }
        JSONArray refs = special.getJSONArray("relation");
        String targetClass = null;
        List<String> ids = new ArrayList<String>();
        for (Object ref : refs) {
            AVObject member = pointer((String) ref);
            targetClass = member.className;
            ids.add(member.objectId);
        }
        return new AVRelation<AVObject>(targetClass, ids);
    }

    private static AVObject pointer(String ref) {
        int slash = ref.indexOf('/');
        return new AVObject(ref.substring(0, slash), ref.substring(slash + 1));
    }

    /* ------------------------------- file HTTP server ------------------------------- */

    /**
     * Starts once per process. start() runs on a daemon thread, so that the server's dispatcher
     * thread, which takes that thread's daemon state, never holds the JVM.
     */
    private static void startHttp() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", CloudServer::serveFile);
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        InputStream in = CloudServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try (InputStream file = in) {
            body = file.readAllBytes();
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
