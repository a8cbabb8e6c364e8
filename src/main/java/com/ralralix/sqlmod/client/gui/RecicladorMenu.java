/*
 * Container menu for the reciclador block that holds only the player's 36 inventory slots and
 * mirrors the block entity's long points value on the client. The server constructor takes its
 * starting value from the block entity, and the client constructor reads a position and a starting
 * value from the buffer. Four data slots then keep it current: on the server each reports one
 * 16-bit part of the block entity's cached points, and on the client each part that arrives is
 * stored in syncData and the long is rebuilt. Validity is checked against the block position and
 * the reciclador block.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;
import com.ralralix.sqlmod.init.BlockInit;
import com.ralralix.sqlmod.init.MenuInit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RecicladorMenu extends AbstractContainerMenu {

    private final RecicladorBlockEntity blockEntity;
    private final ContainerLevelAccess levelAccess;

    private long puntos;
    /**
     * The four 16-bit parts of puntos, [0] the lowest.
     */
    private final int[] syncData = new int[4];

    // Client-side constructor
    public RecicladorMenu(int pContainerId, Inventory inv, FriendlyByteBuf buf) {
        super(MenuInit.RECICLADOR_MENU.get(), pContainerId);
        // The position is read before the points, so the writer must send them in that order; a
        // missing or different block entity leaves blockEntity null, and the data slots then
        // report 0.
        BlockPos pos = buf.m_130135_();
        this.puntos = buf.readLong();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        this.blockEntity = be instanceof RecicladorBlockEntity r ? r : null;
        this.levelAccess = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), pos);

        addPlayerInventory(inv);
        setupSyncSlots();
    }

    // Server-side constructor
    public RecicladorMenu(int pContainerId, Inventory inv, BlockEntity be) {
        super(MenuInit.RECICLADOR_MENU.get(), pContainerId);
        this.blockEntity = be instanceof RecicladorBlockEntity r ? r : null;
        // be must not be null, because its level and position are read here whatever its type.
        this.levelAccess = ContainerLevelAccess.m_39289_(be.m_58904_(), be.m_58899_());
        this.puntos = (blockEntity != null) ? blockEntity.getPuntosCache() : 0L;

        addPlayerInventory(inv);
        setupSyncSlots();
    }

    private void setupSyncSlots() {
        // A data slot travels as a short, so the long is split in four 16-bit parts. 70000
        // (0x11170) is sent as 0x1170, 1, 0 and 0.
        for (int i = 0; i < 4; i++) {
            final int part = i;
            this.m_38895_(new DataSlot() {
                @Override public int m_6501_() {
                    return blockEntity != null ? (int)((blockEntity.getPuntosCache() >>> (16 * part)) & 0xFFFFL) : 0;
                }
                @Override public void m_6422_(int val) {
                    syncData[part] = val;
                    updatePuntosFromSync();
                }
            });
        }
    }

    private void updatePuntosFromSync() {
        // Each part is masked so that a negative short does not sign-extend over the parts above it.
        this.puntos = 0L;
        // This runs after each part arrives and uses the latest value held for every part.
        for (int i = 0; i < 4; i++) this.puntos |= (syncData[i] & 0xFFFFL) << (16 * i);
    }

    private void addPlayerInventory(Inventory inv) {
        // In a 430×320 layout the 162-wide grid starts at x 134, with main rows at y 232, 250 and
        // 268 and the hotbar at 291; every slot is shifted by 1 pixel.
        final int guiW      = 430;
        final int guiH      = 320;
        final int invW      = 9 * 18;
        final int invY      = guiH - 88;

        // Menu slots 0–26 map to inventory indices 9–35, and slots 27–35 map to hotbar indices
        // 0–8.
        int invX = (guiW - invW) / 2;

        // 3 filas de inventario principal
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col + row*9 + 9, invX + col*18 + 1, invY + row*18 + 1));

        // Hotbar
        int hotbarY = invY + 3*18 + 5;
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(inv, col, invX + col*18 + 1, hotbarY + 1));
    }

    public long getPuntos() { return puntos; }
    /**
     * A value set here is replaced when the next data-slot update arrives.
     */
    public void setPuntos(long pts) { this.puntos = pts; }
    public RecicladorBlockEntity getBlockEntity() { return blockEntity; }

    /** Shift-click transfer is disabled; always returns an empty stack. */
    @Override public ItemStack m_7648_(Player pPlayer, int pIndex) {
        return ItemStack.f_41583_;
    }

    @Override public boolean m_6875_(Player pPlayer) {
        return AbstractContainerMenu.m_38889_(levelAccess, pPlayer, BlockInit.RECICLADOR.get());
    }
}
