// Stand-in for Minecraft 1.20.1: which screen shows each menu type
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MenuScreens {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate screen registration for menu type " + type);
        }
    }

    /** The screen bound to the menu's type, built for it; null (and a warning) when none is bound. */
    @Nullable
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Screen createScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(menu.m_6772_());
        if (constructor == null) {
            LOGGER.warn("No screen registered for menu type {}", menu.m_6772_());
            return null;
        }
        // Minecraft's lookup opens the built screen itself and returns nothing; this stub only
        // returns it.
        return (Screen) constructor.create(menu, inventory, title);
    }
}
