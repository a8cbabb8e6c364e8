// Stand-in for Lootr: Lootr's block entity types (lootr:lootr_chest)
package noobanidus.mods.lootr.init;

import net.minecraft.world.level.block.entity.BlockEntityType;
import noobanidus.mods.lootr.block.entities.LootrChestBlockEntity;

/**
 * Builds the Lootr chest's block entity type, passing a null data-fixer type.
 */
public class ModBlockEntities {
    public static final BlockEntityType<LootrChestBlockEntity> LOOTR_CHEST =
            BlockEntityType.Builder.m_155273_(LootrChestBlockEntity::new, ModBlocks.CHEST).m_58966_(null);
}
