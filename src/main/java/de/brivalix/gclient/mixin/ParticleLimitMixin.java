/*
 * The performance module can veto each particle before the particle engine adds it.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Performance;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Partikel-Limit: neue Partikel je nach Menge und Tick-Budget verwerfen. */
@Mixin(ParticleEngine.class)
public class ParticleLimitMixin {

    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void brivalix$dropParticle(Particle particle, CallbackInfo ci) {
        // Cancelling at HEAD means a dropped particle is never added to the engine.
        if (Performance.dropParticle()) ci.cancel();
    }
}
