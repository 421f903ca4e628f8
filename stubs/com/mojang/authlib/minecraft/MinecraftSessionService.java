// Stand-in für authlib (com.mojang.authlib.minecraft.MinecraftSessionService): joinServer meldet
// nichts bei Mojang, sondern merkt sich jeden Beitritt (Profil-UUID, Token, serverId) im Speicher,
// damit die Ersatz-Webdienste (standin.FriendsServer/CosmeticsServer) ihn nachschlagen können.
package com.mojang.authlib.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinecraftSessionService {

    /** Ein aufgezeichneter Beitritt. */
    public record Join(UUID profileId, String accessToken, String serverId, long at) {}

    /** Alle Beitritte dieser JVM, in Reihenfolge (für Ersatzdienste und Tests). */
    public static final List<Join> JOINS = new CopyOnWriteArrayList<>();

    /**
     * Never throws, unlike authlib's, which throws AuthenticationException when refused.
     */
    public void joinServer(UUID profileId, String accessToken, String serverId) {
        JOINS.add(new Join(profileId, accessToken, serverId, System.currentTimeMillis()));
    }

    /** Der jüngste Beitritt mit dieser serverId, oder null. */
    public static Join joinFor(String serverId) {
        if (serverId == null) return null;
        for (int i = JOINS.size() - 1; i >= 0; i--) {
            Join j = JOINS.get(i);
            if (serverId.equals(j.serverId())) return j;
        }
        return null;
    }
}
