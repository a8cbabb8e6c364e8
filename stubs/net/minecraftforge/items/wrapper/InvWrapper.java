// Stand-in for Forge 47: an item handler over a vanilla Container (chests and the like)
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.m_8020_(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!inv.m_7013_(slot, stack)) return stack;
        ItemStack inSlot = inv.m_8020_(slot);
        int room = Math.min(stack.m_41741_(), getSlotLimit(slot));
        if (!inSlot.m_41619_()) {
            if (!ItemHandlerHelper.canItemStacksStack(stack, inSlot)) return stack;
            room -= inSlot.m_41613_();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            // Always stores a copy sized to the old count plus what moved; Forge's wrapper, when
            // the whole stack fits an empty slot, stores the given stack itself.
            inv.m_6836_(slot, ItemHandlerHelper.copyStackWithSize(stack, inSlot.m_41613_() + moved));
            inv.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : ItemHandlerHelper.copyStackWithSize(stack, stack.m_41613_() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(slot);
        if (inSlot.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, inSlot.m_41613_());
        if (simulate) return ItemHandlerHelper.copyStackWithSize(inSlot, taken);
        ItemStack out = inv.m_7407_(slot, taken);
        inv.m_6596_();
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.m_6893_();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.m_7013_(slot, stack);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
    }
}
