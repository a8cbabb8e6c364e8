// Stand-in for Minecraft 1.20.1: a level (one side's view of a world: blocks, block entities, entities, time)
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    /** Build height of the overworld: y from -64 up to 319. */
    private static final int MIN_Y = -64, MAX_Y = 320;
    private static final int WORLD_BORDER = 30_000_000;
    private static final int MAX_EFFECTS = 500;

    /**
     * What both sides see: the blocks, the block entities (the very same objects) and the clock.
     * The server level and the client level hold the same WorldData.
     */
    public static final class WorldData {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        long gameTime;
        /** Block-entity changes since the world was last saved. */
        long unsavedChanges;
        /** The level block entities belong to (f_58857_): the server level once there is one. */
        Level owner;

        public WorldData(long gameTime) {
            this.gameTime = gameTime;
        }
    }

    /** A sound, particles or a block breaking, as the players around would notice it. */
    public record Effect(String kind, Object what, double x, double y, double z, int count) {}

    public final boolean f_46443_;
    protected final WorldData world;
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Effects played in this level, oldest first; the host reads and clears it. */
    public final List<Effect> effects = new ArrayList<>();

    public Level(WorldData world, boolean clientSide, MinecraftServer server, ResourceKey<Level> dimension) {
        this.world = world;
        this.f_46443_ = clientSide;
        this.server = server;
        this.dimension = dimension;
        if (world.owner == null || (!clientSide && world.owner.f_46443_)) world.owner = this;
    }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    /** The server this level runs on, or null on the client side. */
    public MinecraftServer m_7654_() { return server; }

    public long m_46467_() { return world.gameTime; }

    // ── Blocks ──────────────────────────────────────────────────────────────

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = world.blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return world.blockEntities.get(pos);
    }

    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y && m_46749_(pos);
    }

    /** Every chunk is loaded, so only the world border limits this. */
    public boolean m_46749_(BlockPos pos) {
        return Math.abs(pos.m_123341_()) < WORLD_BORDER && Math.abs(pos.m_123343_()) < WORLD_BORDER;
    }

    /**
     * Sets a block. The old block entity is removed (caps invalidated) when the block changes; a
     * new EntityBlock gets its block entity from m_142194_, then onLoad. With flag 1 (the host uses
     * 3, BlockItem 11) the six neighbours get m_6861_.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) world.blocks.remove(pos);
        else world.blocks.put(pos, state);

        BlockEntity oldBe = world.blockEntities.get(pos);
        if (oldBe != null && old.m_60734_() != state.m_60734_()) {
            world.blockEntities.remove(pos);
            oldBe.m_7651_();
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock && !world.blockEntities.containsKey(pos)) {
            BlockEntity be = entityBlock.m_142194_(pos, state);
            if (be != null) {
                putBlockEntity(be);
                be.onLoad();
            }
        }
        if ((flags & 1) != 0) updateNeighbours(pos, state.m_60734_());
        return true;
    }

    /**
     * Puts back a saved block as loading a chunk does: the block entity comes anew from
     * m_142194_, reads the tag through m_142466_, then gets onLoad. No neighbour updates.
     */
    public void restoreBlock(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        pos = pos.m_7949_();
        if (state.m_60795_()) return;
        world.blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.m_142194_(pos, state);
            if (be != null) {
                putBlockEntity(be);
                if (blockEntityTag != null) be.m_142466_(blockEntityTag);
                be.onLoad();
            }
        }
    }

    private void putBlockEntity(BlockEntity be) {
        be.m_142339_(world.owner);
        world.blockEntities.put(be.m_58899_(), be);
    }

    private void updateNeighbours(BlockPos pos, Block changed) {
        for (BlockPos n : neighbours(pos)) {
            BlockState ns = m_8055_(n);
            if (!ns.m_60795_()) ns.m_60734_().m_6861_(ns, this, n, changed, pos, false);
        }
    }

    private static BlockPos[] neighbours(BlockPos pos) {
        return new BlockPos[] {
                pos.m_7918_(0, -1, 0), pos.m_7918_(0, 1, 0), pos.m_7918_(0, 0, -1),
                pos.m_7918_(0, 0, 1), pos.m_7918_(-1, 0, 0), pos.m_7918_(1, 0, 0) };
    }

    /** True when a neighbouring block gives off redstone power (here: a block of redstone). */
    public boolean m_276867_(BlockPos pos) {
        for (BlockPos n : neighbours(pos)) {
            BlockState ns = m_8055_(n);
            if (ns.m_60734_().m_7899_(ns)) return true;
        }
        return false;
    }

    /** A block entity's data changed, so the world has something new to save. */
    public void m_151543_(BlockPos pos) {
        world.unsavedChanges++;
    }

    public void markSaved() {
        world.unsavedChanges = 0;
    }

    /** Every block with its position, for saving the world. */
    public Map<BlockPos, BlockState> allBlocks() {
        return Collections.unmodifiableMap(world.blocks);
    }

    /** Every block entity, for saving and unloading the world. */
    public List<BlockEntity> allBlockEntities() {
        return new ArrayList<>(world.blockEntities.values());
    }

    /** Drops every block and block entity (each one setRemoved, so caps are invalidated). */
    public void clearWorld() {
        for (BlockEntity be : allBlockEntities()) be.m_7651_();
        world.blockEntities.clear();
        world.blocks.clear();
    }

    // ── Ray cast ────────────────────────────────────────────────────────────

    /** Walks the blocks the ray crosses, in order, and stops at the first one that is not air. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tdy = dy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double tx = sx > 0 ? (x + 1 - from.f_82479_) * tdx : sx < 0 ? (from.f_82479_ - x) * tdx : Double.POSITIVE_INFINITY;
        double ty = sy > 0 ? (y + 1 - from.f_82480_) * tdy : sy < 0 ? (from.f_82480_ - y) * tdy : Double.POSITIVE_INFINITY;
        double tz = sz > 0 ? (z + 1 - from.f_82481_) * tdz : sz < 0 ? (from.f_82481_ - z) * tdz : Double.POSITIVE_INFINITY;

        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        Direction face = ax >= ay && ax >= az ? xFace(sx) : ay >= az ? yFace(sy) : zFace(sz);
        double t = 0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60795_()) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t),
                        face, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += tdx; face = xFace(sx);
            } else if (ty <= tz) {
                t = ty; y += sy; ty += tdy; face = yFace(sy);
            } else {
                t = tz; z += sz; tz += tdz; face = zFace(sz);
            }
        }
        BlockPos end = new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_));
        return BlockHitResult.m_82426_(to, face, end);
    }

    // The face a ray enters through is the one facing against its direction of travel.
    private static Direction xFace(int step) { return step >= 0 ? Direction.WEST : Direction.EAST; }

    private static Direction yFace(int step) { return step >= 0 ? Direction.DOWN : Direction.UP; }

    private static Direction zFace(int step) { return step >= 0 ? Direction.NORTH : Direction.SOUTH; }

    // ── Entities ────────────────────────────────────────────────────────────

    public List<? extends Player> m_6907_() {
        return Collections.unmodifiableList(players);
    }

    public boolean m_7967_(Entity entity) {
        if (entity instanceof Player player) {
            if (!players.contains(player)) players.add(player);
        } else if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Entities other than players (dropped items), for the host's pickup. */
    public List<Entity> entityList() {
        return Collections.unmodifiableList(entities);
    }

    public void removeEntity(Entity entity) {
        if (entity instanceof Player player) players.remove(player);
        else entities.remove(entity);
    }

    // ── Effects ─────────────────────────────────────────────────────────────

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        addEffect(new Effect("sound", sound, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1));
    }

    /** A level event seen by the players around (2001: a block breaking, with its particles). */
    public void m_5898_(Player except, int type, BlockPos pos, int data) {
        addEffect(new Effect("event", type == 2001 ? m_8055_(pos) : type,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1));
    }

    protected void addEffect(Effect effect) {
        effects.add(effect);
        if (effects.size() > MAX_EFFECTS) effects.remove(0);
    }

    // ── Ticking (driven by the host) ────────────────────────────────────────

    /** One game tick of this side: block-entity tickers from m_142354_, then the entities' own ticks. */
    public void tickForHost() {
        tickBlockEntities();
        for (Player p : new ArrayList<>(players)) p.m_8119_();
        for (Entity e : new ArrayList<>(entities)) e.m_8119_();
    }

    /** The clock moves on one tick (the server does this; the client level shares the clock). */
    protected void advanceTime() {
        world.gameTime++;
    }

    @SuppressWarnings("unchecked")
    private void tickBlockEntities() {
        for (BlockEntity be : allBlockEntities()) {
            BlockPos pos = be.m_58899_();
            if (be.m_58901_() || world.blockEntities.get(pos) != be) continue;
            BlockState state = m_8055_(pos);
            if (!(state.m_60734_() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker<BlockEntity> ticker =
                    entityBlock.m_142354_(this, state, (BlockEntityType<BlockEntity>) be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, pos, state, be);
        }
    }
}
