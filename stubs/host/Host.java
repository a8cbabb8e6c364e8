// Stand-in for Minecraft 1.20.1: the game itself (one JVM: a client and its integrated server), one method per console command
package host;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import noobanidus.mods.lootr.api.blockentity.ILootBlockEntity;
import noobanidus.mods.lootr.api.inventory.ILootrInventory;
import noobanidus.mods.lootr.data.LootrInventories;
import noobanidus.mods.lootr.init.ModBlockEntities;
import noobanidus.mods.lootr.init.ModBlocks;

/**
 * The game. {@code Host.start(worldDir, lootr, gameTime)} loads the mod (once per JVM), starts the
 * server on the world folder and joins the player "Dev". Each public command method does what a
 * player does and returns what was printed meanwhile (chat, action bar, screens, its own report).
 */
public final class Host {
    public static final long DEFAULT_TIME = 1_200_000L;
    private static final String MOD_PACKAGE = "com.ralralix.sqlmod";
    private static final String WORLD_FILE = "host_world.dat";
    private static final Vec3 SPAWN = new Vec3(0.5, 64.0, 0.5);
    private static final double PICKUP_RANGE = 8.0;

    private static String modId;
    private static boolean lootrRegistered;

    private final Path worldDir;
    private MinecraftServer server;
    private ServerLevel level;
    private Level clientLevel;
    /** Each player by name: their server side and their client side. */
    private final Map<String, PlayerSides> players = new LinkedHashMap<>();
    private String current;
    private int mouseX = -1, mouseY = -1;
    private boolean stopped;

    /** A player's server side and client side, and where both look (yaw, pitch in degrees). */
    private static final class PlayerSides {
        final ServerPlayer server;
        final Player client;
        float yaw, pitch;

        PlayerSides(ServerPlayer server, Player client) {
            this.server = server;
            this.client = client;
        }

        ServerPlayer server() { return server; }

        Player client() { return client; }

        void aim(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
            for (Player p : List.of(server, client)) {
                p.m_146922_(yaw);
                p.m_146926_(pitch);
            }
        }
    }

    private Host(Path worldDir) {
        this.worldDir = worldDir;
    }

    // ── Start, stop ─────────────────────────────────────────────────────────

    /**
     * Loads the mod (the first time in this JVM), starts the server on the world folder and joins
     * the player "Dev". gameTime is the clock of a new world; a saved world keeps its own.
     */
    public static Host start(Path worldDir, boolean lootr, long gameTime) {
        Sides.takeCapture();
        if (lootr) ModList.get().loadedIds.add("lootr");
        else ModList.get().loadedIds.remove("lootr");
        if (modId == null) loadMod(lootr);
        else if (lootr) registerLootr();
        // A game started earlier in this JVM leaves nothing behind: no screen, no queued work.
        Minecraft.m_91087_().f_91080_ = null;
        synchronized (Sides.tasks) {
            Sides.tasks.clear();
        }
        Host host = new Host(worldDir);
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host.startServer(gameTime);
        host.join("Dev");
        Sides.print("Started " + modId + " on " + worldDir + (lootr ? " with lootr" : "")
                + ", game time " + host.level.m_46467_() + ", playing as Dev");
        return host;
    }

