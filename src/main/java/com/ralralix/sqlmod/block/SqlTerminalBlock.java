/*
 * Ties an owner-locked terminal to a SqlTerminalBlockEntity. A ServerPlayer placing the block
 * becomes its owner, and only players that isOwner accepts get a SqlTerminalMenu; its buffer
 * carries the linked chests, the output box position and the triggers. A ticker calls the static
 * SqlTerminalBlockEntity.tick when f_46443_ is false. On a rising powered edge, tracked through
 * swapPowered, the entity's last query goes to SqlEngine: it runs as the owner if that player is
 * in the level, otherwise as the first ServerPlayer there.
 */
package com.ralralix.sqlmod.block;

import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.client.gui.SqlTerminalMenu;
import com.ralralix.sqlmod.init.BlockEntityInit;
import com.ralralix.sqlmod.sql.SqlEngine;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class SqlTerminalBlock extends BaseEntityBlock {

    public SqlTerminalBlock(Properties pProperties) {
        super(pProperties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new SqlTerminalBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        if (pLevel.f_46443_) return null; 
        // The cast to SqlTerminalBlockEntity is reached only when pBlockEntityType equals
        // SQL_TERMINAL; any other type gets a null ticker.
        return pBlockEntityType == BlockEntityInit.SQL_TERMINAL.get() ? ((lvl, pos, st, be) -> SqlTerminalBlockEntity.tick(lvl, pos, st, (SqlTerminalBlockEntity) be)) : null;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);
        // A placer that is null or not a ServerPlayer leaves the terminal without an owner.
        if (!pLevel.m_5776_() && pPlacer instanceof ServerPlayer serverPlayer) {
            BlockEntity be = pLevel.m_7702_(pPos);
            if (be instanceof SqlTerminalBlockEntity terminal) {
                // Al colocar el bloque, el jugador se convierte en el dueño
                terminal.setOwner(serverPlayer.m_20148_(), serverPlayer.m_6302_());
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof SqlTerminalBlockEntity terminal) {
                // VERIFICACION DE PROPIETARIO
                if (!terminal.isOwner(pPlayer.m_20148_())) {
                    pPlayer.m_5661_(Component.m_237113_("§cAcceso denegado. Este terminal pertenece a §e" + terminal.getOwnerName()), true);
                    return InteractionResult.FAIL;
                }

                MenuProvider containerProvider = new SimpleMenuProvider(
                        (id, playerInventory, playerEntity) -> new SqlTerminalMenu(id, playerInventory, blockEntity),
                        Component.m_237113_("SQL Terminal")
                );

                // The buffer layout is position, chest count, then a name and position per chest,
                // an output-box flag with an optional position, then a trigger count with a name
                // and enabled flag per trigger. For example, two chests and one trigger give int
                // 2, name, pos, name, pos, then later int 1, name, boolean. The menu side must
                // read in exactly this order.
                NetworkHooks.openScreen((ServerPlayer) pPlayer, containerProvider, (var buf) -> {
                    buf.m_130064_(pPos);
                    var linked = terminal.getLinkedChests();
                    buf.writeInt(linked.size());
                    // Entries are written in the map's own iteration order, and the reader gets
                    // them in that order.
                    linked.forEach((name, chestPos) -> {
                        buf.m_130070_(name);  
                        buf.m_130064_(chestPos);
                    });
                    BlockPos oPos = terminal.getOutputBoxPos();
                    buf.writeBoolean(oPos != null);
                    // Unlike the portable terminal, no dimension string follows the output box
                    // position.
                    if (oPos != null) buf.m_130064_(oPos);
                    var triggers = terminal.getTriggers();
                    buf.writeInt(triggers.size());
                    for (var trigger : triggers) {
                        buf.m_130070_(trigger.name);
                        buf.writeBoolean(trigger.enabled);
                    }
                });
            }
        }
        // Returned for allowed players and when the position holds no SqlTerminalBlockEntity.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public void m_6861_(BlockState pState, Level pLevel, BlockPos pPos, Block pBlock, BlockPos pFromPos, boolean pIsMoving) {
        super.m_6861_(pState, pLevel, pPos, pBlock, pFromPos, pIsMoving);
        if (pLevel.f_46443_) return;

        // As in the portable terminal, swapPowered's result is taken as the previous state. An
        // unpowered-to-powered change runs the query once, and further neighbour updates under the
        // same signal do nothing.
        boolean isPowered = pLevel.m_276867_(pPos);
        // Only the rising edge runs the query, not each neighbour update while powered
        boolean wasPowered = pLevel.m_7702_(pPos) instanceof SqlTerminalBlockEntity t && t.swapPowered(isPowered);
        if (isPowered && !wasPowered) {
            BlockEntity be = pLevel.m_7702_(pPos);
            if (be instanceof SqlTerminalBlockEntity terminal) {
                // A blank query runs nothing. Otherwise the owner is looked up first among
                // m_6907_. If no ServerPlayer there passes isOwner, the first ServerPlayer is
                // used, and with none the edge passes without running the query.
                String lastQuery = terminal.getLastQuery();
                if (!lastQuery.isBlank()) {
                    // Intentar ejecutar con el dueño si está online, si no, con cualquier jugador
                    pLevel.m_6907_().stream()
                        .filter(p -> p instanceof ServerPlayer && terminal.isOwner(p.m_20148_()))
                        .findFirst()
                        .ifPresentOrElse(
                            player -> SqlEngine.executeQuery(pLevel, pPos, lastQuery, (ServerPlayer) player),
                            () -> pLevel.m_6907_().stream()
                                .filter(p -> p instanceof ServerPlayer)
                                .findFirst()
                                .ifPresent(player -> SqlEngine.executeQuery(pLevel, pPos, lastQuery, (ServerPlayer) player))
                        );
                }
            }
        }
    }

}
