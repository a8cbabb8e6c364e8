// Stand-in for Forge 47: the game's registries
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    private static boolean vanillaLoaded;
    /** On first use of BLOCKS or ITEMS: registers the vanilla blocks, then loads Items, which registers the vanilla items. */
    private static final Runnable VANILLA = () -> {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        Blocks.VANILLA.forEach((id, block) -> ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block));
        Item air = Items.f_41852_;
    };

    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", VANILLA);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", VANILLA);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>("block_entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>("menu", null);

    private ForgeRegistries() {
    }

    /** The registry a RegisterEvent or DeferredRegister names, by the registry key's location. */
    static IForgeRegistry<?> byName(ResourceLocation name) {
        for (IForgeRegistry<?> registry : new IForgeRegistry<?>[] {BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, MENU_TYPES, CreativeModeTab.REGISTERED}) {
            if (registry.getRegistryKey().m_135782_().equals(name)) return registry;
        }
        throw new IllegalArgumentException("No registry " + name);
    }
}
