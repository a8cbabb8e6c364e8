/*
 * Replaces the client's view of which terminal triggers are active with a name-to-flag map sent by
 * the server. On the wire, the map is an int count followed by that many key/boolean pairs.
 * Decoding rebuilds it as a LinkedHashMap, so the wire order is kept. Handling copies the map into
 * the currently open container, but only if that container is a SqlTerminalMenu; otherwise the
 * data is dropped.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.client.gui.SqlTerminalMenu;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class SyncTriggersS2CPacket {
    /**
     * The sending constructor stores the caller's map as given. encode therefore reflects any
     * changes made to that map before it runs.
     */
    private final Map<String, Boolean> triggers;

    public SyncTriggersS2CPacket(Map<String, Boolean> triggers) {
        this.triggers = triggers;
    }

    public SyncTriggersS2CPacket(FriendlyByteBuf buf) {
        this.triggers = new LinkedHashMap<>();
        // This count prefix, written by encode, tells the loop how many pairs follow. For example,
        // a count of 2 means two strings, each followed by one boolean.
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            String key = buf.m_130277_();
            boolean active = buf.readBoolean();
            this.triggers.put(key, active);
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(triggers.size());
        for (Map.Entry<String, Boolean> entry : triggers.entrySet()) {
            buf.m_130070_(entry.getKey());
            buf.writeBoolean(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The update is skipped when the field read from Minecraft.m_91087_() is null. When it
            // is not null, the open container is read from it.
            if (Minecraft.m_91087_().f_91074_ != null) {
                AbstractContainerMenu container = Minecraft.m_91087_().f_91074_.f_36096_;
                if (container instanceof SqlTerminalMenu menu) {
                    // Clearing before putAll removes triggers the server no longer lists. Without
                    // the clear, a deleted trigger would stay marked in the menu.
                    menu.getActiveTriggers().clear();
                    menu.getActiveTriggers().putAll(triggers);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
