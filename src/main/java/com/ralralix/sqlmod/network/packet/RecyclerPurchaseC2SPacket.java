/*
 * Handles a client request to buy one item from a recycler's shop with the recycler's stored
 * points. The server checks that the recycler is loaded and owned by the sender, and that the id
 * names an item the shop accepts. It then charges the cost and hands over one item. Once those
 * checks pass, the sender always receives a SyncRecyclerPointsS2CPacket carrying the success flag
 * and the recycler's current points.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;
import com.ralralix.sqlmod.network.SqlModPacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class RecyclerPurchaseC2SPacket {
    private final BlockPos recicladorPos;
    private final String itemId;

    public RecyclerPurchaseC2SPacket(BlockPos pos, String itemId) {
        this.recicladorPos = pos;
        this.itemId = itemId;
    }

    public RecyclerPurchaseC2SPacket(FriendlyByteBuf buf) {
        this.recicladorPos = buf.m_130135_();
        this.itemId = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.recicladorPos);
        buf.m_130070_(this.itemId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_284548_().m_46749_(this.recicladorPos)) return;
            BlockEntity be = player.m_284548_().m_7702_(this.recicladorPos);
            if (!(be instanceof RecicladorBlockEntity reciclador)) return;
            if (!reciclador.isOwner(player.m_20148_())) {
                player.m_5661_(Component.m_237113_("§cAcceso denegado."), true);
                return;
            }

            // An id that fails to parse, a null registry lookup, or an item the shop rejects ends
            // the request with no points spent and no reply.
            ResourceLocation rl = ResourceLocation.m_135820_(this.itemId);
            if (rl == null) return;
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item == null) return;
            if (!RecicladorBlockEntity.isItemValidoParaTienda(item)) return;

            long costo = RecicladorBlockEntity.getCosto(item);
            // Points are spent before the item is created. If gastarPuntos reports failure,
            // nothing is given, but the points reply is still sent.
            boolean exito = reciclador.gastarPuntos(costo);

            if (exito) {
                ItemStack premio = new ItemStack(item, 1);
                // When the inventory cannot take the item, it is dropped for the player instead,
                // so a paid item is not lost to a full inventory.
                if (!player.m_150109_().m_36054_(premio)) {
                    player.m_36176_(premio, false);
                }
            }

            sendResponse(player, exito, reciclador.getPuntosCache());
        });
        context.setPacketHandled(true);
        return true;
    }

    private void sendResponse(ServerPlayer player, boolean exito, long puntos) {
        SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), 
            new SyncRecyclerPointsS2CPacket(puntos, exito));
    }
}
