// Stand-in for Lootr: the Lootr chest block (lootr:lootr_chest), no screen of its own here
package noobanidus.mods.lootr.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import noobanidus.mods.lootr.block.entities.LootrChestBlockEntity;

public class LootrChestBlock extends ChestBlock {
    public LootrChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LootrChestBlockEntity(pos, state);
    }

    /** A Lootr chest shows no fill level: what is inside differs for every player. */
    @Override
    public boolean m_7278_(BlockState state) {
        return false;
    }
}
