/*
 * Answers a portable terminal's request for the status of its linked infection network. The reply
 * carries the network's chest count and the milliseconds left until it expires. When no key is
 * linked or the network is gone, the reply is 0 chests and 0 ms. An unloaded position, a different
 * block, or a terminal whose screen the sender doesn't have open gets no reply at all.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestNetworkStatusC2SPacket {
    private final BlockPos pos;

    public RequestNetworkStatusC2SPacket(BlockPos pos) {
        this.pos = pos;
    }

    public RequestNetworkStatusC2SPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
    }

    /**
     * Only the position travels; everything else is looked up on the server.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only a loaded terminal whose screen the player has open answers
            if (player != null && player.m_284548_().m_46749_(pos)) {
                BlockEntity be = player.m_284548_().m_7702_(pos);
                if (be instanceof PortableTerminalBlockEntity terminal
                        && player.f_36096_ instanceof PortableTerminalMenu menu && menu.getBlockEntity() == terminal) {
                    UUID netId = terminal.getLinkedNetworkId();
                    if (netId != null) {
                        InfectionNetworkManager manager = InfectionNetworkManager.get(player.m_284548_());
                        InfectionNetworkManager.InfectionNetwork network = manager.getNetwork(netId);
                        if (network != null) {
                            // timeLeft is not clamped, so an expired network that still exists
                            // yields a negative value; for example, expiresAt 5000 ms in the past
                            // gives -5000.
                            long timeLeft = network.expiresAt - System.currentTimeMillis();
                            SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), 
                                new SyncNetworkStatusS2CPacket(network.chestPositions.size(), timeLeft));
                            return;
                        }
                    }
                    // No key linked or network not found
                    SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), 
                        new SyncNetworkStatusS2CPacket(0, 0L));
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
