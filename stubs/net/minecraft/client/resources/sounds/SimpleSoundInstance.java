// Stand-in für Minecraft 26.x (SimpleSoundInstance): Geräusch mit Tonhöhe.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        // Drops the UI volume and positioning Minecraft sets.
        return new SimpleSoundInstance(sound.value(), pitch);
    }
}
