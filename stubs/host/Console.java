// Stand-in for Minecraft 1.20.1: the game's console, reading a player's commands from standard input
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Console {

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        boolean lootr = false;
        long time = Host.DEFAULT_TIME;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--lootr" -> lootr = true;
                case "--time" -> time = Long.parseLong(args[++i]);
                default -> world = Path.of(args[i]);
            }
        }
        Host host = Host.start(world, lootr, time);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                host.run(line);
            } catch (RuntimeException e) {
                Sides.print("Cannot run \"" + line + "\": " + e);
            }
            if (host.stopped()) break;
        }
        if (!host.stopped()) host.quit();
        System.exit(0);
    }
}
