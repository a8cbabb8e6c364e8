// Stand-in for Minecraft 1.20.1: packet/extra-data buffer over a growable byte array
package net.minecraft.network;

import net.minecraft.core.BlockPos;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Big-endian bytes with separate read and write positions, like a network buffer. */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    /**
     * Owns a private growing array; Minecraft's FriendlyByteBuf instead wraps a Netty ByteBuf
     * given to its constructor.
     */
    public FriendlyByteBuf() {}

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(long value, int bytes) {
        if (writerIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        for (int i = bytes - 1; i >= 0; i--) data[writerIndex++] = (byte) (value >>> (8 * i));
    }

    private long take(int bytes) {
        if (readableBytes() < bytes)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + bytes
                    + ") exceeds writerIndex(" + writerIndex + ")");
        long v = 0;
        for (int i = 0; i < bytes; i++) v = (v << 8) | (data[readerIndex++] & 0xFF);
        return v;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { put(value ? 1 : 0, 1); return this; }

    public boolean readBoolean() { return take(1) != 0; }

    public FriendlyByteBuf writeInt(int value) { put(value, 4); return this; }

    public int readInt() { return (int) take(4); }

    public FriendlyByteBuf writeLong(long value) { put(value, 8); return this; }

    public long readLong() { return take(8); }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80, 1);
            value >>>= 7;
        }
        put(value, 1);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = (int) take(1);
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeLong(pos.m_121878_()); }

    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    /** UTF-8 string: VarInt byte length, then the bytes. At most 32767 characters. */
    public FriendlyByteBuf m_130070_(String s) {
        // Throws IllegalArgumentException here, and the reader below throws IllegalStateException;
        // Minecraft throws Netty's EncoderException and DecoderException, so handlers catching
        // those will not see these.
        if (s.length() > MAX_STRING_LENGTH)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) put(b, 1);
        return this;
    }

    public String m_130277_() {
        int len = readVarInt();
        if (len > MAX_STRING_LENGTH * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + ")");
        if (len < 0 || readableBytes() < len) throw new IndexOutOfBoundsException("String of " + len + " bytes past the end");
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > MAX_STRING_LENGTH)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + ")");
        return s;
    }
}
