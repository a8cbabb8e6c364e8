// Stand-in for Minecraft 1.20.1: a block in a given state (blocks here have a single state each)
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** Hardness; negative for unbreakable blocks such as bedrock. */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.m_155943_();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
