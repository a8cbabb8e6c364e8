// Stand-in for Minecraft 1.20.1: an elytra
package net.minecraft.world.item;

public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Properties properties) {
        super(properties);
    }
}
