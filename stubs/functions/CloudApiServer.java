/*
 * Stand-in for the app's cloud functions API (the https://functions.example/app… endpoints that
 * ApiClient calls). The real service can't be had here, so this small server does the same work
 * from the app's own requests and the fields its listeners and screens read back: it keeps
 * users, sign-in codes, sessions, items, shared items and notifications, checks breaches against
 * a small local list, and serves each user's keys for the hidden key fetch (appGetKey).
 * JDK only (com.sun.net.httpserver, javax.crypto); a tiny JSON reader/writer is at the bottom.
 *
 * Run:   java -cp <classes> functions.CloudApiServer <port> [<data folder>]
 *        port 0 = any free port; the chosen one is printed. Listens on 127.0.0.1 only.
 * Data:  <folder>/cloudapi.json  the whole stored state (rewritten after every change)
 *        <folder>/codes          one line per e-mail code sent: "<time> <email> <code>"
 *        (the e-mail itself is a sign-in service: the code goes there and to stdout instead)
 *
 * Protocol, as ApiClient speaks it: every endpoint is POST /<name> or /<name>DEV (only the last
 * path segment counts, so a base URL with a path prefix works too); JSON body (empty = {});
 * the user's session token as the raw "Authorization" header value. Every answer is a JSON
 * object, errors too ({"error": "..."}), because the app's Volley JsonObjectRequest and
 * RemoveItemErrorListener parse the body. The app wraps the answer itself as
 * {"statusCode": 200, "data": <answer>}, so the shapes below are what the screens find in "data".
 *
 * Status codes the app branches on: 200 ok; 401 unknown/missing token (screens re-lock to login;
 * 408 is treated the same by the app but this server never sends it); 405 wrong or expired
 * e-mail code; 406 wrong or missing recovery code; 400 malformed body; 404 unknown item, user,
 * key or endpoint; 402 no active subscription (appCheckSubscription*).
 *
 * Rules chosen where the code leaves room (the plainest reading of the app):
 *  - Accounts are keyed by the e-mail, trimmed and lower-cased (cloud_email and
 *    cloud_business_email already send it so). An account is made at its first successful
 *    appCheckEmailToken; a code asked through appSendEmailTokenBusiness marks the account
 *    business. New accounts are unsubscribed ("NONE"); nothing here makes an account paid —
 *    tests call setSubscription (or edit cloudapi.json while the server is stopped).
 *  - Items: the app sends values already encrypted (application.encryptWithPassphrase) and never sends
 *    "encrypted", so a stored item gets "encrypted":"1" unless the body says otherwise, plus
 *    "id" (the record id the app sends back as "recordid" / "id"), "user" (the owner's e-mail,
 *    premium_list compares it with premiumEmail) and "modified" (fixed-width UTC time, the
 *    list's recents sort compares these strings). appUpdateItem replaces the item's fields with
 *    the ones sent (the app sends the whole entry; leaving "favorite" out is how it un-favours).
 *  - Sharing: an item's "shared" field is a list of e-mails (share_add appends to it, the edit
 *    screens send it back through appUpdateItem). appGetItemsShared gives a user the items of
 *    other owners whose "shared" holds that user's e-mail (case-insensitive);
 *    appRemoveSharedItem takes the caller's e-mail out of that list.
 *    Keys are per user, so an owner's encryptWithPassphrase values can't be read with the recipient's
 *    passphrase: appGetItemsShared re-encrypts the encrypted fields of each shared copy from
 *    the owner's passphrase to the recipient's (the server made both).
 *  - Company users = business accounts whose e-mail has the caller's domain (the caller
 *    included); a non-business caller gets an empty list. Answer {"users": [e-mails]}.
 *  - appSendNotification records {to, from, language, passname, time} under "notifications"
 *    (a push service stand-in) for a known user; an unknown user gets 404.
 *  - appGetBreaches is open (free users get three scans and send the token "none"); the token
 *    is not checked there.
 *  - Keys (appGetKey): at account creation the server makes a random "auth" and a random
 *    passphrase and stores "k" = the passphrase encrypted the way app.callbacks.AesCipher
 *    decrypt reads it back with "auth" as the password: Base64 of AES/CBC/PKCS5Padding over
 *    (16 random hex chars + passphrase), key = UTF-8 bytes of the first 32 hex chars of
 *    SHA-256(auth), IV = 16 random hex chars, as encryptWithPassphrase makes them. AesCipher decrypts with
 *    a random IV and drops the garbled first 16 bytes, so any IV reads back. The plain
 *    passphrase is not stored; the server gets it back from k and auth when it needs it.
 */
