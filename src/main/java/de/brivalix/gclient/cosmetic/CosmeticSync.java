package de.brivalix.gclient.cosmetic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.friends.Friends;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Synchronisiert Cosmetics auf eigene Faust und blendet die der umstehenden Spieler ein.
 * Ohne Server-Beteiligung:
 *   - Upload: mit Sitzungstoken oder per Session-Join beim Mojang-Auth-Server unsere
 *     Cosmetics an die Webseite melden.
 *   - Fetch:  in gewissen Zeitabstaenden die Cosmetics der nahen Spieler holen.
 * Alles asynchron, alles tolerant gegen Fehler: wenn die Webseite nicht antwortet,
 * sieht man halt die eigenen Cosmetics, und sonst nichts.
 */
public final class CosmeticSync {

    private static final String API = System.getProperty("brivalix.cosmeticsApi", "https://cosmetics.example/api/client/cosmetics");
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6)).build();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** UUID -> (Typ -> id) der Cosmetics, wie sie andere Clients melden. */
    private static final Map<UUID, Map<CosmeticType, String>> REMOTE = new ConcurrentHashMap<>();
    /** UUID -> wann wir zuletzt einen Fetch fuer sie gestartet haben. */
    private static final Map<UUID, Long> FETCHED = new ConcurrentHashMap<>();
    /** UUID -> (Typ -> Soll-Farbe) wie andere Clients sie eingestellt haben. */
    private static final Map<UUID, Map<CosmeticType, Integer>> REMOTE_COLORS = new ConcurrentHashMap<>();

    private static final long REFRESH_MS = 60_000;

    /** Zuletzt erfolgreich uebertragene Ausruestung (wie von snapshot() geliefert). */
    private static volatile String lastUploaded = null;
    /** Seit wann die Ausruestung vom zuletzt uebertragenen Stand abweicht (System-ms, 0 = nicht). */
    private static long changedAt = 0;
    /** Stand, auf den changedAt sich bezieht; jede weitere Aenderung startet die Wartezeit neu. */
    private static String pending = null;
    private static long nextFetch = 0;
    /** Nach einem Upload-Fehler erst wieder nach dieser ms-Zeit versuchen, nicht jede Tick neu. */
    private static volatile long nextUploadTry = 0;

    private static volatile boolean busyUpload;
    private static volatile boolean busyFetch;

    private CosmeticSync() {}

    /**
     * Both the snapshot and fetchNearby need the player and level, and fetchNearby dereferences
     * them directly.
     */
    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        long now = System.currentTimeMillis();

        String mine = snapshot();
        if (!mine.equals(lastUploaded)) {
            // Each new equipment state restarts the wait. For example, a change at t=1000 and
            // another at t=2000 allow an upload no earlier than t=4500.
            if (!mine.equals(pending)) { pending = mine; changedAt = 0; }
            if (changedAt == 0) changedAt = now;
            // Mit dem naechsten Upload warten, bis die Ausruestung ~2,5 s lang stabil ist.
            // Beim Anprobieren durch alle Slots klebt so nicht bei jedem Klick
            // ein Request dran. Erst die endgueltige Auswahl sendet.
            if (now - changedAt > 2500 && now >= nextUploadTry && !busyUpload) {
                // This runs only when the state has been stable for over 2.5 s, the retry backoff
                // has expired and no upload is running.
                upload(mc, mine);
            }
        } else {
            // If the equipment is back to the last uploaded state, the wait is cleared so a later
            // change starts a fresh 2.5 s.
            changedAt = 0;
        }

        if (now >= nextFetch && !busyFetch) {
            // The next slot is taken before the request, so a fetch starts at most every 5 s.
            // busyFetch also blocks overlap with a slow response.
            nextFetch = now + 5000;
            fetchNearby(mc, now);
        }
    }

    /** Welches Cosmetic des Typs ein fremder Spieler laut Seite traegt, oder null. */
    public static Cosmetic remote(UUID player, CosmeticType type) {
        Map<CosmeticType, String> m = REMOTE.get(player);
        // Stored ids are only those that Cosmetics.get resolved when the response arrived.
        return m == null ? null : Cosmetics.get(m.get(type));
    }

    /** Deren Soll-Farbe (Farbwahl des Tragenden), -1 = unveraendert. */
    public static int remoteColor(UUID player, CosmeticType type) {
        Map<CosmeticType, Integer> m = REMOTE_COLORS.get(player);
        Integer c = m == null ? null : m.get(type);
        // Only colors that Colorizer.parse accepted (>= 0) are stored, so -1 always means no
        // color.
        return c == null ? -1 : c;
    }

    /** UUID eines Spielers per Entity-ID, oder null. */
    public static UUID uuidOf(int entityId) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        Entity e = level.getEntity(entityId);
        return e instanceof Player p ? p.getUUID() : null;
    }

    /** Unsere Ausruestung (Ids und Farben) als vergleichbarer, sortierter String. */
    private static String snapshot() {
        // The TreeMap gives a fixed key order, so equal equipment yields an equal string. The
        // "TYPE#" color key sorts right after its type, and a color change alone also triggers an
        // upload.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (CosmeticType t : CosmeticType.values()) {
            String id = GlowConfig.equippedId(t);
            if (id != null && Cosmetics.get(id) != null) {
                sorted.put(t.name(), id);
                int col = GlowConfig.color(id);
                if (col >= 0) sorted.put(t.name() + "#", Colorizer.hex(col));
            }
        }
        return sorted.toString();
    }

    private static void upload(Minecraft mc, String mine) {
        // This is set on the calling thread before the worker starts, so the next tick cannot
        // launch a second upload.
        busyUpload = true;
        User user = mc.getUser();
        Thread t = new Thread(() -> {
            try {
                // Erster Anlauf mit Sitzungstoken (falls vorhanden), zweiter Anlauf
                // ohne Token per Session-Join gegen Mojang.
                HttpResponse<String> r = null;
                // Attempt 0 uses the session token and is skipped without one. Attempt 1 runs
                // without a token via session join and only if attempt 0 did not return 200.
                for (int attempt = 0; attempt < 2; attempt++) {
                    String session = attempt == 0 ? Friends.sessionToken() : null;
                    if (attempt == 1 && r != null && r.statusCode() == 200) break;
                    if (attempt == 0 && session == null) continue; // kein Token zum ersten Anlauf

                    JsonObject body = new JsonObject();
                    JsonObject cos = new JsonObject();
                    body.addProperty("name", user.getName());
                    if (session == null) {
                        // Session-Join zum Mojang-Auth-Server belegen.
                        byte[] b = new byte[20];
                        RANDOM.nextBytes(b);
                        // 20 random bytes give a 40-character hex serverId. The same value goes
                        // into the body below.
                        String serverId = HexFormat.of().formatHex(b);
                        // If the join throws, it lands in the catch below and causes a 120 s
                        // backoff.
                        mc.services().sessionService().joinServer(
                                user.getProfileId(), user.getAccessToken(), serverId);
                        body.addProperty("serverId", serverId);
                    }
                    // The body reads the current config, not `mine`. If the equipment changed
                    // meanwhile, the next tick sees a difference from lastUploaded and uploads
                    // again.
                    for (CosmeticType ty : CosmeticType.values()) {
                        String id = GlowConfig.equippedId(ty);
                        if (id != null && Cosmetics.get(id) != null) cos.addProperty(ty.name(), id);
                    }
                    body.add("cosmetics", cos);
                    // Farbwahl gleich mitgeben, damit andere Clients die wirklich uebernehmen
                    JsonObject cols = new JsonObject();
                    for (CosmeticType ty : CosmeticType.values()) {
                        String id = GlowConfig.equippedId(ty);
                        int col = id == null ? -1 : GlowConfig.color(id);
                        if (col >= 0) cols.addProperty(ty.name(), Colorizer.hex(col));
                    }
                    body.add("colors", cols);

                    HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(API))
                            .timeout(Duration.ofSeconds(10)).header("Content-Type", "application/json")
                            .header("User-Agent", "BrivaLix-Client");
                    if (session != null) rb.header("Authorization", "Bearer " + session);
                    r = HTTP.send(rb.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                            HttpResponse.BodyHandlers.ofString());
                    if (r.statusCode() == 200) break;
                }
                if (r != null && r.statusCode() == 200) {
                    // Only a 200 moves lastUploaded forward, so any failure leaves the change
                    // pending.
                    lastUploaded = mine;
                    nextUploadTry = 0;
                } else {
                    // A rejected response waits 60 s; an exception (below) waits 120 s.
                    nextUploadTry = System.currentTimeMillis() + 60_000;
                    System.err.println("[BrivaLix] Cosmetics-Upload: HTTP "
                            + (r == null ? -1 : r.statusCode()));
                }
            } catch (Throwable e) {
                nextUploadTry = System.currentTimeMillis() + 120_000;
                // Offline oder gedrosselt: spaeter erneut versuchen.
                System.err.println("[BrivaLix] Cosmetics konnten nicht gemeldet werden: "
                        + e.getClass().getSimpleName());
            } finally {
                // This is cleared on every path, otherwise uploads would stop for good.
                busyUpload = false;
            }
        }, "BrivaLix-CosmeticUpload");
        // As a daemon, a hanging request does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    private static void fetchNearby(Minecraft mc, long now) {
        UUID self = mc.player.getUUID();
        List<UUID> need = new ArrayList<>();
        for (Player p : mc.level.players()) {
            UUID id = p.getUUID();
            // Only version-4 UUIDs are queried; all others are skipped.
            if (id.equals(self) || id.version() != 4) continue;
            Long last = FETCHED.get(id);
            if (last == null || now - last > REFRESH_MS) need.add(id);
            // At most 60 per request. Players left out keep their old FETCHED value and are picked
            // up in later rounds.
            if (need.size() >= 60) break;
        }
        if (need.isEmpty()) return;
        // Marked before the request, so a failed fetch is not retried for REFRESH_MS and earlier
        // data stays in place.
        for (UUID id : need) FETCHED.put(id, now);

        busyFetch = true;
        StringJoiner ids = new StringJoiner(",");
        // Ids are sent without dashes and comma-separated; the response is keyed the same way
        // below.
        for (UUID id : need) ids.add(id.toString().replace("-", ""));
        HTTP.sendAsync(HttpRequest.newBuilder(URI.create(API + "?ids=" + ids))
                        .timeout(Duration.ofSeconds(10)).header("User-Agent", "BrivaLix-Client")
                        .GET().build(),
                HttpResponse.BodyHandlers.ofString()
        ).whenComplete((response, error) -> {
            try {
                // On a transport error the response is null, so this returns before reading it;
                // finally still clears busyFetch.
                if (error != null || response.statusCode() != 200) return;
                JsonObject players = JsonParser.parseString(response.body()).getAsJsonObject()
                        .getAsJsonObject("players");
                for (UUID id : need) {
                    JsonObject p = players == null ? null
                            : players.getAsJsonObject(id.toString().replace("-", ""));
                    // A player missing from the response loses any stored cosmetics and colors, so
                    // removed cosmetics disappear.
                    if (p == null) {
                        REMOTE.remove(id);
                        REMOTE_COLORS.remove(id);
                        continue;
                    }
                    Map<CosmeticType, String> m = new EnumMap<>(CosmeticType.class);
                    for (String key : p.keySet()) {
                        // "colors" ist ein Objekt, die reinen Ids sind Strings.
                        if (key.equals("colors")) continue;
                        if (!p.get(key).isJsonPrimitive()) continue;
                        // The key name is ignored and the type comes from the resolved cosmetic.
                        // Unknown ids are dropped, and if two entries resolve to one type the
                        // later one wins.
                        Cosmetic c = Cosmetics.get(p.get(key).getAsString());
                        if (c != null) m.put(c.type, c.id);
                    }
                    REMOTE.put(id, m);
                    Map<CosmeticType, Integer> cm = new EnumMap<>(CosmeticType.class);
                    if (p.has("colors") && p.get("colors").isJsonObject()) {
                        JsonObject co = p.getAsJsonObject("colors");
                        for (CosmeticType ty : CosmeticType.values()) {
                            if (!co.has(ty.name())) continue;
                            // A non-string color throws and ends processing of this response at
                            // this player.
                            int v = Colorizer.parse(co.get(ty.name()).getAsString());
                            if (v >= 0) cm.put(ty, v);
                        }
                    }
                    REMOTE_COLORS.put(id, cm);
                }
            } catch (Throwable ignored) {
                // gleicher Grundsatz wie beim Upload: einfach nochmal beim naechsten Takt
            } finally {
                busyFetch = false;
            }
        });

        // This runs on the calling thread while the request is still pending. Once over 2000
        // entries, everything is dropped and re-fetched.
        if (FETCHED.size() > 2000) { FETCHED.clear(); REMOTE.clear(); REMOTE_COLORS.clear(); }
    }
}
