// Stand-in for Lootr: one player's own inventory of a loot container
package noobanidus.mods.lootr.api.inventory;

import net.minecraft.world.Container;

public interface ILootrInventory extends Container {
}
