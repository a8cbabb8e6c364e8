// Stand-in for Minecraft 1.20.1: the ends and options of a ray cast through the blocks
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { OUTLINE }

    public enum Fluid { NONE }

    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        // Every block here is a full cube and there are no fluids, so the shape and fluid options
        // and the entity do not change what the ray hits.
        this.from = from;
        this.to = to;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }
}
