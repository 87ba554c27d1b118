/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's own backend (every
 * ServerConnections call), the S3 object store the upload tasks put pictures in, the Twitter
 * status-update call twitter4j makes, and the geocoding web call behind ServerConnections.getAddress
 * (the nearest place in places.tsv beside this file). One JDK HTTP server on a loopback port; all
 * state is in memory. No SMS can be sent from here: the codes it makes are printed and kept.
 *
 * Run alone: StubServer [port]; in tests: new StubServer(0).start() and point
 * ServerConnections.BASE_URL at url() and ServerConnections.S3_ENDPOINT at s3Url().
 */
package com.soltatro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StubServer {

    /** A registered number and what its owner told the server. */
    public static class User {
        public String phone, isdCode = "", deviceToken = "", gcmId = "";
        public JSONObject profile = new JSONObject();
        public boolean ready;
        public final Map<String, String> contacts = new LinkedHashMap<String, String>();
        public final Map<String, Integer> tags = new HashMap<String, Integer>();
        public final Map<String, Integer> ratings = new HashMap<String, Integer>();
        public final Set<String> hidden = new LinkedHashSet<String>();
        public final Set<Integer> favourites = new LinkedHashSet<Integer>();
        public final JSONObject settings = new JSONObject();
        public final List<JSONObject> notifications = new ArrayList<JSONObject>();
    }

    public final Map<String, User> users = new HashMap<String, User>();
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Contacts uploaded before their device's number was verified, by device token. */
    public final Map<String, Map<String, String>> pendingContacts = new HashMap<String, Map<String, String>>();
    public final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    public final List<JSONObject> kept = new ArrayList<JSONObject>();
    public final List<String> tweets = new ArrayList<String>();
    /** The SMS the server would have sent: "number: text". */
    public final List<String> sms = new ArrayList<String>();
    private final Map<Integer, String> services = new LinkedHashMap<Integer, String>();
    private final Set<Integer> searchable = new LinkedHashSet<Integer>();
    private JSONObject master;
    private final List<String[]> places = new ArrayList<String[]>();
    private final Random random = new Random();
    private int nextNotification = 1;
    private final HttpServer server;
    private final ServerSocket objectStore;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        objectStore = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            master = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/databaselocalData.json")), "UTF-8"))
                    .getJSONObject("payload");
            JSONArray arr = master.getJSONArray("services");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject s = arr.getJSONObject(i);
                services.put(s.getInt("id"), s.getString("serviceName"));
                if (s.getInt("isSearch") == 1) {
                    searchable.add(s.getInt("id"));
                }
            }
            for (String line : Files.readAllLines(Paths.get("stubs/server/com/soltatro/stub/places.tsv"))) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    places.add(line.split("\t"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public StubServer start() {
        server.start();
        Thread t = new Thread(this::serveObjects, "stub-s3");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        try {
            objectStore.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The object store's endpoint: its own socket, as the upload client wants its ETag header spelt exactly. */
    public String s3Url() {
        return "http://127.0.0.1:" + objectStore.getLocalPort() + "/";
    }

    /** PUT /bucket/key keeps the object and answers its MD5 as the ETag; GET /bucket/key serves it. */
    private void serveObjects() {
        while (!objectStore.isClosed()) {
            try (Socket sock = objectStore.accept()) {
                InputStream in = sock.getInputStream();
                String[] request = line(in).split(" ");
                int length = 0;
                boolean continued = false, chunked = false;
                for (String h; !(h = line(in)).isEmpty();) {
                    String name = h.substring(0, h.indexOf(':')).trim().toLowerCase();
                    String value = h.substring(h.indexOf(':') + 1).trim();
                    length = name.equals("content-length") ? Integer.parseInt(value) : length;
                    continued |= name.equals("expect") && value.equalsIgnoreCase("100-continue");
                    chunked |= name.equals("x-amz-decoded-content-length");
                }
                OutputStream out = sock.getOutputStream();
                if (continued) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("US-ASCII"));
                }
                byte[] body = new byte[length];
                for (int n = 0; n < length;) {
                    n += in.read(body, n, length - n);
                }
                if (chunked) {
                    body = awsChunks(body);
                }
                String key = URLDecoder.decode(request[1].substring(1).replaceFirst("\\?.*", ""), "UTF-8");
                byte[] data = new byte[0];
                String status = "200 OK", etag = "";
                synchronized (this) {
                    if (request[0].equals("PUT")) {
                        objects.put(key, body);
                        etag = "ETag: \"" + md5(body) + "\"\r\n";
                    } else if (objects.containsKey(key)) {
                        data = objects.get(key);
                    } else {
                        status = "404 Not Found";
                    }
                }
                out.write(("HTTP/1.1 " + status + "\r\n" + etag + "Content-Length: " + data.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                out.write(data);
                out.flush();
            } catch (Exception e) {
                if (!objectStore.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The payload of a body the client signed chunk by chunk: "size;chunk-signature=...\r\ndata\r\n" until size 0. */
    private static byte[] awsChunks(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(body);
        for (int size; (size = Integer.parseInt(line(in).split(";")[0], 16)) > 0;) {
            byte[] chunk = new byte[size];
            in.read(chunk, 0, size);
            out.write(chunk);
            line(in);
        }
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n';) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stub server at " + s.url() + ", object store at " + s.s3Url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = read(ex.getRequestBody());
        String reply;
        try {
            synchronized (this) {
                if (path.startsWith("maps/api/geocode/json")) {
                    reply = geocode(ex.getRequestURI().getQuery()).toString();
                } else if (path.startsWith("twitter/")) {
                    reply = tweet(new String(body, "UTF-8")).toString();
                } else {
                    JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, "UTF-8"));
                    reply = call(path, in).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"type\":\"ERROR\",\"message\":\"" + e + "\",\"code\":500}";
        }
        send(ex, 200, "application/json", reply.getBytes("UTF-8"));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    static JSONObject reply(int code, String message, Object payload) throws JSONException {
        JSONObject o = new JSONObject().put("type", code == 200 ? "OK" : "ERROR").put("message", message).put("code", code);
        return payload == null ? o : o.put("payload", payload);
    }

    /** The number as the app stores it: country code and number, zero-padded to 16 digits. */
    public static String sixteen(String digits) {
        String n = "0000000000000000" + digits.replaceAll("[^0-9]", "");
        return n.substring(n.length() - 16);
    }

    private JSONObject call(String path, JSONObject in) throws JSONException {
        if (path.equals("sendSms")) {
            String phone = sixteen(in.getString("isdCode") + in.getString("number"));
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            sms("+" + in.getString("isdCode") + " " + in.getString("number"), "your SoltaTro code is " + code);
            return reply(200, "A verification code was sent by SMS", null);
        }
        if (path.equals("verifyCode")) {
            return verify(in);
        }
        if (path.equals("masterList")) {
            return reply(200, "Master list", new JSONObject(master.toString()).put("date", String.valueOf(now())));
        }
        if (path.equals("sendContacts") && !users.containsKey(in.optString("phone"))) {
            Map<String, String> list = new LinkedHashMap<String, String>();
            if (in.optInt("batch") > 0 && pendingContacts.containsKey(in.getString("deviceToken"))) {
                list.putAll(pendingContacts.get(in.getString("deviceToken")));
            }
            putContacts(list, in.getJSONArray("contacts"));
            pendingContacts.put(in.getString("deviceToken"), list);
            return reply(200, "Contacts received", null);
        }
        User me = users.get(in.optString("phone"));
        if (me == null) {
            return reply(404, "This number is not registered", null);
        }
        if (!me.deviceToken.equals(in.optString("deviceToken"))) {
            return reply(101, "Your number was verified on another device", null);
        }
        return userCall(path, in, me);
    }

    private JSONObject verify(JSONObject in) throws JSONException {
        String phone = in.getString("phone");
        if (!in.getString("code").equals(codes.get(phone))) {
            return reply(402, "The code you entered is not correct", null);
        }
        codes.remove(phone);
        User u = users.get(phone);
        for (User moved : users.values()) {
            if (u == null && moved.deviceToken.equals(in.getString("deviceToken"))) {
                // A new number on a device that holds an account: the account moves to it.
                u = users.remove(moved.phone);
                u.phone = phone;
                users.put(phone, u);
                break;
            }
        }
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.profile.put("firstName", "").put("lastName", "").put("profileImageURL", "").put("profileImageFileName", "")
                    .put("serviceID1", "0").put("serviceID2", "0");
            users.put(phone, u);
        }
        u.isdCode = in.getString("isdCode");
        u.deviceToken = in.getString("deviceToken");
        u.gcmId = in.optString("gcmId");
        Map<String, String> pending = pendingContacts.remove(u.deviceToken);
        if (pending != null) {
            u.contacts.clear();
            u.contacts.putAll(pending);
            u.ready = true;
        }
        JSONObject p = new JSONObject();
        for (String k : new String[] { "firstName", "lastName", "profileImageURL", "profileImageFileName", "serviceID1" }) {
            p.put(k, u.profile.optString(k));
        }
        p.put("contactAvailable", u.ready ? 1 : 0);
        return reply(200, "Verified", p);
    }

    private static void putContacts(Map<String, String> list, JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            if (c.optInt("isDeleted") == 1) {
                list.remove(c.getString("contactNumber"));
            } else {
                list.put(c.getString("contactNumber"), c.optString("name"));
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject userCall(String path, JSONObject in, User me) throws JSONException {
        switch (path) {
        case "sendDeviceToken":
            me.gcmId = in.optString("gcmId");
            return reply(200, "Device registered", null);
        case "sendContacts":
            if (!in.optBoolean("isUpdate") && in.optInt("batch") == 0) {
                me.contacts.clear();
            }
            putContacts(me.contacts, in.getJSONArray("contacts"));
            if (in.optBoolean("isLast")) {
                me.ready = true;
            }
            return reply(200, "Contacts received", null);
        case "isReady": {
            if (!me.ready) {
                return reply(102, "Your contacts are being processed", null);
            }
            int common = 0;
            for (String n : me.contacts.keySet()) {
                common += commonFriends(me, n).isEmpty() ? 0 : 1;
            }
            return reply(200, "Ready", new JSONObject().put("common_contact_count", common));
        }
        case "getContactDetails":
            return contactDetails(me);
        case "getProfile": {
            JSONObject p = new JSONObject(me.profile.toString());
            p.put("linkBookServiceId", cloudTag(me.phone));
            JSONArray tags = new JSONArray();
            for (Map.Entry<Integer, Integer> e : tagCounts(me.phone).entrySet()) {
                if (searchable.contains(e.getKey())) {
                    tags.put(String.valueOf(e.getKey()));
                }
            }
            return reply(200, "Profile", p.put("suggestedService", tags));
        }
        case "updateProfile": {
            JSONObject p = in.getJSONObject("profile");
            for (Iterator<String> it = p.keys(); it.hasNext();) {
                String k = it.next();
                me.profile.put(k, p.get(k));
            }
            me.profile.put("profileImageURL", p.optString("profileImageFileName").isEmpty() ? "" : s3Url() + "soltatro-profile/");
            return reply(200, "Profile saved", new JSONObject().put("profileImageURL", me.profile.getString("profileImageURL"))
                    .put("profileImageFileName", me.profile.optString("profileImageFileName")));
        }
        case "updateSetting": {
            JSONObject p = in.getJSONObject("settings");
            for (Iterator<String> it = p.keys(); it.hasNext();) {
                String k = it.next();
                me.settings.put(k, p.get(k));
            }
            return reply(200, "Settings saved", null);
        }
        case "getFriends": {
            if (!me.ready) {
                return reply(102, "Your contacts are being processed", null);
            }
            JSONArray arr = new JSONArray();
            boolean anyUser = false;
            for (String n : me.contacts.keySet()) {
                anyUser |= users.containsKey(n);
                List<String> common = commonFriends(me, n);
                if (!common.isEmpty()) {
                    arr.put(new JSONObject().put("contactNumber", n).put("friends", new JSONArray(common)));
                }
            }
            return anyUser ? reply(200, "Common friends", arr) : reply(204, "None of your contacts are on SoltaTro yet", null);
        }
        case "hide":
        case "tag": {
            JSONArray arr = in.getJSONArray("contacts");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject c = arr.getJSONObject(i);
                if (path.equals("tag")) {
                    me.tags.put(c.getString("contactNumber"), c.getInt("serviceId"));
                } else if (c.getInt("isHidden") == 1) {
                    me.hidden.add(c.getString("contactNumber"));
                } else {
                    me.hidden.remove(c.getString("contactNumber"));
                }
            }
            return reply(200, path.equals("tag") ? "Tagged" : "Saved", null);
        }
        case "rate": {
            JSONArray arr = in.getJSONArray("numbers");
            for (int i = 0; i < arr.length(); i++) {
                me.ratings.put(arr.getString(i), in.getInt("rating"));
            }
            return reply(200, "Thank you for rating", null);
        }
        case "getFavorites":
            return reply(200, "Favourites", new JSONArray(me.favourites));
        case "getNotifications":
            return reply(200, "Notifications", new JSONArray(me.notifications));
        case "deleteAccount":
            users.remove(me.phone);
            return reply(200, "Your account was deleted", null);
        case "getS3":
            return reply(200, "Upload keys", new JSONObject().put("profileImageBucket", "soltatro-profile")
                    .put("soltaTroImagesBucket", "soltatro-images").put("AccessKeyId", "STUBKEY").put("SecretAccessKey", "STUBSECRET")
                    .put("S3Reason", "us-west-2"));
        case "makeFavorite":
            if (in.getString("action").equalsIgnoreCase("add")) {
                me.favourites.add(in.getInt("serviceId"));
            } else {
                me.favourites.remove(in.getInt("serviceId"));
            }
            return reply(200, in.getString("action").equalsIgnoreCase("add") ? "Added to favourites" : "Removed from favourites", null);
        case "report":
        case "giveFeedback":
            kept.add(new JSONObject(in.toString()).put("call", path));
            return reply(200, path.equals("report") ? "Thank you, we will look into it" : "Thank you for your feedback", null);
        case "requestService":
            for (String name : services.values()) {
                if (name.equalsIgnoreCase(in.getString("name").trim())) {
                    return reply(409, name + " is already listed", null);
                }
            }
            kept.add(new JSONObject(in.toString()).put("call", path));
            return reply(200, "Thank you, we will add it soon", null);
        case "liveSearch": {
            JSONArray arr = new JSONArray();
            String text = in.getString("text").trim().toLowerCase();
            for (Map.Entry<Integer, String> s : services.entrySet()) {
                if (searchable.contains(s.getKey()) && s.getValue().toLowerCase().contains(text)) {
                    arr.put(new JSONObject().put("name", s.getValue()).put("services", new JSONArray().put(s.getKey())));
                }
            }
            return reply(200, "Services", arr);
        }
        case "getSearch":
            return search(me, in.getInt("serviceId"));
        case "getAdv":
            return advertisers(in);
        case "shareSocial":
            return share(me, in);
        default:
            return reply(404, "Unknown call " + path, null);
        }
    }

    /** What others tagged this number as, with counts. */
    Map<Integer, Integer> tagCounts(String number) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (User u : users.values()) {
            Integer t = u.tags.get(number);
            if (t != null && t > 0) {
                counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
            }
        }
        return counts;
    }

    /** The tag others give a number most. */
    int cloudTag(String number) {
        int best = 0, bestCount = 0;
        for (Map.Entry<Integer, Integer> e : tagCounts(number).entrySet()) {
            if (e.getValue() > bestCount) {
                best = e.getKey();
                bestCount = e.getValue();
            }
        }
        return best;
    }

    /** The numbers that I and the user with this number both have. */
    List<String> commonFriends(User me, String number) {
        List<String> common = new ArrayList<String>();
        User other = users.get(number);
        if (other != null) {
            for (String n : other.contacts.keySet()) {
                if (me.contacts.containsKey(n) && !n.equals(me.phone)) {
                    common.add(n);
                }
            }
        }
        return common;
    }

    private JSONObject contactDetails(User me) throws JSONException {
        JSONArray arr = new JSONArray();
        for (String n : me.contacts.keySet()) {
            User u = users.get(n);
            int sum = 0, count = 0;
            for (User r : users.values()) {
                Integer rate = r.ratings.get(n);
                if (rate != null) {
                    sum += rate;
                    count++;
                }
            }
            JSONObject c = new JSONObject().put("contactNumber", n).put("isSubscribers", u == null ? "0" : "1")
                    .put("serviceID1", u == null ? "0" : u.profile.optString("serviceID1", "0"))
                    .put("serviceID2", u == null ? "0" : u.profile.optString("serviceID2", "0"))
                    .put("taggedServicesId", me.tags.containsKey(n) ? String.valueOf(me.tags.get(n)) : "0")
                    .put("linkBookServiceId", String.valueOf(cloudTag(n)))
                    .put("commonFriendCount", String.valueOf(commonFriends(me, n).size()))
                    .put("avgRating", String.valueOf(sum)).put("ratingCount", String.valueOf(count))
                    .put("rating", me.ratings.containsKey(n) ? String.valueOf(me.ratings.get(n)) : "")
                    .put("isContactHidden", me.hidden.contains(n) ? "1" : "0");
            JSONArray suggested = new JSONArray();
            int top = cloudTag(n);
            for (Map.Entry<Integer, Integer> e : tagCounts(n).entrySet()) {
                suggested.put(new JSONObject().put("serviceId", String.valueOf(e.getKey())).put("count", String.valueOf(e.getValue()))
                        .put("isPrimary", e.getKey() == top ? "1" : "0").put("isSearchable", searchable.contains(e.getKey()) ? "1" : "0"));
            }
            arr.put(c.put("suggestedService", suggested));
        }
        return reply(200, "Contact details", new JSONObject().put("serverCurrentTime", String.valueOf(now())).put("contacts", arr));
    }

    /** My contacts' contacts that someone tagged with the service, with how many tagged and rated them. */
    private JSONObject search(User me, int serviceId) throws JSONException {
        Map<String, int[]> found = new LinkedHashMap<String, int[]>();
        for (String friend : me.contacts.keySet()) {
            User f = users.get(friend);
            if (f == null) {
                continue;
            }
            for (String n : f.contacts.keySet()) {
                if (n.equals(me.phone) || me.contacts.containsKey(n)) {
                    continue;
                }
                Integer count = tagCounts(n).get(serviceId);
                if (count != null && !found.containsKey(n)) {
                    int rated = 0;
                    for (User r : users.values()) {
                        rated += r.ratings.containsKey(n) ? 1 : 0;
                    }
                    found.put(n, new int[] { count, rated });
                }
            }
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, int[]> e : found.entrySet()) {
            arr.put(new JSONObject().put("contactNumber", e.getKey()).put("count", e.getValue()[0]).put("totalRated", e.getValue()[1]));
        }
        return reply(200, "Search results", new JSONObject().put("firstDegree", arr));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Users advertising the service (their serviceID2) within the radius (km) of the point. */
    private JSONObject advertisers(JSONObject in) throws JSONException {
        JSONArray arr = new JSONArray();
        for (User u : users.values()) {
            JSONObject p = u.profile;
            if (!p.optString("switchStatus").equals("1") || !p.optString("serviceID2").equals(in.getString("serviceId"))
                    || p.optString("latitude").isEmpty()) {
                continue;
            }
            if (km(in.getDouble("lat"), in.getDouble("longi"), p.getDouble("latitude"), p.getDouble("longitude")) <= in.getDouble("radius")) {
                int sum = 0, count = 0;
                for (User r : users.values()) {
                    if (r.ratings.containsKey(u.phone)) {
                        sum += r.ratings.get(u.phone);
                        count++;
                    }
                }
                arr.put(new JSONObject().put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName"))
                        .put("location", p.optString("address")).put("webAddress", p.optString("webAddress"))
                        .put("latitude", p.optString("latitude")).put("longitude", p.optString("longitude"))
                        .put("mobileNumber", u.phone).put("profileImageURL", p.optString("profileImageURL"))
                        .put("profileImageFileName", p.optString("profileImageFileName"))
                        .put("avgRating", count == 0 ? "" : String.format("%.1f", (double) sum / count))
                        .put("serviceID1", p.optString("serviceID1")).put("serviceID2", p.optString("serviceID2", "0")));
            }
        }
        return reply(200, "Advertisers", arr);
    }

    /** Push shares become notifications for recipients on the app; SMS invites are printed. */
    private JSONObject share(User me, JSONObject in) throws JSONException {
        JSONArray numbers = in.getJSONArray("numbers");
        String name = (me.profile.optString("firstName") + " " + me.profile.optString("lastName")).trim();
        for (int i = 0; i < numbers.length(); i++) {
            String n = numbers.getString(i);
            User to = users.get(n.length() == 16 ? n : sixteen(me.isdCode + n.replaceFirst("^0", "")));
            if (in.getString("type").equalsIgnoreCase("sms") || to == null) {
                sms(n, name + " invites you to SoltaTro");
            } else {
                to.notifications.add(new JSONObject().put("notificationId", String.valueOf(nextNotification++)).put("message",
                        name + " shared a contact with you").put("name", name).put("mobileNumber", me.phone).put("utime", now())
                        .put("messageType", in.getString("action")).put("url", me.profile.optString("profileImageURL")
                                + me.profile.optString("profileImageFileName")).put("data", in.getString("message")));
            }
        }
        return reply(200, in.getString("type").equalsIgnoreCase("sms") ? "Invitation sent" : "Shared", null);
    }

    private void sms(String to, String text) {
        sms.add(to + ": " + text);
        System.out.println("SMS to " + to + ": " + text);
    }

    /** The nearest place in places.tsv, in the geocoding service's reply form. */
    private JSONObject geocode(String query) throws JSONException, IOException {
        String[] ll = URLDecoder.decode(query.replaceFirst(".*latlng=", "").replaceFirst("&.*", ""), "UTF-8").split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        String[] best = null;
        for (String[] p : places) {
            if (best == null || km(lat, lng, Double.parseDouble(p[0]), Double.parseDouble(p[1]))
                    < km(lat, lng, Double.parseDouble(best[0]), Double.parseDouble(best[1]))) {
                best = p;
            }
        }
        if (best == null) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        }
        JSONArray parts = new JSONArray()
                .put(new JSONObject().put("long_name", best[2]).put("types", new JSONArray().put("sublocality").put("political")))
                .put(new JSONObject().put("long_name", best[3]).put("types", new JSONArray().put("locality").put("political")))
                .put(new JSONObject().put("long_name", best[4]).put("types", new JSONArray().put("administrative_area_level_1")))
                .put(new JSONObject().put("long_name", best[5]).put("types", new JSONArray().put("country")));
        JSONObject result = new JSONObject().put("formatted_address", best[2] + ", " + best[3] + ", " + best[4] + ", " + best[5])
                .put("address_components", parts);
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    /** twitter4j's statuses/update: answers the posted status. */
    private JSONObject tweet(String form) throws JSONException, IOException {
        String status = "";
        for (String kv : form.split("&")) {
            if (kv.startsWith("status=")) {
                status = URLDecoder.decode(kv.substring(7), "UTF-8");
            }
        }
        tweets.add(status);
        return new JSONObject().put("id", tweets.size()).put("id_str", String.valueOf(tweets.size())).put("text", status)
                .put("created_at", "Fri Dec 18 10:00:00 +0000 2026")
                .put("user", new JSONObject().put("id", 1).put("screen_name", "soltatro_user").put("name", "SoltaTro user"));
    }
}
