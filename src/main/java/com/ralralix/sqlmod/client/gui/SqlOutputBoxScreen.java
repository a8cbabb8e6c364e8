/*
 * Client screen for a paged output box container: the constructor sets the screen's size fields,
 * and setup adds a button that sends the box's block position to the server in a
 * ReturnItemsC2SPacket, plus two arrow buttons that step a page index. changePage keeps that index
 * within 0 to MAX_PAGES - 1, mirrors it into the menu and passes it on through the game's
 * menu-button call. The label pass prints the page, and the background pass draws two regions of
 * the 54-slot chest texture.
 */
package com.ralralix.sqlmod.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.ReturnItemsC2SPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class SqlOutputBoxScreen extends AbstractContainerScreen<SqlOutputBoxMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/gui/container/generic_54.png");
    /**
     * Zero-based page; only changePage alters it, so each new screen starts on page 0.
     */
    private int currentPage = 0;
    private static final int MAX_PAGES = 4;

    public SqlOutputBoxScreen(SqlOutputBoxMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        // 114 + 6 * 18 = 222, six rows of 18 pixels as in the background pass; the next line sets
        // a value 94 below this, 128.
        this.f_97727_ = 114 + 6 * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The buttons are placed relative to this corner; the return button sits 20 pixels above
        // it.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // "Return Items" button asks the server to return the items of this box
        this.m_142416_(Button.m_253074_(Component.m_237113_("Return Items"), btn -> {
            SqlModPacketHandler.INSTANCE.sendToServer(new ReturnItemsC2SPacket(this.f_97732_.getBlockEntity().m_58899_()));
        }).m_252987_(x + 100, y - 20, 70, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> changePage(-1)).m_252987_(x + 130, y + 4, 15, 15).m_253136_());

        // Add a next page button
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> changePage(1)).m_252987_(x + 150, y + 4, 15, 15).m_253136_());
    }

    private void changePage(int delta) {
        // Clamped at both ends: on page 3 a ">" click gives 4, which is set back to 3, and on page
        // 0 a "<" click gives -1, which is set back to 0.
        currentPage += delta;
        if (currentPage < 0) {
            currentPage = 0;
        }
        if (currentPage >= MAX_PAGES) {
            currentPage = MAX_PAGES - 1;
        }
        // Called on every click, even when clamping left the page unchanged. The server's menu
        // gets the page as a menu button click.
        this.f_97732_.setPage(currentPage);
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, currentPage);
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        this.m_280273_(pGuiGraphics);
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
        this.m_280072_(pGuiGraphics, pMouseX, pMouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY) {
        super.m_280003_(pGuiGraphics, pMouseX, pMouseY);
        // Printed one-based, so currentPage 0 shows "1/4".
        pGuiGraphics.m_280056_(this.f_96547_, (currentPage + 1) + "/" + MAX_PAGES, 110, 7, 4210752, false);
    }

    @Override
    protected void m_7286_(GuiGraphics pGuiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The slot area starts at y=17 below the title bar.
        int containerSlotAreaHeight = 108; // Corresponds to 6 rows (6 * 18)
        // The upper 108 + 17 = 125 pixel rows come from the top of the texture; the 96-row lower
        // part is taken from texture row 126 and drawn directly below, at y + 125.
        pGuiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, containerSlotAreaHeight + 17);
        pGuiGraphics.m_280218_(TEXTURE, x, y + containerSlotAreaHeight + 17, 0, 126, this.f_97726_, 96);
    }
}
