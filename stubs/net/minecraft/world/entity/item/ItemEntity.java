// Stand-in for Minecraft 1.20.1: an item stack lying in the world
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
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

    public void m_32045_(ItemStack stack) { this.item = stack; }

    /** Half a second before anyone can pick it up. */
    public void m_32060_() { this.pickupDelay = 10; }

    public boolean m_32063_() { return pickupDelay > 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= LIFETIME) m_146870_();
    }

    /** A player touches the item: once the delay is over, as much as fits goes into their inventory. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || m_32063_() || item.m_41619_()) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }
}
