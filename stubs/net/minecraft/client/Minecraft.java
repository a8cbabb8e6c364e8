// Stand-in for Minecraft 1.20.1: the client: its player, open screen, font, options and game mode
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The GUI size a screen is laid out on. */
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;

    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public Screen f_91080_;
    /** The client-side player; kept equal to host.Sides.clientPlayer by m_91087_. */
    @Nullable
    public Player f_91074_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();

    public static Minecraft m_91087_() {
        INSTANCE.f_91074_ = host.Sides.clientPlayer;
        return INSTANCE;
    }

    /** Closes the open screen (m_7861_) and shows the new one, laid out on the GUI (m_6575_), or none. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
