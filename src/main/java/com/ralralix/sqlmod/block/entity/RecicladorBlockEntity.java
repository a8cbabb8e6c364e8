/*
 * Turns items inserted through the ITEM_HANDLER capability into points and keeps a per-block
 * balance backed by DatabaseManager. insertItem adds value times count both to puntosCache, the
 * balance checked and spent locally, and to puntosPendientes, the amount not yet sent; serverTick
 * flushes the pending amount after 20 calls, and gastarPuntos subtracts from both. refrescarPuntos
 * reads the stored total asynchronously on load and rebuilds the cache as stored plus pending. The
 * static VALORES and CATALOGO maps give an item's point value and shop cost, with fallbacks for
 * items not listed.
 */
package com.ralralix.sqlmod.block.entity;

import com.ralralix.sqlmod.init.BlockEntityInit;
import com.ralralix.sqlmod.sql.DatabaseManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecicladorBlockEntity extends BlockEntity {

    /**
     * Null means no owner; isOwner then accepts any UUID and serverTick sends the owner as
     * "unknown".
     */
    private UUID   ownerUUID  = null;
    private String ownerName  = "";
    /**
     * Local view of the balance: stored points plus those still pending, minus what gastarPuntos
     * has spent.
     */
    private long   puntosCache = 0L;

    // ── Tabla de valores por item ──────────────────────────────────────────
    // Items no listados reciben DEFAULT_VALOR
    public static final int DEFAULT_VALOR = 2;

    /**
     * Filled once by the static block below; getValor falls back to DEFAULT_VALOR for any item not
     * listed. Example: a stack of 64 of an unlisted item earns 64 × 2 = 128 points.
     */
    public static final Map<Item, Integer> VALORES = new HashMap<>();
    static {
        VALORES.put(Items.f_42594_, 1);
        VALORES.put(Items.f_151035_, 1);
        VALORES.put(Items.f_42329_, 1);
        VALORES.put(Items.f_41832_, 1);
        VALORES.put(Items.f_41830_, 1);
        VALORES.put(Items.f_42048_, 1);

        VALORES.put(Items.f_42583_, 5);
        VALORES.put(Items.f_42500_, 4);
        VALORES.put(Items.f_42675_, 8);
        VALORES.put(Items.f_42591_, 6);
        VALORES.put(Items.f_42401_, 3);
        VALORES.put(Items.f_42402_, 3);

        VALORES.put(Items.f_42454_, 10);
        VALORES.put(Items.f_42405_, 5);
        VALORES.put(Items.f_42413_, 8);
        VALORES.put(Items.f_42416_, 20);
        VALORES.put(Items.f_151052_, 12);
        VALORES.put(Items.f_42417_, 50);
        VALORES.put(Items.f_42415_, 500);
        VALORES.put(Items.f_42616_, 300);

        VALORES.put(Items.f_42419_, 200);
        VALORES.put(Items.f_42418_, 1000);

        VALORES.put(Items.f_42584_, 40);
        VALORES.put(Items.f_42585_, 30);
    }

    // ── Tabla de costos en la tienda ──────────────────────────────────────
    public static final Map<Item, Long> CATALOGO = new HashMap<>();
    static {
        CATALOGO.put(Items.f_42416_,          50L);
        CATALOGO.put(Items.f_42417_,          150L);
        CATALOGO.put(Items.f_42415_, 1000L);
        CATALOGO.put(Items.f_42616_,           600L);
        CATALOGO.put(Items.f_42418_,      5000L);
        CATALOGO.put(Items.f_42584_,      80L);
    }

    public static int getValor(Item item) {
        return VALORES.getOrDefault(item, DEFAULT_VALOR);
    }

    public static long getCosto(Item item) {
        // Items missing from CATALOGO cost 1000L; this fallback is written inline rather than kept
        // as a named constant like DEFAULT_VALOR.
        return CATALOGO.containsKey(item) ? CATALOGO.get(item) : 1000L;
    }

    /**
     * Determina si un item puede estar en la tienda.
     * Se permite todo EXCEPTO:
     *  - Items.f_41852_
     *  - Spawn eggs
     *  - Bloques con dureza negativa (irrompibles)
     */
    public static boolean isItemValidoParaTienda(Item item) {
        if (item == Items.f_41852_) return false;
        // Spawn eggs
        if (item instanceof SpawnEggItem) return false;
        // Only BlockItem instances get the hardness check; any other item that passed the two
        // tests above is allowed. The check uses the block's default state with null and
        // BlockPos.f_121853_, and a result below 0.0F rejects the item.
        if (item instanceof BlockItem bi) {
            var state = bi.m_40614_().m_49966_();
            // Bloques con dureza negativa son los problemáticos
            if (state.m_60800_(null, BlockPos.f_121853_) < 0.0F) return false;
        }
        return true;
    }

    // ── Batching de puntos ────────────────────────────────────────────────
    // En vez de 1 query por item, acumulamos y enviamos cada 20 ticks (1 segundo)
    private long puntosPendientes = 0L;
    /**
     * Counts serverTick calls while points are pending; it is not saved, so a reload restarts the
     * 20-call wait.
     */
    private int  tickCounter      = 0;

    public void serverTick() {
        // The counter advances only while something is pending, and keeps its value while the
        // pending total sits at exactly zero, for example after +10 earned and 10 spent.
        if (puntosPendientes == 0) return;
        tickCounter++;
        if (tickCounter < 20) return; // Enviar cada segundo
        // The pending amount is captured and cleared before the asynchronous call, so points added
        // after this go into the next batch. Example: three stacks worth 128 each arrive within 20
        // ticks; on the 20th call 384 is sent and pending returns to 0.
        long toAdd = puntosPendientes;
        puntosPendientes = 0L;
        tickCounter      = 0;
        final BlockPos pos = this.f_58858_;
        // The level's key as a string, together with x, y and z, identifies this block in the
        // calls to DatabaseManager; refrescarPuntos builds the same identifiers.
        final String dim = this.f_58857_.m_46472_().m_135782_().toString();
        final String owner = ownerUUID != null ? ownerUUID.toString() : "unknown";
        DatabaseManager.sumarPuntosAsync(
            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dim, owner, toAdd
        );
    }

    /**
     * Spending is checked against puntosCache only. Subtracting the cost from puntosPendientes
     * makes the next flush carry it: with nothing else pending, spending 50 leaves -50, which
     * serverTick passes as the amount to add.
     */
    public boolean gastarPuntos(long costo) {
        if (puntosCache >= costo) {
            puntosCache -= costo;
            puntosPendientes -= costo; // se descuenta en el próximo envío
            m_6596_();
            return true;
        }
        return false;
    }

    // ── IItemHandler: recibe items y suma puntos ──────────────────────────
    private final IItemHandler hopperHandler = new IItemHandler() {
        @Override public int getSlots() { return 1; }
        @Override @NotNull public ItemStack getStackInSlot(int slot) { return ItemStack.f_41583_; }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Empty stacks and Items.f_41852_ are returned unchanged, which tells the caller
            // nothing was inserted.
            if (stack.m_41619_()) return stack;

            // Items.f_41852_ nunca entra — se devuelve
            if (stack.m_41720_() == Items.f_41852_) return stack;

            int valor = getValor(stack.m_41720_());

            // A simulated insert still reports full acceptance but adds no points; only a real
            // insert changes the two counters and calls m_6596_.
            if (!simulate) {
                // The cast to long happens before the multiply, so the product is computed in
                // long; 64 items worth 1000 give 64000.
                long puntosGanados = (long) valor * stack.m_41613_();
                puntosCache        += puntosGanados;
                puntosPendientes   += puntosGanados;
                m_6596_();
            }

            return ItemStack.f_41583_; // El item siempre se "consume"
        }

        @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.f_41583_; // No se pueden extraer items
        }

        @Override public int getSlotLimit(int slot) { return 64; }

        // Acepta cualquier stack no vacío salvo Items.f_41852_
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return !stack.m_41619_() && stack.m_41720_() != Items.f_41852_;
        }
    };

    /**
     * Created once and returned by getCapability for ITEM_HANDLER; invalidateCaps invalidates it.
     */
    private final LazyOptional<IItemHandler> lazyHandler = LazyOptional.of(() -> hopperHandler);

    // ── Constructor ───────────────────────────────────────────────────────

    public RecicladorBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.RECICLADOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Loads the stored total when the entity loads; refrescarPuntos itself returns early when
        // the level is null or f_46443_ is set.
        refrescarPuntos();
    }

    public void setOwner(UUID uuid, String name) {
        this.ownerUUID = uuid;
        this.ownerName = name;
        m_6596_();
    }

    public UUID   getOwnerUUID() { return ownerUUID; }
    public String getOwnerName() { return ownerName; }
    public boolean isOwner(UUID uuid) { return ownerUUID == null || ownerUUID.equals(uuid); }

    public long getPuntosCache() { return puntosCache; }

    public void refrescarPuntos() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        BlockPos pos = this.f_58858_;
        String   dim  = this.f_58857_.m_46472_().m_135782_().toString();
        // The DatabaseManager read runs on the common async pool, and its result is passed to the
        // executor from m_7654_ before the cache is written. puntosPendientes is read when that
        // task runs, so points inserted during the read still count.
        CompletableFuture.supplyAsync(
            () -> DatabaseManager.obtenerPuntos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dim)
        ).thenAccept(pts -> this.f_58857_.m_7654_().execute(() -> {
            // The stored value plus the points not sent yet.
            this.puntosCache = pts + puntosPendientes;
            m_6596_();
        }));
    }

    // ── Capability ────────────────────────────────────────────────────────

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyHandler.invalidate();
    }

    // ── NBT ───────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        tag.m_128359_("OwnerName", ownerName);
        // The owner, the cache and the points not sent yet are saved. The tick counter starts at
        // zero after a reload.
        tag.m_128356_("PuntosCache", puntosCache);
        tag.m_128356_("PuntosPendientes", puntosPendientes);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // OwnerUUID is read only when present, so a tag without it keeps the current owner; the
        // other three keys are read unconditionally.
        if (tag.m_128403_("OwnerUUID")) ownerUUID = tag.m_128342_("OwnerUUID");
        ownerName = tag.m_128461_("OwnerName");
        puntosCache = tag.m_128454_("PuntosCache");
        puntosPendientes = tag.m_128454_("PuntosPendientes");
    }

    /**
     * Overwrites the cache directly; unlike refrescarPuntos it does not add puntosPendientes.
     */
    public void setPuntosFromServer(long puntos) {
        this.puntosCache = puntos;
        m_6596_();
    }
}
