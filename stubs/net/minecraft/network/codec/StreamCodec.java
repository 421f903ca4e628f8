// Stand-in für Minecraft 26.x (net.minecraft.network.codec.StreamCodec): liest und schreibt einen Wert aus/in einen Puffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
