// Stand-in for Minecraft 1.20.1: a text whose style can be changed
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private Style style;

    MutableComponent(String text, boolean translatable, Style style) {
        this.text = text;
        this.translatable = translatable;
        this.style = style;
    }

    @Override public String getString() { return text; }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override public String toString() {
        return (translatable ? "translation{key='" : "literal{") + text + (translatable ? "'}" : "}");
    }
}
