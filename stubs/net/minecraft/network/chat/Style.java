// Stand-in for Minecraft 1.20.1: text style (only the colour is kept)
package net.minecraft.network.chat;

public final class Style {
    public static final Style f_131099_ = new Style(null);

    private final Integer color;

    private Style(Integer color) { this.color = color; }

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF); }
}
