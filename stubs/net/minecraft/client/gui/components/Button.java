// Stand-in for Minecraft 1.20.1: a clickable button with a label
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void m_5691_() {
        onPress.onPress(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /** Enter or space presses a focused button. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Minecraft also plays the click sound before the press; this stub presses silently.
        if (!f_93623_ || !f_93624_ || !(keyCode == 257 || keyCode == 32 || keyCode == 335)) return false;
        m_5691_();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = m_5953_(mouseX, mouseY);
        int x = getX(), y = getY();
        // Minecraft draws the button from its widget texture, but these flat fills stand in for it
        // here.
        graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1,
                !f_93623_ ? 0xFF2C2C2C : hovered ? 0xFF8C8CB4 : 0xFF6F6F6F);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, m_6035_().getString(), x + width / 2,
                y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
