/*
 * Delivers one line of query output from the server to the client, which appends it to a terminal
 * screen.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.client.gui.PortableTerminalScreen;
import com.ralralix.sqlmod.client.gui.SqlTerminalScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class QueryResponseS2CPacket {
    private final String response;

    public QueryResponseS2CPacket(String response) {
        this.response = response;
    }

    public QueryResponseS2CPacket(FriendlyByteBuf buf) {
        this.response = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(this.response);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // Lines go to the portable terminal screen only while it is the current screen. In
            // every other case, including when no screen is open, they go to the SQL terminal
            // screen's static append method.
            if (mc.f_91080_ instanceof PortableTerminalScreen) {
                PortableTerminalScreen.appendResponse(this.response);
            } else {
                SqlTerminalScreen.appendResponse(this.response);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
