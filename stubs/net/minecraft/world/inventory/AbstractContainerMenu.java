// Stand-in for Minecraft 1.20.1: a menu (slots and synced data) open on one side for a player
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.items.ItemHandlerHelper;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    /** The last value of each data slot sent to the client, null before the first send. */
    private final List<Integer> sentData = new ArrayList<>();
    /** The stack the mouse carries while this menu is open. */
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("This menu has no menu type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot data) {
        dataSlots.add(data);
        sentData.add(null);
        return data;
    }

    public ItemStack m_142621_() {
        return carried;
    }

    /** Shift-click: moves the stack of the slot elsewhere; returns what it held, or empty when nothing moved. */
    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /** True while the block at the access position is still the given block and the player within 8 blocks. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> {
            if (level.m_8055_(pos).m_60734_() != block) return false;
            var at = player.m_20183_();
            double dx = at.m_123341_() - pos.m_123341_();
            double dy = at.m_123342_() - pos.m_123342_();
            double dz = at.m_123343_() - pos.m_123343_();
            return dx * dx + dy * dy + dz * dz <= 64.0;
        }, true);
    }

    /**
     * Moves as much of the stack as fits into the slots start (inclusive) to end (exclusive), walking
     * backwards when reverse: first onto stacks of the same item, then into one empty slot. The
     * stack is shrunk by what moved; true when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.m_7993_();
                if (there.m_41619_() || !ItemHandlerHelper.canItemStacksStack(stack, there)) continue;
                int add = Math.min(stack.m_41613_(), slot.m_5866_(there) - there.m_41613_());
                if (add <= 0) continue;
                ItemStack merged = there.m_41777_();
                merged.m_41764_(there.m_41613_() + add);
                stack.m_41774_(add);
                slot.m_5852_(merged);
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            int put = Math.min(stack.m_41613_(), slot.m_5866_(stack));
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(put);
            stack.m_41774_(put);
            slot.m_5852_(placed);
            moved = true;
            break;
        }
        return moved;
    }

    /**
     * A click on a slot of this menu: PICKUP with button 0 (whole stack) or 1 (half / one item),
     * or QUICK_MOVE (shift-click) which repeats m_7648_ while it keeps moving the same item.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) {
                moved = m_7648_(player, slotId);
            }
            return;
        }
        ItemStack there = slot.m_7993_();
        if (carried.m_41619_()) {
            if (there.m_41619_() || !slot.m_8010_(player)) return;
            int take = button == 0 ? there.m_41613_() : (there.m_41613_() + 1) / 2;
            carried = slot.m_6201_(take);
        } else if (slot.m_5857_(carried)) {
            int want = button == 0 ? carried.m_41613_() : 1;
            if (there.m_41619_()) {
                int put = Math.min(want, slot.m_5866_(carried));
                ItemStack placed = carried.m_41777_();
                placed.m_41764_(put);
                carried.m_41774_(put);
                slot.m_5852_(placed);
            } else if (ItemHandlerHelper.canItemStacksStack(carried, there)) {
                int put = Math.min(want, slot.m_5866_(there) - there.m_41613_());
                if (put > 0) {
                    ItemStack merged = there.m_41777_();
                    merged.m_41764_(there.m_41613_() + put);
                    carried.m_41774_(put);
                    slot.m_5852_(merged);
                }
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                ItemStack taken = there.m_41777_();
                slot.m_5852_(carried);
                carried = taken;
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    /** A menu button click from the client (f_91072_.m_105208_); true when the menu acted on it. */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** Closing: what the mouse carried goes back into the player's inventory, or is dropped. */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        ItemStack rest = carried;
        carried = ItemStack.f_41583_;
        if (!player.m_150109_().m_36054_(rest) && !rest.m_41619_()) player.m_36176_(rest, false);
    }

    /**
     * Host side of the menu sync (called each tick on the server's menu): each data slot whose
     * value changed since the last send (all of them the first time) is set on the client's menu
     * with the same container id, and the carried stack is mirrored.
     */
    public void broadcastChangesTo(@Nullable AbstractContainerMenu client) {
        if (client == null || client.f_38840_ != f_38840_) return;
        for (int i = 0; i < dataSlots.size() && i < client.dataSlots.size(); i++) {
            int value = dataSlots.get(i).m_6501_();
            Integer sent = sentData.get(i);
            if (sent == null || sent != value) {
                sentData.set(i, value);
                // As in the game's packet, the value travels as a short.
                client.dataSlots.get(i).m_6422_((short) value);
            }
        }
        client.carried = carried.m_41777_();
    }
}
