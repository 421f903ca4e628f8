package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blendet auf dem Client Regen/Schnee und Gewitter aus, indem {@code Level.getRainLevel} bzw.
 * {@code Level.getThunderLevel} je nach Einstellung des Moduls 0 liefern.
 */
@Mixin(Level.class)
public abstract class ClearWeatherMixin {

    @Inject(method = "getRainLevel(F)F", at = @At("HEAD"), cancellable = true)
    private void brivalix$noRain(float partialTick, CallbackInfoReturnable<Float> cir) {
        if ((Object) this instanceof ClientLevel && ModuleManager.on("clearweather")
                && ModuleManager.get("clearweather").on("Regen und Schnee ausblenden")) cir.setReturnValue(0f);
    }

    @Inject(method = "getThunderLevel(F)F", at = @At("HEAD"), cancellable = true)
    private void brivalix$noThunder(float partialTick, CallbackInfoReturnable<Float> cir) {
        if ((Object) this instanceof ClientLevel && ModuleManager.on("clearweather")
                && ModuleManager.get("clearweather").on("Gewitter-Himmel ausblenden")) cir.setReturnValue(0f);
    }
}
