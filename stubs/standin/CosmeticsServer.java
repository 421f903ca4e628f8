// Ersatz für den Cosmetics-Webdienst (cosmetics.example/api/client/cosmetics): ein kleiner HTTP-Server
// auf 127.0.0.1, der die Ausrüstung und Farben jedes Spielers im Speicher hält. POST speichert die
// eigenen (Bearer-Token des Freunde-Dienstes oder aufgezeichneter serverId-Beitritt), GET ?ids= liefert
// sie je UUID ohne Bindestriche, die Ids flach nach Typ – so wie de.brivalix.gclient.cosmetic.CosmeticSync liest.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class CosmeticsServer {
    private static final String PATH = "/api/client/cosmetics";

    private final HttpServer http;
    /** Bearer-Token → UUID (oder null, wenn unbekannt). */
    private final Function<String, String> tokens;
    /** UUID ohne Bindestriche → {TYP: id, …, colors: {TYP: rrggbb}}. */
    private final Map<String, JsonObject> players = new HashMap<>();

    private CosmeticsServer(int port, Function<String, String> tokens) throws IOException {
        this.tokens = tokens;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PATH, this::exchange);
        http.start();
    }

    /** Startet den Server auf 127.0.0.1 (port 0 = freier Port); die Tokens stellt der Freunde-Ersatz aus. */
    public static CosmeticsServer start(int port, FriendsServer friends) throws IOException {
        return new CosmeticsServer(port, friends::uuidOfToken);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** URL für -Dbrivalix.cosmeticsApi. */
    public String api() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** Gespeicherter Eintrag eines Spielers (Kopie), oder null. */
    public synchronized JsonObject of(String uuid) {
        JsonObject o = players.get(key(uuid));
        return o == null ? null : o.deepCopy();
    }

    private static String key(String uuid) {
        return uuid.replace("-", "").toLowerCase(Locale.ROOT);
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code;
        JsonObject res;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!ex.getRequestURI().getPath().equals(PATH)) {
                code = 404;
                res = error("Unbekannter Pfad");
            } else if (ex.getRequestMethod().equals("GET")) {
                code = 200;
                res = get(ex.getRequestURI().getRawQuery());
            } else if (ex.getRequestMethod().equals("POST")) {
                String uuid = sender(FriendsServer.bearer(ex), body);
                code = uuid == null ? 401 : 200;
                res = uuid == null ? error("Nicht angemeldet") : post(uuid, body);
            } else {
                code = 405;
                res = error("Nur GET und POST");
            }
        } catch (RuntimeException e) {
            code = 400;
            res = error("Ungültige Anfrage");
        }
        FriendsServer.send(ex, code, res);
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    /** Absender: Bearer-Token oder – ohne Token – ein aufgezeichneter Beitritt mit der serverId. */
    private String sender(String bearer, String body) {
        if (bearer != null) return tokens == null ? null : tokens.apply(bearer);
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        MinecraftSessionService.Join j = MinecraftSessionService.joinFor(FriendsServer.str(b, "serverId"));
        return j == null || j.profileId() == null ? null : j.profileId().toString();
    }

    /** Speichert die gemeldete Ausrüstung (ersetzt die bisherige). */
    private synchronized JsonObject post(String uuid, String body) {
        JsonObject b = JsonParser.parseString(body).getAsJsonObject();
        JsonObject entry = new JsonObject();
        if (b.get("cosmetics") instanceof JsonObject cos) {
            for (Map.Entry<String, JsonElement> e : cos.entrySet()) {
                if (e.getValue().isJsonPrimitive() && !e.getKey().equals("colors")) entry.addProperty(e.getKey(), e.getValue().getAsString());
            }
        }
        JsonObject colors = new JsonObject();
        if (b.get("colors") instanceof JsonObject col) {
            for (Map.Entry<String, JsonElement> e : col.entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if (v.matches("[0-9a-fA-F]{6}")) colors.addProperty(e.getKey(), v.toLowerCase(Locale.ROOT));
            }
        }
        entry.add("colors", colors);
        players.put(key(uuid), entry);
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    /** Antwort auf ?ids=a,b,…: nur bekannte Spieler. */
    private synchronized JsonObject get(String query) {
        JsonObject found = new JsonObject();
        if (query != null) {
            for (String part : query.split("&")) {
                if (!part.startsWith("ids=")) continue;
                for (String id : URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8).split(",")) {
                    JsonObject p = id.isBlank() ? null : players.get(key(id.trim()));
                    if (p != null) found.add(key(id.trim()), p.deepCopy());
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("players", found);
        return o;
    }
}
