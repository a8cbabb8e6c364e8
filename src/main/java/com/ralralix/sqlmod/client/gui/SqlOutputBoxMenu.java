/*
 * Container menu for the output box block that lays its 216 item slots out as four 54-slot pages
 * at the same on-screen positions, with only the current page's slots active, followed by 27
 * player inventory and 9 hotbar slots. The page is a plain field changed by setPage or a button
 * click id. Shift-clicks move stacks between the block range 0–215 and the player range,
 * preferring the active page.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.block.entity.SqlOutputBoxBlockEntity;
import com.ralralix.sqlmod.init.BlockInit;
import com.ralralix.sqlmod.init.MenuInit;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;

public class SqlOutputBoxMenu extends AbstractContainerMenu {
    private final SqlOutputBoxBlockEntity blockEntity;
    private final ContainerLevelAccess levelAccess;

    private int currentPage = 0;

    public SqlOutputBoxMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Reads a block position from the buffer and looks up the block entity there; the cast in
        // the other constructor fails if it is not an output box.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public SqlOutputBoxMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        super(MenuInit.SQL_OUTPUT_BOX_MENU.get(), pContainerId);
        this.blockEntity = ((SqlOutputBoxBlockEntity) entity);
        this.levelAccess = ContainerLevelAccess.m_39289_(entity.m_58904_(), entity.m_58899_());

        // Block slots are added first, so they take menu indices 0–215 that the shift-click logic
        // relies on; player slots follow.
        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
            // 4 PÁGINAS físicas (216 slots), pero cada página muestra visualmente 54 slots (6x9)
            for (int page = 0; page < 4; page++) {
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 9; col++) {
                        // Handler index = page·54 + row·9 + col, so page 2, row 1, col 3 is 120;
                        // all four pages share one set of coordinates.
                        int index = page * 54 + row * 9 + col;
                        int slotPage = page;
                        this.m_38897_(new SlotItemHandler(handler, index, 8 + col * 18, 18 + row * 18) {
                            @Override
                            public boolean m_6659_() {
                                // slotPage is a per-slot copy of the loop counter, while
                                // currentPage is read live, so changing the page switches which 54
                                // slots are active.
                                return currentPage == slotPage;
                            }
                        });
                    }
                }
            }
        });

        addPlayerInventory(inv);
        addPlayerHotbar(inv);
    }

    public void setPage(int page) {
        // No range check: a page outside 0–3 leaves no block slot active.
        this.currentPage = page;
    }

    /** The screen's page button click, the page as its id, sets the page on the server's menu. */
    @Override
    public boolean m_6366_(Player pPlayer, int pId) {
        setPage(pId);
        return true;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public SqlOutputBoxBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(levelAccess, pPlayer, BlockInit.SQL_OUTPUT_BOX.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Player inventory indices 9–35 fill three rows starting at y 140.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 140 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 198));
        }
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(pIndex);
        if (slot != null && slot.m_6657_()) {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();

            // Stacks from block slots go to the player slots, filled from the end first.
            if (pIndex < 216) {
                if (!this.m_38903_(itemstack1, 216, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Primero la página activa; si no cabe, cualquier página
                int startActive = currentPage * 54;
                int endActive = startActive + 54;
                boolean moved = false;
                if (this.m_38903_(itemstack1, startActive, endActive, false)) {
                    moved = true;
                }

                if (!moved && !this.m_38903_(itemstack1, 0, 216, false)) {
                    return ItemStack.f_41583_;
                }
            }

            // An emptied source slot is cleared; otherwise it is marked changed.
            if (itemstack1.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }

        return itemstack;
    }
}
