// Stand-in for Forge 47: a loading event whose listeners may run off the main thread
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    /** Queues the work for the main thread (host.Sides.tasks); the future completes once it ran. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return host.Sides.enqueue(work);
    }
}
