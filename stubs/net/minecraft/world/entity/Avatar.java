// Stand-in für Minecraft 26.x (net.minecraft.world.entity.Avatar): gemeinsame Oberklasse der Spielerfiguren.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<?> type, Level level) {
        super(type, level);
    }
}
