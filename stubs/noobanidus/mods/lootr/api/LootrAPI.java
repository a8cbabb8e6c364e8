// Stand-in for Lootr: the API other mods call
package noobanidus.mods.lootr.api;

import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import noobanidus.mods.lootr.api.inventory.ILootrInventory;
import noobanidus.mods.lootr.data.LootrInventories;

public final class LootrAPI {
    private LootrAPI() {}

    /**
     * The player's own inventory of the loot container with that id, the size of the container.
     * On the player's first opening it is made and filled through the filler from the table and
     * seed the suppliers give. Kept with the world's saved data. Null on the client side.
     */
    public static ILootrInventory getInventory(Level level, UUID id, BlockPos pos, ServerPlayer player,
                                               RandomizableContainerBlockEntity container, LootFiller filler,
                                               Supplier<ResourceLocation> tableSupplier, LongSupplier seedSupplier) {
        if (!(level instanceof ServerLevel serverLevel) || id == null || player == null) return null;
        LootrInventories all = LootrInventories.get(serverLevel);
        ILootrInventory inventory = all.find(id, player.m_20148_());
        if (inventory == null) {
            inventory = all.create(id, player.m_20148_(), container.m_6643_());
            filler.unpackLootTable(player, inventory, tableSupplier.get(), seedSupplier.getAsLong());
        }
        return inventory;
    }
}
