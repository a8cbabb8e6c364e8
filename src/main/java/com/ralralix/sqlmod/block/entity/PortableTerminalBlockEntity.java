/*
 * Holds the state of a placed portable terminal: an optional network key, a linked output box
 * position with its dimension string, the last query text and the last seen redstone power. Each
 * setter stores its value and then calls m_6596_, and the menu built in m_7208_ receives this
 * entity itself. saveData writes one shared set of keys for both the block's own save (m_183515_)
 * and an item stack's "BlockEntityTag", and m_142466_ reads those same keys back. The powered flag
 * is never written, so it starts false after every load.
 */
package com.ralralix.sqlmod.block.entity;

import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;
import com.ralralix.sqlmod.init.BlockEntityInit;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class PortableTerminalBlockEntity extends BlockEntity implements MenuProvider {

    @Nullable private UUID linkedNetworkId = null;
    /**
     * Null means no output box is linked; saveData and m_142466_ treat this position and
     * outputBoxDimension as a pair.
     */
    private BlockPos     outputBoxPos      = null;
    private String       outputBoxDimension= "";
    private String       lastQuery         = "";
    /** The redstone power seen at the last neighbour update; not saved. */
    private boolean      powered           = false;

    public PortableTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.PORTABLE_TERMINAL.get(), pos, state);
    }

    public void linkNetworkKey(UUID networkId) {
        this.linkedNetworkId = networkId;
        m_6596_();
    }

    public void unlinkNetworkKey() {
        this.linkedNetworkId = null;
        m_6596_();
    }

    @Nullable public UUID getLinkedNetworkId() { return linkedNetworkId; }

    public void linkOutputBox(BlockPos pos, String dimension) {
        this.outputBoxPos       = pos;
        this.outputBoxDimension = dimension;
        m_6596_();
    }

    public BlockPos getOutputBoxPos()       { return outputBoxPos; }
    public String   getOutputBoxDimension() { return outputBoxDimension; }
    public String   getLastQuery()          { return lastQuery; }

    public void setLastQuery(String q) { this.lastQuery = q; m_6596_(); }

    /** Records the redstone power and returns the one seen before, so the last query runs only as it turns on. */
    public boolean swapPowered(boolean nowPowered) {
        boolean was = powered;
        powered = nowPowered;
        return was;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Portable Terminal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inv, Player player) {
        return new PortableTerminalMenu(containerId, inv, this);
    }

    // BlockEntity vanilla (coloca en mundo)
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveData(tag);
    }

    // ItemStack (guarda en BlockEntityTag del item)
    public void m_187476_(ItemStack stack) {
        // The tag is obtained from the stack under the key "BlockEntityTag" and receives exactly
        // the keys a saved block gets, so the stack carries the same link and query data.
        CompoundTag tag = stack.m_41698_("BlockEntityTag");
        saveData(tag);
    }

    private void saveData(CompoundTag tag) {
        // An absent key is how "no network" is stored; writing nothing here is what lets m_142466_
        // set the field back to null.
        if (linkedNetworkId != null) {
            tag.m_128362_("LinkedNetworkId", linkedNetworkId);
        }
        // The dimension is written only together with a position, so an unlinked box leaves both
        // keys out.
        if (outputBoxPos != null) {
            tag.m_128365_("OutputBox",    NbtUtils.m_129224_(outputBoxPos));
            tag.m_128359_("OutputBoxDim", outputBoxDimension);
        }
        // LastQuery is written even when it is empty, unlike the two optional links above.
        tag.m_128359_("LastQuery", lastQuery);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each field is assigned on both branches, so loading a tag that lacks a key clears an
        // earlier link instead of keeping it.
        if (tag.m_128403_("LinkedNetworkId")) {
            linkedNetworkId = tag.m_128342_("LinkedNetworkId");
        } else {
            linkedNetworkId = null;
        }
        if (tag.m_128441_("OutputBox")) {
            outputBoxPos       = NbtUtils.m_129239_(tag.m_128469_("OutputBox"));
            outputBoxDimension = tag.m_128461_("OutputBoxDim");
        } else {
            outputBoxPos = null;
            outputBoxDimension = "";
        }
        // Read unconditionally, since saveData writes LastQuery in every case.
        lastQuery = tag.m_128461_("LastQuery");
    }
}
