// Stand-in für Minecraft 26.x (net.minecraft.world.item.Items): die Items, die die Mod nennt, und einige Blöcke; in BuiltInRegistries.ITEM eingetragen.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = reg(new Item(Identifier.withDefaultNamespace("air"), "Air", 0, 64));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item SPAWNER = block(Blocks.SPAWNER);
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", "Totem of Undying", 0, 1);
    public static final Item ENDER_PEARL = item("ender_pearl", "Ender Pearl", 0, 16);
    public static final Item GOLDEN_APPLE = item("golden_apple", "Golden Apple", 0, 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple", "Enchanted Golden Apple", 0, 64);
    public static final Item FIREWORK_ROCKET = item("firework_rocket", "Firework Rocket", 0, 64);
    public static final Item WATER_BUCKET = item("water_bucket", "Water Bucket", 0, 1);
    public static final Item ARROW = item("arrow", "Arrow", 0, 64);
    public static final Item BOW = item("bow", "Bow", 384, 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", "Diamond Sword", 1561, 1);
    public static final Item DIAMOND_HELMET = item("diamond_helmet", "Diamond Helmet", 363, 1);
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", "Diamond Chestplate", 528, 1);
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings", "Diamond Leggings", 495, 1);
    public static final Item DIAMOND_BOOTS = item("diamond_boots", "Diamond Boots", 429, 1);
    public static final Item ELYTRA = item("elytra", "Elytra", 432, 1);

    static {
        // OAK_LEAVES and SNOW_BLOCK get no item here, so their asItem gives AIR; in Minecraft both
        // have items.
        Blocks.AIR.item = AIR;
        // Elytra gets only GLIDER here; Minecraft's elytra carries more components, such as
        // equippable.
        ELYTRA.components().add(DataComponents.GLIDER);
    }

    private static Item reg(Item item) {
        BuiltInRegistries.ITEM.register(item.id(), item);
        return item;
    }

    private static Item item(String path, String name, int maxDamage, int stack) {
        return reg(new Item(Identifier.withDefaultNamespace(path), name, maxDamage, stack));
    }

    private static Item block(Block b) {
        return reg(new BlockItem(b, b.getName().getString()));
    }
}
