// Stand-in for Minecraft 1.20.1: the chest block (27 slots, no screen of its own here)
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /** A plain right-click opens the chest, as in the game (no screen is drawn here), so the held item's use never runs. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    /** 0 when empty, otherwise 1 plus 14 times how full the slots are, rounded down. */
    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof RandomizableContainerBlockEntity container ? signalOf(container) : 0;
    }

    private static int signalOf(RandomizableContainerBlockEntity container) {
        float fullness = 0;
        boolean any = false;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            any = true;
            fullness += stack.m_41613_() / (float) Math.min(64, stack.m_41741_());
        }
        return any ? (int) Math.floor(fullness / container.m_6643_() * 14.0F) + 1 : 0;
    }
}
