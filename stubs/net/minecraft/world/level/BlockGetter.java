// Stand-in für Minecraft 26.x (net.minecraft.world.level.BlockGetter): liefert den Block an einer Position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
