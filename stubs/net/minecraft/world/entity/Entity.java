// Stand-in for Minecraft 1.20.1: anything that moves in a level (players, dropped items)
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private Level level;
    private final UUID uuid;
    private double x, y, z;
    /** Pitch (up/down, positive looks down) and yaw (0 looks south, 90 west), in degrees. */
    private float xRot, yRot;
    private boolean shiftKeyDown;
    public int f_19797_;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level m_9236_() { return level; }

    public void m_284127_(Level level) { this.level = level; }

    public UUID m_20148_() { return uuid; }

    public String m_6302_() { return uuid.toString(); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Always 0, so eye positions equal the feet; Minecraft gives each entity a pose-based eye
     * height, about 1.62 for a standing player.
     */
    public float m_20192_() { return 0.0F; }

    public Vec3 m_20299_(float partialTicks) { return new Vec3(x, y + m_20192_(), z); }

    /**
     * Clamps to ±90; Minecraft's setXRot stores any finite value unclamped.
     */
    public void m_146926_(float pitch) { this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch)); }

    public void m_146922_(float yaw) { this.yRot = yaw; }

    /** The unit vector the eyes look along. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean sneaking) { this.shiftKeyDown = sneaking; }

    public void m_8119_() { f_19797_++; }

    /** Leaves the level for good. */
    public void m_146870_() {
        if (level != null) level.removeEntity(this);
    }
}
