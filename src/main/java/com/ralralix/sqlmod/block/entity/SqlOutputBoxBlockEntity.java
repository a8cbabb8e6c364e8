/*
 * Acts as a 216-slot store that fills itself from VirtualDeliverySystem: each server-side tick
 * takes the deliveries queued for this level and position, inserts them stacked into itemHandler,
 * and hands back whatever did not fit. The same handler is offered to neighbours through the
 * ITEM_HANDLER capability, saved under "Inventory", and counted by getComparatorOutput for a 0 to
 * 15 signal. Any change to its contents, whatever its source, reaches m_6596_ through
 * onContentsChanged.
 */
package com.ralralix.sqlmod.block.entity;

import com.ralralix.sqlmod.init.BlockEntityInit;
import com.ralralix.sqlmod.world.data.VirtualDeliverySystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage-only box: drains pending deliveries for its dimension/pos into itemHandler.
 * No Player involved. Maintains a comparator signal.
 */
public class SqlOutputBoxBlockEntity extends BlockEntity {

    /**
     * 216 slots; m_142466_ relies on this count when a saved inventory comes back smaller.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(216) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);

    public SqlOutputBoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.SQL_OUTPUT_BOX.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Client levels and any level that is not a ServerLevel are skipped, since
        // VirtualDeliverySystem.get takes a ServerLevel.
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        VirtualDeliverySystem vds = VirtualDeliverySystem.get(serverLevel);
        List<ItemStack> pending = vds.pollDeliveries(level, pos);
        if (pending.isEmpty()) {
            return;
        }

        // Insertar items en el itemHandler, y si sobra, reencolamos
        List<ItemStack> remainders = new ArrayList<>();
        for (ItemStack stack : pending) {
            // With false this really inserts, merging into matching stacks before using empty
            // slots, and returns the part that could not be placed.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(itemHandler, stack, false);
            if (!remainder.m_41619_()) {
                remainders.add(remainder);
            }
        }

        // Leftovers are handed back through requeue for the same level and position rather than
        // dropped here.
        if (!remainders.isEmpty()) {
            vds.requeue(level, pos, remainders);
        }
    }

    /**
     * Comparator output based on how many slots are non-empty out of total slots.
     * 0 items → 0, all slots with items → 15.
     */
    public int getComparatorOutput() {
        int filled = 0;
        int total = itemHandler.getSlots();
        for (int i = 0; i < total; i++) {
            if (!itemHandler.getStackInSlot(i).m_41619_()) {
                filled++;
            }
        }
        // Any non-empty slot yields at least 1. Example: 10 of 216 slots gives round(15 × 10 /
        // 216) = round(0.69) = 1, raised to 1 anyway; 108 of 216 gives round(7.5) = 8.
        if (filled == 0) return 0;
        return Math.max(1, Math.round(15.0F * filled / total));
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItemHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItemHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("Inventory")) {
            itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
            // The saved inventory can carry a smaller slot count, so it is read again into 216
            // slots, keeping its items. When "Inventory" is absent the current contents are left
            // untouched.
            if (itemHandler.getSlots() < 216) {
                // The resize reads a tag returned by m_6426_ with its Size set to 216, and
                // deserializes that instead of the tag that was passed in.
                CompoundTag inventory = tag.m_128469_("Inventory").m_6426_();
                inventory.m_128405_("Size", 216);
                itemHandler.deserializeNBT(inventory);
            }
        }
    }
}
