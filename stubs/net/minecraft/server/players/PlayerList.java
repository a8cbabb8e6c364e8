// Stand-in for Minecraft 1.20.1: the players on the server
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** A player joins: listed here and put into the overworld at their position. */
    public void join(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        player.m_284127_(server.m_129783_());
        server.m_129783_().m_7967_(player);
    }
}
