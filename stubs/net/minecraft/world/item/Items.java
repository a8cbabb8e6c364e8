// Stand-in for Minecraft 1.20.1: the vanilla items, registered under their vanilla ids when this class loads
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers vanilla items in ForgeRegistries.ITEMS when the class loads, with item tags fixed in
 * code. In the game, Items fills the built-in item registry, and item tags come from data-pack tag
 * files loaded with the world. So a tag here stays the same whatever data packs are present.
 */
public final class Items {
    /**
     * Air here is a plain Item, where the game makes it an AirItem. The static block below maps
     * the air block to it by hand, as the game's registration does for air.
     */
    public static final Item f_41852_ = item("air", new Item(props()));

    // Fields the mod names (RecicladorBlockEntity's value and price tables).
    public static final Item f_42594_ = block("cobblestone", Blocks.f_50652_, "forge:cobblestone", "minecraft:stone_crafting_materials", "minecraft:stone_tool_materials");
    public static final Item f_151035_ = block("cobbled_deepslate", Blocks.f_152551_, "forge:cobblestone", "forge:cobblestone/deepslate", "minecraft:stone_crafting_materials");
    public static final Item f_42329_ = block("dirt", Blocks.f_50493_, "minecraft:dirt");
    public static final Item f_41832_ = block("gravel", Blocks.f_49994_, "forge:gravel");
    public static final Item f_41830_ = block("sand", Blocks.f_49992_, "forge:sand", "minecraft:sand");
    public static final Item f_42048_ = block("netherrack", Blocks.f_50134_, "forge:netherrack");
    public static final Item f_42583_ = item("rotten_flesh", new Item(props().food()));
    public static final Item f_42500_ = item("bone", new Item(props()), "forge:bones");
    public static final Item f_42675_ = item("poisonous_potato", new Item(props().food()));
    public static final Item f_42591_ = item("spider_eye", new Item(props().food()));
    public static final Item f_42401_ = item("string", new Item(props()), "forge:string");
    public static final Item f_42402_ = item("feather", new Item(props()), "forge:feathers");
    public static final Item f_42454_ = item("leather", new Item(props()), "forge:leather");
    public static final Item f_42405_ = item("wheat", new Item(props()), "forge:crops", "forge:crops/wheat");
    public static final Item f_42413_ = item("coal", new Item(props()), "minecraft:coals");
    public static final Item f_42416_ = item("iron_ingot", new Item(props()), "forge:ingots", "forge:ingots/iron", "minecraft:beacon_payment_items");
    public static final Item f_151052_ = item("copper_ingot", new Item(props()), "forge:ingots", "forge:ingots/copper");
    public static final Item f_42417_ = item("gold_ingot", new Item(props()), "forge:ingots", "forge:ingots/gold", "minecraft:beacon_payment_items", "minecraft:piglin_loved");
    public static final Item f_42415_ = item("diamond", new Item(props()), "forge:gems", "forge:gems/diamond", "minecraft:beacon_payment_items");
    public static final Item f_42616_ = item("emerald", new Item(props()), "forge:gems", "forge:gems/emerald", "minecraft:beacon_payment_items");
    public static final Item f_42419_ = item("netherite_scrap", new Item(props()));
    public static final Item f_42418_ = item("netherite_ingot", new Item(props()), "forge:ingots", "forge:ingots/netherite", "minecraft:beacon_payment_items");
    public static final Item f_42584_ = item("ender_pearl", new Item(props().m_41487_(16)), "forge:ender_pearls");
    public static final Item f_42585_ = item("blaze_rod", new Item(props()), "forge:rods", "forge:rods/blaze");

    // More vanilla items, so every WHERE column and the store's filter have something to match.
    static {
        Item.BY_BLOCK.put(Blocks.f_50016_, f_41852_);
        block("chest", Blocks.f_50087_, "forge:chests", "forge:chests/wooden");
        block("redstone_block", Blocks.f_50330_, "forge:storage_blocks", "forge:storage_blocks/redstone");
        block("bedrock", Blocks.f_50752_);
        item("diamond_sword", new SwordItem(props().m_41503_(1561)), "minecraft:swords", "minecraft:tools");
        item("netherite_sword", new SwordItem(props().m_41503_(2031)), "minecraft:swords", "minecraft:tools");
        item("bow", new BowItem(props().m_41503_(384)));
        item("crossbow", new CrossbowItem(props().m_41503_(465)));
        item("trident", new TridentItem(props().m_41503_(250)));
        item("diamond_pickaxe", new DiggerItem(props().m_41503_(1561)), "minecraft:pickaxes", "minecraft:tools");
        item("iron_axe", new DiggerItem(props().m_41503_(250)), "minecraft:axes", "minecraft:tools");
        item("shears", new ShearsItem(props().m_41503_(238)));
        item("fishing_rod", new FishingRodItem(props().m_41503_(64)));
        item("flint_and_steel", new Item(props().m_41503_(64)));
        item("iron_helmet", new ArmorItem(props().m_41503_(165)), "minecraft:trimmable_armor");
        item("diamond_chestplate", new ArmorItem(props().m_41503_(528)), "minecraft:trimmable_armor");
        item("shield", new ShieldItem(props().m_41503_(336)));
        item("elytra", new ElytraItem(props().m_41503_(432).m_41497_(Rarity.UNCOMMON)));
        item("apple", new Item(props().food()));
        item("bread", new Item(props().food()));
        item("golden_apple", new Item(props().food().m_41497_(Rarity.RARE)));
        item("enchanted_golden_apple", new Item(props().food().m_41497_(Rarity.EPIC)));
        item("potion", new Item(props().m_41487_(1)));
        item("book", new Item(props()), "minecraft:bookshelf_books");
        item("enchanted_book", new EnchantedBookItem(props().m_41487_(1).m_41497_(Rarity.UNCOMMON)), "minecraft:bookshelf_books");
        item("nether_star", new Item(props().m_41497_(Rarity.UNCOMMON)), "forge:nether_stars");
        item("raw_iron", new Item(props()), "forge:raw_materials", "forge:raw_materials/iron");
        item("iron_nugget", new Item(props()), "forge:nuggets", "forge:nuggets/iron");
        item("gold_nugget", new Item(props()), "forge:nuggets", "forge:nuggets/gold");
        item("lapis_lazuli", new Item(props()), "forge:gems", "forge:gems/lapis");
        item("quartz", new Item(props()), "forge:gems", "forge:gems/quartz");
        item("zombie_spawn_egg", new SpawnEggItem(props()));
    }

    private Items() {
    }

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static Item item(String path, Item item, String... tags) {
        for (String tag : tags) item.tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tag)));
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }

    private static Item block(String path, Block block, String... tags) {
        return item(path, new BlockItem(block, props()), tags);
    }
}
