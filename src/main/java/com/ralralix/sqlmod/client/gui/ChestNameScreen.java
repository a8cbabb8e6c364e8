/*
 * Asks the player to name a chest at a known position. The init code lays out a centred text box
 * with a Link button below it. Pressing Link with non-empty text sends the position and name to
 * the server in a LinkChestC2SPacket and closes the screen. The render code draws the title above
 * the box.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.LinkChestC2SPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class ChestNameScreen extends Screen {

    private final BlockPos chestPos;
    private EditBox nameBox;

    public ChestNameScreen(BlockPos chestPos) {
        super(Component.m_237113_("Name this Chest"));
        this.chestPos = chestPos;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // The box is 100 wide starting at cx - 50, so it is horizontally centred, with its bottom
        // edge at the vertical centre cy.
        nameBox = new EditBox(this.f_96547_, cx - 50, cy - 20, 100, 20,
                Component.m_237113_("Name"));
        nameBox.m_94199_(32);
        this.m_142416_(nameBox);
        m_264313_(nameBox);

        // The 50-wide button starts at cx - 25, so it is centred, and it sits 10 pixels below the
        // box's bottom edge.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Link"), btn -> {
            String name = nameBox.m_94155_();
            // Empty text sends nothing and leaves the screen open, but text of only spaces passes
            // this check and is sent.
            if (!name.isEmpty()) {
                SqlModPacketHandler.INSTANCE.sendToServer(
                        new LinkChestC2SPacket(chestPos, name));
                m_7379_();
            }
        }).m_252987_(cx - 25, cy + 10, 50, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        m_280273_(pGuiGraphics);
        // The title is centred horizontally and drawn in white 40 pixels above centre, which is 20
        // pixels above the box's top edge at cy - 20.
        pGuiGraphics.m_280653_(
                this.f_96547_,
                this.f_96539_,
                this.f_96543_ / 2,
                this.f_96544_ / 2 - 40,
                0xFFFFFF
        );
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
    }
}
