// Ersatz für den Freunde-Webdienst (friends-portal.example/api/client/): ein kleiner HTTP-Server auf
// 127.0.0.1 mit echtem Zustand im Speicher – Anmeldung über einen aufgezeichneten Sitzungsbeitritt
// (Stand-in MinecraftSessionService), Freunde, Anfragen, Sperren, Meldungen und Nachrichten.
// Bedient genau die Pfade und JSON-Felder, die de.brivalix.gclient.friends.Friends benutzt.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FriendsServer {
    /** So lange nach dem letzten Abgleich gilt ein Spieler als online. */
    public static final long ONLINE_MS = 30_000;

    /** Ein angemeldeter Spieler mit seinen Beziehungen und seiner Anwesenheit. */
    static final class Player {
        final String uuid;
        String name;
        long lastSeen;              // Zeitpunkt des letzten Abgleichs (0 = nie)
        String server = "";
        boolean showServer;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> outgoing = new LinkedHashSet<>();   // eigene offene Anfragen
        final Set<String> blocked = new LinkedHashSet<>();

        Player(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public record Message(String id, String from, String to, String text, long at) {}

    public record Report(String from, String uuid, String reason, long at) {}

    private record Reply(int code, JsonObject body) {}

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Map<String, Player> players = new LinkedHashMap<>();      // uuid → Spieler
    private final Map<String, String> tokens = new ConcurrentHashMap<>();   // Token → uuid
    private final List<Message> messages = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private long clock;     // streng steigende Zeit für Nachrichten und „now"
    private long nextId;

    private FriendsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api/client/", this::exchange);
        http.start();
    }

    /** Startet den Server auf 127.0.0.1 (port 0 = freier Port). */
    public static FriendsServer start(int port) throws IOException {
        return new FriendsServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Basis-URL für -Dbrivalix.friendsApi. */
    public String api() {
        return "http://127.0.0.1:" + port() + "/api/client/";
    }

    public void stop() {
        http.stop(0);
    }

    /** UUID zum Token, oder null (auch vom CosmeticsServer genutzt). */
    public String uuidOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Verwirft alle Tokens (wie ein Neustart des Dienstes): Aufrufe mit altem Token bekommen 401. */
    public void forgetTokens() {
        tokens.clear();
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    // ─────────────────────────────────────────────────────────── HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/client/".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!ex.getRequestMethod().equals("POST")) r = error(405, "Nur POST");
            else r = handle(path, bearer(ex), body);
        } catch (RuntimeException e) {
            r = error(400, "Ungültige Anfrage");
        }
        send(ex, r.code(), r.body());
    }

    static String bearer(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
    }

    static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Reply error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return new Reply(code, o);
    }

    private static Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return new Reply(200, o);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private synchronized Reply handle(String path, String token, String text) {
        JsonObject b = JsonParser.parseString(text.isBlank() ? "{}" : text).getAsJsonObject();
        if (path.equals("auth")) return auth(b);
        Player me = token == null ? null : players.get(tokens.get(token));
        if (me == null) return error(401, "Nicht angemeldet");
        return switch (path) {
            case "friends/sync" -> sync(me, b);
            case "friends/request" -> request(me, str(b, "name"));
            case "friends/respond" -> respond(me, b);
            case "friends/remove" -> remove(me, str(b, "uuid"));
            case "friends/block" -> block(me, str(b, "uuid"));
            case "friends/unblock" -> unblock(me, str(b, "uuid"));
            case "friends/report" -> report(me, str(b, "uuid"), str(b, "reason"));
            case "friends/message" -> message(me, str(b, "to"), str(b, "text"));
            case "friends/history" -> history(me, str(b, "uuid"));
            default -> error(404, "Unbekannter Pfad");
        };
    }

    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private Player byName(String name) {
        for (Player p : players.values()) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    // ─────────────────────────────────────────────────────────── Endpunkte

    /** Anmeldung: der Beitritt mit dieser serverId muss vorher aufgezeichnet worden sein. */
    private Reply auth(JsonObject b) {
        String name = str(b, "name"), serverId = str(b, "serverId");
        if (name == null || name.isBlank() || serverId == null) return error(400, "name und serverId fehlen");
        MinecraftSessionService.Join join = MinecraftSessionService.joinFor(serverId);
        if (join == null) return error(401, "Kein Sitzungsbeitritt für diese serverId");
        Player p = byName(name);
        // Der Name gehört schon einem anderen Profil als dem des Beitritts
        if (p != null && join.profileId() != null && !p.uuid.equals(join.profileId().toString()))
            return error(401, "Beitritt gehört nicht zu diesem Namen");
        if (p == null) {
            // Profil-UUID aus dem Beitritt; ist das Profil schon bekannt, hat es den Namen gewechselt
            String uuid = join.profileId() != null ? join.profileId().toString() : UUID.randomUUID().toString();
            p = players.get(uuid);
            if (p != null) p.name = name;
            else players.put(uuid, p = new Player(uuid, name));
        }
        byte[] t = new byte[24];
        RANDOM.nextBytes(t);
        String token = HexFormat.of().formatHex(t);
        tokens.put(token, p.uuid);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("uuid", p.uuid);
        return new Reply(200, o);
    }

    /** Abgleich: Anwesenheit merken, Listen und Nachrichten neuer als since liefern.
     *  since = 0 (erster Abgleich) liefert keinen Rückstand; der Client übernimmt dann „now". */
    private Reply sync(Player me, JsonObject b) {
        long now = tick();
        me.lastSeen = System.currentTimeMillis();
        String server = str(b, "server");
        me.server = server == null ? "" : server;
        JsonElement show = b.get("showServer");
        me.showServer = show != null && show.isJsonPrimitive() && show.getAsBoolean();
        JsonElement s = b.get("since");
        long since = s != null && s.isJsonPrimitive() ? s.getAsLong() : 0;

        JsonArray fr = new JsonArray();
        for (String id : me.friends) {
            Player f = players.get(id);
            boolean online = f.lastSeen > 0 && System.currentTimeMillis() - f.lastSeen <= ONLINE_MS;
            JsonObject o = person(f);
            o.addProperty("online", online);
            o.addProperty("server", online && f.showServer ? f.server : "");
            o.addProperty("lastSeen", f.lastSeen);
            fr.add(o);
        }
        JsonArray in = new JsonArray();
        for (Player p : players.values()) if (p.outgoing.contains(me.uuid)) in.add(person(p));
        JsonArray msgs = new JsonArray();
        if (since > 0) {
            for (Message m : messages) {
                if (m.at() > since && (m.from().equals(me.uuid) || m.to().equals(me.uuid))) msgs.add(json(m));
            }
        }
        JsonObject o = new JsonObject();
        o.add("friends", fr);
        o.add("incoming", in);
        o.add("outgoing", people(me.outgoing));
        o.add("blocked", people(me.blocked));
        o.add("messages", msgs);
        o.addProperty("now", now);
        return new Reply(200, o);
    }

    /** Anfrage; hat der andere mich schon gefragt, seid ihr sofort befreundet. */
    private Reply request(Player me, String name) {
        if (name == null || name.isBlank()) return error(400, "Bitte einen Namen eingeben");
        Player t = byName(name.trim());
        if (t == null) return error(404, "Spieler „" + name.trim() + "“ nicht gefunden");
        if (t == me) return error(400, "Du kannst dir nicht selbst eine Anfrage schicken");
        if (me.blocked.contains(t.uuid)) return error(403, "Du hast diesen Spieler gesperrt");
        if (t.blocked.contains(me.uuid)) return error(403, "Anfrage nicht möglich");
        if (me.friends.contains(t.uuid)) return error(409, "Ihr seid bereits befreundet");
        if (t.outgoing.remove(me.uuid)) {
            befriend(me, t);
            Reply r = ok();
            r.body().addProperty("accepted", true);
            return r;
        }
        me.outgoing.add(t.uuid);
        return ok();
    }

    private Reply respond(Player me, JsonObject b) {
        Player from = players.get(str(b, "uuid"));
        JsonElement accept = b.get("accept");
        if (accept == null || !accept.isJsonPrimitive()) return error(400, "accept fehlt");
        if (from == null || !from.outgoing.remove(me.uuid)) return error(404, "Keine offene Anfrage von diesem Spieler");
        if (accept.getAsBoolean()) befriend(me, from);
        return ok();
    }

    /** Entfernt eine Freundschaft oder zieht die eigene Anfrage zurück. */
    private Reply remove(Player me, String uuid) {
        Player o = players.get(uuid);
        if (o == null) return error(404, "Spieler nicht gefunden");
        boolean any = me.friends.remove(o.uuid) | o.friends.remove(me.uuid) | me.outgoing.remove(o.uuid);
        return any ? ok() : error(404, "Keine Freundschaft oder Anfrage mit diesem Spieler");
    }

    private Reply block(Player me, String uuid) {
        Player o = players.get(uuid);
        if (o == null) return error(404, "Spieler nicht gefunden");
        if (o == me) return error(400, "Du kannst dich nicht selbst sperren");
        me.blocked.add(o.uuid);
        me.friends.remove(o.uuid);
        o.friends.remove(me.uuid);
        me.outgoing.remove(o.uuid);
        o.outgoing.remove(me.uuid);
        return ok();
    }

    private Reply unblock(Player me, String uuid) {
        return uuid != null && me.blocked.remove(uuid) ? ok() : error(404, "Spieler ist nicht gesperrt");
    }

    private Reply report(Player me, String uuid, String reason) {
        if (!players.containsKey(uuid)) return error(404, "Spieler nicht gefunden");
        reports.add(new Report(me.uuid, uuid, reason == null ? "" : reason, System.currentTimeMillis()));
        return ok();
    }

    /** Nachricht an einen Freund; die Antwort trägt die gespeicherte Nachricht. */
    private Reply message(Player me, String to, String text) {
        if (to == null || !me.friends.contains(to)) return error(403, "Nur Freunde können sich Nachrichten schreiben");
        if (text == null || text.isBlank()) return error(400, "Leere Nachricht");
        if (text.length() > 1000) return error(400, "Nachricht zu lang");
        Message m = new Message(String.valueOf(++nextId), me.uuid, to, text.trim(), tick());
        messages.add(m);
        JsonObject o = new JsonObject();
        o.add("message", json(m));
        return new Reply(200, o);
    }

    /** Verlauf mit einem Spieler (die letzten 200 Nachrichten). */
    private Reply history(Player me, String uuid) {
        List<Message> l = new ArrayList<>();
        for (Message m : messages) {
            if ((m.from().equals(me.uuid) && m.to().equals(uuid)) || (m.from().equals(uuid) && m.to().equals(me.uuid))) l.add(m);
        }
        JsonArray a = new JsonArray();
        for (Message m : l.subList(Math.max(0, l.size() - 200), l.size())) a.add(json(m));
        JsonObject o = new JsonObject();
        o.add("messages", a);
        return new Reply(200, o);
    }

    // ─────────────────────────────────────────────────────────── Helfer

    private static void befriend(Player a, Player b) {
        a.friends.add(b.uuid);
        b.friends.add(a.uuid);
        a.outgoing.remove(b.uuid);
        b.outgoing.remove(a.uuid);
    }

    private static JsonObject person(Player p) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid);
        o.addProperty("name", p.name);
        return o;
    }

    private JsonArray people(Set<String> uuids) {
        JsonArray a = new JsonArray();
        for (String id : uuids) a.add(person(players.get(id)));
        return a;
    }

    private static JsonObject json(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id());
        o.addProperty("from", m.from());
        o.addProperty("to", m.to());
        o.addProperty("text", m.text());
        o.addProperty("at", m.at());
        return o;
    }
}
