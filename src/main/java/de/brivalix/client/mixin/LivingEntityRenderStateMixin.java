/*
 * Adds a UUID field to each living entity render state and exposes it through
 * AncientRenderStateAccess, so code holding only a render state can tell which entity it came
 * from.
 */
package de.brivalix.client.mixin;

import de.brivalix.client.access.AncientRenderStateAccess;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements AncientRenderStateAccess {
    /**
     * Null until a setter call stores a UUID.
     */
    @Unique private UUID brivalix$entityUuid;

    @Override public UUID brivalix$getEntityUuid() { return brivalix$entityUuid; }
    @Override public void brivalix$setEntityUuid(UUID uuid) { this.brivalix$entityUuid = uuid; }
}
