// Stand-in for Minecraft 1.20.1: the GUI font, 6 pixels a character
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** Width in pixels; a § and the formatting code after it take no space. */
    public int m_92895_(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) {
                i++;
            } else {
                chars++;
            }
        }
        return chars * CHAR_WIDTH;
    }
}
