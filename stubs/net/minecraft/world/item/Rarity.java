// Stand-in for Minecraft 1.20.1: how rare an item is, in rising order
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
