/*
 * Changes the texture of selected living entities: the UUID of each entity is copied into its
 * render state at the end of extractRenderState, and when getRenderType asks for a texture the
 * redirect reads that UUID back. It passes the UUID to BrivaLixClient.ancientMobId and maps the
 * returned id to a PNG under the glowgamesclient namespace. The injection must run on a state
 * before getRenderType reads it; otherwise the field still holds an earlier value or null.
 */
package de.brivalix.client.mixin;

import de.brivalix.client.BrivaLixClient;
import de.brivalix.client.access.AncientRenderStateAccess;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /** Capture the entity's UUID into the render state so the texture lookup can classify it. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void brivalix$captureUuid(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((AncientRenderStateAccess) state).brivalix$setEntityUuid(entity.getUUID());
    }

    /** Swap the vanilla texture identifier for our ancient texture for ancient entities. */
    @Redirect(
        method = "getRenderType",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getTextureLocation(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;)Lnet/minecraft/resources/Identifier;")
    )
    private Identifier brivalix$useAncientSkin(LivingEntityRenderer<?, ?, ?> renderer, LivingEntityRenderState state) {
        // Computed first so it can be returned on both fallback paths, when no custom id exists or
        // the id has no matching texture.
        Identifier vanilla = renderer.getTextureLocation(state);
        UUID       uuid    = ((AncientRenderStateAccess) state).brivalix$getEntityUuid();
        String     customId = BrivaLixClient.ancientMobId(uuid);
        if (customId == null) return vanilla;
        // Lowercasing with Locale.ROOT makes the suffix match ignore case under any system locale;
        // for example "X:Ancient_Zombie" becomes "x:ancient_zombie", which maps to
        // textures/entity/ancient/ancient_zombie.png.
        String texture = ancientTexture(customId.toLowerCase(Locale.ROOT));
        return texture == null
            ? vanilla
            : Identifier.fromNamespaceAndPath("glowgamesclient", "textures/entity/ancient/" + texture + ".png");
    }

    /** Maps a mob id to its texture name by suffix; null if it has no ancient texture. */
    private static String ancientTexture(String name) {
        // Only the end of the id is checked, so any prefix such as a namespace is ignored, and the
        // matched suffix itself becomes the texture name.
        if (name.endsWith("ancient_one"))      return "ancient_one";
        if (name.endsWith("ancient_zombie"))   return "ancient_zombie";
        if (name.endsWith("ancient_skeleton")) return "ancient_skeleton";
        if (name.endsWith("ancient_spider"))   return "ancient_spider";
        if (name.endsWith("ancient_creeper"))  return "ancient_creeper";
        if (name.endsWith("ancient_enderman")) return "ancient_enderman";
        if (name.endsWith("ancient_golem"))    return "ancient_golem";
        if (name.endsWith("sculk_stalker"))    return "sculk_stalker";
        if (name.endsWith("corrupted_scout"))  return "corrupted_scout";
        if (name.endsWith("echo_phantom"))     return "echo_phantom";
        if (name.endsWith("ancient_guard"))    return "ancient_guard";
        // Null makes the caller keep the vanilla texture.
        return null;
    }
}
