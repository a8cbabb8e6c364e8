/*
 * Writes a chest position and name chosen on the client into the NBT of the linker item the
 * sending player is holding. The plain linker stores them under LinkedPos and LinkedName, and the
 * laser linker under LaserChestPos and LaserChestName. If the player holds neither kind of linker,
 * the packet does nothing.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.item.ChestLinkerItem;
import com.ralralix.sqlmod.item.LaserChestLinkerItem;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class LinkChestC2SPacket {
    private final BlockPos pos;
    private final String name;

    public LinkChestC2SPacket(BlockPos pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public LinkChestC2SPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.name = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos);
        buf.m_130070_(this.name);
    }

    /**
     * The held item is checked when the queued task runs, not when the packet arrives. Sending
     * again writes the same keys, so it replaces the previous link.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                ItemStack heldItem = player.m_21205_();
                if (heldItem.m_41720_() instanceof ChestLinkerItem) {
                    CompoundTag tag = heldItem.m_41784_();
                    tag.m_128365_("LinkedPos", NbtUtils.m_129224_(this.pos));
                    tag.m_128359_("LinkedName", this.name);
                } else if (heldItem.m_41720_() instanceof LaserChestLinkerItem) {
                    CompoundTag tag = heldItem.m_41784_();
                    tag.m_128365_("LaserChestPos", NbtUtils.m_129224_(this.pos));
                    tag.m_128359_("LaserChestName", this.name);
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
