// Stand-in für Minecraft 26.x (net.minecraft.network.chat.MessageSignature): Signatur-Bytes einer Chatnachricht.
package net.minecraft.network.chat;

import java.util.Arrays;

public final class MessageSignature {
    private final byte[] bytes;

    /**
     * Accepts any length; Minecraft's constructor checks for its fixed signature size.
     */
    public MessageSignature(byte[] bytes) { this.bytes = bytes.clone(); }

    public byte[] bytes() { return bytes.clone(); }

    @Override public boolean equals(Object o) { return o instanceof MessageSignature s && Arrays.equals(bytes, s.bytes); }

    @Override public int hashCode() { return Arrays.hashCode(bytes); }

    @Override public String toString() { return "MessageSignature[" + bytes.length + " bytes]"; }
}
