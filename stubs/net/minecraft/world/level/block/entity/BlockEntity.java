// Stand-in for Minecraft 1.20.1: the data and behaviour attached to one placed block
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private final BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }

    public BlockPos m_58899_() { return f_58858_; }

    public Level m_58904_() { return f_58857_; }

    public void m_142339_(Level level) { this.f_58857_ = level; }

    /** Tells the level that the data at this block changed (m_151543_). */
    public void m_6596_() {
        if (f_58857_ != null) f_58857_.m_151543_(f_58858_);
    }

    /** Writes this block entity's own data. The base has none. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** Reads what m_183515_ wrote. The base has nothing to read. */
    public void m_142466_(CompoundTag tag) {
    }

    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** Stores this block entity's data in the stack under BlockEntityTag (placing the stack here does not read it back). */
    public void m_187476_(ItemStack stack) {
        stack.m_41784_().m_128365_("BlockEntityTag", m_187480_());
    }

    /** Forge: called once the block entity is in a level (placed or loaded). Nothing to do here. */
    public void onLoad() {
    }

    /** Forge: the block entity left the world; capabilities it handed out stop being valid. */
    public void m_7651_() {
        removed = true;
        invalidateCaps();
    }

    public boolean m_58901_() { return removed; }

    /** Forge: invalidates the capabilities this block entity handed out. The base hands out none. */
    public void invalidateCaps() {
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
