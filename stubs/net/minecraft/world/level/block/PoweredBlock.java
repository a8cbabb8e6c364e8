// Stand-in for Minecraft 1.20.1: a block that always gives off redstone power (the block of redstone)
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }
}
