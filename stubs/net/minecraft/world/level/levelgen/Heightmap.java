// Stand-in für Minecraft 26.x (net.minecraft.world.level.levelgen.Heightmap): Höhenkarten-Arten und welche Blöcke sie zählen.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || s.liquid()),
        /**
         * Matches leaves by id suffix; Minecraft tests for LeavesBlock.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || s.liquid())
                && !s.getBlock().id().getPath().endsWith("_leaves"));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** Ob der Zustand für diese Höhenkarte zählt. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
