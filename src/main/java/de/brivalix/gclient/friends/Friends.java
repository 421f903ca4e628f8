package de.brivalix.gclient.friends;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.module.ModuleManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/**
 * Das Freunde-System — client-seitig.
 *
 * Der Client meldet sich über die bestehende Mojang-Sitzung einmal bei der Auth-API an,
 * bekommt ein Token und holt sich von da an Freunde, Anfragen und Nachrichten über die
 * REST-API.
 */
public final class Friends {
    /**
     * The base URL can be overridden with the system property brivalix.friendsApi.
     */
    private static final String API = System.getProperty("brivalix.friendsApi", "https://friends-portal.example/api/client/");

    private Friends() {
    }

    // ──────────────────────────────────────────────────────────── Datenmodell

    public record Friend(String uuid, String name, boolean online, String server, long lastSeen) {}

    public record Person(String uuid, String name) {}

    public record Msg(String id, String from, String to, String text, long at) {}

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6)).build();
    /**
     * SecureRandom supplies the bytes for the per-sign-in serverId.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // ───────────────────────────────────────────────────────── Zustand (UI)

    public static volatile List<Friend> friends = List.of();
    public static volatile List<Person> incoming = List.of();
    public static volatile List<Person> outgoing = List.of();
    public static volatile List<Person> blocked = List.of();
    /** Bisherige Nachrichten je Freund-UUID (werden innerhalb einer Sitzung bewahrt). */
    public static final Map<String, List<Msg>> chats = new ConcurrentHashMap<>();
    /** Anzahl ungelesener Nachrichten je Freund-UUID. */
    public static final Map<String, Integer> unread = new ConcurrentHashMap<>();

    /** Statusmeldung für das Fenster (z. B. „Freundschaftsanfrage gesendet"). */
    public static volatile String status = "";
    public static volatile long statusUntil;

    /** Eigene UUID; an ihr weiß das Fenster, welche Nachricht von mir stammt. */
    public static volatile String myUuid = "";

    /** Das Fenster ist sichtbar und fordert Nachrichten an → öfter pollen. */
    public static volatile boolean viewing;
    /** UUID des Freundes, dessen Chat gerade geöffnet ist. */
    public static volatile String openChat;
    /** Erste Antwort der Seite ist angekommen. */
    public static volatile boolean ready;

    // ────────────────────────────────────────────────────────── interne Felder

    private static volatile String token;
    private static volatile boolean busy;
    private static long since;                  // Zeitstempel der jüngsten Nachricht
    private static long nextSync;
    private static long nextAuthTry;
    private static boolean firstSync = true;
    private static final Set<String> wasOnline = new HashSet<>();
    private static final Set<String> knownIncoming = new HashSet<>();

    // ────────────────────────────────────────────────────────────────── Ablauf

    /** Das System ist aktiv, wenn „Freunde-System" eingeschaltet ist — die übrigen Schalter
     *  (Server zeigen / Online-Meldungen / Chat) steuern nur den Umfang. */
    public static boolean enabled() {
        return ModuleManager.clientOn("Freunde-System");
    }

    /** Wird regelmäßig aufgerufen — alles Netzwerk läuft im Hintergrund. */
    public static void tick(Minecraft mc) {
        // busy keeps auth and sync from overlapping. Each one clears it in its own finally block,
        // on a background thread.
        if (!enabled() || busy) return;
        long now = System.currentTimeMillis();
        if (now < nextSync) return;
        // The next slot is booked before any network call: every 3 s while the window is showing
        // messages, otherwise every 15 s. refreshSoon() resets it to 0, so the next tick runs at
        // once.
        nextSync = now + (viewing ? 3000 : 15000);
        if (token == null) {
            if (now >= nextAuthTry) auth(mc);
        } else {
            sync(mc);
        }
    }

    /** Fordert den nächsten Abgleich sofort an (nach einer eigenen Aktion, z. B. einer
     *  abgeschickten Nachricht). */
    public static void refreshSoon() {
        nextSync = 0;
    }

    private static void setStatus(String s) {
        status = s;
        statusUntil = System.currentTimeMillis() + 6000;
    }

    /** Meldet den Spieler bei der Auth-API an — ohne Passwort, wie ein normaler
     *  Server-Beitritt: Mojang-Sitzung + serverId → die API prüft sie selbst gegen
     *  Mojang → Token. */
    private static void auth(Minecraft mc) {
        busy = true;
        User user = mc.getUser();
        Thread t = new Thread(() -> {
            try {
                // serverId genau wie beim Server-Beitritt: 20 zufällige Bytes in hex
                byte[] b = new byte[20];
                RANDOM.nextBytes(b);
                String serverId = HexFormat.of().formatHex(b);
                mc.services().sessionService().joinServer(
                        user.getProfileId(), user.getAccessToken(), serverId);

                JsonObject body = new JsonObject();
                body.addProperty("name", user.getName());
                body.addProperty("serverId", serverId);
                HttpResponse<String> r = HTTP.send(post("auth", body, false),
                        HttpResponse.BodyHandlers.ofString());
                if (r.statusCode() == 200) {
                    JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
                    // A 200 without "token" or "uuid" throws into the catch below and gets the 120
                    // s back-off.
                    token = o.get("token").getAsString();
                    myUuid = o.get("uuid").getAsString();
                    // Zero makes the first sync run on the next tick.
                    nextSync = 0;
                } else {
                    // Offline-Konto oder Verbindungsproblem --
                    // nicht jede Sekunde neu versuchen.
                    nextAuthTry = System.currentTimeMillis() + 120_000;
                    if (r.statusCode() == 401) {
                        setStatus("Anmeldung bei friends-portal.example nicht möglich (Offline-Konto?)");
                    }
                }
            } catch (Throwable e) {
                // Kein Dauerfeuer: nicht jede Sekunde neu versuchen
                nextAuthTry = System.currentTimeMillis() + 120_000;
                // Only the exception class is logged.
                System.err.println("[BrivaLix] Freunde: Anmeldung fehlgeschlagen: " + e.getClass().getSimpleName());
            } finally {
                busy = false;
            }
        }, "BrivaLix-FriendsAuth");
        t.setDaemon(true);
        t.start();
    }

    /** Baut eine POST-Anfrage mit JSON-Body (und dem Token, wenn $auth). */
    private static HttpRequest post(String path, JsonObject body, boolean auth) {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(API + path))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .header("User-Agent", "BrivaLix-Client")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        // The bearer header is added only when asked for and a token exists. Otherwise the request
        // goes out unauthenticated.
        if (auth && token != null) b.header("Authorization", "Bearer " + token);
        return b.build();
    }

    /** Der aktuelle Ort: Einzelspieler oder die Adresse des Servers. Davon sehen die
     *  anderen nur etwas, wenn man „Freunden meinen Server zeigen" aktiv hat. */
    private static String currentServer(Minecraft mc) {
        // Without a loaded level the player is in a menu. This is checked before singleplayer and
        // server.
        if (mc.level == null) return "Im Menü";
        if (mc.hasSingleplayerServer()) return "Einzelspieler";
        ServerData sd = mc.getCurrentServer();
        return sd != null ? sd.ip : "Online";
    }

    /** Ein Abgleichs-Durchlauf: Freunde + neue Nachrichten holen, Meldungen ableiten. */
    private static void sync(Minecraft mc) {
        busy = true;
        JsonObject body = new JsonObject();
        body.addProperty("server", currentServer(mc));
        body.addProperty("showServer", ModuleManager.clientOn("Freunden meinen Server zeigen"));
        body.addProperty("since", since);
        HTTP.sendAsync(post("friends/sync", body, true), HttpResponse.BodyHandlers.ofString())
                .whenComplete((r, err) -> {
            try {
                if (err != null) return;
                // Dropping the token makes the next tick sign in again instead of syncing.
                if (r.statusCode() == 401) { token = null; return; } // neu anmelden
                if (r.statusCode() != 200) return;

                JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
                List<Friend> fl = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("friends")) {
                    JsonObject f = e.getAsJsonObject();
                    fl.add(new Friend(f.get("uuid").getAsString(), f.get("name").getAsString(),
                            f.get("online").getAsBoolean(), f.get("server").getAsString(),
                            f.get("lastSeen").getAsLong()));
                }
                // Online friends come first, since false sorts before true for !online. Within
                // each group the order is by name, ignoring case.
                fl.sort(Comparator.<Friend, Boolean>comparing(f -> !f.online())
                        .thenComparing(f -> f.name().toLowerCase(Locale.ROOT)));
                List<Person> in = people(o.getAsJsonArray("incoming"));
                List<Person> out = people(o.getAsJsonArray("outgoing"));
                // Only "blocked" may be missing. Any other missing field throws, and the whole
                // sync is dropped by the catch below.
                List<Person> bl = o.has("blocked") ? people(o.getAsJsonArray("blocked")) : List.of();
                List<Msg> msgs = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("messages")) msgs.add(msg(e.getAsJsonObject()));
                long serverNow = o.get("now").getAsLong();

                // The parsed state is handed to the client thread. busy is cleared as soon as this
                // is scheduled, not when apply has run.
                mc.execute(() -> {
                    blocked = bl;
                    apply(mc, fl, in, out, msgs, serverNow);
                });
            } catch (Throwable ignored) {
                // ein verpasster Abgleich ist nicht schlimm -- der nächste folgt gleich
            } finally {
                busy = false;
            }
        });
    }

    private static List<Person> people(JsonArray a) {
        List<Person> l = new ArrayList<>();
        for (JsonElement e : a) {
            JsonObject p = e.getAsJsonObject();
            l.add(new Person(p.get("uuid").getAsString(), p.get("name").getAsString()));
        }
        return l;
    }

    private static Msg msg(JsonObject m) {
        return new Msg(m.get("id").getAsString(), m.get("from").getAsString(),
                m.get("to").getAsString(), m.get("text").getAsString(), m.get("at").getAsLong());
    }

    /** Übernimmt einen Abgleich und erzeugt die Meldungen; nur nach der ersten Antwort
     *  wird gemeldet, damit beim Start nicht alle Freunde „online" gemeldet werden. */
    private static void apply(Minecraft mc, List<Friend> fl, List<Person> in, List<Person> out,
                              List<Msg> msgs, long serverNow) {
        // The first response after start only records state, so existing online friends and
        // pending requests are not announced.
        boolean notify = !firstSync;

        // „Freund ist online" — nur Freunde, die zuvor offline waren
        Set<String> nowOnline = new HashSet<>();
        for (Friend f : fl) if (f.online()) nowOnline.add(f.uuid());
        if (notify && ModuleManager.clientOn("Meldung, wenn Freunde online kommen")) {
            for (Friend f : fl) {
                if (f.online() && !wasOnline.contains(f.uuid())) {
                    chat(mc, "§d[Freunde] §f" + f.name() + " §7ist jetzt online"
                            + (f.server().isEmpty() ? "" : " §8(" + f.server() + ")"));
                }
            }
        }
        // wasOnline is replaced by the current set, so a friend who goes offline and comes back is
        // announced again.
        wasOnline.clear();
        wasOnline.addAll(nowOnline);

        // neue Freundschaftsanfragen
        for (Person p : in) {
            // add() is true only for a UUID not seen before. On the first sync it is recorded
            // without a message.
            if (knownIncoming.add(p.uuid()) && notify) {
                chat(mc, "§d[Freunde] §f" + p.name()
                        + " §7möchte mit dir befreundet sein §8(Rechte Shift → Freunde)");
            }
        }

        friends = fl;
        incoming = in;
        outgoing = out;

        // neue Nachrichten ablegen
        for (Msg m : msgs) {
            String other = m.from().equals(myUuid) ? m.to() : m.from();
            List<Msg> list = chats.computeIfAbsent(other, k -> Collections.synchronizedList(new ArrayList<>()));
            synchronized (list) {
                // Messages already in the list by id are skipped whole. They change neither since
                // nor the unread count, and they are not echoed to chat.
                if (list.stream().anyMatch(x -> x.id().equals(m.id()))) continue;
                list.add(m);
                // Each chat keeps at most 200 messages. The oldest is dropped first.
                if (list.size() > 200) list.remove(0);
            }
            // since only moves forward. It is the newest timestamp among the stored messages, and
            // the next sync sends it back.
            since = Math.max(since, m.at());
            if (!m.from().equals(myUuid)) {
                // Messages in the chat currently open in a visible window are neither counted as
                // unread nor echoed to game chat.
                boolean looking = viewing && other.equals(openChat);
                if (!looking) unread.merge(other, 1, Integer::sum);
                if (!looking && ModuleManager.clientOn("Nachrichten im Chat anzeigen")) {
                    chat(mc, "§d[Freunde] §f" + nameOf(other) + "§7: §f" + m.text());
                }
            }
        }
        // If the first syncs bring no messages, since is pinned to the server's clock, so later
        // requests send server time instead of 0. Once set, it is never 0 again.
        if (since == 0) since = serverNow;

        firstSync = false;
        ready = true;
    }

    private static void chat(Minecraft mc, String s) {
        try {
            // A failure to print to chat is ignored, so a message never breaks a sync.
            Compat.chat().addClientSystemMessage(Component.literal(s));
        } catch (Throwable ignored) {
        }
    }

    // ──────────────────────────────────────── Helfer fürs Fenster

    public static String nameOf(String uuid) {
        for (Friend f : friends) if (f.uuid().equals(uuid)) return f.name();
        return "?";
    }

    public static Friend friend(String uuid) {
        for (Friend f : friends) if (f.uuid().equals(uuid)) return f;
        return null;
    }

    /** Ungelesene Nachrichten plus offene Anfragen (für die Markierung in der Leiste). */
    public static int unreadTotal() {
        int n = 0;
        for (int v : unread.values()) n += v;
        // For example, 3 unread messages and 2 open requests give 5.
        return n + incoming.size();
    }

    // ─────────────────────────────────────────────────────────── Aktionen

    /** Führt eine Aktion aus (danach Abgleich anstoßen, bei Fehler Status setzen). */
    private static void action(String path, JsonObject body, Consumer<JsonObject> ok) {
        // Without a token the action is dropped, not queued. refreshSoon() lets the next tick try
        // to sign in, if the back-off allows it.
        if (token == null) { setStatus("Noch nicht verbunden – einen Moment …"); refreshSoon(); return; }
        HTTP.sendAsync(post(path, body, true), HttpResponse.BodyHandlers.ofString())
                .whenComplete((r, err) -> {
            Minecraft mc = Minecraft.getInstance();
            if (err != null) { mc.execute(() -> setStatus("Keine Verbindung zu friends-portal.example")); return; }
            JsonObject o;
            // A body that is not JSON becomes an empty object, so the error branch falls back to
            // "Fehler <code>".
            try { o = JsonParser.parseString(r.body()).getAsJsonObject(); }
            catch (Throwable e) { o = new JsonObject(); }
            JsonObject res = o;
            // Status and state changes run on the client thread. Every reply, even an error,
            // triggers an immediate sync.
            mc.execute(() -> {
                if (r.statusCode() == 401) { token = null; setStatus("Bitte erneut versuchen"); }
                else if (r.statusCode() != 200) setStatus(res.has("error") ? res.get("error").getAsString() : "Fehler " + r.statusCode());
                else if (ok != null) ok.accept(res);
                refreshSoon();
            });
        });
    }

    public static void request(String name) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name.trim());
        // A reply holding "accepted" means the friendship exists right away. Otherwise only the
        // request was sent.
        action("friends/request", b, o -> setStatus(o.has("accepted")
                ? "Ihr seid jetzt befreundet!" : "Anfrage an " + name.trim() + " gesendet"));
    }

    public static void respond(String uuid, boolean accept) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        b.addProperty("accept", accept);
        action("friends/respond", b, o -> {
            // Forgetting the UUID lets a later request from the same player be announced again.
            knownIncoming.remove(uuid);
            setStatus(accept ? "Freundschaft angenommen" : "Anfrage abgelehnt");
        });
    }

    public static void remove(String uuid) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        action("friends/remove", b, o -> {
            // Once the removal is confirmed, the local history, unread count and open chat for
            // this player are discarded.
            chats.remove(uuid);
            unread.remove(uuid);
            if (uuid.equals(openChat)) openChat = null;
        });
    }

    public static void send(String to, String text) {
        String t = text.trim();
        // Text that is blank after trimming is not sent.
        if (t.isEmpty()) return;
        JsonObject b = new JsonObject();
        b.addProperty("to", to);
        b.addProperty("text", t);
        action("friends/message", b, o -> {
            // Without "message" in the reply there is no local echo. The next sync delivers it.
            if (!o.has("message")) return;
            // sofort anzeigen, ohne auf den nächsten Abgleich zu warten
            Msg m = msg(o.getAsJsonObject("message"));
            List<Msg> list = chats.computeIfAbsent(to, k -> Collections.synchronizedList(new ArrayList<>()));
            synchronized (list) {
                // The sync may have stored the same message already, so the id is checked first.
                // This path neither updates since nor applies the 200 limit.
                if (list.stream().noneMatch(x -> x.id().equals(m.id()))) list.add(m);
            }
        });
    }

    /** Öffnet einen Chat und holt die bisherigen Nachrichten nach. */
    public static void open(String uuid) {
        openChat = uuid;
        unread.remove(uuid);
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        action("friends/history", b, o -> {
            // The history fully replaces any chat list held for this UUID.
            List<Msg> list = Collections.synchronizedList(new ArrayList<>());
            for (JsonElement e : o.getAsJsonArray("messages")) list.add(msg(e.getAsJsonObject()));
            chats.put(uuid, list);
        });
    }

    /** Kopie des Chatverlaufs für die Anzeige. */
    public static List<Msg> chat(String uuid) {
        List<Msg> l = chats.get(uuid);
        if (l == null) return List.of();
        // The copy is taken under the list's lock, because iterating a synchronized list requires
        // holding it.
        synchronized (l) { return new ArrayList<>(l); }
    }

    /** Ist der Client gerade mit der Freundesplattform verbunden? */
    public static boolean connected() {
        return token != null;
    }

    /** Bearer-Token für HTTP-Anfragen ans Freundes-API. */
    public static String sessionToken() {
        return token;
    }

    // ─────────────────────────────────────────── Menschen sperren / melden

    /** Sperrt einen Spieler und verwirft den lokalen Chat mit ihm. */
    public static void block(String uuid) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        action("friends/block", b, o -> {
            chats.remove(uuid);
            unread.remove(uuid);
            if (uuid.equals(openChat)) openChat = null;
            setStatus("Spieler gesperrt");
        });
    }

    public static void unblock(String uuid) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        action("friends/unblock", b, o -> setStatus("Sperre aufgehoben"));
    }

    /** Meldet einen Spieler ans Team (mit Begründung). */
    public static void report(String uuid, String reason) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", uuid);
        b.addProperty("reason", reason);
        action("friends/report", b, o -> setStatus("Danke! Das Team schaut sich die Meldung an."));
    }
}
