// Stand-in for Minecraft 1.20.1: a screen showing a menu: background, slots, labels and widgets
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97730_ = 8;
    protected int f_97731_ = f_97727_ - 94;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237113_("Inventory");
    }

    /** Centres the image of f_97726_ x f_97727_ on the GUI. */
    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Background, then each active slot's item (the hovered one highlighted), labels, widgets, the carried stack. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        graphics.translate(f_97735_, f_97736_);
        Slot hovered = slotAt(mouseX, mouseY);
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            graphics.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            if (slot == hovered) {
                graphics.m_280509_(slot.f_40220_, slot.f_40221_, slot.f_40220_ + 16, slot.f_40221_ + 16, 0x80FFFFFF);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.translate(-f_97735_, -f_97736_);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) graphics.m_280480_(carried, mouseX - 8, mouseY - 8);
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** The title and the player inventory's title, relative to the image's top left. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, f_96539_.getString(), f_97728_, f_97729_, 0x404040, false);
        graphics.m_280056_(f_96547_, f_169604_.getString(), f_97730_, f_97731_, 0x404040, false);
    }

    /** The name of the item under the mouse, in a box beside it (nothing while a stack is carried). */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null || !slot.m_6657_() || !f_97732_.m_142621_().m_41619_()) return;
        String name = slot.m_7993_().m_41786_().getString();
        int x = mouseX + 12, y = mouseY - 12;
        graphics.m_280509_(x - 3, y - 3, x + f_96547_.m_92895_(name) + 3, y + 11, 0xF0100010);
        graphics.m_280056_(f_96547_, name, x, y, 0xFFFFFF, true);
    }

    /** The active slot whose 18x18 cell (screen coordinates) holds the point, or null. */
    @Nullable
    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            double x = mouseX - f_97735_ - slot.f_40220_, y = mouseY - f_97736_ - slot.f_40221_;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    /** Widgets first; then a click on a slot: shift-click moves its stack (m_7648_), else picks up or puts down. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null || (button != 0 && button != 1)) return false;
        m_6597_(slot, slot.f_40219_, button, shiftDown && button == 0 ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /**
     * Sends the click to the server, which applies it to its copy of the menu (same container id);
     * the carried stack comes back to this menu.
     */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        ServerPlayer player = host.Sides.serverPlayer;
        if (player == null || player.f_36096_ == null || player.f_36096_.f_38840_ != f_97732_.f_38840_) return;
        player.f_36096_.m_150399_(slotId, button, type, player);
        player.f_36096_.broadcastChangesTo(f_97732_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        m_181908_();
    }

    protected void m_181908_() {
    }

    /** Closes the menu on both sides (the server's gives back what the mouse carried), then the screen. */
    @Override
    public void m_7379_() {
        ServerPlayer server = host.Sides.serverPlayer;
        if (server != null && server.f_36096_ != null && server.f_36096_.f_38840_ == f_97732_.f_38840_) {
            NetworkHooks.closeMenu(server);
        }
        Player client = host.Sides.clientPlayer;
        if (client != null && client.f_36096_ == f_97732_) client.f_36096_ = null;
        super.m_7379_();
    }
}
