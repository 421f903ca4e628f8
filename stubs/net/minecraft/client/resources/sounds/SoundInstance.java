// Stand-in für Minecraft 26.x (SoundInstance): ein abzuspielendes Geräusch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent sound();
}
