// Stand-in for Minecraft 1.20.1: draws a GUI frame by recording each fill, string, item and texture
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * One drawing: "fill" (x1,y1,x2,y2,color), "text" (x1,y1,color,text with its § codes; x2,y2
     * the end of the text and the bottom of the line), "item" (x1,y1,stack; 16x16) or "blit"
     * (x1,y1 to x2,y2, text = texture id).
     */
    public record Op(String kind, int x1, int y1, int x2, int y2, int color, String text, ItemStack stack) {}

    public final List<Op> ops = new ArrayList<>();
    /** Added to every recorded position, as translating the pose does. */
    private int offsetX, offsetY;

    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /** Fills the rectangle between the two corners (the far edges excluded) with an ARGB colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op("fill", Math.min(x1, x2) + offsetX, Math.min(y1, y2) + offsetY,
                Math.max(x1, x2) + offsetX, Math.max(y1, y2) + offsetY, tint(color), null, null));
    }

    /** Draws text with its top left at x,y; returns the x where it ends. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int width = font.m_92895_(text);
        // A colour given without alpha (top 6 bits clear) is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        ops.add(new Op("text", x + offsetX, y + offsetY, x + width + offsetX, y + 9 + offsetY, tint(argb), text, null));
        return x + width + (dropShadow ? 1 : 0);
    }

    /** Draws text (with shadow) centred on x. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** Draws an item's 16x16 icon with its top left at x,y. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        ops.add(new Op("item", x + offsetX, y + offsetY, x + 16 + offsetX, y + 16 + offsetY, 0, null, stack.m_41777_()));
    }

    /** Draws the width x height part of a texture starting at u,v, with its top left at x,y. */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        ops.add(new Op("blit", x + offsetX, y + offsetY, x + width + offsetX, y + height + offsetY,
                tint(0xFFFFFFFF), texture.toString(), null));
    }

    /** Multiplies a colour by RenderSystem's shader colour. */
    private static int tint(int argb) {
        float[] c = RenderSystem.getShaderColor();
        int a = Math.round((argb >>> 24) * c[3]);
        int r = Math.round((argb >> 16 & 0xFF) * c[0]);
        int g = Math.round((argb >> 8 & 0xFF) * c[1]);
        int b = Math.round((argb & 0xFF) * c[2]);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
