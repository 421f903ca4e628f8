// Stand-in für Minecraft 26.x (net.minecraft.network.FriendlyByteBuf): einfacher Bytepuffer (Big Endian) mit Lese- und Schreibposition.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data;
    private int readIndex, writeIndex;

    /** Leerer Puffer zum Schreiben. */
    public FriendlyByteBuf() { data = new byte[64]; }

    /** Puffer mit diesen Bytes zum Lesen. */
    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writeIndex = bytes.length;
    }

    public int readableBytes() { return writeIndex - readIndex; }

    private void need(int n) {
        if (readableBytes() < n) throw new IndexOutOfBoundsException("nur " + readableBytes() + " Bytes lesbar, " + n + " verlangt");
    }

    public byte readByte() { need(1); return data[readIndex++]; }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public int readUnsignedShort() { return ((readByte() & 0xFF) << 8) | (readByte() & 0xFF); }
    public int readInt() { return (readUnsignedShort() << 16) | readUnsignedShort(); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf readBytes(byte[] dst) {
        need(dst.length);
        System.arraycopy(data, readIndex, dst, 0, dst.length);
        readIndex += dst.length;
        return this;
    }

    private void grow(int n) {
        if (writeIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + n));
    }

    public FriendlyByteBuf writeByte(int v) { grow(1); data[writeIndex++] = (byte) v; return this; }
    public FriendlyByteBuf writeShort(int v) { writeByte(v >> 8); return writeByte(v); }
    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); return writeShort(v); }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); return writeInt((int) v); }

    public FriendlyByteBuf writeBytes(byte[] src) {
        grow(src.length);
        System.arraycopy(src, 0, data, writeIndex, src.length);
        writeIndex += src.length;
        return this;
    }

    /** Host: die noch ungelesenen Bytes. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readIndex, writeIndex); }
}
