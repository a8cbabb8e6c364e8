// Stand-in for Forge 47: a channel of indexed messages, each encoded to bytes and decoded on the other side
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException(name + ": index " + index + " is taken");
        Message<MSG> m = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, m);
        byType.put(messageType, m);
    }

    /** Client to server: runs the handler on the server with the current player (host.Sides.serverPlayer) as sender. */
    public <MSG> void sendToServer(MSG message) {
        // The handler runs at once on the calling thread, before this returns; Forge sends the
        // bytes over the connection and runs the handler later on the receiving side's network
        // thread.
        deliver(encode(message), new NetworkEvent.Context(host.Sides.serverPlayer));
    }

    /** Server to client: delivered only to the player whose client is the one running (host.Sides.serverPlayer). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer p : target.players()) {
            if (p != null && p == host.Sides.serverPlayer) {
                deliver(encode(message), new NetworkEvent.Context(null));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Message<MSG> m = (Message<MSG>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // The index is written as a full int; Forge writes the discriminator as a single byte.
        buf.writeInt(m.index());
        m.encoder().accept(message, buf);
        return buf;
    }

    private void deliver(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int index = buf.readInt();
        handle(byIndex.get(index), buf, context);
    }

    private static <MSG> void handle(Message<MSG> m, FriendlyByteBuf buf, NetworkEvent.Context context) {
        MSG decoded = m.decoder().apply(buf);
        m.handler().accept(decoded, () -> context);
        if (!context.getPacketHandled()) LOGGER.warn("Message {} was not marked handled", m.type().getSimpleName());
    }
}
