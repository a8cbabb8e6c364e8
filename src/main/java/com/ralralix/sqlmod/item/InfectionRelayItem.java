/*
 * Lets a player extend an existing infection network with inventories around a new spot, in two
 * steps. A sneak-click on a block already in a network stores that network's UUID in the stack
 * tag. A later plain click on an inventory outside that network runs a breadth-first flood fill
 * from it, appends what it finds to the network's position list, and marks the manager changed.
 * The tooltip shows the stored network or how to pick one. All network work runs on the server
 * against the overworld's manager.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.util.InventoryHelper;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Item "Repetidor de Infección".
 * 
 * Funcionamiento:
 * 1. Shift + Clic Derecho sobre un cofre infectado: "Sintoniza" con su red.
 * Guarda el UUID de la red en el NBT del Repetidor.
 * 2. Clic Derecho sobre un cofre nuevo: Expande la red enlazada,
 * infectando los cofres cercanos al cofre clickeado.
 */
public class InfectionRelayItem extends Item {

    /** Radio máximo desde la posición del clic inicial para expandir: 52 bloques */
    private static final int MAX_SEARCH_DEPTH_BLOCKS = 52;

    /** Distancia máxima de propagación entre cofres: 12 bloques */
    private static final int HOP_RADIUS = 12;

    /** Máximo de cofres que se pueden agregar por uso */
    private static final int MAX_ADD_CHESTS = 64;

