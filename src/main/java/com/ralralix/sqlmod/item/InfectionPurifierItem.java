/*
 * Removes one inventory block from whatever infection network holds it, leaving the block and its
 * contents alone. On the server it checks that the clicked block has an inventory, then asks the
 * network manager to drop that position. Sound, particles and a success message follow only when a
 * removal happened. The tooltip describes that use.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.util.InventoryHelper;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.List;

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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Item "Purificador SQL".
 * 
 * Clic derecho sobre cualquier cofre conocido por la red de infección.
 * Elimina al cofre de la red sin romperlo ni afectar sus ítems.
 */
public class InfectionPurifierItem extends Item {

    public InfectionPurifierItem(Properties properties) {
        // The item is limited to a stack of one.
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The client returns SUCCESS without any checks, so the click looks handled there even
        // where the server later passes.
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
        // The manager is taken from the server's overworld rather than the clicked level, so the
        // same stored data is consulted whichever dimension the player is in.
        InfectionNetworkManager manager = InfectionNetworkManager.get(serverLevel.m_7654_().m_129783_());

        // The returned boolean alone picks the feedback: true gives effects plus a message with
        // the position, false gives only a grey notice.
        boolean removed = manager.removeChestFromNetwork(pos);

        if (removed) {
            serverLevel.m_5594_(null, pos,
                    SoundEvents.f_11904_, SoundSource.PLAYERS, 1.0f, 1.2f);
            serverLevel.m_8767_(ParticleTypes.f_123749_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                    25, 0.3, 0.3, 0.3, 0.05);
            player.m_5661_(Component.m_237113_(
                    "§a[Purificador SQL] Cofre en " + pos.m_123344_() + " purificado y retirado de la red."), true);
        } else {
            player.m_5661_(Component.m_237113_(
                    "§7[Purificador SQL] Este cofre no pertenece a ninguna red infectada."), true);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Purifica cofres infectados."));
        tooltip.add(Component.m_237113_("§eClic Derecho en un cofre para desinfectarlo y retirarlo de la red."));
        tooltip.add(Component.m_237113_("§8No destruye el cofre ni afecta sus ítems."));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
