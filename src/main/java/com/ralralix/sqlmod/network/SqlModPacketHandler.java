/*
 * Sets up the mod's single Forge network channel and registers every packet type that client and
 * server exchange over it. Each registration binds a class to its encode method, its
 * buffer-reading constructor and its handle method, so no packet can be sent or decoded until
 * register has run. Both sides accept a peer only when it reports exactly the same protocol
 * string.
 */
package com.ralralix.sqlmod.network;

import com.ralralix.sqlmod.network.packet.ExecuteQueryC2SPacket;
import com.ralralix.sqlmod.network.packet.LinkChestC2SPacket;
import com.ralralix.sqlmod.network.packet.QueryResponseS2CPacket;
import com.ralralix.sqlmod.network.packet.RecyclerPurchaseC2SPacket;
import com.ralralix.sqlmod.network.packet.RequestNetworkStatusC2SPacket;
import com.ralralix.sqlmod.network.packet.ReturnItemsC2SPacket;
import com.ralralix.sqlmod.network.packet.SyncNetworkStatusS2CPacket;
import com.ralralix.sqlmod.network.packet.SyncRecyclerPointsS2CPacket;
import com.ralralix.sqlmod.network.packet.SyncTriggersS2CPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SqlModPacketHandler {
    /**
     * Sent to peers and compared on both sides, so changing it makes builds with a different value
     * refuse the connection instead of misreading packets.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named sqlmod:main, and both the client-side and server-side acceptance checks
     * require an exact match with PROTOCOL_VERSION.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("sqlmod", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Discriminators come from packetId++ in call order, giving ids 0 to 8 in the order written
     * here. Both sides must run this same list in the same order, and inserting or reordering an
     * entry shifts the id of every later packet.
     */
    public static void register() {
        int packetId = 0;
        INSTANCE.registerMessage(packetId++, LinkChestC2SPacket.class, 
            LinkChestC2SPacket::encode, LinkChestC2SPacket::new, LinkChestC2SPacket::handle);
        
        INSTANCE.registerMessage(packetId++, ExecuteQueryC2SPacket.class, 
            ExecuteQueryC2SPacket::encode, ExecuteQueryC2SPacket::new, ExecuteQueryC2SPacket::handle);
            
        INSTANCE.registerMessage(packetId++, QueryResponseS2CPacket.class, 
            QueryResponseS2CPacket::encode, QueryResponseS2CPacket::new, QueryResponseS2CPacket::handle);
            
        INSTANCE.registerMessage(packetId++, ReturnItemsC2SPacket.class, 
            ReturnItemsC2SPacket::encode, ReturnItemsC2SPacket::new, ReturnItemsC2SPacket::handle);

        INSTANCE.registerMessage(packetId++, RequestNetworkStatusC2SPacket.class, 
            RequestNetworkStatusC2SPacket::encode, RequestNetworkStatusC2SPacket::new, RequestNetworkStatusC2SPacket::handle);

        INSTANCE.registerMessage(packetId++, SyncNetworkStatusS2CPacket.class, 
            SyncNetworkStatusS2CPacket::encode, SyncNetworkStatusS2CPacket::new, SyncNetworkStatusS2CPacket::handle);

        INSTANCE.registerMessage(packetId++, SyncTriggersS2CPacket.class, 
            SyncTriggersS2CPacket::encode, SyncTriggersS2CPacket::new, SyncTriggersS2CPacket::handle);

        INSTANCE.registerMessage(packetId++, RecyclerPurchaseC2SPacket.class, 
            RecyclerPurchaseC2SPacket::encode, RecyclerPurchaseC2SPacket::new, RecyclerPurchaseC2SPacket::handle);

        INSTANCE.registerMessage(packetId++, SyncRecyclerPointsS2CPacket.class, 
            SyncRecyclerPointsS2CPacket::encode, SyncRecyclerPointsS2CPacket::new, SyncRecyclerPointsS2CPacket::handle);
    }
}
