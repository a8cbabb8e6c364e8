/*
 * Decides whether a block entity offers an item inventory and fetches it. It tries the Forge
 * item-handler capability first, and only when the "lootr" mod is loaded does it fall back to
 * LootrCompat.
 */
package com.ralralix.sqlmod.util;

import com.ralralix.sqlmod.compat.LootrCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

public class InventoryHelper {

    public static boolean hasInventory(Level level, BlockPos pos, BlockEntity be) {
        if (be == null) return false;

        if (be.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent()) {
            return true;
        }

        if (ModList.get().isLoaded("lootr")) {
            return LootrCompat.isLootrChest(be);
        }

        return false;
    }

    public static LazyOptional<IItemHandler> getInventory(Level level, BlockPos pos, BlockEntity be, ServerPlayer player) {
        if (be == null) return LazyOptional.empty();

        LazyOptional<IItemHandler> normalCap = be.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (normalCap.isPresent()) {
            return normalCap;
        }

        // The Lootr check in hasInventory needs no player, so hasInventory can be true for a Lootr
        // chest while this method returns empty when player is null.
        if (player != null && ModList.get().isLoaded("lootr")) {
            return LootrCompat.getLootrInventory(level, pos, be, player);
        }

        return LazyOptional.empty();
    }
}
