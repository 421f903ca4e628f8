// Stand-in für Minecraft 26.x (net.minecraft.world.level.block.state.BlockState): Zustand eines Blocks (hier ein Zustand je Block).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.isAir(); }
    public boolean liquid() { return block.isLiquid(); }
    public boolean blocksMotion() { return block.isSolid(); }

    /**
     * Returns the block's default color only; Minecraft's can differ per state.
     */
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.defaultMapColor(); }

    @Override public String toString() { return "BlockState{" + block.id() + "}"; }
}
