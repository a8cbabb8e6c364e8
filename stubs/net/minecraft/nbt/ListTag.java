// Stand-in for Minecraft 1.20.1: a list tag whose elements all share one type
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = TAG_END;

    public ListTag() {}

    /** Type id shared by the elements (0 while the list is empty). */
    public byte m_7264_() { return elementType; }

    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public String m_128778_(int index) {
        if (index < 0 || index >= items.size()) return "";
        Tag t = items.get(index);
        return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString();
    }

    @Override public Tag get(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }

    @Override public Tag set(int index, Tag tag) {
        checkType(tag);
        return items.set(index, tag);
    }

    @Override public void add(int index, Tag tag) {
        checkType(tag);
        items.add(index, tag);
    }

    @Override public Tag remove(int index) {
        Tag old = items.remove(index);
        if (items.isEmpty()) elementType = TAG_END;
        return old;
    }

    private void checkType(Tag tag) {
        byte id = tag.m_7060_();
        if (items.isEmpty()) elementType = id;
        else if (elementType != id)
            throw new UnsupportedOperationException("Trying to add tag of type " + id + " to list of " + elementType);
    }

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.m_6426_());
        return copy;
    }

    @Override public String m_7916_() { return toString(); }

    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? TAG_END : elementType);
        out.writeInt(items.size());
        for (Tag t : items) t.m_6434_(out);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) sb.append(i > 0 ? "," : "").append(items.get(i));
        return sb.append(']').toString();
    }
}
