// Stand-in for Lootr: the Lootr chest's block entity; its own slots are the loot each player gets a copy of
package noobanidus.mods.lootr.block.entities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import noobanidus.mods.lootr.api.blockentity.ILootBlockEntity;
import noobanidus.mods.lootr.init.ModBlockEntities;

public class LootrChestBlockEntity extends ChestBlockEntity implements ILootBlockEntity {
    private UUID tileId;

    public LootrChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOOTR_CHEST, pos, state);
    }

    @Override
    public UUID getTileId() {
        if (tileId == null) {
            tileId = UUID.randomUUID();
            m_6596_();
        }
        return tileId;
    }

    /**
     * Copies this chest's own slots into the player's inventory. There are no loot tables in
     * this world, so the chest's contents are its loot, whatever table and seed it names.
     */
    @Override
    public void unpackLootTable(Player player, Container inventory, ResourceLocation table, long seed) {
        for (int i = 0; i < Math.min(m_6643_(), inventory.m_6643_()); i++) {
            inventory.m_6836_(i, m_8020_(i).m_41777_());
        }
    }

    @Override
    public ResourceLocation getTable() {
        return f_59605_;
    }

    @Override
    public long getSeed() {
        return f_59606_;
    }

    /** Nothing reaches the loot through an item handler: each player has their own inventory. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return LazyOptional.empty();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128362_("LootrId", getTileId());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("LootrId")) tileId = tag.m_128342_("LootrId");
    }
}
