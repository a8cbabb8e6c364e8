// Stand-in for Forge 47: an item handler that owns a list of stacks and saves them to NBT
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        setSize(size);
    }

    /** Resizes the handler; its contents are cleared. */
    public void setSize(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        validateSlot(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        validateSlot(slot);
        return stacks.get(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        validateSlot(slot);
        if (!isItemValid(slot, stack)) return stack;
        ItemStack existing = stacks.get(slot);
        int room = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!existing.m_41619_()) {
            if (!ItemHandlerHelper.canItemStacksStack(stack, existing)) return stack;
            room -= existing.m_41613_();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            if (existing.m_41619_()) stacks.set(slot, ItemHandlerHelper.copyStackWithSize(stack, moved));
            else existing.m_41769_(moved);
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Negative amounts also give empty here; Forge's handler checks only for zero.
        if (amount <= 0) return ItemStack.f_41583_;
        validateSlot(slot);
        ItemStack existing = stacks.get(slot);
        if (existing.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(Math.min(amount, existing.m_41741_()), existing.m_41613_());
        if (!simulate) {
            stacks.set(slot, taken == existing.m_41613_() ? ItemStack.f_41583_
                    : ItemHandlerHelper.copyStackWithSize(existing, existing.m_41613_() - taken));
            onContentsChanged(slot);
        }
        // Whole or partial, the result is always a copy; Forge's handler, when not simulating,
        // hands back the stored stack itself once the whole of it is taken.
        return ItemHandlerHelper.copyStackWithSize(existing, taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    /** Saves the non-empty slots under Items (each with its Slot) and the size under Size. */
    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Slot", i);
            stacks.get(i).m_41739_(entry);
            items.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", stacks.size());
        return tag;
    }

    /** Replaces the contents with a saved state; the size comes from Size when present. */
    public void deserializeNBT(CompoundTag tag) {
        // Forge's handler calls an onLoad hook after loading; this stub has no such hook.
        setSize(tag.m_128425_("Size", 3) ? tag.m_128451_("Size") : stacks.size());
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(entry));
        }
    }

    /** Called after a slot's contents change; subclasses hook in here. */
    protected void onContentsChanged(int slot) {
    }

    private void validateSlot(int slot) {
        if (slot < 0 || slot >= stacks.size()) {
            // Forge throws a plain RuntimeException with this message; IndexOutOfBoundsException
            // is a subclass, so catches of RuntimeException still apply.
            throw new IndexOutOfBoundsException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
        }
    }
}
