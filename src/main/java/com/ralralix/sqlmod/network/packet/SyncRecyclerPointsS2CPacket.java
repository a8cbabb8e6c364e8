/*
 * Carries a point total and a purchase outcome from the server to the client screen. The buffer
 * constructor reads the fields in the same order that encode writes them: a long, then a boolean.
 * On the receiving side, handle passes both values to RecicladorScreen.setPurchaseResult.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.client.gui.RecicladorScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncRecyclerPointsS2CPacket {

    /**
     * Point total sent to the client. It goes to setPurchaseResult together with the success flag.
     */
    private final long puntos;
    private final boolean purchaseSuccess;

    public SyncRecyclerPointsS2CPacket(long puntos, boolean purchaseSuccess) {
        this.puntos = puntos;
        this.purchaseSuccess = purchaseSuccess;
    }

    /* ── Codec ───────────────────────────────────────────────────────────── */

    public SyncRecyclerPointsS2CPacket(FriendlyByteBuf buf) {
        // Reads must follow encode's write order exactly. Reading the boolean first would misread
        // the long and leave the buffer misaligned.
        this.puntos = buf.readLong();
        this.purchaseSuccess = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(puntos);
        buf.writeBoolean(purchaseSuccess);
    }

    /* ── Handle (en cliente) ─────────────────────────────────────────────── */

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The screen update runs through enqueueWork on the main game thread rather than on the
        // network thread. Note that the argument order here is flag first, then points, which is
        // the reverse of the field order.
        ctx.enqueueWork(() -> RecicladorScreen.setPurchaseResult(purchaseSuccess, puntos));
        ctx.setPacketHandled(true);
        return true;
    }
}
