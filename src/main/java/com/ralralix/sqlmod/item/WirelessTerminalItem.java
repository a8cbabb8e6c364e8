/*
 * Remote access item for a portable terminal block. Sneak-using it on a
 * PortableTerminalBlockEntity stores that block's position and dimension id in the stack's tag.
 * Using it otherwise reads them back to open the terminal's menu regardless of distance. m_6225_
 * writes the link, m_7203_ resolves the dimension, checks the stored position and opens the
 * screen, and the tooltip reads TerminalPos. The tag keys TerminalPos and TerminalDim are the
 * state these methods share.
 */
package com.ralralix.sqlmod.item;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class WirelessTerminalItem extends Item {
    public WirelessTerminalItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext pContext) {
        Level level = pContext.m_43725_();
        Player player = pContext.m_43723_();
        BlockPos pos = pContext.m_8083_();
        ItemStack stack = pContext.m_43722_();

        // Only a sneaking player on a PortableTerminalBlockEntity creates a link; every other
        // block use is handed to the superclass unchanged.
        if (player != null && player.m_6144_()) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof PortableTerminalBlockEntity) {
                // The tag is written only when f_46443_ is false, but both sides return from this
                // branch, so a click on a terminal never reaches super.
                if (!level.f_46443_) {
                    CompoundTag tag = stack.m_41784_();
                    tag.m_128365_("TerminalPos", net.minecraft.nbt.NbtUtils.m_129224_(pos));
                    // The dimension is stored as its resource id string so m_7203_ can match it
                    // against each server level's id.
                    tag.m_128359_("TerminalDim", level.m_46472_().m_135782_().toString());
                    player.m_5661_(Component.m_237113_("§a[Terminal Remota] Enlazada a la Terminal en " + pos.m_123344_()), true);
                    if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                        serverLevel.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11704_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
                    }
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        return super.m_6225_(pContext);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        
        if (level.f_46443_) {
            return InteractionResultHolder.m_19098_(stack);
        }

        CompoundTag tag = stack.m_41783_();
        // An item that was never linked gets a hint and nothing opens.
        if (tag == null || !tag.m_128441_("TerminalPos")) {
            player.m_5661_(Component.m_237113_("§c[Terminal Remota] No está enlazada. Haz Shift + Clic Derecho sobre una Terminal Portable para enlazarla."), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        BlockPos pos = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("TerminalPos"));
        String dimStr = tag.m_128461_("TerminalDim");

        net.minecraft.server.level.ServerLevel targetLevel = (net.minecraft.server.level.ServerLevel) level;
        // The link's dimension is resolved by comparing id strings across every server level. When
        // TerminalDim is empty or matches no level, targetLevel stays the player's current level
        // and the stored position is looked up there.
        if (!dimStr.isEmpty()) {
            for (net.minecraft.server.level.ServerLevel sl : targetLevel.m_7654_().m_129785_()) {
                if (sl.m_46472_().m_135782_().toString().equals(dimStr)) {
                    targetLevel = sl;
                    break;
                }
            }
        }

        // This guard runs before the block entity read, so an unloaded chunk is reported as such
        // rather than as a missing terminal.
        if (!targetLevel.m_46805_(pos)) {
            player.m_5661_(Component.m_237113_("§c[Terminal Remota] El chunk de la terminal objetivo no está cargado."), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        BlockEntity targetBE = targetLevel.m_7702_(pos);
        // Whatever stands at the stored position must still be a PortableTerminalBlockEntity; a
        // different block entity, or none at all, gives the "no longer exists" message instead.
        if (targetBE instanceof PortableTerminalBlockEntity portableTerminal) {
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                net.minecraftforge.network.NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                        (id, inventory, menuPlayer) -> new PortableTerminalMenu(id, inventory, targetBE) {
                            // Opened from afar: valid at any distance while the terminal stands.
                            @Override
                            public boolean m_6875_(Player pPlayer) {
                                return !targetBE.m_58901_();
                            }
                        },
                        Component.m_237113_("Wireless Portable Terminal")), buffer -> {
                    // Extra data travels with the open request in a fixed order: terminal
                    // position, a flag for a linked network id, and a flag for an output box. The
                    // box position and dimension follow only when that flag is true. Whatever
                    // reads this buffer must consume the fields in the same order and skip the
                    // last two when the flag is false.
                    buffer.m_130064_(pos);
                    buffer.writeBoolean(portableTerminal.getLinkedNetworkId() != null);
                    BlockPos outPos = portableTerminal.getOutputBoxPos();
                    buffer.writeBoolean(outPos != null);
                    if (outPos != null) {
                        buffer.m_130064_(outPos);
                        buffer.m_130070_(portableTerminal.getOutputBoxDimension());
                    }
                });

                // The sound is played in targetLevel at the player's own position, not at the
                // terminal.
                targetLevel.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11704_, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.8f);
            }
            return InteractionResultHolder.m_19090_(stack);
        } else {
            player.m_5661_(Component.m_237113_("§c[Terminal Remota] La terminal enlazada ya no existe en esas coordenadas."), true);
            return InteractionResultHolder.m_19090_(stack);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        // Only the linked position is shown; the stored dimension is not part of the tooltip.
        if (tag != null && tag.m_128441_("TerminalPos")) {
            BlockPos pos = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("TerminalPos"));
            tooltip.add(Component.m_237113_("§aEnlazada a: §f" + pos.m_123344_()));
            tooltip.add(Component.m_237113_("§7Clic Derecho en aire: Abrir Terminal"));
            tooltip.add(Component.m_237113_("§8Shift+Clic Derecho en Terminal: Re-enlazar"));
        } else {
            tooltip.add(Component.m_237113_("§7Estado: §cDesconectada"));
            tooltip.add(Component.m_237113_("§eShift+Clic Derecho en una Terminal Portable para enlazar."));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
