// Stand-in für authlib (com.mojang.authlib.GameProfile): UUID und Name eines Spielers; Zugriff als id()/name() und getId()/getName().
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
    public UUID getId() { return id; }

    public String getName() { return name; }
}
