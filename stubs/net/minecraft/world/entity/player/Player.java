// Stand-in for Minecraft 1.20.1: a player (the server's copy and the client's copy are both Players)
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    /** The menu the player has open (null when only the inventory is). */
    public AbstractContainerMenu f_36096_;
    private boolean creative;

    /** A player by name; the UUID is the offline-mode one for that name, so both sides agree. */
    public Player(Level level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.inventory = new Inventory(this);
    }

    public Inventory m_150109_() { return inventory; }

    @Override
    public String m_6302_() { return name; }

    @Override
    public float m_20192_() { return 1.62F; }

    public boolean m_7500_() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    @Override
    public ItemStack m_21205_() { return inventory.m_36056_(); }

    @Override
    public ItemStack m_21206_() { return inventory.f_35976_.get(0); }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** A chat line, or the line above the hotbar when actionBar is true. */
    public void m_5661_(Component message, boolean actionBar) {
        show(actionBar ? "action" : "chat", message);
    }

    public void m_213846_(Component message) {
        show("chat", message);
    }

    private void show(String where, Component message) {
        boolean current = this == host.Sides.serverPlayer || this == host.Sides.clientPlayer;
        String text = message.getString().replaceAll("§.", "");
        host.Sides.print("[" + where + (current ? "" : " to " + name) + "] " + text);
    }

    /** Drops the stack where the player stands, just below the eyes, with a pickup delay; on the server it lands in the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + m_20192_() - 0.3, m_20189_(), stack);
        entity.m_32060_();
        if (!m_9236_().f_46443_) m_9236_().m_7967_(entity);
        return entity;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.m_36068_();
    }
}
