/*
 * Adjusts the local player's own name tag in the player renderer. One hook forces the name to show
 * in third-person views when the ownnametag module allows it. Another hook rebuilds the tag text
 * with the chosen color, leading symbol and bold style after the render state is filled. Both
 * hooks skip their work while PreviewSpin.inGui is set, so the inventory preview keeps the vanilla
 * tag.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.gui.PreviewSpin;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Eigener Nametag: Style-Anpassung (Farbe, Symbol davor, Fett) + optionales Sichtbarmachen in F5. */
@Mixin(AvatarRenderer.class)
public class OwnNametagMixin {

    /**
     * Index 0 is the empty string and means no symbol; the Symbol davor setting indexes into this
     * array after clamping.
     */
    private static final String[] SYMBOLS = {"", "\u2726", "\u2605", "\u2764", "\u26A1", "\u266B"};

    /** In Third-Person Name sichtbar machen (wenn vom Nutzer gewünscht) – aber nie in GUIs. */
    @Inject(method = "shouldShowName(Lnet/minecraft/world/entity/Avatar;D)Z", at = @At("RETURN"), cancellable = true, require = 0)
    private void gg$ownName(Avatar entity, double dist, CallbackInfoReturnable<Boolean> cir) {
        // A name that is already shown is left as it is; this hook only turns a hidden name on.
        if (cir.getReturnValueZ()) return;
        Minecraft mc = Minecraft.getInstance();
        if (entity != mc.player || PreviewSpin.inGui) return;
        Module m = ModuleManager.get("ownnametag");
        if (m == null || !m.enabled) return;
        CameraType cam = mc.options.getCameraType();
        // A hidden HUD or a first-person view keeps the name hidden.
        if (Compat.hudHidden() || cam.isFirstPerson()) return;
        // The front-facing third-person view needs its own setting, while the rear view needs
        // none.
        if (cam == CameraType.THIRD_PERSON_FRONT && !m.on("In F5 von vorne zeigen")) return;
        if (m.on("Beim Schleichen ausblenden") && entity.isShiftKeyDown()) return;
        if (entity.isInvisible() || entity.isSpectator()) return;
        // Reached only for the local player who is visible and not spectating, in an allowed
        // third-person view, with every opt-out passed.
        cir.setReturnValue(true);
    }

    /** Nach dem Render-State-Update den eigenen Namen per Style umfärben. */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("RETURN"), require = 0)
    private void gg$styleOwnName(Avatar entity, AvatarRenderState st, float partial, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // A null nameTag means no tag is shown this frame, so there is nothing to restyle.
        if (entity != mc.player || st.nameTag == null || PreviewSpin.inGui) return;
        Module m = ModuleManager.get("ownnametag");
        if (m == null || !m.enabled) return;
        int colorIndex = m.v("Farbe");
        // Clamped to 0..5, so a setting of 9 picks the last symbol and a negative value picks
        // none.
        int sym = Math.max(0, Math.min(SYMBOLS.length - 1, m.v("Symbol davor")));
        boolean bold = m.on("Fett");
        // With the default color, no symbol and no bold, the vanilla tag is kept unchanged.
        if (colorIndex == 0 && sym == 0 && !bold) return;
        // The mask keeps the RGB bits and drops the top byte.
        int rgb = ModuleManager.colorOf(colorIndex) & 0xFFFFFF;
        // The tag is rebuilt from the plain name string, so any text or style the state held
        // before is replaced.
        MutableComponent name = Component.literal(entity.getName().getString())
                .withStyle(s -> s.withColor(rgb).withBold(bold));
        // The symbol and its trailing space share the color but not the bold flag, and they come
        // before the styled name.
        st.nameTag = sym == 0 ? name
                : Component.empty().append(Component.literal(SYMBOLS[sym] + " ").withStyle(s -> s.withColor(rgb)))
                        .append(name);
    }
}
