// Stand-in for Minecraft 1.20.1: a named-binary-tag value
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10,
            TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    /** Type id (1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array). */
    byte m_7060_();

    /** Deep copy. */
    Tag m_6426_();

    /** Plain text of the value (strings unquoted). */
    String m_7916_();

    /** Writes the payload (not the type id) in the binary NBT layout. */
    void m_6434_(DataOutput out) throws IOException;
}
