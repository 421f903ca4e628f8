package de.brivalix.gclient.mixin;

import java.lang.reflect.Field;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Überspringt Voxys clearIrisSamplers, solange das Feld IrisRenderSystem.samplers noch null ist.
 *  Sobald es belegt ist, läuft der Aufruf normal; fehlt das Feld, bleibt er dauerhaft übersprungen. */
@Pseudo
@Mixin(targets = "me.cortex.voxy.client.core.util.IrisUtil", remap = false)
public class VoxyIrisCompatMixin {

    /**
     * The field is looked up once and cached. gg$ready and gg$noField are never reset, so each
     * outcome is final.
     */
    private static Field gg$samplers;
    private static boolean gg$ready;
    private static boolean gg$noField;

    @Inject(method = "clearIrisSamplers", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void gg$skipIfIrisNotReady(CallbackInfo ci) {
        // Once samplers has been seen non-null, the hook never checks again.
        if (gg$ready) return;
        try {
            if (gg$noField) { ci.cancel(); return; }
            if (gg$samplers == null) {
                // This throws if Iris or the field is absent. The catch below then marks the field
                // as missing.
                gg$samplers = Class.forName("net.irisshaders.iris.gl.IrisRenderSystem").getDeclaredField("samplers");
                gg$samplers.setAccessible(true);
            }
            // The field is static, so it is read with a null instance.
            if (gg$samplers.get(null) != null) gg$ready = true; else ci.cancel();
        } catch (Throwable t) {
            gg$noField = true;  // Iris/Feld anders → Aufruf bleibt übersprungen statt zu stürzen
            ci.cancel();
        }
    }
}
