/*
 * Container menu for the portable terminal. It carries three values for its screen: whether a
 * network key is linked, and the optional output box position and dimension. The server
 * constructor takes them from the block entity. The client constructor reads them back from the
 * opening buffer, so its reads must follow the written order: position, key flag, output flag,
 * then position and dimension only when that flag is set. The menu adds no slots.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.init.BlockInit;
import com.ralralix.sqlmod.init.MenuInit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PortableTerminalMenu extends AbstractContainerMenu {

    private final PortableTerminalBlockEntity blockEntity;
    private final ContainerLevelAccess         levelAccess;

    private final boolean   hasNetworkKey;
    private final BlockPos  outputBoxPos;
    private final String    outputBoxDim;

    // Cliente
    public PortableTerminalMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        super(MenuInit.PORTABLE_TERMINAL_MENU.get(), pContainerId);
        BlockPos pos = extraData.m_130135_();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        // On the client the block entity is looked up in the client level and is null when nothing
        // of this type is there, so callers of getBlockEntity must handle null.
        this.blockEntity  = (be instanceof PortableTerminalBlockEntity pte) ? pte : null;
        this.levelAccess  = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), pos);
        this.hasNetworkKey = extraData.readBoolean();
        // Datos opcionales de la caja de salida
        boolean hasOutput  = extraData.readBoolean();
        if (hasOutput) {
            this.outputBoxPos = extraData.m_130135_();
            this.outputBoxDim = extraData.m_130277_();
        } else {
            this.outputBoxPos = null;
            // A missing output box is a null position plus an empty dimension, matching what the
            // server constructor stores when it has no block entity.
            this.outputBoxDim = "";
        }
    }

    // Servidor
    public PortableTerminalMenu(int pContainerId, Inventory inv, BlockEntity be) {
        super(MenuInit.PORTABLE_TERMINAL_MENU.get(), pContainerId);
        this.blockEntity  = (be instanceof PortableTerminalBlockEntity pte) ? pte : null;
        this.levelAccess  = ContainerLevelAccess.m_39289_(be.m_58904_(), be.m_58899_());
        // The key counts as present only when a block entity exists and its linked network id is
        // non-null.
        this.hasNetworkKey = this.blockEntity != null && this.blockEntity.getLinkedNetworkId() != null;
        this.outputBoxPos = this.blockEntity != null ? this.blockEntity.getOutputBoxPos() : null;
        this.outputBoxDim = this.blockEntity != null ? this.blockEntity.getOutputBoxDimension() : "";
    }

    public PortableTerminalBlockEntity getBlockEntity() { return blockEntity; }
    public boolean hasNetworkKey()                      { return hasNetworkKey; }
    public BlockPos getOutputBoxPos()                   { return outputBoxPos; }
    public String getOutputBoxDim()                     { return outputBoxDim; }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // The menu stays open only while the block at its position is still the portable terminal,
        // as checked through levelAccess.
        return m_38889_(this.levelAccess, pPlayer, BlockInit.PORTABLE_TERMINAL.get());
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // Shift-click transfer always returns the empty stack, so no items move.
        return ItemStack.f_41583_;
    }
}
