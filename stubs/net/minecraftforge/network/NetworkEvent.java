// Stand-in for Forge 47: what a packet handler gets along with its message
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class NetworkEvent {
    public static class Context {
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** sender is the player who sent a client-to-server message, null for server-to-client. */
        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work for the main thread (host.Sides.tasks); the future completes once it ran. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return host.Sides.enqueue(work);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
