// Stand-in for Minecraft 1.20.1: a fixed row of item slots (chests, the player inventory)
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** Number of slots. */
    int m_6643_();

    /** The stack in a slot (EMPTY when none). */
    ItemStack m_8020_(int slot);

    /** Takes up to count items out of a slot and returns them; an emptied slot is set to EMPTY. */
    default ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        else m_6596_();
        return taken;
    }

    /** Puts a stack into a slot. */
    void m_6836_(int slot, ItemStack stack);

    /** Marks the contents as changed. */
    void m_6596_();

    /** Largest stack a slot holds. */
    default int m_6893_() {
        return 64;
    }

    /** Whether the stack may go into the slot. */
    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }
}
