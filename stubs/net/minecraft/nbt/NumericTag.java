// Stand-in for Minecraft 1.20.1: base of the number tags
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected abstract Number value();

    public int m_7047_() { return value().intValue(); }

    public long m_7046_() { return value().longValue(); }

    public byte m_7063_() { return value().byteValue(); }

    @Override public Tag m_6426_() { return this; }

    /**
     * Gives the bare number ("5" for a byte tag of 5), while Minecraft's text keeps the suffix, as
     * in "5b" or "5L".
     */
    @Override public String m_7916_() { return value().toString(); }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value().equals(((NumericTag) o).value());
    }

    @Override public int hashCode() { return value().hashCode(); }
}
