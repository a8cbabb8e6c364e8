// Stand-in for Minecraft 1.20.1: an item stack lying in the world
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /** Items vanish after five minutes on the ground. */
    private static final int LIFETIME = 6000;
    private ItemStack item;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, UUID.randomUUID());
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }

    /** Sets the half-second pickup delay (counted down each tick; the host's pickup does not wait for it). */
    public void m_32060_() { this.pickupDelay = 10; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= LIFETIME) m_146870_();
    }
}
