// Stand-in für Minecraft 26.x (net.minecraft.world.level.block.Blocks): eine Handvoll Blöcke für die Stand-in-Welt.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = air("air", "Air");
    public static final Block STONE = solid("stone", "Stone", MapColor.STONE);
    public static final Block GRASS_BLOCK = solid("grass_block", "Grass Block", MapColor.GRASS);
    public static final Block DIRT = solid("dirt", "Dirt", MapColor.DIRT);
    public static final Block COBBLESTONE = solid("cobblestone", "Cobblestone", MapColor.STONE);
    public static final Block SAND = solid("sand", "Sand", MapColor.SAND);
    /**
     * Always WOOD here; in Minecraft a log's map color depends on its axis, with bark sides shown
     * as PODZOL.
     */
    public static final Block OAK_LOG = solid("oak_log", "Oak Log", MapColor.WOOD);
    public static final Block OAK_LEAVES = solid("oak_leaves", "Oak Leaves", MapColor.PLANT);
    public static final Block SNOW_BLOCK = solid("snow_block", "Snow Block", MapColor.SNOW);
    public static final Block DIAMOND_ORE = solid("diamond_ore", "Diamond Ore", MapColor.STONE);
    public static final Block SPAWNER = solid("spawner", "Spawner", MapColor.STONE);
    public static final Block WATER = liquid("water", "Water", MapColor.WATER);
    public static final Block LAVA = liquid("lava", "Lava", MapColor.FIRE);

    private static Block air(String id, String name) {
        return new Block(Identifier.withDefaultNamespace(id), name, MapColor.NONE, true, false, false);
    }

    private static Block solid(String id, String name, MapColor c) {
        return new Block(Identifier.withDefaultNamespace(id), name, c, false, false, true);
    }

    private static Block liquid(String id, String name, MapColor c) {
        return new Block(Identifier.withDefaultNamespace(id), name, c, false, true, false);
    }
}
