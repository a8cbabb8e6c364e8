package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.init.ItemInit;
import com.ralralix.sqlmod.util.InventoryHelper;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Item "Catalizador de Infección".
 * 
 * Cuando el jugador hace clic derecho sobre un bloque de cofre (inventario),
 * el catalizador realiza un flood-fill BFS 3D comprobando que los cofres
 * estén dentro del radio de 52 bloques desde el clic inicial, conectados
 * entre sí (hops de máx. 12 bloques).
 */
public class InfectionCatalystItem extends Item {

    /** Radio máximo desde la posición del clic inicial: 52 bloques */
    private static final int MAX_SEARCH_DEPTH_BLOCKS = 52;

    /** Distancia máxima de propagación entre cofres: 12 bloques */
    private static final int HOP_RADIUS = 12;

    /** Máximo de cofres por red */
    private static final int MAX_CHESTS = 128;

    public InfectionCatalystItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Returns SUCCESS on the f_46443_ side without inspecting the block; all work below runs
        // on the other side.
        if (level.f_46443_)
            return InteractionResult.SUCCESS;

        BlockPos startPos = context.m_8083_();
        BlockEntity startBe = level.m_7702_(startPos);
        // A block without an inventory returns PASS before the player check, so no catalyst is
        // consumed.
        if (!InventoryHelper.hasInventory(level, startPos, startBe))
            return InteractionResult.PASS;

        Player player = context.m_43723_();
        if (player == null)
            return InteractionResult.PASS;

        // BFS flood-fill desde el cofre clickeado
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new LinkedList<>();
        visited.add(startPos);
        queue.add(startPos);

        ServerLevel serverLevel = (ServerLevel) level;

        // visited already holds the clicked chest, so a network has at most MAX_CHESTS = 128
        // positions, start included. The check inside the scan stops additions mid-cube; this
        // condition stops further polling.
        while (!queue.isEmpty() && visited.size() < MAX_CHESTS) {
            // Each polled chest scans a cube of side 2 × HOP_RADIUS + 1 = 25, which is 15,625
            // positions, so a full network of 128 can cost about two million block-entity lookups.
            BlockPos current = queue.poll();

            // Revisar todos los bloques en radio HOP_RADIUS alrededor de cada cofre visitado
            BlockPos.m_121990_(
                    current.m_7918_(-HOP_RADIUS, -HOP_RADIUS, -HOP_RADIUS),
                    current.m_7918_(HOP_RADIUS, HOP_RADIUS, HOP_RADIUS)
            ).forEach(checkPos -> {
                if (visited.size() >= MAX_CHESTS) return;

                // Revisar la distancia del bloque hasta el clic original (radio de 52 bloques)
                if (checkPos.m_123333_(startPos) > MAX_SEARCH_DEPTH_BLOCKS) return;

                // Positions farther than MAX_SEARCH_DEPTH_BLOCKS from startPos by m_123333_ are
                // dropped above, so chained hops never pass that bound. visited and queue keep the
                // m_7949_ result, never checkPos itself.
                BlockPos immutable = checkPos.m_7949_();
                if (!visited.contains(immutable)) {
                    BlockEntity be = level.m_7702_(immutable);
                    if (be != null && InventoryHelper.hasInventory(level, immutable, be)) {
                        visited.add(immutable);
                        queue.add(immutable);
                    }
                }
            });
        }

        // Crear la red
        UUID networkId = InfectionNetworkManager.get(serverLevel)
                .createNetwork(serverLevel.m_46467_(), new ArrayList<>(visited));

        // Consumir 1 catalizador
        context.m_43722_().m_41774_(1);

        // Dar la llave de la red al jugador
        ItemStack key = new ItemStack(
                ItemInit.NETWORK_KEY.get());
        // The catalyst is taken only after createNetwork returns, and the key carries the new id
        // under NetworkId.
        net.minecraft.nbt.CompoundTag nbt = key.m_41784_();
        nbt.m_128362_("NetworkId", networkId);

        ItemHandlerHelper.giveItemToPlayer(player, key);

        // Efectos
        serverLevel.m_5594_(null, startPos,
                SoundEvents.f_12616_, SoundSource.PLAYERS, 1.0f, 1.0f);

        for (BlockPos pos : visited) {
            serverLevel.m_8767_(ParticleTypes.f_123785_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                    20, 0.3, 0.3, 0.3, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    5, 0.3, 0.3, 0.3, 0.02);
        }

        player.m_5661_(Component.m_237113_(
                "§d[Infección SQL] ¡Red creada con " + visited.size() + " cofres infectados! (Radio: " + MAX_SEARCH_DEPTH_BLOCKS + " bloques)"),
                true);

        return InteractionResult.SUCCESS;
    }
}
