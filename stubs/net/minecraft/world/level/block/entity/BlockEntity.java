// Stand-in für Minecraft 26.x (net.minecraft.world.level.block.entity.BlockEntity): Block-Entity mit Position und Zustand.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    /**
     * Unlike Minecraft, takes no BlockEntityType; state stays fixed.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.immutable();
        this.state = state;
    }

    public BlockPos getBlockPos() { return pos; }
    public BlockState getBlockState() { return state; }
}
