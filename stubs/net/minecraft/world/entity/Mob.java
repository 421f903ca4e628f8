// Stand-in für Minecraft 26.x (net.minecraft.world.entity.Mob): ein Tier oder Monster (hier ohne eigenes Verhalten).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
