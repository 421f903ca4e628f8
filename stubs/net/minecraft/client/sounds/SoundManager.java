// Stand-in für Minecraft 26.x (SoundManager): spielt nichts ab, merkt sich die Geräusche in Reihenfolge.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Host: alle abgespielten Geräusche. */
    public final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) { played.add(sound); }
}
