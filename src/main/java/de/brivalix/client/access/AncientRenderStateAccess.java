package de.brivalix.client.access;

import java.util.UUID;

/**
 * Adds the entity's UUID to the living entity render state so the renderer can look up
 * the {@link net.minecraft.world.entity.Entity} it belongs to.
 */
public interface AncientRenderStateAccess {
    /**
     * Null until the renderer mixin stores a UUID during render-state extraction.
     */
    UUID brivalix$getEntityUuid();
    void brivalix$setEntityUuid(UUID uuid);
}
