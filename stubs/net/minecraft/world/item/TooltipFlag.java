// Stand-in for Minecraft 1.20.1: whether tooltips show the advanced (F3+H) lines
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean m_7050_();
}
