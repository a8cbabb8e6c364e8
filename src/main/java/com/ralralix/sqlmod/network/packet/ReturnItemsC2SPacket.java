/*
 * Client-to-server message that carries one block position. The client builds it from a position
 * and encode writes it, while the server rebuilds it with the buffer constructor. handle queues
 * work on the server thread that asks SqlEngine to return items at that position to the sending
 * player.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.sql.SqlEngine;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ReturnItemsC2SPacket {
    private final BlockPos boxPos;

    public ReturnItemsC2SPacket(BlockPos boxPos) {
        this.boxPos = boxPos;
    }

    public ReturnItemsC2SPacket(FriendlyByteBuf buf) {
        this.boxPos = buf.m_130135_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.boxPos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Drops the request when there is no sending player or when the level check on boxPos
            // fails, so returnItems only runs for a real sender.
            if (player == null || !player.m_284548_().m_46749_(this.boxPos)) return;
            SqlEngine.returnItems(player.m_284548_(), this.boxPos, player);
        });
        context.setPacketHandled(true);
        return true;
    }
}
