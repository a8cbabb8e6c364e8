// Stand-in for Minecraft 1.20.1: the integrated server (one world folder, one overworld)
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);

    /** A server on the world folder whose clock starts at the given game time. */
    public MinecraftServer(Path worldDir, long startGameTime) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, Level.f_46428_, new Level.WorldData(startGameTime),
                worldDir.resolve("data").toFile());
    }

    /** A path inside the world folder (f_78182_ ROOT is the folder itself). */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.m_78187_()).normalize();
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** Runs the task on the server thread: queued for the host, which drains it after each tick/action. */
    @Override
    public void execute(Runnable task) {
        synchronized (host.Sides.tasks) {
            host.Sides.tasks.add(task);
        }
    }

    /** One server tick of the world: the clock, block-entity tickers, then players and other entities. */
    public void tickForHost() {
        overworld.tickForHost();
    }

    /** Saves every saved data that changed (each in <world>/data/<name>.dat). */
    public void saveDataForHost() {
        overworld.m_8895_().m_78151_();
    }
}
