/*
 * Reports on the infection network tied to a key the player carries. resolvePlayerNetwork picks a
 * UUID from a network key or a key ring, and both the use handler and the per-tick handler look
 * that UUID up in InfectionNetworkManager. On use, the server counts the network's chest positions
 * that pass the level's m_46805_ check as online and the rest as offline, marks online chests
 * within 96 blocks with particles, and reports the counts. While the item is the selected one,
 * chests within 48 blocks are marked every 40 game ticks.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.init.ItemInit;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class NetworkVisorItem extends Item {

    public NetworkVisorItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    /**
     * Searches in this order: off-hand key, active key of an off-hand ring, then inventory slots
     * from index 0. The first match wins, and a key with no NetworkId or an empty ring is skipped
     * so the search goes on. Returns null when nothing matches.
     */
    private UUID resolvePlayerNetwork(Player player) {
        // Revisar primero en mano secundaria
        ItemStack offStack = player.m_21120_(InteractionHand.OFF_HAND);
        if (offStack.m_41720_() == ItemInit.NETWORK_KEY.get()) {
            CompoundTag tag = offStack.m_41783_();
            if (tag != null && tag.m_128441_("NetworkId")) {
                return tag.m_128342_("NetworkId");
            }
        }
        if (offStack.m_41720_() instanceof NetworkKeyRingItem) {
            UUID activeKey = NetworkKeyRingItem.getActiveKey(offStack);
            if (activeKey != null) {
                return activeKey;
            }
        }

        // Buscar en todo el inventario
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == ItemInit.NETWORK_KEY.get()) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128441_("NetworkId")) {
                    return tag.m_128342_("NetworkId");
                }
            }
            if (stack.m_41720_() instanceof NetworkKeyRingItem) {
                UUID activeKey = NetworkKeyRingItem.getActiveKey(stack);
                if (activeKey != null) {
                    return activeKey;
                }
            }
        }
        return null;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once, so the network data is only read on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19098_(stack);
        }

        ServerLevel serverLevel = (ServerLevel) level;
        // The manager is fetched through the level that m_129783_ returns on the server, not
        // through serverLevel itself, so the lookup does not depend on which level the player
        // stands in.
        InfectionNetworkManager manager = InfectionNetworkManager.get(serverLevel.m_7654_().m_129783_());
        UUID playerNetwork = resolvePlayerNetwork(player);

        if (playerNetwork == null) {
            player.m_5661_(Component.m_237113_("§c[Visor de Red] No tienes ninguna Llave de Red o Llavero en tu inventario."), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        InfectionNetworkManager.InfectionNetwork network = manager.getNetwork(playerNetwork);
        // A UUID that resolves but is not known to the manager is reported as gone, rather than
        // being treated as an empty network.
        if (network == null) {
            player.m_5661_(Component.m_237113_("§c[Visor de Red] La red ya expiró o no existe."), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        int onlineCount = 0;
        int offlineCount = 0;
        BlockPos playerPos = player.m_20183_();

        // Enviar pulso de sonar: contar cofres cargados y lanzar partículas sobre los cercanos
        for (BlockPos p : network.chestPositions) {
            // Positions that fail m_46805_ count as offline and get no particles, however close
            // they are.
            if (level.m_46805_(p)) {
                onlineCount++;

                // Si el cofre está a 96 bloques o menos (distancia Manhattan), proyectar partículas sobre él
                if (p.m_123333_(playerPos) <= 96) {
                    serverLevel.m_8767_(ParticleTypes.f_123749_, p.m_123341_() + 0.5, p.m_123342_() + 1.2, p.m_123343_() + 0.5, 8, 0.25, 0.25, 0.25, 0.05);
                    serverLevel.m_8767_(ParticleTypes.f_123785_, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 6, 0.25, 0.25, 0.25, 0.02);
                }
            } else {
                offlineCount++;
            }
        }

        // Sonido de sonar
        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11704_, SoundSource.PLAYERS, 0.9F, 1.8F);

        // Total is the size of chestPositions, so online plus offline always equals it.
        player.m_5661_(Component.m_237113_("§d[Visor de Red: " + playerNetwork.toString().substring(0, 8) + "] §aOnline: " + onlineCount +
                " §7| §cOffline: " + offlineCount + " §7| §eTotal: " + network.chestPositions.size()), true);

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // The side, selection and tick checks come first, so the inventory search and the manager
        // lookup run at most once every 40 ticks.
        if (!level.f_46443_ && isSelected && level.m_46467_() % 40L == 0L && entity instanceof Player player) {
            // Resaltar cofres cercanos con partículas cada 40 ticks mientras se sostiene en la mano
            UUID playerNetwork = resolvePlayerNetwork(player);
            if (playerNetwork != null) {
                ServerLevel serverLevel = (ServerLevel) level;
                InfectionNetworkManager manager = InfectionNetworkManager.get(serverLevel.m_7654_().m_129783_());
                InfectionNetworkManager.InfectionNetwork network = manager.getNetwork(playerNetwork);
                if (network != null) {
                    BlockPos playerPos = player.m_20183_();
                    for (BlockPos p : network.chestPositions) {
                        // This radius is tighter than the 96 blocks of the sonar pulse, and the
                        // distance is checked before m_46805_.
                        if (p.m_123333_(playerPos) <= 48 && level.m_46805_(p)) {
                            serverLevel.m_8767_(ParticleTypes.f_123749_, p.m_123341_() + 0.5, p.m_123342_() + 1.1, p.m_123343_() + 0.5, 2, 0.1, 0.1, 0.1, 0.01);
                        }
                    }
                }
            }
        }
        super.m_6883_(stack, level, entity, slotId, isSelected);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
        list.add(Component.m_237113_("§7Escáner de estado de la red infectada."));
        list.add(Component.m_237113_("§eClic Derecho: Enviar pulso de sonar y contabilizar cofres"));
        list.add(Component.m_237113_("§7Al sostenerlo en mano, resalta los cofres cercanos con partículas."));
        super.m_7373_(stack, level, list, flag);
    }
}
