// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher): hält die
// Kameraposition und einen Zeichner; tryExtractRenderState fragt dessen shouldRender (Mixin-Ziel) und sammelt die
// gezeichneten Block-Entities (statt eines Render-Zustands; null = nicht gezeichnet).
package net.minecraft.client.renderer.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    public Vec3 cameraPos = Vec3.ZERO;
    public BlockEntityRenderer<BlockEntity> renderer = new BlockEntityRenderer<>() {};
    /** Host: alle gezeichneten Block-Entities, in Reihenfolge. */
    public final List<BlockEntity> drawn = new ArrayList<>();

    public <E extends BlockEntity> E tryExtractRenderState(E blockEntity, float partialTick) {
        if (!renderer.shouldRender(blockEntity, cameraPos)) return null;
        drawn.add(blockEntity);
        return blockEntity;
    }
}
