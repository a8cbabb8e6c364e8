// Stand-in for Lootr: Lootr's blocks (registered as lootr:lootr_chest when the host runs with --lootr)
package noobanidus.mods.lootr.init;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import noobanidus.mods.lootr.block.LootrChestBlock;

public class ModBlocks {
    public static final Block CHEST = new LootrChestBlock(Properties.m_284310_()
            .m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_));
}
