// Stand-in for Minecraft 1.20.1: a digging tool (pickaxe, axe, shovel, hoe)
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) {
        super(properties);
    }
}
