// Stand-in for Minecraft 1.20.1: the particle kinds the mod spawns (ids name the field, not a vanilla particle)
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123745_ = of("f_123745_");
    public static final SimpleParticleType f_123749_ = of("f_123749_");
    public static final SimpleParticleType f_123760_ = of("f_123760_");
    public static final SimpleParticleType f_123762_ = of("f_123762_");
    public static final SimpleParticleType f_123785_ = of("f_123785_");
    public static final SimpleParticleType f_123796_ = of("f_123796_");
    public static final SimpleParticleType f_123809_ = of("f_123809_");

    /**
     * The id is cut from the field name, so f_123745_ gives particle_123745, not the name
     * Minecraft registers that particle under.
     */
    private static SimpleParticleType of(String field) {
        return new SimpleParticleType(new ResourceLocation("particle_" + field.substring(2, field.length() - 1)));
    }
}
