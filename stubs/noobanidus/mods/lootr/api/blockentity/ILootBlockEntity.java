// Stand-in for Lootr: a block entity whose loot every player gets a copy of
package noobanidus.mods.lootr.api.blockentity;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public interface ILootBlockEntity {
    /** Identifies this loot container; each player's inventory for it is kept under this id. */
    UUID getTileId();

    /** Fills a player's inventory with this container's loot. */
    void unpackLootTable(Player player, Container inventory, ResourceLocation table, long seed);

    ResourceLocation getTable();

    long getSeed();
}
