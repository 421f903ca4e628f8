// Stand-in für Minecraft 26.x (net.minecraft.network.RegistryFriendlyByteBuf): Bytepuffer für Spiel-Pakete (wie FriendlyByteBuf).
package net.minecraft.network;

/**
 * Unlike Minecraft, holds no registry access.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() { super(); }

    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
