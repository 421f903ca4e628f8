// Stand-in für Minecraft 26.x (net.minecraft.world.item.BlockItem): ein Item, das einen Block setzt; meldet sich beim Block an.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, String displayName) {
        super(block.id(), displayName, 0, 64);
        this.block = block;
        block.item = this;
    }

    public Block getBlock() { return block; }
}
