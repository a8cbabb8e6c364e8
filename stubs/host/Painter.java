// Stand-in for Minecraft 1.20.1: paints what a screen drew (GuiGraphics ops) into a PNG, headless
package host;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class Painter {
    static final int WIDTH = 960, HEIGHT = 540, CHAR_W = 6;

    /** The 16 chat colours, indexed by their § code digit 0-f. */
    private static final int[] CODE_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    static void paint(List<GuiGraphics.Op> ops, Path file) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
        for (GuiGraphics.Op op : ops) {
            switch (op.kind()) {
                case "fill" -> {
                    g.setColor(argb(op.color()));
                    int x = Math.min(op.x1(), op.x2()), y = Math.min(op.y1(), op.y2());
                    g.fillRect(x, y, Math.abs(op.x2() - op.x1()), Math.abs(op.y2() - op.y1()));
                }
                case "text" -> drawText(g, op.text(), op.x1(), op.y1(), op.color());
                case "item" -> drawItem(g, op.stack(), op.x1(), op.y1());
                // Textures are never read: each blit becomes a light grey panel with a dark
                // outline, where the game draws the texture region.
                default -> { // blit / texture: a grey framed panel
                    g.setColor(new Color(0xC6C6C6));
                    g.fillRect(op.x1(), op.y1(), op.x2() - op.x1(), op.y2() - op.y1());
                    g.setColor(new Color(0x555555));
                    g.drawRect(op.x1(), op.y1(), op.x2() - op.x1() - 1, op.y2() - op.y1() - 1);
                }
            }
        }
        g.dispose();
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(img, "png", file.toFile());
    }

    private static Color argb(int c) {
        int a = c >>> 24;
        return new Color(c & 0xFFFFFF | (a == 0 ? 0xFF : a) << 24, true);
    }

    /** Draws a string one character per 6 px cell, following § colour codes. */
    static void drawText(Graphics2D g, String text, int x, int y, int color) {
        if (text == null) return;
        Color base = argb(color), current = base;
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '§' && i + 1 < text.length()) {
                // Only colour digits and r take effect here; style codes such as l (bold) or o
                // (italic), which the game applies, are dropped without effect.
                int d = Character.digit(text.charAt(++i), 16);
                if (d >= 0) current = new Color(CODE_COLORS[d]);
                else if (Character.toLowerCase(text.charAt(i)) == 'r') current = base;
                continue;
            }
            g.setColor(current);
            g.drawString(String.valueOf(ch), cx, y + 8);
            cx += CHAR_W;
        }
    }

    /**
     * An item shows as a tinted square with the first two letters of its registry path, not the
     * item model the game renders.
     */
    private static void drawItem(Graphics2D g, ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        String path = id.substring(id.indexOf(':') + 1);
        g.setColor(new Color(0x40000000 | (path.hashCode() & 0x7F7F7F) + 0x404040, false));
        g.fillRect(x, y, 16, 16);
        g.setColor(Color.WHITE);
        g.drawString(path.substring(0, Math.min(2, path.length())), x + 2, y + 10);
        if (stack.m_41613_() > 1) {
            String n = String.valueOf(stack.m_41613_());
            g.drawString(n, x + 17 - n.length() * CHAR_W, y + 16);
        }
    }
}
