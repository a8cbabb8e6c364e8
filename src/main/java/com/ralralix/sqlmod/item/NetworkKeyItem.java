/*
 * Lets a key that carries a NetworkId UUID be spent on a PortableTerminalBlock. On the server, the
 * UUID is read, passed to the terminal's linkNetworkKey, and one key is removed from the stack.
 * The tooltip shows the first 8 characters of that UUID.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.PortableTerminalBlock;
import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class NetworkKeyItem extends Item {
    public NetworkKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        ItemStack stack = context.m_43722_();

        // With no player there is nobody to send a message to, so the use is passed on before the
        // block is examined.
        if (player == null) return InteractionResult.PASS;

        // The block type is checked first and the block entity second. A matching block whose
        // entity is not a PortableTerminalBlockEntity still returns the same result as a
        // successful link, but changes nothing.
        if (state.m_60734_() instanceof PortableTerminalBlock) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof PortableTerminalBlockEntity terminal) {
                    CompoundTag tag = stack.m_41783_();
                    if (tag != null && tag.m_128403_("NetworkId")) {
                        UUID networkId = tag.m_128342_("NetworkId");
                        terminal.linkNetworkKey(networkId);

                        // Consume the key
                        stack.m_41774_(1);

                        player.m_5661_(Component.m_237113_("§a¡Llave de Red vinculada a la Terminal Portable!"), true);
                    } else {
                        player.m_5661_(Component.m_237113_("§cEsta llave no tiene una red válida."), true);
                    }
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_("NetworkId")) {
            UUID id = tag.m_128342_("NetworkId");
            // A UUID string has its first dash at index 8, so this shows the first group of hex
            // digits.
            String shortId = id.toString().substring(0, 8);
            tooltipComponents.add(Component.m_237113_("§bID de Red: §7" + shortId + "..."));
            tooltipComponents.add(Component.m_237113_("§eClic en la Terminal Portable para vincular."));
        } else {
            tooltipComponents.add(Component.m_237113_("§cRed no vinculada"));
        }
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
    }
}
