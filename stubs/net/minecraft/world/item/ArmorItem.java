// Stand-in for Minecraft 1.20.1: a piece of armour
package net.minecraft.world.item;

public class ArmorItem extends Item implements Equipable {
    public ArmorItem(Properties properties) {
        super(properties);
    }
}
