// Stand-in for Minecraft 1.20.1: a player's inventory (36 main slots, 0-8 the hotbar; 4 armour; the off hand)
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** Slots 0-35. */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    /** Slots 36-39. */
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    /** Slot 40. */
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    /** The selected hotbar slot, 0-8. */
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * Puts the stack into the inventory: first onto matching stacks (the selected slot, the off
     * hand, then the main slots), then into empty main slots. What fits is taken out of the
     * stack; true when all of it fitted.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        List<Integer> order = new ArrayList<>();
        order.add(f_35977_);
        order.add(40);
        for (int i = 0; i < 36; i++) if (i != f_35977_) order.add(i);
        for (int slot : order) {
            if (stack.m_41619_()) break;
            ItemStack there = m_8020_(slot);
            if (!there.m_41619_() && there.m_41753_() && ItemStack.m_150942_(there, stack)) {
                int room = Math.min(there.m_41741_(), m_6893_()) - there.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    there.m_41769_(moved);
                    stack.m_41774_(moved);
                    m_6596_();
                }
            }
        }
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            if (!f_35974_.get(slot).m_41619_()) continue;
            int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
            f_35974_.set(slot, stack.m_41620_(moved));
            m_6596_();
        }
        return stack.m_41619_();
    }

    /** Every item in the inventory gets its m_6883_ tick (selected: its index within its part equals the selected hotbar slot). */
    public void m_36068_() {
        for (List<ItemStack> part : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < part.size(); i++) {
                ItemStack stack = part.get(i);
                if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    private List<ItemStack> partOf(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public int m_6643_() {
        return 41;
    }

    public ItemStack m_8020_(int slot) {
        return partOf(slot).get(indexIn(slot));
    }

    public void m_6836_(int slot, ItemStack stack) {
        partOf(slot).set(indexIn(slot), stack.m_41619_() ? ItemStack.f_41583_ : stack);
        m_6596_();
    }

    public void m_6596_() {
        timesChanged++;
    }
}