    /** Finds the @Mod class and the event subscribers, builds the mod, fires registration and setup. */
    private static void loadMod(boolean lootr) {
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : modClasses()) {
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class in " + MOD_PACKAGE);
        modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().loadedIds.add(modId);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Building the mod failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modClass, e);
        }
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (Arrays.asList(s.value()).contains(Dist.CLIENT)) s.bus().bus().get().register(c);
        }
        if (lootr) registerLootr();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (IForgeRegistry<?> registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS,
                ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.MENU_TYPES, CreativeModeTab.REGISTERED)) {
            modBus.post(new RegisterEvent(registry.getRegistryKey()));
        }
        modBus.post(new FMLCommonSetupEvent());
        runTasks();
        modBus.post(new FMLClientSetupEvent());
        runTasks();
    }

    private static void registerLootr() {
        if (lootrRegistered) return;
        lootrRegistered = true;
        ResourceLocation id = new ResourceLocation("lootr", "lootr_chest");
        ForgeRegistries.BLOCKS.register(id, ModBlocks.CHEST);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(id, ModBlockEntities.LOOTR_CHEST);
    }

    /** Every class of the mod's package, from the folder or jar that holds it. */
    private static List<Class<?>> modClasses() {
        ClassLoader loader = Host.class.getClassLoader();
        String prefix = MOD_PACKAGE.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources(prefix);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().startsWith(prefix) && e.getName().endsWith(".class")) names.add(e.getName());
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    Path base = dir;
                    for (String ignored : prefix.split("/")) base = base.getParent();
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) files::iterator) {
                            if (p.toString().endsWith(".class")) names.add(base.relativize(p).toString().replace(File.separatorChar, '/'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String cls = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            if (cls.endsWith("package-info") || cls.endsWith("module-info")) continue;
            try {
                classes.add(Class.forName(cls, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("Skipping " + cls + ": " + e);
            }
        }
        return classes;
    }

    /** A new server on the world folder: ServerStartingEvent, then the saved blocks come back. */
    private void startServer(long gameTime) {
        CompoundTag saved = readWorld();
        long time = saved != null && saved.m_128441_("Time") ? saved.m_128454_("Time") : gameTime;
        server = new MinecraftServer(worldDir, time);
        level = server.m_129783_();
        clientLevel = level.createClientLevel();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        runTasks();
        if (saved != null) {
            ListTag blocks = saved.m_128437_("Blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(b.m_128461_("id")));
                if (block == null) {
                    Sides.print("[world] unknown block " + b.m_128461_("id") + " dropped");
                    continue;
                }
                BlockPos pos = new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
                // Only the block id was saved, so each block comes back in its default state.
                // Properties such as a chest's facing are lost on reload, whereas the game saves
                // the full block state.
                level.restoreBlock(pos, block.m_49966_(), b.m_128441_("be") ? b.m_128469_("be") : null);
            }
        }
        level.markSaved();
        runTasks();
    }

    private CompoundTag readWorld() {
        File file = worldDir.resolve(WORLD_FILE).toFile();
        if (!file.exists()) return null;
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Writes the blocks with their block entities, every changed saved data and the players. */
    private void save() {
        CompoundTag root = new CompoundTag();
        root.m_128356_("Time", level.m_46467_());
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : level.allBlocks().entrySet()) {
            BlockPos pos = e.getKey();
            CompoundTag b = new CompoundTag();
            b.m_128405_("x", pos.m_123341_());
            b.m_128405_("y", pos.m_123342_());
            b.m_128405_("z", pos.m_123343_());
            b.m_128359_("id", String.valueOf(ForgeRegistries.BLOCKS.getKey(e.getValue().m_60734_())));
            BlockEntity be = level.m_7702_(pos);
            if (be != null) b.m_128365_("be", be.m_187480_());
            blocks.add(b);
        }
        root.m_128365_("Blocks", blocks);
        try {
            NbtIo.writeCompressed(root, worldDir.resolve(WORLD_FILE).toFile());
            for (PlayerSides p : players.values()) savePlayer(p);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the world", e);
        }
        server.saveDataForHost();
        level.markSaved();
    }

    /** Closes the screen and the menus, then drops every block entity and the server. */
    private void stopServer() {
        closeScreenQuietly();
        for (PlayerSides p : players.values()) {
            if (p.server().f_36096_ != null) net.minecraftforge.network.NetworkHooks.closeMenu(p.server());
            p.client().f_36096_ = null;
        }
        level.clearWorld();
        Sides.serverPlayer = null;
        Sides.clientPlayer = null;
    }

    // ── Players ─────────────────────────────────────────────────────────────

    private Path playerFile(String name) {
        return worldDir.resolve("playerdata").resolve(name + ".dat");
    }

    /**
     * Only inventory, selected slot, position and rotation are written. The game's player file
     * also keeps health, hunger, experience and more.
     */
    private void savePlayer(PlayerSides sides) throws IOException {
        ServerPlayer p = sides.server();
        CompoundTag tag = new CompoundTag();
        ListTag items = new ListTag();
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) continue;
            CompoundTag item = inv.m_8020_(i).m_41739_(new CompoundTag());
            item.m_128405_("Slot", i);
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("Selected", inv.f_35977_);
        tag.m_128365_("Pos", vec(p.m_20185_(), p.m_20186_(), p.m_20189_()));
        tag.m_128365_("Rot", vec(sides.yaw, sides.pitch, 0));
        Files.createDirectories(playerFile(p.m_6302_()).getParent());
        NbtIo.writeCompressed(tag, playerFile(p.m_6302_()).toFile());
    }

    private static CompoundTag vec(double x, double y, double z) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("x", Double.toString(x));
        t.m_128359_("y", Double.toString(y));
        t.m_128359_("z", Double.toString(z));
        return t;
    }

    private static double[] vec(CompoundTag t) {
        return new double[] {Double.parseDouble(t.m_128461_("x")), Double.parseDouble(t.m_128461_("y")),
                Double.parseDouble(t.m_128461_("z"))};
    }

    /** A player joins the server (as saved, or new at the spawn) and gets a client side of their own. */
    private PlayerSides join(String name) {
        ServerPlayer sp = new ServerPlayer(level, name);
        sp.m_6034_(SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_);
        PlayerSides pair = new PlayerSides(sp, new Player(clientLevel, name));
        File file = playerFile(name).toFile();
        if (file.exists()) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file);
                ListTag items = tag.m_128437_("Inventory", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag item = items.m_128728_(i);
                    sp.m_150109_().m_6836_(item.m_128451_("Slot"), ItemStack.m_41712_(item));
                }
                sp.m_150109_().f_35977_ = tag.m_128451_("Selected");
                double[] pos = vec(tag.m_128469_("Pos")), rot = vec(tag.m_128469_("Rot"));
                sp.m_6034_(pos[0], pos[1], pos[2]);
                pair.aim((float) rot[0], (float) rot[1]);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
        server.m_6846_().join(sp);
        players.put(name, pair);
        syncClient(pair);
        becomeCurrent(name);
        return pair;
    }

    private void becomeCurrent(String name) {
        if (current != null && players.containsKey(current)) clientLevel.removeEntity(players.get(current).client());
        current = name;
        PlayerSides p = players.get(name);
        clientLevel.m_7967_(p.client());
        Sides.serverPlayer = p.server();
        Sides.clientPlayer = p.client();
    }

    private ServerPlayer sp() {
        return players.get(current).server();
    }

    private Player cp() {
        return players.get(current).client();
    }

    /** The client's copy of the player follows the server's: inventory, selected slot, position, sneaking, creative mode. */
    private static void syncClient(PlayerSides p) {
        Inventory from = p.server().m_150109_(), to = p.client().m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            ItemStack s = from.m_8020_(i);
            to.m_6836_(i, s.m_41619_() ? ItemStack.f_41583_ : s.m_41777_());
        }
        to.f_35977_ = from.f_35977_;
        p.client().m_6034_(p.server().m_20185_(), p.server().m_20186_(), p.server().m_20189_());
        p.client().m_20260_(p.server().m_6144_());
        p.client().setCreative(p.server().m_7500_());
    }

    // ── Running actions ─────────────────────────────────────────────────────

    /** Runs the queued work (server tasks, packets' enqueueWork, setup work) until none is left. */
    private static void runTasks() {
        awaitBackgroundWork();
        while (true) {
            Runnable task;
            synchronized (Sides.tasks) {
                task = Sides.tasks.poll();
            }
            if (task == null) return;
            try {
                task.run();
            } catch (RuntimeException e) {
                printError(e);
            }
        }
    }

    /**
     * Background work (the Reciclador's SQLite calls) settles first, as the time between a
     * player's actions lets it: the common pool, and the threads CompletableFuture starts one per
     * task instead when that pool has a single worker (two CPUs or fewer), including one just
     * started (default name, no frame yet).
     */
    private static void awaitBackgroundWork() {
        java.util.concurrent.ForkJoinPool.commonPool().awaitQuiescence(5, java.util.concurrent.TimeUnit.SECONDS);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            Thread busy = null;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] frames = e.getValue();
                boolean starting = frames.length == 0 && e.getKey().getName().startsWith("Thread-");
                if (starting || Arrays.stream(frames).anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.CompletableFuture$Async"))) busy = e.getKey();
            }
            if (busy == null || busy == Thread.currentThread()) return;
            try {
                busy.join(50);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void printError(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        System.err.print(trace);
        Sides.print("[error] " + e);
    }

    /**
     * One command: the body, then queued work, the client copies refreshed, the screen change and
     * the effects reported. Returns everything printed meanwhile.
     */
    private String act(Runnable body) {
        if (stopped) throw new IllegalStateException("The game was stopped");
        Sides.takeCapture();
        Screen before = Minecraft.m_91087_().f_91080_;
        try {
            body.run();
        } catch (RuntimeException e) {
            printError(e);
        }
        if (!stopped) {
            runTasks();
            players.values().forEach(Host::syncClient);
            reportScreen(before);
            reportEffects();
        }
        return Sides.takeCapture();
    }

    private void reportScreen(Screen before) {
        Screen now = Minecraft.m_91087_().f_91080_;
        if (now == before) return;
        if (now == null) Sides.print("[screen] closed");
        else Sides.print("[screen] opened " + now.getClass().getSimpleName() + " \"" + plain(now.m_96636_().getString()) + "\"");
    }

    /** Sounds, particles and block breaks since the last command, counted by kind. */
    private void reportEffects() {
        Map<String, Integer> seen = new LinkedHashMap<>();
        for (Level l : List.of(level, clientLevel)) {
            for (Level.Effect e : l.effects) {
                String what = (l.f_46443_ ? "client " : "") + e.kind() + " " + e.what();
                seen.merge(what, Math.max(1, e.count()), Integer::sum);
            }
            l.effects.clear();
        }
        if (seen.isEmpty()) return;
        List<String> parts = new ArrayList<>();
        seen.forEach((what, n) -> parts.add(what + " x" + n));
        Sides.print("[effects] " + String.join(", ", parts));
    }

    /** Runs a console line; returns what it printed. */
    public String run(String line) {
        String[] w = line.strip().split("\\s+");
        String rest = line.strip().length() > w[0].length() ? line.strip().substring(w[0].length()).strip() : "";
        return switch (w[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "rename" -> rename(rest);
            case "hold" -> hold(Integer.parseInt(w[1]));
            case "swap" -> swap();
            case "inv" -> inv();
            case "tooltip" -> tooltip();
            case "damage" -> damage(Integer.parseInt(w[1]));
            case "enchant" -> enchant();
            case "setblock" -> setblock(w[1], i(w[2]), i(w[3]), i(w[4]));
            case "place" -> place(i(w[1]), i(w[2]), i(w[3]));
            case "put" -> put(i(w[1]), i(w[2]), i(w[3]), w[4], w.length > 5 ? i(w[5]) : 1);
            case "show" -> show(i(w[1]), i(w[2]), i(w[3]));
            case "comparator" -> comparator(i(w[1]), i(w[2]), i(w[3]));
            case "sneak" -> sneak(w.length < 2 || w[1].equalsIgnoreCase("on"));
            case "tp" -> tp(d(w[1]), d(w[2]), d(w[3]));
            case "look" -> look(d(w[1]), d(w[2]), d(w[3]));
            case "use" -> w.length >= 4 ? use(i(w[1]), i(w[2]), i(w[3])) : use();
            case "break" -> breakBlock(i(w[1]), i(w[2]), i(w[3]));
            case "pickup" -> pickup();
            case "tick" -> tick(w.length > 1 ? i(w[1]) : 1);
            case "type" -> type(rest);
            case "key" -> key(w[1]);
            case "click" -> click(rest);
            case "clickat" -> clickat(i(w[1]), i(w[2]));
            case "scroll" -> scroll(i(w[1]), i(w[2]), d(w[3]));
            case "screen" -> screen();
            case "shot" -> shot(rest);
            case "close" -> close();
            case "creative" -> creative();
            case "player" -> player(w[1]);
            case "reload" -> reload();
            case "quit" -> quit();
            default -> act(() -> Sides.print("Unknown command: " + w[0]));
        };
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    public boolean stopped() {
        return stopped;
    }

    // ── Items in hand ───────────────────────────────────────────────────────

    private static ResourceLocation id(String id) {
        return new ResourceLocation(id.contains(":") ? id : "minecraft:" + id);
    }

    public String give(String id, int count) {
        return act(() -> {
            Item item = ForgeRegistries.ITEMS.getValue(id(id));
            if (item == null) {
                Sides.print("Unknown item " + id);
                return;
            }
            ItemStack stack = new ItemStack(item, count);
            String what = describe(stack);
            sp().m_150109_().m_36054_(stack);
            if (!stack.m_41619_()) sp().m_36176_(stack, false);
            Sides.print("Gave " + what);
        });
    }

    /** An anvil rename of the held stack; an empty text takes the custom name away. */
    public String rename(String text) {
        return act(() -> {
            ItemStack held = sp().m_21205_();
            if (held.m_41619_()) {
                Sides.print("Nothing in hand to rename");
                return;
            }
            // The rename costs nothing here, unlike the anvil, which takes experience levels.
            held.m_41714_(text.isEmpty() ? null : Component.m_237113_(text));
            Sides.print("Renamed: " + describe(held));
        });
    }

    public String hold(int slot) {
        return act(() -> {
            if (slot < 0 || slot > 8) {
                Sides.print("Hotbar slots are 0-8");
                return;
            }
            sp().m_150109_().f_35977_ = slot;
            Sides.print("Holding slot " + slot + ": " + describe(sp().m_21205_()));
        });
    }

    /** Swaps the main hand and the off hand. */
    public String swap() {
        return act(() -> {
            ItemStack main = sp().m_21205_(), off = sp().m_21206_();
            sp().m_21008_(InteractionHand.MAIN_HAND, off);
            sp().m_21008_(InteractionHand.OFF_HAND, main);
            Sides.print("Main hand: " + describe(off) + "; off hand: " + describe(main));
        });
    }

    public String inv() {
        return act(() -> {
            Inventory inv = sp().m_150109_();
            Sides.print("Inventory of " + current + " (holding slot " + inv.f_35977_ + "):");
            int shown = 0;
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_41619_()) continue;
                String where = i == 40 ? "off hand" : i >= 36 ? "armour " + (i - 36) : "slot " + i;
                Sides.print("  " + where + (i == inv.f_35977_ ? " (in hand)" : "") + ": " + describe(s));
                shown++;
            }
            if (shown == 0) Sides.print("  (empty)");
        });
    }

    /** The held item's name and its m_7373_ lines, as the client shows them. */
    public String tooltip() {
        return act(() -> {
            ItemStack held = cp().m_21205_();
            if (held.m_41619_()) {
                Sides.print("Nothing in hand");
                return;
            }
            List<Component> lines = new ArrayList<>();
            held.m_41720_().m_7373_(held, clientLevel, lines, TooltipFlag.NORMAL);
            Sides.print("[tooltip] " + plain(held.m_41786_().getString()));
            for (Component c : lines) Sides.print("[tooltip]   " + plain(c.getString()));
        });
    }

    /** Wear on the held stack, as using it gives; a stack worn out breaks. */
    public String damage(int amount) {
        return act(() -> {
            ItemStack held = sp().m_21205_();
            if (!held.m_41763_()) {
                Sides.print("The held item cannot be damaged");
                return;
            }
            // Unbreaking is not consulted, so every point lands. In the game's damage path,
            // Unbreaking can skip points.
            int dmg = held.m_41773_() + amount;
            if (dmg >= held.m_41776_()) {
                held.m_41774_(1);
                Sides.print("The item broke");
                return;
            }
            held.m_41721_(dmg);
            Sides.print("Damage " + dmg + "/" + held.m_41776_());
        });
    }

    /** An enchanting table's work: Unbreaking I on the held stack (a book becomes an enchanted book). */
    public String enchant() {
        return act(() -> {
            ItemStack held = sp().m_21205_();
            if (held.m_41619_()) {
                Sides.print("Nothing in hand to enchant");
                return;
            }
            Item book = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "book"));
            Item enchantedBook = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "enchanted_book"));
            // Nothing is paid here, whereas the enchanting table takes lapis lazuli and experience
            // levels.
            if (held.m_41720_() == book && enchantedBook != null) {
                ItemStack result = new ItemStack(enchantedBook, 1);
                held.m_41774_(1);
                result.addEnchantmentForHost("minecraft:unbreaking", 1);
                if (held.m_41619_()) sp().m_21008_(InteractionHand.MAIN_HAND, result);
                else if (!sp().m_150109_().m_36054_(result)) sp().m_36176_(result, false);
                Sides.print("Enchanted: " + describe(result));
                return;
            }
            held.addEnchantmentForHost("minecraft:unbreaking", 1);
            Sides.print("Enchanted: " + describe(held));
        });
    }

    // ── Blocks ──────────────────────────────────────────────────────────────

    /** World set-up: sets the block without any player. */
    public String setblock(String id, int x, int y, int z) {
        return act(() -> {
            Block block = ForgeRegistries.BLOCKS.getValue(id(id));
            if (block == null) {
                Sides.print("Unknown block " + id);
                return;
            }
            level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
            Sides.print("Set " + id(id) + " at " + x + " " + y + " " + z);
        });
    }

    /** The player places the held block item at an empty position (the item's use on that spot). */
    public String place(int x, int y, int z) {
        return act(() -> {
            BlockPos pos = new BlockPos(x, y, z);
            ItemStack held = sp().m_21205_();
            if (!(held.m_41720_() instanceof net.minecraft.world.item.BlockItem)) {
                Sides.print("Not holding a block item");
                return;
            }
            if (!level.m_8055_(pos).m_60795_()) {
                Sides.print("There is already " + level.m_8055_(pos) + " at " + x + " " + y + " " + z);
                return;
            }
            // The click hits the empty position itself with the UP face, so a block can be placed
            // with nothing beside it and without looking at it. In the game the click lands on a
            // face of an existing block within reach.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
            useItemOn(cp(), clientLevel, InteractionHand.MAIN_HAND, hit);
            useItemOn(sp(), level, InteractionHand.MAIN_HAND, hit);
            BlockState now = level.m_8055_(pos);
            Sides.print(now.m_60795_() ? "Nothing was placed" : "Placed " + now + " at " + x + " " + y + " " + z);
        });
    }

    /** The item handler a hopper would use (from above); a Lootr chest's own loot contents. */
    private IItemHandler handlerAt(BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return null;
        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElse(null);
        if (handler == null && be instanceof ILootBlockEntity && be instanceof Container c) handler = new InvWrapper(c);
        return handler;
    }

    /** Inserts items as a hopper does, through the block's item handler. */
    public String put(int x, int y, int z, String id, int count) {
        return act(() -> {
            Item item = ForgeRegistries.ITEMS.getValue(id(id));
            IItemHandler handler = handlerAt(new BlockPos(x, y, z));
            if (item == null) Sides.print("Unknown item " + id);
            else if (handler == null) Sides.print("No item handler at " + x + " " + y + " " + z);
            else {
                ItemStack rest = ItemHandlerHelper.insertItem(handler, new ItemStack(item, count), false);
                Sides.print("Put " + (count - rest.m_41613_()) + " " + id(id) + " into " + level.m_8055_(new BlockPos(x, y, z))
                        + (rest.m_41619_() ? "" : " (" + rest.m_41613_() + " did not fit)"));
            }
        });
    }

    /** A container's slots with counts and tags (a Lootr chest: the contents this player sees). */
    public String show(int x, int y, int z) {
        return act(() -> {
            BlockPos pos = new BlockPos(x, y, z);
            BlockEntity be = level.m_7702_(pos);
            IItemHandler handler = be == null ? null : be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElse(null);
            String whose = "";
            if (handler == null && be instanceof ILootBlockEntity && ModList.get().isLoaded("lootr")) {
                ILootrInventory inv = LootrInventories.get(level).find(((ILootBlockEntity) be).getTileId(), sp().m_20148_());
                if (inv != null) {
                    handler = new InvWrapper(inv);
                    whose = " as " + current + " sees it";
                } else if (be instanceof Container c) {
                    handler = new InvWrapper(c);
                    whose = " (its loot: " + current + " has not opened it yet)";
                }
            }
            if (handler == null) {
                Sides.print("No container at " + x + " " + y + " " + z + " (" + level.m_8055_(pos) + ")");
                return;
            }
            Sides.print(level.m_8055_(pos) + " at " + x + " " + y + " " + z + whose + ", " + handler.getSlots() + " slots:");
            int shown = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (s.m_41619_()) continue;
                Sides.print("  slot " + i + ": " + describe(s));
                shown++;
            }
            if (shown == 0) Sides.print("  (empty)");
        });
    }

    /** The signal a comparator reads from the block. */
    public String comparator(int x, int y, int z) {
        return act(() -> {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            int signal = state.m_60734_().m_7278_(state) ? state.m_60734_().m_6782_(state, level, pos) : 0;
            Sides.print("Comparator at " + x + " " + y + " " + z + " reads " + signal);
        });
    }

    // ── The player ──────────────────────────────────────────────────────────

    public String sneak(boolean on) {
        return act(() -> {
            sp().m_20260_(on);
            Sides.print("Sneaking " + (on ? "on" : "off"));
        });
    }

    public String tp(double x, double y, double z) {
        return act(() -> {
            sp().m_6034_(x, y, z);
            Sides.print("Teleported to " + x + " " + y + " " + z);
        });
    }

    /** Aims the eyes at a point; whole numbers name a block, aimed at its centre. */
    public String look(double x, double y, double z) {
        return act(() -> {
            Vec3 target = new Vec3(centre(x), centre(y), centre(z));
            Vec3 eye = sp().m_20299_(1.0F);
            double dx = target.f_82479_ - eye.f_82479_, dy = target.f_82480_ - eye.f_82480_, dz = target.f_82481_ - eye.f_82481_;
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            players.get(current).aim(yaw, pitch);
            Sides.print("Looking at " + target + " (yaw " + Math.round(yaw) + ", pitch " + Math.round(pitch) + ")");
        });
    }

    private static double centre(double v) {
        return v == Math.rint(v) ? v + 0.5 : v;
    }

    // ── Using items and blocks ──────────────────────────────────────────────

    /**
     * One side's right-click on a block with the hand: Forge's onItemUseFirst, then the block's
     * use unless sneaking with an item in a hand, then the item's useOn when the block passed.
     */
    private static InteractionResult useItemOn(Player p, Level lvl, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = p.m_21120_(hand);
        UseOnContext ctx = new UseOnContext(p, hand, hit);
        if (!stack.m_41619_()) {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, ctx);
            if (first != InteractionResult.PASS) return first;
        }
        boolean hasItem = !p.m_21205_().m_41619_() || !p.m_21206_().m_41619_();
        // Forge's doesSneakBypassUse is not consulted. In the game the block is still used while
        // sneaking when both held stacks answer true to it, but here sneaking with any item skips
        // the block.
        if (!(p.m_6144_() && hasItem)) {
            BlockState state = lvl.m_8055_(hit.m_82425_());
            InteractionResult r = state.m_60734_().m_6227_(state, lvl, hit.m_82425_(), p, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(ctx);
    }

    /** One side's right-click in the air with the hand: the item's use; its result stack goes in the hand. */
    private static InteractionResult useItem(Player p, Level lvl, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(lvl, p, hand);
        if (result.m_19095_() != stack) p.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** The hit on the block's face turned toward the player's eyes. */
    private BlockHitResult hitOn(BlockPos pos) {
        Vec3 eye = sp().m_20299_(1.0F), c = Vec3.m_82512_(pos);
        double dx = eye.f_82479_ - c.f_82479_, dy = eye.f_82480_ - c.f_82480_, dz = eye.f_82481_ - c.f_82481_;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        Direction face = ax >= ay && ax >= az ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : ay >= az ? (dy > 0 ? Direction.UP : Direction.DOWN) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        // The face is the one whose axis points most toward the eyes, and the hit point is its
        // centre, wherever the player looks. The game takes both from the ray along the view.
        Vec3 at = c.m_82549_(new Vec3(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5));
        return new BlockHitResult(at, face, pos, false);
    }

    /**
     * Right-click on a block, as the game does it: for the main hand, then the off hand, the
     * client side then the server side use the block/item; when the client's use passed with an
     * item in that hand, the item's use in the air follows.
     */
    public String use(int x, int y, int z) {
        return act(() -> {
            // Nothing checks distance or line of sight, so a block any distance away can be used.
            // The game limits clicks to blocks within reach.
            BlockHitResult hit = hitOn(new BlockPos(x, y, z));
            for (InteractionHand hand : InteractionHand.values()) {
                InteractionResult client = useItemOn(cp(), clientLevel, hand, hit);
                useItemOn(sp(), level, hand, hit);
                runTasks();
                if (client.m_19077_() || client == InteractionResult.FAIL) return;
                if (!cp().m_21120_(hand).m_41619_()) {
                    InteractionResult air = useItem(cp(), clientLevel, hand);
                    useItem(sp(), level, hand);
                    runTasks();
                    if (air.m_19077_()) return;
                }
            }
        });
    }

    /** Right-click in the air: the item's use, main hand then off hand, client side then server side. */
    public String use() {
        return act(() -> {
            for (InteractionHand hand : InteractionHand.values()) {
                if (cp().m_21120_(hand).m_41619_()) continue;
                InteractionResult client = useItem(cp(), clientLevel, hand);
                useItem(sp(), level, hand);
                runTasks();
                if (client.m_19077_()) return;
            }
        });
    }

    /** The player breaks the block: m_5707_ on both sides, then it goes (a vanilla block drops itself unless creative). */
    public String breakBlock(int x, int y, int z) {
        return act(() -> {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                Sides.print("Nothing to break at " + x + " " + y + " " + z);
                return;
            }
            // A breakable block goes at once, whatever its hardness or the held tool, whereas
            // survival mining in the game takes time.
            if (state.m_60800_(level, pos) < 0 && !sp().m_7500_()) {
                Sides.print(state + " cannot be broken");
                return;
            }
            Block block = state.m_60734_();
            block.m_5707_(clientLevel, pos, state, cp());
            block.m_5707_(level, pos, state, sp());
            List<ItemStack> drops = new ArrayList<>();
            boolean vanilla = Blocks.VANILLA.containsValue(block);
            // Contents spill only from vanilla containers other than Lootr chests. A mod block's
            // contents are not dropped here.
            if (vanilla && level.m_7702_(pos) instanceof Container c && !(c instanceof ILootBlockEntity)) {
                for (int i = 0; i < c.m_6643_(); i++) if (!c.m_8020_(i).m_41619_()) drops.add(c.m_7407_(i, c.m_8020_(i).m_41613_()));
            }
            // Every vanilla block with an item drops one of itself, and mod blocks drop nothing.
            // In the game loot tables decide, so glass, for one, drops nothing without Silk Touch.
            if (vanilla && !sp().m_7500_() && block.m_5456_() != null && block.m_5456_() != net.minecraft.world.item.Items.f_41852_) {
                drops.add(new ItemStack(block, 1));
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            for (ItemStack drop : drops) {
                ItemEntity e = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, drop);
                e.m_32060_();
                level.m_7967_(e);
            }
            Sides.print("Broke " + state + " at " + x + " " + y + " " + z);
        });
    }

    /** Takes the dropped items lying near the player into the inventory. */
    public String pickup() {
        return act(() -> {
            int taken = 0;
            for (Entity e : new ArrayList<>(level.entityList())) {
                // Every item entity within PICKUP_RANGE, 8 blocks, is taken at once. In the game a
                // player picks an item up only on touching it.
                if (!(e instanceof ItemEntity item) || e.m_20182_().m_82554_(sp().m_20182_()) > PICKUP_RANGE) continue;
                ItemStack stack = item.m_32055_();
                ItemStack copy = stack.m_41777_();
                sp().m_150109_().m_36054_(stack);
                if (stack.m_41619_()) item.m_146870_();
                if (stack.m_41613_() < copy.m_41613_()) {
                    copy.m_41764_(copy.m_41613_() - stack.m_41613_());
                    Sides.print("Picked up " + describe(copy));
                    taken++;
                }
            }
            if (taken == 0) Sides.print("Nothing to pick up");
        });
    }

    // ── Time ────────────────────────────────────────────────────────────────

    public String tick(int n) {
        return act(() -> {
            // Game time, block-entity tickers and screen ticks advance only through this command.
            // The game ticks twenty times a second, but here nothing moves between other commands.
            for (int t = 0; t < n; t++) tickOnce();
            Sides.print("Ticked " + n + " (game time " + level.m_46467_() + ")");
        });
    }

    /**
     * One game tick: the server (clock, block-entity tickers, players' items, dropped items), the
     * client level, data slots from the server menu to the client menu, the open screen's tick,
     * the queued tasks, and the server tick event around it all. As in the game, a player's menu
     * that answers false to m_6875_ is closed on the server tick, and the client's screen with it.
     */
    private void tickOnce() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tickForHost();
        for (PlayerSides q : players.values()) {
            if (q.server().f_36096_ == null || q.server().f_36096_.m_6875_(q.server())) continue;
            net.minecraftforge.network.NetworkHooks.closeMenu(q.server());
            q.client().f_36096_ = null;
            if (q.client() == Sides.clientPlayer) closeScreenQuietly();
        }
        clientLevel.tickForHost();
        PlayerSides p = players.get(current);
        if (p.server().f_36096_ != null) p.server().f_36096_.broadcastChangesTo(p.client().f_36096_);
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_86600_();
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        runTasks();
        players.values().forEach(Host::syncClient);
    }

    // ── The screen ──────────────────────────────────────────────────────────

    private String onScreen(java.util.function.Consumer<Screen> body) {
        return act(() -> {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen == null) Sides.print("No screen is open");
            else body.accept(screen);
        });
    }

    public String type(String text) {
        return onScreen(s -> s.typeText(text));
    }

    /** A key by name (enter, tab, backspace, esc, up, down) or GLFW code. */
    public String key(String name) {
        return onScreen(s -> {
            int code = switch (name.toLowerCase(Locale.ROOT)) {
                case "enter" -> 257;
                case "tab" -> 258;
                case "backspace" -> 259;
                case "esc", "escape" -> 256;
                case "up" -> 265;
                case "down" -> 264;
                default -> Integer.parseInt(name);
            };
            s.pressKey(code);
        });
    }

    /** Presses the button whose label is the text (or contains it). */
    public String click(String label) {
        return onScreen(s -> {
            if (!s.clickButton(label)) Sides.print("No button \"" + label + "\"; buttons: " + s.buttonLabels());
        });
    }

    /** A left click at a GUI position; shift is held while the player sneaks. */
    public String clickat(int x, int y) {
        return onScreen(s -> {
            mouseX = x;
            mouseY = y;
            s.clickAt(x, y, sp().m_6144_());
        });
    }

    public String scroll(int x, int y, double delta) {
        return onScreen(s -> {
            mouseX = x;
            mouseY = y;
            s.scrollAt(x, y, delta);
        });
    }

    /** Draws the screen and lists what was drawn: strings with position and colour, fills, items, textures. */
    public String screen() {
        return onScreen(s -> {
            GuiGraphics g = s.renderFrame(mouseX, mouseY);
            Sides.print("Screen " + s.getClass().getSimpleName() + " \"" + plain(s.m_96636_().getString()) + "\", "
                    + g.ops.size() + " ops:");
            for (GuiGraphics.Op op : g.ops) Sides.print("  " + describe(op));
        });
    }

    private static String describe(GuiGraphics.Op op) {
        return switch (op.kind()) {
            case "text" -> String.format("text  %d,%d #%06X \"%s\"", op.x1(), op.y1(), op.color() & 0xFFFFFF, plain(op.text()));
            case "fill" -> String.format("fill  %d,%d-%d,%d #%08X", op.x1(), op.y1(), op.x2(), op.y2(), op.color());
            case "item" -> String.format("item  %d,%d %s", op.x1(), op.y1(), describe(op.stack()));
            default -> String.format("%s %d,%d-%d,%d %s", op.kind(), op.x1(), op.y1(), op.x2(), op.y2(), op.text());
        };
    }

    /** Paints the screen into a PNG file (960x540). */
    public String shot(String file) {
        return onScreen(s -> {
            GuiGraphics g = s.renderFrame(mouseX, mouseY);
            try {
                Painter.paint(g.ops, Path.of(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Sides.print("Saved " + file + " (" + g.ops.size() + " ops)");
        });
    }

    public String close() {
        return onScreen(Screen::m_7379_);
    }

    private void closeScreenQuietly() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_7379_();
        if (Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().m_91152_(null);
    }

    // ── The game ────────────────────────────────────────────────────────────

    /** The mod's creative tabs and their items, in order. */
    public String creative() {
        return act(() -> {
            for (ResourceLocation key : CreativeModeTab.REGISTERED.getKeys()) {
                CreativeModeTab tab = CreativeModeTab.REGISTERED.getValue(key);
                List<ItemStack> items = tab.displayItemsForHost();
                Sides.print("Tab " + key + " \"" + plain(tab.m_40786_().getString()) + "\", " + items.size() + " items:");
                for (int n = 0; n < items.size(); n++) Sides.print("  " + (n + 1) + ". " + ForgeRegistries.ITEMS.getKey(items.get(n).m_41720_()));
            }
        });
    }

    /** Switches to the player with that name; a new name joins first. */
    public String player(String name) {
        return act(() -> {
            if (name.equals(current)) {
                Sides.print("Already playing as " + name);
                return;
            }
            closeScreenQuietly();
            if (players.containsKey(name)) {
                becomeCurrent(name);
                Sides.print("Now playing as " + name);
            } else {
                join(name);
                Sides.print(name + " joined the game; now playing as " + name);
            }
        });
    }

    /** Closes the world and opens it again: everything saved, dropped and loaded back. */
    public String reload() {
        return act(() -> {
            save();
            long time = level.m_46467_();
            List<String> names = new ArrayList<>(players.keySet());
            String was = current;
            stopServer();
            players.clear();
            current = null;
            startServer(time);
            for (String name : names) join(name);
            becomeCurrent(was);
            Sides.print("Reloaded the world (game time " + level.m_46467_() + ")");
        });
    }

    /** Saves and stops the game. */
    public String quit() {
        return act(() -> {
            save();
            stopServer();
            stopped = true;
            Sides.print("Saved and stopped");
        });
    }

    // ── For tests ───────────────────────────────────────────────────────────

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer serverPlayer() {
        return sp();
    }

    // ── Text ────────────────────────────────────────────────────────────────

    static String plain(String s) {
        return s == null ? "" : s.replaceAll("§.", "");
    }

    /** "3 minecraft:diamond "custom name" {tag}". */
    static String describe(ItemStack s) {
        if (s == null || s.m_41619_()) return "nothing";
        StringBuilder b = new StringBuilder().append(s.m_41613_()).append(' ').append(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
        if (s.m_41788_()) b.append(" \"").append(plain(s.m_41786_().getString())).append('"');
        if (s.m_41782_()) b.append(' ').append(s.m_41783_());
        return b.toString();
    }
}
