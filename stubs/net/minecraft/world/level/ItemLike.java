// Stand-in for Minecraft 1.20.1: anything that stands for an item (items and blocks), so ItemStack can take either
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
