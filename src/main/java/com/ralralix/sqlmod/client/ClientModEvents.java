/*
 * Wires up the client-side GUI. During client setup, each of four mod menu types is paired with a
 * factory that builds its screen from the menu, the player inventory and the title. The client can
 * then show the matching screen whenever that menu is opened. A static helper lets other classes
 * put up the chest naming screen for a given block position.
 */
package com.ralralix.sqlmod.client;

import com.ralralix.sqlmod.client.gui.ChestNameScreen;
import com.ralralix.sqlmod.client.gui.PortableTerminalScreen;
import com.ralralix.sqlmod.client.gui.RecicladorScreen;
import com.ralralix.sqlmod.client.gui.SqlOutputBoxScreen;
import com.ralralix.sqlmod.client.gui.SqlTerminalScreen;
import com.ralralix.sqlmod.init.MenuInit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "sqlmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // The pairings are queued with enqueueWork instead of running inside the event handler, so
        // they run later on the main client thread rather than on the thread that fired the setup
        // event.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(MenuInit.SQL_TERMINAL_MENU.get(),
                    (menu, inventory, title) -> new SqlTerminalScreen(menu, inventory, title));

            MenuScreens.m_96206_(MenuInit.SQL_OUTPUT_BOX_MENU.get(),
                    (menu, inventory, title) -> new SqlOutputBoxScreen(menu, inventory, title));

            MenuScreens.m_96206_(MenuInit.PORTABLE_TERMINAL_MENU.get(),
                    (menu, inventory, title) -> new PortableTerminalScreen(menu, inventory, title));

            MenuScreens.m_96206_(MenuInit.RECICLADOR_MENU.get(),
                    (menu, inventory, title) -> new RecicladorScreen(menu, inventory, title));
        });
    }

    /**
     * Helper para abrir la pantalla de nombre del cofre desde otras clases.
     */
    public static void openChestNameScreen(BlockPos chestPos) {
        Minecraft.m_91087_().m_91152_(new ChestNameScreen(chestPos));
    }
}
