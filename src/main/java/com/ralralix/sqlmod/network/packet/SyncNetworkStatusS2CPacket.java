/*
 * Carries a network's chest count and remaining milliseconds from the server to the client, where
 * they go to the portable terminal screen's static status update.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.client.gui.PortableTerminalScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncNetworkStatusS2CPacket {
    private final int chests;
    private final long timeLeft;

    public SyncNetworkStatusS2CPacket(int chests, long timeLeft) {
        this.chests = chests;
        this.timeLeft = timeLeft;
    }

    /**
     * Reads an int and then a long, matching encode. A count of zero with zero time is what the
     * server sends when there is no network to report.
     */
    public SyncNetworkStatusS2CPacket(FriendlyByteBuf buf) {
        this.chests = buf.readInt();
        this.timeLeft = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(chests);
        buf.writeLong(timeLeft);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            PortableTerminalScreen.updateStatus(chests, timeLeft);
        });
        context.setPacketHandled(true);
        return true;
    }
}
