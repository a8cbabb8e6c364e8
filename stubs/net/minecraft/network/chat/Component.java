// Stand-in for Minecraft 1.20.1: a chat/GUI text
package net.minecraft.network.chat;

public interface Component {
    /** Plain text: the literal text (with any § codes), or the key of a translatable text. */
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false, Style.f_131099_); }

    /** No language files are loaded, so the text shows its key. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true, Style.f_131099_); }
}
