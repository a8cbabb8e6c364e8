/*
 * Registers four menu types under sqlmod, each built with IForgeMenuType.create. Because of that,
 * each menu's constructor reference must accept a window id, the player inventory and a
 * FriendlyByteBuf. On the client, that buffer carries whatever extra data the server wrote when it
 * opened the menu.
 */
package com.ralralix.sqlmod.init;

import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;
import com.ralralix.sqlmod.client.gui.RecicladorMenu;
import com.ralralix.sqlmod.client.gui.SqlOutputBoxMenu;
import com.ralralix.sqlmod.client.gui.SqlTerminalMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MenuInit {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "sqlmod");

    /**
     * Menu ids reuse the block ids, but menu types have their own registry, so the names do not
     * collide.
     */
    public static final RegistryObject<MenuType<SqlTerminalMenu>> SQL_TERMINAL_MENU =
            MENUS.register("sql_terminal",
                    () -> IForgeMenuType.create(SqlTerminalMenu::new));

    public static final RegistryObject<MenuType<SqlOutputBoxMenu>> SQL_OUTPUT_BOX_MENU =
            MENUS.register("sql_output_box",
                    () -> IForgeMenuType.create(SqlOutputBoxMenu::new));

    public static final RegistryObject<MenuType<PortableTerminalMenu>> PORTABLE_TERMINAL_MENU =
            MENUS.register("portable_terminal",
                    () -> IForgeMenuType.create(PortableTerminalMenu::new));

    public static final RegistryObject<MenuType<RecicladorMenu>> RECICLADOR_MENU =
            MENUS.register("reciclador",
                    () -> IForgeMenuType.create(RecicladorMenu::new));
}
