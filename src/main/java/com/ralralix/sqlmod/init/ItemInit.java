/*
 * Registers fifteen items under sqlmod: four block items that place the blocks from BlockInit and
 * eleven standalone items. Each is wrapped in a supplier, so BlockInit's get() runs during item
 * registration, which Forge performs after blocks, and it would fail if called at class load.
 */
package com.ralralix.sqlmod.init;

import com.ralralix.sqlmod.item.ChestLinkerItem;
import com.ralralix.sqlmod.item.InfectionCatalystItem;
import com.ralralix.sqlmod.item.InfectionPurifierItem;
import com.ralralix.sqlmod.item.InfectionRelayItem;
import com.ralralix.sqlmod.item.LaserChestLinkerItem;
import com.ralralix.sqlmod.item.NetworkKeyItem;
import com.ralralix.sqlmod.item.NetworkKeyRingItem;
import com.ralralix.sqlmod.item.NetworkVisorItem;
import com.ralralix.sqlmod.item.QueryCardItem;
import com.ralralix.sqlmod.item.SqlInspectorItem;
import com.ralralix.sqlmod.item.WirelessTerminalItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemInit {

    /**
     * Ids take the form sqlmod:<name>. A block item uses its block's name, so both share one id
     * across the two registries.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "sqlmod");

    /**
     * Wraps the terminal block with default properties. Placing this item places that block, and
     * with it the block entity from BlockEntityInit.
     */
    public static final RegistryObject<Item> SQL_TERMINAL = ITEMS.register("sql_terminal",
            () -> new BlockItem(BlockInit.SQL_TERMINAL.get(), new Item.Properties()));

    public static final RegistryObject<Item> SQL_OUTPUT_BOX = ITEMS.register("sql_output_box",
            () -> new BlockItem(BlockInit.SQL_OUTPUT_BOX.get(), new Item.Properties()));

    /**
     * Only the chest linker, the network key and the infection catalyst pass an integer into their
     * properties, 1, 1 and 16. Every other item keeps what a fresh Item.Properties gives.
     */
    public static final RegistryObject<Item> CHEST_LINKER = ITEMS.register("chest_linker",
            () -> new ChestLinkerItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> PORTABLE_TERMINAL = ITEMS.register("portable_terminal",
            () -> new BlockItem(BlockInit.PORTABLE_TERMINAL.get(), new Item.Properties()));

    public static final RegistryObject<Item> INFECTION_CATALYST = ITEMS.register("infection_catalyst",
            () -> new InfectionCatalystItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> NETWORK_KEY = ITEMS.register("network_key",
            () -> new NetworkKeyItem(new Item.Properties().m_41487_(1)));

    /**
     * This block item is registered between standalone items. Registration order does not move it
     * in the creative tab, because CreativeTabInit sets the order by its own call order.
     */
    public static final RegistryObject<Item> RECICLADOR = ITEMS.register("reciclador",
            () -> new BlockItem(BlockInit.RECICLADOR.get(), new Item.Properties()));

    /**
     * These last items take default properties and keep all their behaviour in their own classes.
     */
    public static final RegistryObject<Item> WIRELESS_TERMINAL = ITEMS.register("wireless_terminal",
            () -> new WirelessTerminalItem(new Item.Properties()));

    public static final RegistryObject<Item> INFECTION_RELAY = ITEMS.register("infection_relay",
            () -> new InfectionRelayItem(new Item.Properties()));

    public static final RegistryObject<Item> NETWORK_KEY_RING = ITEMS.register("network_key_ring",
            () -> new NetworkKeyRingItem(new Item.Properties()));

    public static final RegistryObject<Item> LASER_CHEST_LINKER = ITEMS.register("laser_chest_linker",
            () -> new LaserChestLinkerItem(new Item.Properties()));

    public static final RegistryObject<Item> INFECTION_PURIFIER = ITEMS.register("infection_purifier",
            () -> new InfectionPurifierItem(new Item.Properties()));

    public static final RegistryObject<Item> NETWORK_VISOR = ITEMS.register("network_visor",
            () -> new NetworkVisorItem(new Item.Properties()));

    public static final RegistryObject<Item> SQL_INSPECTOR = ITEMS.register("sql_inspector",
            () -> new SqlInspectorItem(new Item.Properties()));

    public static final RegistryObject<Item> QUERY_CARD = ITEMS.register("query_card",
            () -> new QueryCardItem(new Item.Properties()));
}
