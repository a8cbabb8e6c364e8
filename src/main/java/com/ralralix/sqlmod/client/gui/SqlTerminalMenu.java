/*
 * Menu for the SQL terminal block. On the client it is built from a buffer carrying the terminal
 * position, linked chests by name, an optional output box position and named trigger flags, all
 * exposed through getters. On the server it holds only the block entity and a level access bound
 * to its position, which m_6875_ checks against the terminal block.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.init.BlockInit;
import com.ralralix.sqlmod.init.MenuInit;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SqlTerminalMenu extends AbstractContainerMenu {
    private final SqlTerminalBlockEntity blockEntity;
    private final ContainerLevelAccess levelAccess;
    /**
     * A LinkedHashMap keeps entries in decode order; a repeated name replaces the earlier position
     * but keeps its first place.
     */
    private final Map<String, BlockPos> linkedChests = new LinkedHashMap<>();
    private BlockPos outputBoxPos = null;
    private final Map<String, Boolean> activeTriggers = new LinkedHashMap<>();

    // Client-side constructor
    public SqlTerminalMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        super(MenuInit.SQL_TERMINAL_MENU.get(), pContainerId);
        // Reads run in a fixed order: position, chest count and pairs, presence flag, trigger
        // count and pairs. The buffer must be written in that same order, or every later read
        // lands on the wrong field.
        BlockPos terminalPos = extraData.m_130135_();
        BlockEntity entity = inv.f_35978_.m_9236_().m_7702_(terminalPos);
        // A non-terminal block entity at this position makes this cast throw ClassCastException.
        this.blockEntity = (SqlTerminalBlockEntity) entity;
        this.levelAccess = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), terminalPos);

        // Decode chest map
        int count = extraData.readInt();
        for (int i = 0; i < count; i++) {
            String name = extraData.m_130277_();
            BlockPos pos = extraData.m_130135_();
            linkedChests.put(name, pos);
        }

        // Decode output box pos
        if (extraData.readBoolean()) {
            this.outputBoxPos = extraData.m_130135_();
        }

        // Decode active triggers
        int triggerCount = extraData.readInt();
        for (int i = 0; i < triggerCount; i++) {
            String triggerName = extraData.m_130277_();
            boolean isEnabled = extraData.readBoolean();
            this.activeTriggers.put(triggerName, isEnabled);
        }
    }

    // Server-side constructor
    public SqlTerminalMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        super(MenuInit.SQL_TERMINAL_MENU.get(), pContainerId);
        // Nothing is decoded here, so both maps stay empty and outputBoxPos stays null.
        this.blockEntity = (SqlTerminalBlockEntity) entity;
        this.levelAccess = ContainerLevelAccess.m_39289_(entity.m_58904_(), entity.m_58899_());
    }

    public SqlTerminalBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    public Map<String, BlockPos> getLinkedChests() {
        // Returns the live map rather than a copy.
        return linkedChests;
    }

    public BlockPos getOutputBoxPos() {
        return outputBoxPos;
    }

    public Map<String, Boolean> getActiveTriggers() {
        return activeTriggers;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(levelAccess, pPlayer, BlockInit.SQL_TERMINAL.get());
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        return ItemStack.f_41583_;
    }
}
