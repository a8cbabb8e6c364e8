/*
 * Gives a PortableTerminalBlockEntity either of two interaction paths, handing back its linked
 * network key or opening a PortableTerminalMenu, and reruns the entity's last query through
 * SqlEngine when the block becomes powered. The block entity holds all shared state: the linked
 * network id, the output box position and dimension, the last query and the previous powered flag.
 * The screen's extra buffer must be read in the order written: position, linked flag, output-box
 * flag, then position and dimension only when that flag is true. Placement loads the stack's
 * BlockEntityTag into the entity, and m_5707_ writes the entity into a dropped stack.
 */
package com.ralralix.sqlmod.block;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;
import com.ralralix.sqlmod.init.ItemInit;
import com.ralralix.sqlmod.sql.SqlEngine;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class PortableTerminalBlock extends Block implements EntityBlock {

    public PortableTerminalBlock() {
        super(Properties.m_284310_()
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new PortableTerminalBlockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // When f_46443_ is set this returns m_19078_(true) before reading the block entity, so key
        // recovery and screen opening happen only on the other path, where the ServerPlayer check
        // below can pass.
        if (pLevel.f_46443_) return InteractionResult.m_19078_(true);

        BlockEntity be = pLevel.m_7702_(pPos);
        // Key recovery needs three things at once: the m_6144_ flag, an empty stack in the used
        // hand and a non-null linked id. If any is missing, the click falls through to opening the
        // screen.
        if (be instanceof PortableTerminalBlockEntity terminalBe) {
            // Lógica para Recuperar la Llave al agacharse
            if (pPlayer.m_6144_() && pPlayer.m_21120_(pHand).m_41619_() && terminalBe.getLinkedNetworkId() != null) {
                // The id is captured before unlinkNetworkKey runs because it still has to be
                // written into the returned key.
                UUID linkedNetworkId = terminalBe.getLinkedNetworkId();
                terminalBe.unlinkNetworkKey(); // Desvincula cualquier llave

                ItemStack keyStack = new ItemStack(ItemInit.NETWORK_KEY.get());
                keyStack.m_41784_().m_128362_("NetworkId", linkedNetworkId);

                // The terminal is already unlinked here, so this stack is the only holder of the
                // id; when m_36054_ returns false it goes to m_36176_ instead.
                if (!pPlayer.m_150109_().m_36054_(keyStack)) {
                    pPlayer.m_36176_(keyStack, false);
                }
                pPlayer.m_5661_(Component.m_237113_("§eLlave de Red recuperada de la Terminal."), true);
                return InteractionResult.SUCCESS;
            }

            // Lógica normal para abrir la GUI
            if (pPlayer instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                        (id, inv, p) -> new PortableTerminalMenu(id, inv, be),
                        Component.m_237113_("Portable Terminal")
                ), (FriendlyByteBuf buf) -> {
                    buf.m_130064_(pPos);
                    buf.writeBoolean(terminalBe.getLinkedNetworkId() != null);

                    BlockPos outputBoxPos = terminalBe.getOutputBoxPos();
                    // The flag tells the reader whether a position and a dimension string follow;
                    // with no output box nothing follows it.
                    buf.writeBoolean(outputBoxPos != null);
                    if (outputBoxPos != null) {
                        buf.m_130064_(outputBoxPos);
                        buf.m_130070_(terminalBe.getOutputBoxDimension());
                    }
                });
            }
            return InteractionResult.m_19078_(false);
        }
        // PASS is returned only when the position holds no PortableTerminalBlockEntity.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState pState, Level pLevel, BlockPos pPos, Block pBlock, BlockPos pFromPos, boolean pIsMoving) {
        super.m_6861_(pState, pLevel, pPos, pBlock, pFromPos, pIsMoving);
        if (pLevel.m_5776_()) return;

        // swapPowered is given the current state and its result is taken as the previous one.
        // Going from unpowered to powered gives isPowered true and wasPowered false, so the query
        // runs; later updates under the same signal get wasPowered true and stop. With no block
        // entity, wasPowered is false.
        boolean isPowered = pLevel.m_276867_(pPos);
        // Only the rising edge runs the query, not each neighbour update while powered
        boolean wasPowered = pLevel.m_7702_(pPos) instanceof PortableTerminalBlockEntity t && t.swapPowered(isPowered);

        if (isPowered && !wasPowered && pLevel.m_7702_(pPos) instanceof PortableTerminalBlockEntity terminalBe) {
            String lastQuery = terminalBe.getLastQuery();
            if (lastQuery == null || lastQuery.isBlank()) return;

            // The query runs as the first ServerPlayer that m_6907_ lists, with no owner check; if
            // the list holds no ServerPlayer, the edge is used up and nothing runs.
            pLevel.m_6907_().stream()
                    .filter(p -> p instanceof ServerPlayer)
                    .findFirst()
                    .ifPresent(player -> SqlEngine.executeQuery(pLevel, pPos, lastQuery, (ServerPlayer) player));
        }
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, LivingEntity pPlacer, ItemStack pStack) {
        // Saved data is applied only when the stack passes m_41782_ and has a BlockEntityTag
        // compound; otherwise the new entity is left as constructed.
        if (pStack.m_41782_() && pLevel.m_7702_(pPos) instanceof PortableTerminalBlockEntity terminalBe) {
            CompoundTag tag = pStack.m_41737_("BlockEntityTag");
            if (tag != null) {
                terminalBe.m_142466_(tag);
            }
        }
    }

    @Override
    public void m_5707_(Level pLevel, BlockPos pPos, BlockState pState, Player pPlayer) {
        if (pLevel.m_7702_(pPos) instanceof PortableTerminalBlockEntity be) {
            // The drop is built only when f_46443_ is unset and m_7500_ is false for the player;
            // it is spawned at the block centre, offset 0.5 on each axis.
            if (!pLevel.f_46443_ && !pPlayer.m_7500_()) {
                ItemStack dropStack = new ItemStack(this);
                be.m_187476_(dropStack);
                ItemEntity itementity = new ItemEntity(pLevel, pPos.m_123341_() + 0.5D, pPos.m_123342_() + 0.5D, pPos.m_123343_() + 0.5D, dropStack);
                itementity.m_32060_();
                pLevel.m_7967_(itementity);
            }
        }
        super.m_5707_(pLevel, pPos, pState, pPlayer);
    }
}
