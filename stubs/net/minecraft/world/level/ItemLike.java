// Stand-in für Minecraft 26.x (net.minecraft.world.level.ItemLike): alles, was sich als Item darstellen lässt (Item, Block).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
