// Stand-in for Minecraft 1.20.1: a book holding enchantments under StoredEnchantments
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) {
        super(properties);
    }
}