package functions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CloudApiServer {

    // ---- limits and names ----------------------------------------------------------------

    public static final String STATE_FILE = "cloudapi.json";
    public static final String CODES_FILE = "codes";
    static final long CODE_LIFETIME_MS = 15 * 60 * 1000L;
    static final int CODE_MAX_ATTEMPTS = 5;
    static final int MAX_TOKENS_PER_USER = 10;
    static final int MAX_BODY_BYTES = 8 * 1024 * 1024;

    /** Subscription states; ACTIVE and CANCELLED (still inside the paid period) pass the check. */
    public static final String SUB_NONE = "NONE", SUB_ACTIVE = "ACTIVE", SUB_CANCELLED = "CANCELLED",
            SUB_EXPIRED = "EXPIRED";

    /** Endpoints that need a known session token. */
    static final Set<String> AUTHORIZED = Set.of(
            "appGetUser", "appUpdateUser", "appCheckSubscription", "appCheckSubscriptionBusiness",
            "appCreateItems", "appGetItems", "appUpdateItem", "appRemoveItem", "appGetItemsShared",
            "appRemoveSharedItem", "appGetCompanyUsers", "appSendNotification", "appGetKey");

    /** Fields of an item that hold encryptWithPassphrase values ("description" is always read through decryptWithPassphrase). */
    static final String[] ENCRYPTED_FIELDS = {"name", "password", "old", "observation"};

    /** User fields appUpdateUser may not set: they belong to the server. */
    static final Set<String> SERVER_USER_FIELDS = Set.of(
            "email", "business", "subscription", "subscriptionStatus", "subscriptionId", "created",
            "keys", "tokens", "profile", "recovery", "recoveryenabled");

    /** The small breached list: common passwords and a stand-in count of breaches each. */
    static final Object[][] BREACHED = {
            {"123456", 42}, {"password", 31}, {"123456789", 27}, {"12345678", 18}, {"12345", 16},
            {"qwerty", 14}, {"abc123", 9}, {"111111", 8}, {"1234567", 7}, {"iloveyou", 5},
            {"admin", 4}, {"senha", 3}, {"123123", 3}, {"letmein", 2}, {"monkey", 1}, {"dragon", 1}};

    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    // ---- state -----------------------------------------------------------------------------

    private final File dir;
    private HttpServer http;
    private ExecutorService pool;

    /** email -> user object. */
    private Map<String, Object> users = new LinkedHashMap<>();
    /** record id -> item object. */
    private Map<String, Object> items = new LinkedHashMap<>();
    /** session token -> email. */
    private Map<String, Object> sessions = new LinkedHashMap<>();
    /** email -> {code, business, expires, attempts, subscriptionid} waiting for appCheckEmailToken. */
    private Map<String, Object> pending = new LinkedHashMap<>();
    /** every code sent: {email, code, business, time}. */
    private List<Object> codesSent = new ArrayList<>();
    /** appSendNotification records. */
    private List<Object> notifications = new ArrayList<>();
    /** uppercase SHA-1 hex -> breach count. */
    private final Map<String, Integer> breached = new LinkedHashMap<>();

    private CloudApiServer(File dir) {
        this.dir = dir;
        for (Object[] b : BREACHED) breached.put(sha1Hex((String) b[0]), (Integer) b[1]);
    }

    // ---- public Java API (for tests in the same JVM) ---------------------------------------

    /** Starts a server on 127.0.0.1:port (0 = any free port), keeping its data in dir (null = memory only). */
    public static CloudApiServer start(int port, File dir) throws IOException {
        CloudApiServer s = new CloudApiServer(dir);
        if (dir != null) {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
            s.load();
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "cloud-api");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base the app should put before the endpoint names, e.g. http://127.0.0.1:4321/ */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        synchronized (this) { save(); }
    }

    /** The last e-mail code sent to this address (used or not), or null. */
    public synchronized String lastCode(String email) {
        String e = normEmail(email);
        for (int i = codesSent.size() - 1; i >= 0; i--) {
            Map<String, Object> c = obj(codesSent.get(i));
            if (e.equals(c.get("email"))) return (String) c.get("code");
        }
        return null;
    }

    /** Sets an account's subscription state (NONE, ACTIVE, CANCELLED, EXPIRED); makes the account if needed. */
    public synchronized void setSubscription(String email, String status) {
        user(email, true).put("subscription", status.toUpperCase(Locale.ROOT));
        save();
    }

    public synchronized String subscription(String email) {
        Map<String, Object> u = user(email, false);
        return u == null ? null : (String) u.get("subscription");
    }

    /** Marks or unmarks an account as business; makes the account if needed. */
    public synchronized void setBusiness(String email, boolean business) {
        user(email, true).put("business", business);
        save();
    }

    /** The newest session token of this account, or null. */
    public synchronized String token(String email) {
        Map<String, Object> u = user(email, false);
        if (u == null) return null;
        List<Object> t = list(u.get("tokens"));
        return t.isEmpty() ? null : (String) t.get(t.size() - 1);
    }

    /** A named key of this account as appGetKey answers it ("auth", "k"), or null. */
    public synchronized String keyValue(String email, String name) {
        Map<String, Object> u = user(email, false);
        return u == null ? null : (String) obj(u.get("keys")).get(name);
    }

    /** The account's passphrase, read back from its k and auth keys, or null. */
    public synchronized String passphrase(String email) {
        Map<String, Object> u = user(email, false);
        return u == null ? null : passphraseOf(u);
    }

    /** Adds a password to the breached list (not saved; the list is rebuilt at start). */
    public synchronized void addBreachedPassword(String password, int count) {
        breached.put(sha1Hex(password), count);
    }

    /** The whole stored state, as written to cloudapi.json. */
    public synchronized String stateJson() { return Json.write(state()); }

    /** Encrypts as application.encryptWithPassphrase does (Base64, AES/CBC, 16-char prefix), with password as the key source. */
    public static String appEncrypt(String plain, String password) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(password),
                    new IvParameterSpec(randomHex(16).getBytes(StandardCharsets.UTF_8)));
            byte[] out = c.doFinal((randomHex(16) + plain).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads back an AesCipher/encryptWithPassphrase value: any IV, the first 16 bytes dropped. Throws when it can't. */
    public static String appDecrypt(String value, String password) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, aesKey(password), new IvParameterSpec(new byte[16]));
        byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(value));
        if (plain.length < 16) throw new IllegalArgumentException("too short");
        return new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -cp <classes> functions.CloudApiServer <port> [<data folder>]");
            System.exit(2);
        }
        File dir = args.length > 1 ? new File(args[1]) : null;
        CloudApiServer s = start(Integer.parseInt(args[0]), dir);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { synchronized (s) { s.save(); } }));
        System.out.println("CloudApiServer listening on " + s.baseUrl() + " (port " + s.port() + ")"
                + (dir != null ? ", data in " + dir.getAbsolutePath() : ", data in memory only"));
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    /** One answer: HTTP status and a JSON object body. */
    record Reply(int status, Map<String, Object> body) {
        static Reply ok(Object... kv) { return new Reply(200, map(kv)); }
        static Reply error(int status, String message) { return new Reply(status, map("error", message)); }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String name = "";
        try {
            String path = ex.getRequestURI().getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith("DEV")) name = name.substring(0, name.length() - 3);
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                reply = Reply.error(405, "POST only");
            } else {
                Object parsed;
                try {
                    String text = readBody(ex.getRequestBody()).trim();
                    parsed = text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
                } catch (IllegalArgumentException bad) {
                    parsed = null;
                }
                if (!(parsed instanceof Map)) {
                    reply = Reply.error(400, "body is not a JSON object");
                } else {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    synchronized (this) {
                        reply = handle(name, obj(parsed), auth);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "server error: " + e);
        }
        byte[] out = Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        System.out.println("[CloudApiServer] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                + " -> " + reply.status());
    }

    private static String readBody(InputStream in) throws IOException {
        byte[] b = in.readNBytes(MAX_BODY_BYTES + 1);
        if (b.length > MAX_BODY_BYTES) throw new IllegalArgumentException("body too large");
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Called with the server's lock held. */
    Reply handle(String name, Map<String, Object> body, String auth) {
        switch (name) {
            case "appSendEmailToken": return sendEmailToken(body, false);
            case "appSendEmailTokenBusiness": return sendEmailToken(body, true);
            case "appCheckEmailToken": return checkEmailToken(body);
            case "appGetBreaches": return getBreaches(body);
            default: break;
        }
        if (!AUTHORIZED.contains(name)) return Reply.error(404, "no endpoint " + name);
        Map<String, Object> u = sessionUser(auth);
        if (u == null) return Reply.error(401, "unknown or missing token");
        switch (name) {
            case "appGetUser": return Reply.ok("user", userView(u));
            case "appUpdateUser": return updateUser(u, body);
            case "appCheckSubscription": return checkSubscription(u, false);
            case "appCheckSubscriptionBusiness": return checkSubscription(u, true);
            case "appCreateItems": return createItems(u, body);
            case "appGetItems": return getItems(u);
            case "appUpdateItem": return updateItem(u, body);
            case "appRemoveItem": return removeItem(u, body);
            case "appGetItemsShared": return getItemsShared(u);
            case "appRemoveSharedItem": return removeSharedItem(u, body);
            case "appGetCompanyUsers": return getCompanyUsers(u);
            case "appSendNotification": return sendNotification(u, body);
            case "appGetKey": return getKey(u, body);
            default: return Reply.error(404, "no endpoint " + name);
        }
    }

    // ---- sign-in ---------------------------------------------------------------------------

    /** {email, subscriptionid, templateid, platform} -> {sent, email, recovery?} ("recovery":"true" when the account has a recovery key). */
    private Reply sendEmailToken(Map<String, Object> body, boolean business) {
        String email = normEmail(str(body.get("email")));
        if (!validEmail(email)) return Reply.error(400, "missing or malformed email");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        String now = now();
        Map<String, Object> p = map("code", code, "business", business,
                "expires", System.currentTimeMillis() + CODE_LIFETIME_MS, "attempts", 0L,
                "subscriptionid", str(body.get("subscriptionid")), "platform", str(body.get("platform")));
        pending.put(email, p);
        codesSent.add(map("email", email, "code", code, "business", business, "time", now));
        System.out.println("[CloudApiServer] sign-in code for " + email + (business ? " (business)" : "") + ": " + code);
        if (dir != null) {
            try {
                Files.writeString(new File(dir, CODES_FILE).toPath(), now + " " + email + " " + code + "\n",
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        save();
        Map<String, Object> answer = map("sent", true, "email", email);
        Map<String, Object> u = user(email, false);
        if (u != null && u.get("recovery") != null) answer.put("recovery", "true");
        return new Reply(200, answer);
    }

    /** {email, code, recovery?} -> {token, email, business, subscriptionStatus}; 405 wrong code, 406 wrong recovery. */
    private Reply checkEmailToken(Map<String, Object> body) {
        String email = normEmail(str(body.get("email")));
        String code = str(body.get("code")).trim();
        if (!validEmail(email) || code.isEmpty()) return Reply.error(400, "missing email or code");
        Map<String, Object> p = obj(pending.get(email));
        if (p.isEmpty() || num(p.get("expires")) < System.currentTimeMillis()) {
            pending.remove(email);
            save();
            return Reply.error(405, "no valid code for this e-mail");
        }
        if (!code.equals(p.get("code"))) {
            long attempts = num(p.get("attempts")) + 1;
            if (attempts >= CODE_MAX_ATTEMPTS) pending.remove(email); else p.put("attempts", attempts);
            save();
            return Reply.error(405, "wrong code");
        }
        Map<String, Object> u = user(email, false);
        if (u != null && u.get("recovery") != null) {
            String sent = str(body.get("recovery")).trim();
            if (!sent.equalsIgnoreCase((String) u.get("recovery"))) {
                // the code stays good for another try with the recovery code, within the same attempt limit
                long attempts = num(p.get("attempts")) + 1;
                if (attempts >= CODE_MAX_ATTEMPTS) pending.remove(email); else p.put("attempts", attempts);
                save();
                return Reply.error(406, "wrong or missing recovery code");
            }
        }
        if (u == null) u = user(email, true);
        if (Boolean.TRUE.equals(p.get("business"))) u.put("business", true);
        String sub = str(p.get("subscriptionid"));
        if (!sub.isEmpty() && !sub.equals("none")) u.put("subscriptionId", sub);
        pending.remove(email);
        String token = issueToken(u);
        save();
        return Reply.ok("token", token, "email", email, "business", u.get("business"),
                "subscriptionStatus", u.get("subscription"));
    }

    private String issueToken(Map<String, Object> u) {
        String token = randomToken(40);
        List<Object> tokens = list(u.get("tokens"));
        tokens.add(token);
        while (tokens.size() > MAX_TOKENS_PER_USER) sessions.remove((String) tokens.remove(0));
        u.put("tokens", tokens);
        sessions.put(token, u.get("email"));
        return token;
    }

    private Map<String, Object> sessionUser(String auth) {
        if (auth == null) return null;
        String t = auth.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        Object email = sessions.get(t);
        return email == null ? null : user((String) email, false);
    }

    // ---- account ---------------------------------------------------------------------------

    /** What appGetUser shows: the fields the app stored, then the server's own. */
    private Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(obj(u.get("profile")));
        v.put("email", u.get("email"));
        v.put("business", u.get("business"));
        v.put("subscriptionStatus", u.get("subscription"));
        v.put("recovery", u.get("recovery"));
        v.put("recoveryenabled", u.get("recoveryenabled"));
        v.put("created", u.get("created"));
        return v;
    }

    /** {user:{…}} -> {user: view}. "recovery" sets the hash; "recoveryenabled":"false" clears it; other fields are kept as sent. */
    private Reply updateUser(Map<String, Object> u, Map<String, Object> body) {
        if (!(body.get("user") instanceof Map)) return Reply.error(400, "body needs a \"user\" object");
        Map<String, Object> sent = obj(body.get("user"));
        Map<String, Object> profile = obj(u.get("profile"));
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            if (!SERVER_USER_FIELDS.contains(e.getKey())) profile.put(e.getKey(), Json.copy(e.getValue()));
        }
        u.put("profile", profile);
        if (sent.containsKey("recovery")) {
            Object r = sent.get("recovery");
            u.put("recovery", r == null || str(r).isEmpty() ? null : str(r).toLowerCase(Locale.ROOT));
        }
        if (sent.containsKey("recoveryenabled")) {
            String en = str(sent.get("recoveryenabled"));
            u.put("recoveryenabled", en);
            if (en.equals("false")) u.put("recovery", null);
        }
        if (sent.containsKey("token")) {
            System.out.println("[CloudApiServer] web-login token stored for " + u.get("email"));
        }
        save();
        return Reply.ok("user", userView(u));
    }

    /** 200 {subscribed:true, status, business} when ACTIVE/CANCELLED (and business for the business check), else 402. */
    private Reply checkSubscription(Map<String, Object> u, boolean business) {
        String status = str(u.get("subscription"));
        boolean paid = status.equals(SUB_ACTIVE) || status.equals(SUB_CANCELLED);
        boolean isBusiness = Boolean.TRUE.equals(u.get("business"));
        boolean ok = paid && (!business || isBusiness);
        return new Reply(ok ? 200 : 402, map("subscribed", ok, "status", status, "business", isBusiness,
                "email", u.get("email")));
    }

    // ---- items -----------------------------------------------------------------------------

    /** {passwords:[item…]} -> {ids:[…], count}. */
    private Reply createItems(Map<String, Object> u, Map<String, Object> body) {
        if (!(body.get("passwords") instanceof List)) return Reply.error(400, "body needs a \"passwords\" array");
        List<Object> sent = list(body.get("passwords"));
        for (Object o : sent) if (!(o instanceof Map)) return Reply.error(400, "every password must be an object");
        List<Object> ids = new ArrayList<>();
        String now = now();
        for (Object o : sent) {
            Map<String, Object> item = storedItem(obj(o), u, null, now);
            items.put((String) item.get("id"), item);
            ids.add(item.get("id"));
        }
        save();
        return Reply.ok("ids", ids, "count", (long) ids.size());
    }

    /** The item as kept: the sent fields, with id, user, encrypted, created and modified set by the server. */
    private Map<String, Object> storedItem(Map<String, Object> sent, Map<String, Object> owner,
                                           Map<String, Object> old, String now) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", old != null ? old.get("id") : newId());
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            switch (e.getKey()) {
                case "id": case "recordid": case "user": case "created": case "modified": break;
                default: item.put(e.getKey(), Json.copy(e.getValue()));
            }
        }
        Object enc = sent.get("encrypted");
        item.put("encrypted", enc == null ? "1" : str(enc));
        item.put("user", owner.get("email"));
        item.put("created", old != null ? old.get("created") : now);
        item.put("modified", now);
        return item;
    }

    /** -> {items:[the caller's own items]}. */
    private Reply getItems(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Object o : items.values()) {
            Map<String, Object> item = obj(o);
            if (u.get("email").equals(item.get("user"))) out.add(Json.copy(item));
        }
        return Reply.ok("items", out);
    }

    /** {password:{id, …}} -> {id, modified}; the caller's own item only. */
    private Reply updateItem(Map<String, Object> u, Map<String, Object> body) {
        if (!(body.get("password") instanceof Map)) return Reply.error(400, "body needs a \"password\" object");
        Map<String, Object> sent = obj(body.get("password"));
        String id = str(sent.get("id"));
        if (id.isEmpty()) return Reply.error(400, "password.id missing");
        Map<String, Object> old = ownItem(u, id);
        if (old == null) return Reply.error(404, "no item " + id);
        Map<String, Object> item = storedItem(sent, u, old, now());
        items.put(id, item);
        save();
        return Reply.ok("id", id, "modified", item.get("modified"));
    }

    /** {recordid} -> {removed: id}; the caller's own item only. */
    private Reply removeItem(Map<String, Object> u, Map<String, Object> body) {
        String id = str(body.get("recordid"));
        if (id.isEmpty()) return Reply.error(400, "recordid missing");
        if (ownItem(u, id) == null) return Reply.error(404, "no item " + id);
        items.remove(id);
        save();
        return Reply.ok("removed", id);
    }

    private Map<String, Object> ownItem(Map<String, Object> u, String id) {
        Map<String, Object> item = obj(items.get(id));
        return !item.isEmpty() && u.get("email").equals(item.get("user")) ? item : null;
    }

    // ---- sharing ---------------------------------------------------------------------------

    private static boolean sharedWith(Map<String, Object> item, String email) {
        if (!(item.get("shared") instanceof List)) return false;
        for (Object o : list(item.get("shared"))) if (o != null && normEmail(str(o)).equals(email)) return true;
        return false;
    }

    /** -> {items:[other owners' items shared with the caller, re-encrypted for the caller]}. */
    private Reply getItemsShared(Map<String, Object> u) {
        String email = (String) u.get("email");
        String mine = passphraseOf(u);
        List<Object> out = new ArrayList<>();
        for (Object o : items.values()) {
            Map<String, Object> item = obj(o);
            if (email.equals(item.get("user")) || !sharedWith(item, email)) continue;
            Map<String, Object> copy = obj(Json.copy(item));
            Map<String, Object> owner = user((String) item.get("user"), false);
            String theirs = owner == null ? null : passphraseOf(owner);
            if (theirs != null && mine != null && !theirs.equals(mine)) {
                boolean encrypted = "1".equals(copy.get("encrypted"));
                for (String f : ENCRYPTED_FIELDS) if (encrypted) recrypt(copy, f, theirs, mine);
                recrypt(copy, "description", theirs, mine);
            }
            out.add(copy);
        }
        return Reply.ok("items", out);
    }

    private static void recrypt(Map<String, Object> item, String field, String from, String to) {
        Object v = item.get(field);
        if (!(v instanceof String) || ((String) v).isEmpty()) return;
        try {
            item.put(field, appEncrypt(appDecrypt((String) v, from), to));
        } catch (Exception notOurs) {
            // not an encryptWithPassphrase value under the owner's passphrase: left as stored
        }
    }

    /** {recordid} -> {id, shared}: takes the caller out of the item's "shared" list. */
    private Reply removeSharedItem(Map<String, Object> u, Map<String, Object> body) {
        String id = str(body.get("recordid"));
        if (id.isEmpty()) return Reply.error(400, "recordid missing");
        String email = (String) u.get("email");
        Map<String, Object> item = obj(items.get(id));
        if (item.isEmpty() || email.equals(item.get("user")) || !sharedWith(item, email)) {
            return Reply.error(404, "no item " + id + " shared with " + email);
        }
        List<Object> shared = list(item.get("shared"));
        shared.removeIf(o -> o != null && normEmail(str(o)).equals(email));
        item.put("shared", shared);
        save();
        return Reply.ok("id", id, "shared", Json.copy(shared));
    }

    /** -> {users:[e-mails of the business accounts with the caller's domain]}. */
    private Reply getCompanyUsers(Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        if (Boolean.TRUE.equals(u.get("business"))) {
            String domain = domain((String) u.get("email"));
            for (Object o : users.values()) {
                Map<String, Object> other = obj(o);
                if (Boolean.TRUE.equals(other.get("business")) && domain.equals(domain((String) other.get("email")))) {
                    out.add(other.get("email"));
                }
            }
        }
        return Reply.ok("users", out);
    }

    /** {query:{user, language, passname}} -> {sent:true, to}; 404 when the user has no account. */
    private Reply sendNotification(Map<String, Object> u, Map<String, Object> body) {
        if (!(body.get("query") instanceof Map)) return Reply.error(400, "body needs a \"query\" object");
        Map<String, Object> q = obj(body.get("query"));
        String to = normEmail(str(q.get("user")));
        if (!validEmail(to)) return Reply.error(400, "query.user missing");
        if (user(to, false) == null) return Reply.error(404, "no account for " + to);
        notifications.add(map("to", to, "from", u.get("email"), "language", str(q.get("language")),
                "passname", str(q.get("passname")), "time", now()));
        System.out.println("[CloudApiServer] notification to " + to + " from " + u.get("email"));
        save();
        return Reply.ok("sent", true, "to", to);
    }

    // ---- breaches and keys -----------------------------------------------------------------

    /** {values:[SHA-1 hex…]} -> {breaches:["count"…]} index-aligned, "0" = not in the list. */
    private Reply getBreaches(Map<String, Object> body) {
        if (!(body.get("values") instanceof List)) return Reply.error(400, "body needs a \"values\" array");
        List<Object> out = new ArrayList<>();
        for (Object v : list(body.get("values"))) {
            Integer n = v == null ? null : breached.get(str(v).trim().toUpperCase(Locale.ROOT));
            out.add(String.valueOf(n == null ? 0 : n));
        }
        return Reply.ok("breaches", out);
    }

    /** {name} -> {value}; 404 for a name the account has no key under. */
    private Reply getKey(Map<String, Object> u, Map<String, Object> body) {
        String name = str(body.get("name"));
        if (name.isEmpty()) return Reply.error(400, "name missing");
        Object value = obj(u.get("keys")).get(name);
        if (value == null) return Reply.error(404, "no key " + name);
        return Reply.ok("value", value);
    }

    // ---- users -----------------------------------------------------------------------------

    /** The account of this e-mail; with create, a new unsubscribed one with fresh keys when there is none. */
    private Map<String, Object> user(String email, boolean create) {
        String e = normEmail(email);
        Object u = users.get(e);
        if (u != null || !create) return u == null ? null : obj(u);
        String auth = randomToken(32);
        String passphrase = randomToken(32);
        Map<String, Object> keys = map("auth", auth, "k", appEncrypt(passphrase, auth));
        Map<String, Object> nu = map("email", e, "business", false, "subscription", SUB_NONE,
                "subscriptionId", null, "created", now(), "recovery", null, "recoveryenabled", "false",
                "profile", new LinkedHashMap<String, Object>(), "keys", keys, "tokens", new ArrayList<Object>());
        users.put(e, nu);
        return nu;
    }

    private static String passphraseOf(Map<String, Object> u) {
        Map<String, Object> keys = obj(u.get("keys"));
        try {
            return appDecrypt((String) keys.get("k"), (String) keys.get("auth"));
        } catch (Exception e) {
            return null;
        }
    }

    // ---- persistence -----------------------------------------------------------------------

    private Map<String, Object> state() {
        return map("users", users, "items", items, "sessions", sessions, "pending", pending,
                "codes", codesSent, "notifications", notifications);
    }

    private void save() {
        if (dir == null) return;
        try {
            File tmp = new File(dir, STATE_FILE + ".tmp");
            Files.writeString(tmp.toPath(), Json.write(state()) + "\n", StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), new File(dir, STATE_FILE).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load() throws IOException {
        File f = new File(dir, STATE_FILE);
        if (!f.isFile()) return;
        Map<String, Object> s = obj(Json.parse(Files.readString(f.toPath(), StandardCharsets.UTF_8)));
        users = obj(s.getOrDefault("users", new LinkedHashMap<>()));
        items = obj(s.getOrDefault("items", new LinkedHashMap<>()));
        sessions = obj(s.getOrDefault("sessions", new LinkedHashMap<>()));
        pending = obj(s.getOrDefault("pending", new LinkedHashMap<>()));
        codesSent = list(s.getOrDefault("codes", new ArrayList<>()));
        notifications = list(s.getOrDefault("notifications", new ArrayList<>()));
    }

    // ---- small helpers ---------------------------------------------------------------------

    static String now() { return TIME.format(Instant.now()); }

    static String normEmail(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    static boolean validEmail(String email) {
        int at = email.indexOf('@');
        return at > 0 && at == email.lastIndexOf('@') && at < email.length() - 1 && !email.contains(" ");
    }

    static String domain(String email) { return email.substring(email.indexOf('@') + 1); }

    static String str(Object o) { return o == null ? "" : o instanceof String ? (String) o : Json.write(o); }

    static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : 0L; }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String newId() { return randomToken(20); }

    static String randomToken(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static String randomHex(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append("0123456789abcdef".charAt(RANDOM.nextInt(16)));
        return sb.toString();
    }

    /** AesCipher's key: UTF-8 bytes of the first 32 lowercase hex chars of SHA-256(password). */
    static SecretKeySpec aesKey(String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 255));
        return new SecretKeySpec(sb.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES");
    }

    /** Uppercase SHA-1 hex, as premium_hacking.sha1Hex sends it. */
    static String sha1Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON ------------------------------------------------------------------------------

    /** Minimal JSON: objects are LinkedHashMap, arrays ArrayList, numbers Long or Double, null is null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.fail("trailing text");
            return v;
        }

        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + why);
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            if (i >= s.length()) throw fail("end of text");
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return word("true", Boolean.TRUE);
                case 'f': return word("false", Boolean.FALSE);
                case 'n': return word("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) return number();
                    throw fail("unexpected '" + c + "'");
            }
        }

        private Object word(String w, Object v) {
            if (!s.startsWith(w, i)) throw fail("expected " + w);
            i += w.length();
            return v;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
            while (true) {
                ws();
                if (i >= s.length() || s.charAt(i) != '"') throw fail("expected a key");
                String k = string();
                ws();
                if (i >= s.length() || s.charAt(i) != ':') throw fail("expected ':'");
                i++;
                ws();
                m.put(k, value());
                ws();
                if (i >= s.length()) throw fail("unclosed object");
                char c = s.charAt(i++);
                if (c == '}') return m;
                if (c != ',') throw fail("expected ',' or '}'");
            }
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') { i++; return a; }
            while (true) {
                ws();
                a.add(value());
                ws();
                if (i >= s.length()) throw fail("unclosed array");
                char c = s.charAt(i++);
                if (c == ']') return a;
                if (c != ',') throw fail("expected ',' or ']'");
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw fail("unclosed string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw fail("bad escape");
                char e = s.charAt(i++);
                switch (e) {
                    case '"': case '\\': case '/': sb.append(e); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw fail("bad \\u escape");
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException nfe) {
                            throw fail("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default: throw fail("bad escape \\" + e);
                }
            }
        }

        private Object number() {
            int start = i;
            if (s.charAt(i) == '-') i++;
            while (i < s.length() && "0123456789.eE+-".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(start, i);
            try {
                if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
                    try { return Long.parseLong(t); } catch (NumberFormatException big) { return Double.parseDouble(t); }
                }
                return Double.parseDouble(t);
            } catch (NumberFormatException nfe) {
                throw fail("bad number " + t);
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                quote((String) v, sb);
            } else if (v instanceof Boolean || v instanceof Long || v instanceof Integer) {
                sb.append(v);
            } else if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d);
                else sb.append(d);
            } else if (v instanceof Map) {
                sb.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    if (it.hasNext()) sb.append(',');
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                List<?> l = (List<?>) v;
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(l.get(k), sb);
                }
                sb.append(']');
            } else {
                quote(v.toString(), sb);
            }
        }

        /** Writes a string literal; everything outside printable ASCII is \\u-escaped, so any charset reads it. */
        private static void quote(String t, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < t.length(); k++) {
                char c = t.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }

        /** Deep copy of parsed JSON. */
        static Object copy(Object v) {
            if (v instanceof Map) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
                return m;
            }
            if (v instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object o : (List<?>) v) l.add(copy(o));
                return l;
            }
            return v;
        }
    }
}
