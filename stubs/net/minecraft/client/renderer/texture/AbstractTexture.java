// Stand-in für Minecraft 26.x (AbstractTexture): Grundklasse der Texturen; close() merkt sich das Freigeben.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public boolean closed;

    @Override public void close() { closed = true; }
}
