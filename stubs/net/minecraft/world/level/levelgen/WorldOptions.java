// Stand-in für Minecraft 26.x (net.minecraft.world.level.levelgen.WorldOptions): Seed und Strukturen einer neuen Welt.
package net.minecraft.world.level.levelgen;

import java.util.Random;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
    public static WorldOptions defaultWithRandomSeed() {
        return new WorldOptions(new Random().nextLong(), true, false);
    }
}
