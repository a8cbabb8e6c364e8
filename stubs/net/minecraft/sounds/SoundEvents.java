// Stand-in for Minecraft 1.20.1: the sounds the mod plays (ids name the field, not a vanilla sound)
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11704_ = of("f_11704_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11904_ = of("f_11904_");
    public static final SoundEvent f_12018_ = of("f_12018_");
    public static final SoundEvent f_12480_ = of("f_12480_");
    public static final SoundEvent f_12616_ = of("f_12616_");
    public static final SoundEvent f_144243_ = of("f_144243_");

    private static SoundEvent of(String field) {
        return SoundEvent.m_262824_(new ResourceLocation("sound_" + field.substring(2, field.length() - 1)));
    }
}
