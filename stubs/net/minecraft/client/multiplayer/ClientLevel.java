// Stand-in für Minecraft 26.x (net.minecraft.client.multiplayer.ClientLevel): die Client-Welt; Entities und Spieler
// kommen aus der Liste, die der Host mit addEntity füllt. Blöcke, Licht, Biom, Zeit und Wetter erbt sie von Level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public Iterable<Entity> entitiesForRendering() { return entities; }

    public int getEntityCount() { return entities.size(); }

    @Override public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
}
