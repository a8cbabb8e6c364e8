// Stand-in for Minecraft 1.20.1: a GUI screen holding widgets, laid out on the GUI's width and height
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public abstract class Screen {
    protected final Component f_96539_;
    @Nullable
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    /** The widget that takes keys and typed characters (the last one clicked or given focus). */
    @Nullable
    private AbstractWidget focused;

    /** Held shift, as the host's shift-click sets it; read by slot clicks. */
    public static boolean shiftDown;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() {
        return f_96539_;
    }

    /** Lays the screen out anew on a GUI of the given size: widgets are dropped and m_7856_ adds them again. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    /** Adds the screen's widgets; called by m_6575_. */
    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_264313_(AbstractWidget widget) {
        setFocused(widget);
    }

    /** The widgets in the order they were added (host reads them to find buttons). */
    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    private void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null && focused != widget) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** The focused widget, else the first one that shows focus (an edit box focused by the screen's code). */
    @Nullable
    private AbstractWidget inputTarget() {
        if (focused != null) return focused;
        for (AbstractWidget w : widgets) {
            if (w.m_93696_()) return w;
        }
        return null;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(widgets)) w.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Darkens the whole GUI behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** Escape closes the screen; other keys go to the focused widget, else to the first one that shows focus. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        AbstractWidget target = inputTarget();
        return target != null && target.m_7933_(keyCode, scanCode, modifiers);
    }

    /** A typed character goes to the focused widget. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** The first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                if (widgets.contains(w)) setFocused(w);
                return true;
            }
        }
        return false;
    }

    /** The wheel goes to the widget under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.m_5953_(mouseX, mouseY) && w.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** Called once a client tick while the screen is open. */
    public void m_86600_() {
    }

    public boolean m_6913_() {
        return true;
    }

    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** Called when the screen stops being shown. */
    public void m_7861_() {
    }

    // ---- host side: what a player does, one method per console action ----

    /** Draws one frame with the mouse at x,y and returns what was drawn. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    /** A left click at x,y (shift held when shift): the mouse moves there (a frame is drawn), then clicks. */
    public boolean clickAt(int x, int y, boolean shift) {
        renderFrame(x, y);
        shiftDown = shift;
        try {
            return m_6375_(x + 0.5, y + 0.5, 0);
        } finally {
            shiftDown = false;
        }
    }

    /**
     * Clicks the centre of the visible button whose label (§ codes removed) is the given text, or
     * failing that the first whose label contains it, ignoring case ("Escanear" finds "🔍 Escanear Red").
     */
    public boolean clickButton(String label) {
        String want = label.trim();
        Button found = null;
        for (AbstractWidget w : widgets()) {
            if (!(w instanceof Button b) || !b.f_93624_) continue;
            String text = plain(b.m_6035_().getString());
            if (text.equals(want)) {
                found = b;
                break;
            }
            if (found == null && text.toLowerCase().contains(want.toLowerCase())) found = b;
        }
        return found != null && clickAt(found.getX() + found.getWidth() / 2, found.getY() + found.getHeight() / 2, false);
    }

    /** Labels of the visible buttons, § codes removed. */
    public List<String> buttonLabels() {
        List<String> labels = new ArrayList<>();
        for (AbstractWidget w : widgets) {
            if (w instanceof Button b && b.f_93624_) labels.add(plain(b.m_6035_().getString()));
        }
        return labels;
    }

    /** Types each character as the keyboard would (m_5534_). */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) m_5534_(text.charAt(i), 0);
    }

    /** Presses a key by GLFW code (257 enter, 258 tab, 256 escape, 259 backspace, 265 up, 264 down ...). */
    public boolean pressKey(int keyCode) {
        return m_7933_(keyCode, 0, 0);
    }

    public boolean scrollAt(double x, double y, double delta) {
        return m_6050_(x, y, delta);
    }

    private static String plain(String s) {
        return s.replaceAll("§.", "").trim();
    }
}
