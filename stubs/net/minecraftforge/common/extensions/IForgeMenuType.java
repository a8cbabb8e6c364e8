// Stand-in for Forge 47: Forge's additions to MenuType, menus built from extra data the server sends
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }

    /** Builds the client's copy of the menu from the bytes NetworkHooks.openScreen wrote. */
    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}
