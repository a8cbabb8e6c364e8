// Stand-in for Minecraft 1.20.1: the item that places a block
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    /**
     * Places the block at the clicked position when that is air, else next to the clicked face,
     * then lets the block know who placed it and with which stack. The client only reports success:
     * both sides view one world, so the server's placement is what the client sees.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        BlockPos pos = context.m_8083_();
        if (!level.m_8055_(pos).m_60795_()) pos = pos.m_121945_(context.m_43719_());
        if (!level.m_8055_(pos).m_60795_()) return InteractionResult.FAIL;
        BlockState state = block.m_49966_();
        level.m_7731_(pos, state, 11);
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        block.m_6402_(level, pos, state, player, stack);
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.m_19078_(false);
    }

    /** A block item is named after its block: block.minecraft.chest. */
    @Override
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? super.m_5524_() : "block." + id.m_135827_() + "." + id.m_135815_();
    }
}
