/*
 * Stores up to MAX_KEYS network UUIDs as strings in a KeyRing list on the stack, together with an
 * ActiveIndex that selects one of them. Using the item in the air with a network key in the off
 * hand moves that key's UUID into the list and consumes the key. Crouching and using it with no
 * key in the off hand steps ActiveIndex to the next entry. Using it on a
 * PortableTerminalBlockEntity links the terminal to the active UUID. The static getters read the
 * same tags for other items, such as NetworkVisorItem.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.init.ItemInit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NetworkKeyRingItem extends Item {
    /**
     * This cap is checked before a key is added, and the tooltip and the messages print the same
     * constant.
     */
    private static final int MAX_KEYS = 8;

    public NetworkKeyRingItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    // Utilidad para obtener las llaves guardadas
    public static List<UUID> getStoredKeys(ItemStack stack) {
        // Builds a new list on each call, so changing the result never alters the stack. Entries
        // that fail to parse as UUIDs are skipped, which makes the list shorter than the stored
        // tag.
        List<UUID> keys = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("KeyRing")) {
            // 8 = tipo de tag de cadena
            ListTag list = tag.m_128437_("KeyRing", 8);
            for (int i = 0; i < list.size(); i++) {
                try {
                    keys.add(UUID.fromString(list.m_128778_(i)));
                } catch (Exception ignored) {}
            }
        }
        return keys;
    }

    // Utilidad para obtener el índice activo guardado
    public static int getActiveIndex(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // The stored value is returned as it is, without a range check; callers must bound it
            // against the key count themselves.
            return tag.m_128451_("ActiveIndex");
        }
        return 0;
    }

    // Utilidad para obtener la llave activa actual
    public static UUID getActiveKey(ItemStack stack) {
        List<UUID> keys = getStoredKeys(stack);
        if (keys.isEmpty()) {
            return null;
        }
        int index = getActiveIndex(stack);
        // An out-of-range index falls back to the first key. For example, with 3 keys and a stored
        // ActiveIndex of 5, the key at index 0 is returned.
        if (index < 0 || index >= keys.size()) {
            index = 0;
        }
        return keys.get(index);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();
        BlockEntity be = level.m_7702_(pos);

        if (be instanceof PortableTerminalBlockEntity terminal) {
            // Only the server links the terminal, and both sides return SUCCESS whether or not a
            // key was available.
            if (!level.f_46443_) {
                UUID activeKey = getActiveKey(stack);
                if (activeKey == null) {
                    if (player != null) {
                        player.m_5661_(Component.m_237113_("§c[Llavero] El llavero está vacío. Coloca una Llave de Red en tu mano secundaria y haz clic derecho en el aire para guardarla."), true);
                    }
                    return InteractionResult.SUCCESS;
                }

                terminal.linkNetworkKey(activeKey);
                level.m_5594_(null, pos, SoundEvents.f_11704_, SoundSource.PLAYERS, 1.0F, 1.3F);
                if (player != null) {
                    // The index is read again for the message and printed one-based, so index 0
                    // shows as Red #1.
                    int index = getActiveIndex(stack);
                    player.m_5661_(Component.m_237113_("§a[Llavero] ¡Terminal vinculada con la Red #" + (index + 1) + " (" + activeKey.toString().substring(0, 8) + ")!"), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        ItemStack offhandStack = player.m_21120_(InteractionHand.OFF_HAND);

        // Si el jugador está sosteniendo una Llave de Red en la mano secundaria y hace clic derecho con el Llavero
        if (offhandStack.m_41720_() == ItemInit.NETWORK_KEY.get()) {
            CompoundTag tag = offhandStack.m_41783_();
            if (tag != null && tag.m_128441_("NetworkId")) {
                UUID id = tag.m_128342_("NetworkId");
                List<UUID> keys = getStoredKeys(stack);

                // The full and duplicate checks run on both sides before any write. In those cases
                // the off-hand key is left untouched and only the server sends the message.
                if (keys.size() >= MAX_KEYS) {
                    if (!level.f_46443_) {
                        player.m_5661_(Component.m_237113_("§c[Llavero] El llavero ya está lleno (máximo " + MAX_KEYS + " redes)."), true);
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }

                if (keys.contains(id)) {
                    if (!level.f_46443_) {
                        player.m_5661_(Component.m_237113_("§e[Llavero] Esta red ya está guardada en el llavero."), true);
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }

                // Agregar la llave nueva en el servidor
                if (!level.f_46443_) {
                    CompoundTag ringTag = stack.m_41784_();
                    // Reading the list with type 8 and writing it back keeps the existing entries.
                    // The new key goes at the end, so ActiveIndex still points at the same
                    // network.
                    ListTag list = ringTag.m_128437_("KeyRing", 8);
                    list.add(StringTag.m_129297_(id.toString()));
                    ringTag.m_128365_("KeyRing", list);

                    // Consumir la llave de la mano secundaria
                    offhandStack.m_41774_(1);

                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_11704_, SoundSource.PLAYERS, 1.0F, 1.5F);
                    // keys was read before the append, so keys.size() + 1 is the new total.
                    player.m_5661_(Component.m_237113_("§a[Llavero] Llave agregada con éxito! (Total: " + (keys.size() + 1) + "/" + MAX_KEYS + ")"), true);
                }
                return InteractionResultHolder.m_19090_(stack);
            }
        }

        // Si hace clic derecho agachado -> Rotar / Cambiar Red Activa
        if (player.m_6144_()) {
            List<UUID> keys = getStoredKeys(stack);
            if (keys.isEmpty()) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237113_("§7[Llavero] El llavero está vacío."), true);
                }
                return InteractionResultHolder.m_19090_(stack);
            }

            // Cycles through the stored keys and wraps around: with 3 keys, index 2 becomes
            // (2+1)%3 = 0. A stored index that is out of range also lands inside the list.
            int nextIndex = (getActiveIndex(stack) + 1) % keys.size();
            // The new index is written outside the f_46443_ check, so the write runs on both
            // sides, while the sound and the message stay server-only.
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_("ActiveIndex", nextIndex);

            if (!level.f_46443_) {
                UUID activeKey = keys.get(nextIndex);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12480_, SoundSource.PLAYERS, 0.8F, 1.6F);
                player.m_5661_(Component.m_237113_("§b[Llavero] Red Activa: #" + (nextIndex + 1) + " (" + activeKey.toString().substring(0, 8) + ")"), true);
            }
            return InteractionResultHolder.m_19090_(stack);
        }

        return super.m_7203_(level, player, usedHand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
        List<UUID> keys = getStoredKeys(stack);
        int activeIndex = getActiveIndex(stack);

        list.add(Component.m_237113_("§7Almacena hasta " + MAX_KEYS + " Llaves de Red."));

        if (keys.isEmpty()) {
            list.add(Component.m_237113_("§8(Vacío - Coloca Llave de Red en mano secundaria y Clic Derecho)"));
        } else {
            for (int i = 0; i < keys.size(); i++) {
                UUID id = keys.get(i);
                // The raw stored index is compared here, so an out-of-range ActiveIndex marks no
                // entry, even though getActiveKey would use the first key.
                boolean active = (i == activeIndex);
                String prefix = active ? "§a► " : "§7  ";
                list.add(Component.m_237113_(prefix + "Red #" + (i + 1) + ": " + (active ? "§a" : "§f") + id.toString().substring(0, 8) + "..."));
            }
            list.add(Component.m_237113_("§eShift+Clic Derecho en aire: Cambiar red activa"));
            list.add(Component.m_237113_("§eClic Derecho en Terminal: Vincular red activa"));
        }
        super.m_7373_(stack, level, list, flag);
    }
}
