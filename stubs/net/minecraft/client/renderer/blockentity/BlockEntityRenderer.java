// Stand-in für Minecraft 26.x (net.minecraft.client.renderer.blockentity.BlockEntityRenderer): Zeichner eines
// Block-Entities; shouldRender sagt hier immer ja.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    default boolean shouldRender(T blockEntity, Vec3 cameraPos) {
        return true;
    }
}
