/*
 * A second test player that talks to the friends and cosmetics services over plain HTTP instead of
 * through the client. join first registers a session with MinecraftSessionService under a fresh
 * server id, then posts the name and that same id to the friends service's auth endpoint and keeps
 * the uuid and bearer token it answers with. post and wear send JSON bodies through the shared
 * call helper with that token. post leaves the last status in code, while wear fails at once
 * unless the answer is 200.
 */
package de.brivalix.friends;

import de.brivalix.TestHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

/** Ein zweiter Spieler, der den Ersatz-Dienst direkt über HTTP bedient (Anmeldung wie der Client: Beitritt, dann auth). */
final class Peer {
    /**
     * One client, fixed to HTTP/1.1, is shared by every request of every Peer.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    final String name, uuid, token;
    /**
     * Status of the most recent post only; join and wear do not change it.
     */
    int code;

    private Peer(String name, String uuid, String token) {
        this.name = name;
        this.uuid = uuid;
        this.token = token;
    }

    static Peer join(String name, UUID profile) {
        // A random UUID with its hyphens removed; the same string goes to joinServer and to auth,
        // so both steps name one session.
        String serverId = UUID.randomUUID().toString().replace("-", "");
        new MinecraftSessionService().joinServer(profile, "token-" + name, serverId);
        // auth's status lands in a throwaway array, so a refused login surfaces only when the
        // missing uuid or token field is read below and throws.
        JsonObject o = call(TestHost.friends.api() + "auth", null, json("name", name, "serverId", serverId), new int[1]);
        return new Peer(name, o.get("uuid").getAsString(), o.get("token").getAsString());
    }

    static Peer join(String name) {
        return join(name, UUID.randomUUID());
    }

    /** POST an den Freunde-Dienst mit dem eigenen Token; code hält den Status. */
    JsonObject post(String path, Object... kv) {
        // A one-element array serves as an out-parameter for the status, because call already
        // returns the parsed body.
        int[] c = new int[1];
        JsonObject o = call(TestHost.friends.api() + path, token, json(kv), c);
        code = c[0];
        return o;
    }

    /** Die eigenen Cosmetics an den Cosmetics-Dienst melden. */
    void wear(JsonObject cosmetics, JsonObject colors) {
        JsonObject b = new JsonObject();
        b.add("cosmetics", cosmetics);
        b.add("colors", colors);
        int[] c = new int[1];
        call(TestHost.cosmetics.api(), token, b, c);
        if (c[0] != 200) throw new AssertionError("Cosmetics-POST " + c[0]);
    }

    /**
     * kv alternates key and value: Booleans and Numbers keep their JSON type and anything else is
     * cast to String, so json("name", "a", "n", 3) gives {"name":"a","n":3}. An odd count fails at
     * kv[i + 1].
     */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    /**
     * Every response, including error statuses, must carry a JSON object body. Otherwise parsing
     * throws, and any I/O or parse failure comes out wrapped in IllegalStateException after the
     * status has already been stored.
     */
    private static JsonObject call(String url, String token, JsonObject body, int[] code) {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            if (token != null) b.header("Authorization", "Bearer " + token);
            HttpResponse<String> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
            code[0] = r.statusCode();
            return JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
