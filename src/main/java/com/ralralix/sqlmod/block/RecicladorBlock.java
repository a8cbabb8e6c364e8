/*
 * Ties an owner-locked block to a RecicladorBlockEntity. Placement by a ServerPlayer records that
 * player's UUID and name, and a player for whom isOwner returns false gets a denial message
 * instead of the RecicladorMenu. Ticking calls the entity's serverTick. The screen's extra data is
 * the block position followed by one long from getPuntosCache, which the menu side must read in
 * that order.
 */
package com.ralralix.sqlmod.block;

import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;
import com.ralralix.sqlmod.client.gui.RecicladorMenu;
import com.ralralix.sqlmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class RecicladorBlock extends BaseEntityBlock {

    public RecicladorBlock(Properties pProperties) {
        super(pProperties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new RecicladorBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker is given when m_5776_ is true, so serverTick runs only on the other side.
        if (pLevel.m_5776_()) return null;
        
        // The lambda is typed by BlockEntityInit.RECICLADOR, which is why blockEntity can call
        // serverTick without a cast.
        return m_152132_(pBlockEntityType, BlockEntityInit.RECICLADOR.get(),
            (level, pos, state, blockEntity) -> {
                blockEntity.serverTick();
            });
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Set explicitly because BaseEntityBlock otherwise renders no model.
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);
        // A placer that is null or not a ServerPlayer leaves the owner unset.
        if (!pLevel.m_5776_() && pPlacer instanceof ServerPlayer player) {
            BlockEntity be = pLevel.m_7702_(pPos);
            if (be instanceof RecicladorBlockEntity reciclador) {
                reciclador.setOwner(player.m_20148_(), player.m_6302_());
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity be = pLevel.m_7702_(pPos);
            // The owner check runs before any menu is built; a failing player gets the owner's
            // name in the message and FAIL.
            if (be instanceof RecicladorBlockEntity reciclador) {
                // Verificacion de Propietario
                if (!reciclador.isOwner(pPlayer.m_20148_())) {
                    pPlayer.m_5661_(Component.m_237113_("§cAcceso denegado. Este Reciclador pertenece a §e" + reciclador.getOwnerName()), true);
                    return InteractionResult.FAIL;
                }

                MenuProvider menuProvider = new SimpleMenuProvider(
                    (id, inventory, player) -> new RecicladorMenu(id, inventory, be),
                    Component.m_237113_("§8⚗ Reciclador")
                );
                
                NetworkHooks.openScreen((ServerPlayer) pPlayer, menuProvider, (FriendlyByteBuf buffer) -> {
                    buffer.m_130064_(pPos);
                    // The cached points are written right after the position, so the reader must
                    // take the long second.
                    buffer.writeLong(reciclador.getPuntosCache());
                });
            }
        }
        // This result is returned for every player allowed through and also when the position
        // holds no RecicladorBlockEntity.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }
}
