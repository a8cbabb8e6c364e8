// Stand-in for Minecraft 1.20.1: a one-line text field with a cursor
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void m_94201_() {
        cursor = value.length();
    }

    public void m_94196_(int position) {
        cursor = Math.max(0, Math.min(position, value.length()));
    }

    /** Text shown greyed while the box is empty and not focused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Called with the new text after every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    /** Inserts the typed character at the cursor; control characters and § are refused. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '§') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + codePoint + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    /** Backspace, delete, left, right, home and end edit or move; other keys are not taken. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Minecraft's box also handles select all, copy, cut, paste, shift selection and ctrl word
        // jumps; this stub has no selection or clipboard.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click focuses the box and puts the cursor under the mouse. */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
        m_94196_((int) ((mouseX - getX() - 4) / Font.CHAR_WIDTH) + firstShown());
    }

    /** The first character shown: the text scrolls so the cursor stays inside the box. */
    private int firstShown() {
        // Minecraft keeps the scroll offset as state, but here it is worked out from the cursor
        // each time: width 58 fits 8, so cursor 10 shows characters 2 to 9.
        int fits = Math.max(1, (width - 8) / Font.CHAR_WIDTH);
        return Math.max(0, cursor - fits);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !m_93696_()) {
            graphics.m_280056_(font, hint.getString(), x + 4, textY, 0x707070, true);
            return;
        }
        int fits = Math.max(1, (width - 8) / Font.CHAR_WIDTH);
        int first = firstShown();
        String shown = value.substring(first, Math.min(value.length(), first + fits));
        graphics.m_280056_(font, shown, x + 4, textY, 0xE0E0E0, true);
        // Minecraft blinks the cursor every few frames, but here it is drawn on every frame while
        // focused.
        if (m_93696_()) {
            int cx = x + 4 + (cursor - first) * Font.CHAR_WIDTH;
            if (cursor == value.length()) {
                graphics.m_280056_(font, "_", cx, textY, 0xE0E0E0, true);
            } else {
                graphics.m_280509_(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
            }
        }
    }
}
