// Stand-in for Forge 47: a menu slot backed by one slot of an item handler
package net.minecraftforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    /** The menu slot reads and writes the handler, never this container. */
    private static final Container NO_CONTAINER = new Container() {
        @Override public int m_6643_() { return 0; }
        @Override public ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
        @Override public ItemStack m_7407_(int slot, int count) { return ItemStack.f_41583_; }
        @Override public void m_6836_(int slot, ItemStack stack) { }
        @Override public void m_6596_() { }
    };

    private final IItemHandler handler;
    private final int index;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(NO_CONTAINER, index, x, y);
        this.handler = handler;
        this.index = index;
    }

    @Override
    public ItemStack m_7993_() {
        return handler.getStackInSlot(index);
    }

    /** Writes the slot through the handler (which must be modifiable, like ItemStackHandler). */
    @Override
    public void m_5852_(ItemStack stack) {
        ((IItemHandlerModifiable) handler).setStackInSlot(index, stack);
        m_6654_();
    }

    @Override
    public ItemStack m_6201_(int amount) {
        return handler.extractItem(index, amount, false);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return !stack.m_41619_() && handler.isItemValid(index, stack);
    }

    @Override
    public boolean m_8010_(Player player) {
        return !handler.extractItem(index, 1, true).m_41619_();
    }

    @Override
    public int m_6641_() {
        return handler.getSlotLimit(index);
    }

    @Override
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }
}
