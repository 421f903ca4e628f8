package de.brivalix.gclient.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.gclient.cosmetic.CosmeticLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hängt {@link CosmeticLayer} an den Spielermodell-Renderer, wendet Emotes auf das eigene Modell an
 * und ersetzt die Umhang-Textur durch die des angelegten Cape-Cosmetics.
 */
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void brivalix$addLayer(EntityRendererProvider.Context ctx, boolean slim, CallbackInfo ci) {
        ((LivingEntityRendererAccessor) (Object) this).brivalix$addLayer(
                new CosmeticLayer((AvatarRenderer) (Object) this));
    }

    /**
     * Wendet die Emote-Wurzeltransformation auf das eigene Modell an; Elytraflug und Schwimmen
     * bleiben ausgenommen.
     */
    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;FF)V", at = @At("TAIL"))
    private void brivalix$emoteRoot(AvatarRenderState state, PoseStack pose, float rotY, float scale,
                                 CallbackInfo ci) {
        try {
            if (CosmeticLayer.isLocal(state.id) && !state.isFallFlying && state.swimAmount <= 0) {
                de.brivalix.gclient.emote.EmoteRoot.apply(pose);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Setzt die Textur des angelegten Cape-Cosmetics als Umhang in den Skin ein und schaltet die
     * Vanilla-Umhangschicht ab.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void brivalix$cape(net.minecraft.world.entity.Avatar entity,
                                AvatarRenderState state, float partial, CallbackInfo ci) {
        try {
            var skin = state.skin;
            if (skin == null) return;
            var resolver = CosmeticLayer.resolver(state);
            if (resolver == null) return;
            boolean local = CosmeticLayer.isLocal(state.id);
            // Beim eigenen Spieler entscheidet die Client-Einstellung über den Umhang.
            if (local && !de.brivalix.gclient.module.ModuleManager.clientOn("Cape anzeigen")) return;
            var cape = resolver.apply(de.brivalix.gclient.cosmetic.CosmeticType.CAPE);
            if (cape == null) return;
            var texture = cape.currentTexture();
            var override = new net.minecraft.core.ClientAsset.ResourceTexture(texture, texture);
            state.skin = new net.minecraft.world.entity.player.PlayerSkin(
                    skin.body(), override,
                    skin.elytra(), skin.model(), skin.secure());
            state.showCape = false;
        } catch (Throwable ignored) {
        }
    }
}
