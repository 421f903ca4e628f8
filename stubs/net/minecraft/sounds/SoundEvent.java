// Stand-in für Minecraft 26.x (net.minecraft.sounds.SoundEvent): ein Geräusch, nur seine Id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
