// Stand-in for Minecraft 1.20.1: an int-array tag (UUIDs are stored as four ints)
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Only a Tag here, with no list methods, unlike Minecraft, where this tag is a list of int tags.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }

    @Override public byte m_7060_() { return TAG_INT_ARRAY; }

    @Override public Tag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public String m_7916_() { return toString(); }

    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() {
        return Arrays.stream(data).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
