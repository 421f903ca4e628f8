// Stand-in für Minecraft 26.x (net.minecraft.world.entity.MobCategory): Kategorien der Entity-Arten.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
