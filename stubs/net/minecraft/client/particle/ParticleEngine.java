// Stand-in für Minecraft 26.x (net.minecraft.client.particle.ParticleEngine): sammelt hinzugefügte Partikel in einer
// Liste (Mixin-Ziel add).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngine {
    /** Host: alle hinzugefügten Partikel, in Reihenfolge. */
    public final List<Particle> particles = new ArrayList<>();

    public void add(Particle particle) {
        particles.add(particle);
    }
}
