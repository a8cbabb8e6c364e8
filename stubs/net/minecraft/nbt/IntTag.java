// Stand-in for Minecraft 1.20.1: an int tag
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) { this.data = data; }

    @Override protected Number value() { return data; }

    @Override public byte m_7060_() { return TAG_INT; }

    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data); }

    @Override public String toString() { return Integer.toString(data); }
}
