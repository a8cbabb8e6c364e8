// Stand-in for Minecraft 1.20.1: the server side's level
package net.minecraft.server.level;

import java.io.File;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, WorldData world, File dataFolder) {
        super(world, false, server, dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    /** The client side's view of this level: the same blocks and block entities, f_46443_ true. */
    public Level createClientLevel() {
        return new Level(world, true, null, m_46472_());
    }

    /**
     * Keeps the particles in the level's effects; returns how many players are within 32 blocks
     * of them.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        addEffect(new Effect("particle", particle, x, y, z, count));
        int seen = 0;
        for (Player p : m_6907_()) {
            double ex = p.m_20185_() - x, ey = p.m_20186_() - y, ez = p.m_20189_() - z;
            if (ex * ex + ey * ey + ez * ez < 32 * 32) seen++;
        }
        return seen;
    }

    /** One tick: the clock moves on, then block entities and entities tick. */
    @Override
    public void tickForHost() {
        advanceTime();
        super.tickForHost();
    }
}
