// Stand-in for Minecraft 1.20.1: a byte tag (also holds booleans)
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    ByteTag(byte data) { this.data = data; }

    @Override protected Number value() { return data; }

    @Override public byte m_7060_() { return TAG_BYTE; }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }

    @Override public String toString() { return data + "b"; }
}
