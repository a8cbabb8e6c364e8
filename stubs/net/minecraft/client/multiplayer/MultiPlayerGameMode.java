// Stand-in for Minecraft 1.20.1: the client's game mode, which sends menu button clicks to the server
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    /** A menu button click: the server player's open menu with that container id gets m_6366_. */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = host.Sides.serverPlayer;
        if (player != null && player.f_36096_ != null && player.f_36096_.f_38840_ == containerId) {
            player.f_36096_.m_6366_(player, buttonId);
        }
    }
}
