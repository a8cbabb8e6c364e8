// Stand-in for Minecraft 1.20.1: a creative-inventory tab (title, icon, the items it lists)
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * A tab built by its Builder from a title, icon supplier and display-items generator; each item
 * the generator lists becomes a one-item stack.
 */
public class CreativeModeTab {
    /** The registered tabs in registration order, under minecraft:creative_mode_tab. */
    public static final IForgeRegistry<CreativeModeTab> REGISTERED = new ForgeRegistry<>("creative_mode_tab", null);

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.displayItems = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component m_40786_() {
        return title;
    }

    /** Host: runs the tab's display-items generator and returns what it listed, in order. */
    public List<ItemStack> displayItemsForHost() {
        List<ItemStack> out = new ArrayList<>();
        displayItems.accept(new ItemDisplayParameters(), item -> out.add(new ItemStack(item)));
        return out;
    }

    public static class Builder {
        private Component title = Component.m_237113_("");
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItems = (parameters, output) -> { };

        public Builder m_257737_(Supplier<ItemStack> value) {
            icon = value;
            return this;
        }

        public Builder m_257941_(Component value) {
            title = value;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator value) {
            displayItems = value;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(ItemLike item);
    }

    /**
     * Empty in this stub, while in the game these parameters carry the enabled feature flags, the
     * operator-permission flag and a registry lookup.
     */
    public record ItemDisplayParameters() {
    }
}
