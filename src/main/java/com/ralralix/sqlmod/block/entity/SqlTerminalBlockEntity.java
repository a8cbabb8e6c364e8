/*
 * Stores the setup of a placed SQL terminal: inventories linked by name, an output box position,
 * the last query, the last seen redstone power, an owner and a list of SqlTrigger objects. The
 * static tick passes each server-side tick to TriggerEngine.tick together with this entity.
 * sourceHashes keeps a long per source name, -1 when none is set. Mutators call m_6596_; links,
 * output box, query, owner and triggers are written by m_183515_ and read back by m_142466_, while
 * powered and sourceHashes are never saved.
 */
package com.ralralix.sqlmod.block.entity;

import com.ralralix.sqlmod.init.BlockEntityInit;
import com.ralralix.sqlmod.sql.SqlTrigger;
import com.ralralix.sqlmod.sql.TriggerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SqlTerminalBlockEntity extends BlockEntity {

    // Mapa nombre inventario -> BlockPos
    private final Map<String, BlockPos> linkedChests = new HashMap<>();
    private BlockPos outputBoxPos = null;
    private String lastQuery = "";
    /** The redstone power seen at the last neighbour update; not saved. */
    private boolean powered = false;

    private UUID   ownerUUID = null;
    private String ownerName = "";

    private final List<SqlTrigger> triggers = new ArrayList<>();

    public SqlTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.SQL_TERMINAL.get(), pos, state);
    }

    // ── ServerTick ────────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, SqlTerminalBlockEntity be) {
        if (level.f_46443_) return;
        TriggerEngine.tick(level, pos, be);
    }

    // ── Source hashes ─────────────────────────────────────────────────────────

    public long getSourceHash(String source) {
        // -1L marks a source with no recorded hash; as the map is not saved, every source reads -1
        // again after a reload.
        return sourceHashes.getOrDefault(source, -1L);
    }

    /**
     * Does not call m_6596_, in line with the hashes never being written to the tag.
     */
    public void setSourceHash(String source, long hash) {
        sourceHashes.put(source, hash);
    }

    private final Map<String, Long> sourceHashes = new HashMap<>();

    // ── Triggers ──────────────────────────────────────────────────────────────

    public List<SqlTrigger> getTriggers() { return triggers; }

    public void addTrigger(SqlTrigger t) {
        // Names are not checked for duplicates; if two triggers share a name ignoring case,
        // getTriggerByName returns the first and removeTrigger removes both.
        triggers.add(t);
        m_6596_();
    }

    public boolean removeTrigger(String name) {
        boolean removed = triggers.removeIf(t -> t.name.equalsIgnoreCase(name));
        if (removed) m_6596_();
        return removed;
    }

    public SqlTrigger getTriggerByName(String name) {
        return triggers.stream()
                .filter(t -> t.name.equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    // ── Links ─────────────────────────────────────────────────────────────────

    public void linkChest(String name, BlockPos pos) {
        // Linking a name that already exists replaces its position; names differing only in case
        // become separate entries.
        linkedChests.put(name, pos);
        m_6596_();
    }

    public void linkOutputBox(BlockPos pos) {
        this.outputBoxPos = pos;
        m_6596_();
    }

    public BlockPos getLinkedChest(String name) {
    // Buscar exacto primero
    BlockPos exact = linkedChests.get(name);
    if (exact != null) return exact;
    // Si no, buscar ignorando case
    String nameLower = name.toLowerCase(Locale.ROOT);
    for (Map.Entry<String, BlockPos> entry : linkedChests.entrySet()) {
        if (entry.getKey().toLowerCase(Locale.ROOT).equals(nameLower))
            return entry.getValue();
    }
    return null;
}
    public BlockPos getOutputBoxPos() { return outputBoxPos; }

    /**
     * Returns the live map, so changes through it skip m_6596_.
     */
    public Map<String, BlockPos> getLinkedChests() {
        return linkedChests;
    }

    public String getLastQuery() { return lastQuery; }

    public void setLastQuery(String q) {
        this.lastQuery = q;
        m_6596_();
    }

    /** Records the redstone power and returns the one seen before, so the last query runs only as it turns on. */
    public boolean swapPowered(boolean nowPowered) {
        boolean was = powered;
        powered = nowPowered;
        return was;
    }

    public UUID   getOwnerUUID()           { return ownerUUID; }
    public String getOwnerName()           { return ownerName; }
    public void   setOwner(UUID uuid, String name) {
        this.ownerUUID = uuid;
        this.ownerName = name;
        m_6596_();
    }
    /**
     * A terminal with no owner accepts any player UUID.
     */
    public boolean isOwner(UUID uuid)      { return ownerUUID == null || ownerUUID.equals(uuid); }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        // Guardar linkedChests como lista de compounds con nombre + pos
        ListTag chestList = new ListTag();
        // Each entry becomes a compound with Name and Pos, which m_142466_ reads back in list
        // order.
        for (Map.Entry<String, BlockPos> entry : linkedChests.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("Name", entry.getKey());
            entryTag.m_128365_("Pos", NbtUtils.m_129224_(entry.getValue()));
            chestList.add(entryTag);
        }
        tag.m_128365_("LinkedChests", chestList);

        if (outputBoxPos != null) {
            tag.m_128365_("OutputBox", NbtUtils.m_129224_(outputBoxPos));
        }
        tag.m_128359_("LastQuery", lastQuery);
        // OwnerName is written only together with a UUID, and m_142466_ reads it back only when
        // OwnerUUID is present.
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
            tag.m_128359_("OwnerName", ownerName);
        }
        ListTag triggerList = new ListTag();
        // Each trigger writes its own compound through save, and m_142466_ rebuilds the list with
        // SqlTrigger.load in the same order.
        for (SqlTrigger t : triggers) triggerList.add(t.save());
        tag.m_128365_("SqlTriggers", triggerList);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // Cargar linkedChests
        linkedChests.clear();
        if (tag.m_128425_("LinkedChests", 9)) {
            ListTag chestList = tag.m_128437_("LinkedChests", 10);
            for (int i = 0; i < chestList.size(); i++) {
                CompoundTag entryTag = chestList.m_128728_(i);
                String name = entryTag.m_128461_("Name");
                BlockPos pos = NbtUtils.m_129239_(entryTag.m_128469_("Pos"));
                linkedChests.put(name, pos);
            }
        }

        // OutputBox is reset to null when absent, so an unlinked save clears an earlier link.
        if (tag.m_128425_("OutputBox", 10)) {
            outputBoxPos = NbtUtils.m_129239_(tag.m_128469_("OutputBox"));
        } else {
            outputBoxPos = null;
        }
        if (tag.m_128441_("LastQuery")) {
            lastQuery = tag.m_128461_("LastQuery");
        }
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            ownerName = tag.m_128461_("OwnerName");
        }
        triggers.clear();
        if (tag.m_128425_("SqlTriggers", 9)) {
            ListTag triggerList = tag.m_128437_("SqlTriggers", 10);
            for (int i = 0; i < triggerList.size(); i++) {
                triggers.add(SqlTrigger.load(triggerList.m_128728_(i)));
            }
        }
    }
}
