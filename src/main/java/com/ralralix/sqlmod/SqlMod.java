/*
 * Wires the mod into Forge. The constructor registers the block, item, block-entity, menu and
 * creative-tab registers on the mod event bus and sets up the packet channel. The two static
 * handlers sit on the Forge bus through the subscriber annotation: one initialises the database
 * from the starting server, and the other advances the infection-network manager on every server
 * tick.
 */
package com.ralralix.sqlmod;

import com.ralralix.sqlmod.init.BlockEntityInit;
import com.ralralix.sqlmod.init.BlockInit;
import com.ralralix.sqlmod.init.CreativeTabInit;
import com.ralralix.sqlmod.init.ItemInit;
import com.ralralix.sqlmod.init.MenuInit;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.sql.DatabaseManager;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("sqlmod")
@Mod.EventBusSubscriber(modid = "sqlmod")
public class SqlMod {

    public SqlMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BlockInit.BLOCKS.register(modBus);
        ItemInit.ITEMS.register(modBus);
        BlockEntityInit.BLOCK_ENTITIES.register(modBus);
        MenuInit.MENUS.register(modBus);
        CreativeTabInit.CREATIVE_MODE_TABS.register(modBus);
        SqlModPacketHandler.register();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        DatabaseManager.init(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in a START and an END phase, so checking for END makes the network
        // tick run once per server tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            InfectionNetworkManager.get(event.getServer().m_129783_()).tick();
        }
    }
}
