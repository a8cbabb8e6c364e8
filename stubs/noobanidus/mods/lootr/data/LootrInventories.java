// Stand-in for Lootr: every player's own inventories of loot containers, saved with the world
package noobanidus.mods.lootr.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import noobanidus.mods.lootr.api.inventory.ILootrInventory;

/**
 * Keeps one saved-data entry that maps a loot container id and a player id to that player's
 * inventory. create makes an empty inventory of the given size and marks the data dirty, and so
 * does any later slot change. find only looks an inventory up. load and the save method convert
 * the whole map to and from a list of tagged entries, and only non-empty slots are written.
 */
public class LootrInventories extends SavedData {
    private static final String NAME = "lootr_inventories";
    /** Tile id → player id → that player's inventory. */
    private final Map<UUID, Map<UUID, Inv>> inventories = new HashMap<>();

    public static LootrInventories get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(LootrInventories::load, LootrInventories::new, NAME);
    }

    public ILootrInventory find(UUID tileId, UUID playerId) {
        Map<UUID, Inv> byPlayer = inventories.get(tileId);
        return byPlayer == null ? null : byPlayer.get(playerId);
    }

    public ILootrInventory create(UUID tileId, UUID playerId, int size) {
        Inv inv = new Inv(size);
        inventories.computeIfAbsent(tileId, k -> new HashMap<>()).put(playerId, inv);
        m_77762_();
        return inv;
    }

    public static LootrInventories load(CompoundTag tag) {
        LootrInventories data = new LootrInventories();
        ListTag list = tag.m_128437_("Inventories", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Inv inv = data.new Inv(entry.m_128451_("Size"));
            ListTag items = entry.m_128437_("Items", 10);
            for (int j = 0; j < items.size(); j++) {
                CompoundTag item = items.m_128728_(j);
                int slot = item.m_128451_("Slot");
                if (slot >= 0 && slot < inv.items.size()) inv.items.set(slot, ItemStack.m_41712_(item));
            }
            data.inventories.computeIfAbsent(entry.m_128342_("Tile"), k -> new HashMap<>())
                    .put(entry.m_128342_("Player"), inv);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        inventories.forEach((tileId, byPlayer) -> byPlayer.forEach((playerId, inv) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Tile", tileId);
            entry.m_128362_("Player", playerId);
            entry.m_128405_("Size", inv.items.size());
            ListTag items = new ListTag();
            for (int slot = 0; slot < inv.items.size(); slot++) {
                ItemStack stack = inv.items.get(slot);
                if (stack.m_41619_()) continue;
                CompoundTag item = new CompoundTag();
                item.m_128405_("Slot", slot);
                stack.m_41739_(item);
                items.add(item);
            }
            entry.m_128365_("Items", items);
            list.add(entry);
        }));
        tag.m_128365_("Inventories", list);
        return tag;
    }

    /** One player's inventory; any change to it marks the saved data dirty. */
    private class Inv implements ILootrInventory {
        private final List<ItemStack> items;

        Inv(int size) {
            items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
        }

        public int m_6643_() { return items.size(); }

        public ItemStack m_8020_(int slot) { return items.get(slot); }

        public void m_6836_(int slot, ItemStack stack) {
            items.set(slot, stack.m_41619_() ? ItemStack.f_41583_ : stack);
            m_6596_();
        }

        public void m_6596_() { m_77762_(); }
    }
}
