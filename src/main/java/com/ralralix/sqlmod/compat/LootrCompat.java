package com.ralralix.sqlmod.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import noobanidus.mods.lootr.api.LootrAPI;
import noobanidus.mods.lootr.api.blockentity.ILootBlockEntity;
import noobanidus.mods.lootr.api.inventory.ILootrInventory;

/**
 * Every method here refers to Lootr API types, so it is meant to be called only when Lootr is
 * loaded.
 */
public class LootrCompat {

    /**
     * Check if a BlockEntity is a Lootr loot tile (ILootBlockEntity).
     */
    public static boolean isLootrChest(BlockEntity be) {
        // This is true for any Lootr tile, even one that is not a
        // RandomizableContainerBlockEntity, and getLootrInventory still returns empty for such a
        // tile.
        return be instanceof ILootBlockEntity;
    }

    /**
     * Get a per-player IItemHandler inventory for a Lootr container.
     * Returns empty() if this is not a Lootr tile or if Lootr provides no inventory.
     */
    public static LazyOptional<IItemHandler> getLootrInventory(Level level, BlockPos pos, BlockEntity be, ServerPlayer player) {
        // Both casts are required because the call below needs the tile as a container and as a
        // loot tile.
        if (be instanceof RandomizableContainerBlockEntity randBe && be instanceof ILootBlockEntity lootBe) {
            ILootrInventory inv = LootrAPI.getInventory(level, lootBe.getTileId(), pos, player, randBe,
                    lootBe::unpackLootTable, lootBe::getTable, lootBe::getSeed);
            if (inv != null) {
                // The wrapper is built only when the optional is resolved.
                return LazyOptional.of(() -> new InvWrapper(inv));
            }
        }
        return LazyOptional.empty();
    }
}