    public InfectionRelayItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    /**
     * This Forge hook runs before the clicked block is activated, so the relay acts on the chest
     * instead of the chest opening its own screen.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack heldStack, UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_)
            return InteractionResult.SUCCESS;

        BlockPos pos = context.m_8083_();
        BlockEntity be = level.m_7702_(pos);

        if (!InventoryHelper.hasInventory(level, pos, be))
            return InteractionResult.PASS;

        Player player = context.m_43723_();
        if (player == null)
            return InteractionResult.PASS;

        ServerLevel serverLevel = (ServerLevel) level;
        InfectionNetworkManager manager = InfectionNetworkManager.get(serverLevel.m_7654_().m_129783_());
        ItemStack stack = context.m_43722_();
        // The tag is created if absent, so the presence check on the key, not a null check,
        // decides whether a network is selected.
        CompoundTag nbt = stack.m_41784_();

        // ── Shift + Clic Derecho: "Sintonizar" / seleccionar red ─────────────
        if (player.m_6144_()) {
            // Selecting again overwrites any previously stored target, so the last infected block
            // sneak-clicked wins.
            InfectionNetworkManager.InfectionNetwork network = manager.findNetworkByChest(pos);
            if (network != null) {
                nbt.m_128362_("TargetNetworkId", network.id);
                serverLevel.m_5594_(null, pos,
                        SoundEvents.f_11704_, SoundSource.PLAYERS, 1.0f, 1.4f);
                serverLevel.m_8767_(ParticleTypes.f_123785_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                        15, 0.2, 0.2, 0.2, 0.05);
                player.m_5661_(Component.m_237113_(
                        "§d[Repetidor] Red seleccionada: " + network.id.toString().substring(0, 8)
                                + "... Ahora haz Clic Derecho en un cofre nuevo para propagarla."), true);
            } else {
                player.m_5661_(Component.m_237113_(
                        "§c[Repetidor] Este cofre no pertenece a ninguna red infectada."), true);
            }
            return InteractionResult.SUCCESS;
        }

        // ── Clic Derecho normal: expandir la red ya seleccionada ─────────────
        if (!nbt.m_128441_("TargetNetworkId")) {
            player.m_5661_(Component.m_237113_(
                    "§e[Repetidor] Primero haz Shift + Clic Derecho en un cofre infectado para seleccionar la red."),
                    true);
            return InteractionResult.SUCCESS;
        }

        UUID networkId = nbt.m_128342_("TargetNetworkId");
        InfectionNetworkManager.InfectionNetwork network = manager.getNetwork(networkId);

        // A stored id the manager no longer returns is cleared, so the next plain click asks the
        // player to select a network again.
        if (network == null) {
            player.m_5661_(Component.m_237113_(
                    "§c[Repetidor] La red seleccionada ya expiró o no existe."), true);
            nbt.m_128473_("TargetNetworkId");
            return InteractionResult.SUCCESS;
        }

        // Verificar que el cofre clickeado no ya está en la red
        if (network.chestPositions.contains(pos)) {
            player.m_5661_(Component.m_237113_(
                    "§7[Repetidor] Este cofre ya está en la red seleccionada."), true);
            return InteractionResult.SUCCESS;
        }

        // Flood fill con radio 52 desde el clic inicial (pos)
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new LinkedList<>();
        // The clicked block is seeded as visited, so it counts toward MAX_ADD_CHESTS and is added
        // to the network together with its neighbours.
        visited.add(pos);
        queue.add(pos);

        // Both this condition and the check inside the lambda cap visited at 64; the inner one
        // stops a single cube scan from overshooting the cap partway through.
        while (!queue.isEmpty() && visited.size() < MAX_ADD_CHESTS) {
            BlockPos current = queue.poll();

            // Each dequeued block scans a cube of 25 per side (offsets from -12 to 12). The cutoff
            // below measures Manhattan distance from the clicked block, not from the current one.
            // For example, from (30,0,0) relative to the click, a candidate at (42,0,0) has
            // distance 42 and is accepted, while (42,12,12) has distance 66, which exceeds 52, and
            // is rejected.
            BlockPos.m_121990_(
                    current.m_7918_(-HOP_RADIUS, -HOP_RADIUS, -HOP_RADIUS),
                    current.m_7918_(HOP_RADIUS, HOP_RADIUS, HOP_RADIUS)
            ).forEach(checkPos -> {
                if (visited.size() >= MAX_ADD_CHESTS) return;
                if (checkPos.m_123333_(pos) > MAX_SEARCH_DEPTH_BLOCKS) return;
                // The cube iterator reuses one mutable position, so a copy is taken before it is
                // stored in the set or queue.
                BlockPos immutable = checkPos.m_7949_();
                // Blocks already in the target network are neither added nor expanded from, so the
                // fill cannot travel through existing members to reach inventories beyond them.
                if (!visited.contains(immutable) && !network.chestPositions.contains(immutable)) {
                    BlockEntity checkBe = level.m_7702_(immutable);
                    if (checkBe != null && InventoryHelper.hasInventory(level, immutable, checkBe)) {
                        visited.add(immutable);
                        queue.add(immutable);
                    }
                }
            });
        }

        // Agregar los nuevos cofres a la red
        network.chestPositions.addAll(visited);
        // The list was changed in place, so the manager has to be marked dirty for the additions
        // to be saved with the world.
        manager.m_77762_(); // Marcar como modificado

        // Efectos de expansión
        serverLevel.m_5594_(null, pos,
                SoundEvents.f_12616_, SoundSource.PLAYERS, 1.0f, 1.2f);
        for (BlockPos added : visited) {
            serverLevel.m_8767_(ParticleTypes.f_123785_,
                    added.m_123341_() + 0.5, added.m_123342_() + 1.0, added.m_123343_() + 0.5,
                    15, 0.2, 0.2, 0.2, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    added.m_123341_() + 0.5, added.m_123342_() + 0.5, added.m_123343_() + 0.5,
                    4, 0.2, 0.2, 0.2, 0.02);
        }

        // The added count includes the clicked block itself, and the total is read after the
        // additions.
        player.m_5661_(Component.m_237113_(
                "§d[Repetidor] ¡Red expandida! Se agregaron " + visited.size()
                        + " cofres nuevos (Total en red: " + network.chestPositions.size() + ")"),
                true);

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
            List<Component> tooltip, TooltipFlag flag) {

        // The tag is read without being created, so a fresh relay shows the unselected text.
        CompoundTag nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128441_("TargetNetworkId")) {
            UUID id = nbt.m_128342_("TargetNetworkId");
            tooltip.add(Component.m_237113_("§dRed Enlazada: §f" + id.toString().substring(0, 8) + "..."));
            tooltip.add(Component.m_237113_("§7Clic Derecho en nuevo cofre: Expandir red"));
            tooltip.add(Component.m_237113_("§8Shift+Clic Derecho en otro cofre infectado: Cambiar red"));
        } else {
            tooltip.add(Component.m_237113_("§7Sin red seleccionada."));
            tooltip.add(Component.m_237113_("§eShift+Clic Derecho en un cofre infectado para seleccionar la red."));
        }

        super.m_7373_(stack, level, tooltip, flag);
    }
}
