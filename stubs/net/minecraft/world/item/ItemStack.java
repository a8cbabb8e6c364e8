// Stand-in for Minecraft 1.20.1: a count of one item with an optional NBT tag
package net.minecraft.world.item;

import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A count of one item with an optional compound tag, saved to and loaded from NBT. Emptiness is
 * worked out on each call: the shared empty stack, no item, air, or a count of zero or less. So
 * the getters give air and zero for any empty stack, whatever count it holds.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int value) {
        count = value;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** Splits off up to amount items into a new stack. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack out = m_41777_();
        out.m_41764_(taken);
        m_41774_(taken);
        return out;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    // ---- tag ----

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag value) {
        tag = value;
    }

    /** The compound under key, or null when there is none. */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** The compound under key, created when missing. */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag sub = new CompoundTag();
        m_41784_().m_128365_(key, sub);
        return sub;
    }

    /** Removes a key from the tag; a tag left empty is dropped. */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    // ---- name ----

    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", 8);
    }

    public Component m_41786_() {
        // The stored name is read as plain text in this stub, whereas the game parses display.Name
        // as a JSON text component.
        if (m_41788_()) return Component.m_237113_(m_41737_("display").m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    /** Anvil rename: sets (or with null, clears) the custom name kept as plain text in display.Name. */
    public ItemStack m_41714_(Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) {
                display.m_128473_("Name");
                if (display.m_128456_()) m_41749_("display");
            }
        } else {
            // Stores the name's plain string, unlike the game, which writes the component as JSON.
            m_41698_("display").m_128359_("Name", name.getString());
        }
        return this;
    }

    public String m_41778_() {
        return m_41720_().m_5524_();
    }

    // ---- stacking, wear, rarity, enchantments, tags ----

    public int m_41741_() {
        return m_41720_().maxStackSize;
    }

    public boolean m_41753_() {
        return m_41741_() > 1 && (!m_41763_() || m_41773_() == 0);
    }

    public int m_41776_() {
        return m_41720_().maxDamage;
    }

    public boolean m_41763_() {
        return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && tag.m_128437_("Enchantments", 10).size() > 0;
    }

    /** Host ("enchant"): adds an enchantment entry; an enchanted book stores it under StoredEnchantments. */
    public void addEnchantmentForHost(String enchantmentId, int level) {
        String key = m_41720_() instanceof EnchantedBookItem ? "StoredEnchantments" : "Enchantments";
        ListTag list = m_41784_().m_128437_(key, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", enchantmentId);
        // The level is written as an int here, whereas the game stores lvl as a short.
        entry.m_128405_("lvl", level);
        list.add(entry);
        tag.m_128365_(key, list);
    }

    /** The item's rarity, raised one step (to at least RARE) when enchanted. */
    public Rarity m_41791_() {
        Rarity base = m_41720_().rarity;
        if (!m_41793_()) return base;
        return switch (base) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE, EPIC -> Rarity.EPIC;
        };
    }

    public Stream<TagKey<Item>> m_204131_() {
        return m_41720_().tags.stream();
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!m_41656_(a, b)) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    // ---- NBT ----

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int in this stub, while the game saves it as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack.m_41619_() ? f_41583_ : stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + ForgeRegistries.ITEMS.getKey(m_41720_());
    }
}
