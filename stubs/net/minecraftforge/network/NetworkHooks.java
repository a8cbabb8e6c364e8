// Stand-in for Forge 47: opens a menu on the server and its screen on the player's client
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int lastContainerId;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    /**
     * Server: closes the player's open menu, builds the new one through the provider and writes
     * the extra data. Client (only when the player is the one at this client): builds its copy of
     * the menu with the MenuType's factory from those bytes and the client player's inventory, and
     * shows the screen bound in MenuScreens.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != null) closeMenu(player);
        int id = lastContainerId % 100 + 1;
        lastContainerId = id;
        AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;

        Player client = host.Sides.clientPlayer;
        if (player != host.Sides.serverPlayer || client == null) return;
        MenuType<?> type = menu.m_6772_();
        AbstractContainerMenu clientMenu = type.create(id, client.m_150109_(), extraData);
        client.f_36096_ = clientMenu;
        menu.broadcastChangesTo(clientMenu);
        Screen screen = MenuScreens.createScreen(clientMenu, client.m_150109_(), containerSupplier.m_5446_());
        if (screen != null) Minecraft.m_91087_().m_91152_(screen);
    }

    /** The server side of closing a menu: the menu's m_6877_ (carried stack goes back), then no menu. */
    public static void closeMenu(Player player) {
        AbstractContainerMenu open = player.f_36096_;
        player.f_36096_ = null;
        if (open != null) open.m_6877_(player);
    }
}
