/*
 * Holds items waiting to be delivered to block positions across dimensions, in world-saved data
 * keyed by a string built from a dimension id and coordinates. queueDelivery appends to a key's
 * list, pollDeliveries hands the whole list to the caller and clears it, and requeue puts back
 * whatever the caller could not place; each change calls m_77762_. m_7176_ and load convert the
 * map to and from a "Deliveries" list of DestKey and Items tags.
 */
package com.ralralix.sqlmod.world.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class VirtualDeliverySystem extends SavedData {
    private static final String DATA_NAME = "sqlmod_virtual_delivery";

    private final Map<String, List<ItemStack>> pendingDeliveries = new HashMap<>();

    public static VirtualDeliverySystem get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                VirtualDeliverySystem::load,
                VirtualDeliverySystem::new,
                DATA_NAME
        );
    }

    public static VirtualDeliverySystem load(CompoundTag tag) {
        VirtualDeliverySystem system = new VirtualDeliverySystem();
        ListTag list = tag.m_128437_("Deliveries", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            String key = entryTag.m_128461_("DestKey");

            List<ItemStack> items = new ArrayList<>();
            ListTag itemsList = entryTag.m_128437_("Items", 10);

            for (int j = 0; j < itemsList.size(); j++) {
                items.add(ItemStack.m_41712_(itemsList.m_128728_(j)));
            }
            // A repeated DestKey in the saved data replaces the earlier list.
            system.pendingDeliveries.put(key, items);
        }
        return system;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<String, List<ItemStack>> entry : pendingDeliveries.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("DestKey", entry.getKey());

            ListTag itemsList = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                CompoundTag itemTag = new CompoundTag();
                stack.m_41739_(itemTag);
                itemsList.add(itemTag);
            }
            entryTag.m_128365_("Items", itemsList);
            list.add(entryTag);
        }
        tag.m_128365_("Deliveries", list);
        return tag;
    }

    // Key format: "<dimension>|x,y,z"
    public static String getKey(Level level, BlockPos pos) {
        // Both overloads must build identical strings, because queueDelivery keys by a dimension
        // id string while pollDeliveries and requeue key by Level. For example, dimId
        // "minecraft:overworld" with position 10,64,-3 gives "minecraft:overworld|10,64,-3".
        String dimId = level.m_46472_().m_135782_().toString();
        return dimId + "|" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    public static String getKey(String dimId, BlockPos pos) {
        return dimId + "|" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    public void queueDelivery(String dimId, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) return;
        String key = getKey(dimId, pos);
        // Stores the result of m_41777_ rather than the passed stack, and the early return when
        // m_41619_ is true means nothing is queued and m_77762_ is not called.
        pendingDeliveries.computeIfAbsent(key, k -> new ArrayList<>()).add(stack.m_41777_());
        m_77762_();
    }

    public List<ItemStack> pollDeliveries(Level level, BlockPos pos) {
        String key = getKey(level, pos);
        // Removing the list hands it over to the caller; anything not placed must come back
        // through requeue, or it is no longer in saved state.
        List<ItemStack> items = pendingDeliveries.remove(key);
        if (items != null) {
            m_77762_();
            return items;
        }
        return Collections.emptyList();
    }

    public void requeue(Level level, BlockPos pos, List<ItemStack> remainders) {
        if (remainders == null || remainders.isEmpty()) return;
        String key = getKey(level, pos);
        // Remainders are appended after any items queued since the poll, and the stacks in the
        // remainders list are added as they are.
        pendingDeliveries.computeIfAbsent(key, k -> new ArrayList<>()).addAll(remainders);
        m_77762_();
    }
}
