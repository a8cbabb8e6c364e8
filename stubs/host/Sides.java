// Stand-in for Minecraft 1.20.1: the glue between the game's two sides and the host that drives them
package host;

import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;

public final class Sides {
    public static net.minecraft.server.level.ServerPlayer serverPlayer;
    public static net.minecraft.world.entity.player.Player clientPlayer;
    public static final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** What the current command printed; the Host takes it after each command. */
    static final StringBuilder capture = new StringBuilder();

    private Sides() {}

    public static void print(String line) {
        System.out.println(line);
        synchronized (capture) {
            capture.append(line).append('\n');
        }
    }

    /** Queues the work for the main thread; the future completes once it ran. */
    public static CompletableFuture<Void> enqueue(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        synchronized (tasks) {
            tasks.add(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
        }
        return done;
    }

    static String takeCapture() {
        synchronized (capture) {
            String s = capture.toString();
            capture.setLength(0);
            return s;
        }
    }
}
