/*
 * Ties a block to a SqlOutputBoxBlockEntity, ticks that entity, reports its getComparatorOutput
 * value through m_6782_ and opens a SqlOutputBoxMenu. The ticker is registered without a side
 * check, so be.tick runs whenever a ticker is requested for the matching type. The screen's extra
 * data is only the block position, and there is no owner check: any player can open it.
 */
package com.ralralix.sqlmod.block;

import com.ralralix.sqlmod.block.entity.SqlOutputBoxBlockEntity;
import com.ralralix.sqlmod.client.gui.SqlOutputBoxMenu;
import com.ralralix.sqlmod.init.BlockEntityInit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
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

public class SqlOutputBoxBlock extends BaseEntityBlock {

    public SqlOutputBoxBlock(Properties pProperties) {
        super(pProperties);
    }
    
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The type match against SQL_OUTPUT_BOX lets the lambda call tick on be directly, passing
        // level, position and state through unchanged.
        return m_152132_(pBlockEntityType, BlockEntityInit.SQL_OUTPUT_BOX.get(), (lvl, pos, st, be) -> be.tick(lvl, pos, st));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new SqlOutputBoxBlockEntity(pPos, pState);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }
    
    @Override
    public boolean m_7278_(BlockState pState) {
        // Returns true for every state, paired with m_6782_ below.
        return true;
    }

    @Override
    public int m_6782_(BlockState pState, Level pLevel, BlockPos pPos) {
        BlockEntity be = pLevel.m_7702_(pPos);
        if (be instanceof SqlOutputBoxBlockEntity outBox) {
            return outBox.getComparatorOutput();
        }
        // Zero is reported when the position holds no SqlOutputBoxBlockEntity.
        return 0;
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof SqlOutputBoxBlockEntity) {
                MenuProvider containerProvider = new SimpleMenuProvider(
                        (id, playerInventory, playerEntity) -> new SqlOutputBoxMenu(id, playerInventory, blockEntity),
                        Component.m_237113_("Output Box")
                );
                // This overload writes just pPos as the extra data, so the menu side reads a
                // single position.
                NetworkHooks.openScreen((ServerPlayer) pPlayer, containerProvider, pPos);
            }
        }
        // Returned both when a menu was opened and when the block entity was missing.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }
}
