// Stand-in for Minecraft 1.20.1: marks items worn in an equipment slot (armour, shield, elytra)
package net.minecraft.world.item;

public interface Equipable {
}
