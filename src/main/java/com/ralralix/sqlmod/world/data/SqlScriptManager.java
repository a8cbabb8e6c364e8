/*
 * Stores named scripts, split into macros and views, per block position in world-saved data. Each
 * position maps script names to script text in insertion order. The put and remove methods change
 * those maps and call m_77762_, while the getters read them. m_7176_ flattens both maps into
 * "Macros" and "Views" lists with one tag per name, repeating X, Y and Z, and load rebuilds the
 * nested maps from those tags.
 */
package com.ralralix.sqlmod.world.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class SqlScriptManager extends SavedData {
    private static final String DATA_NAME = "sqlmod_scripts";
    /**
     * The outer key is the block position and the inner LinkedHashMap keeps names in insertion
     * order. Save walks it in that order and load re-inserts in list order, so the order at each
     * position survives a reload.
     */
    private final Map<BlockPos, Map<String, String>> macros = new HashMap<>();
    private final Map<BlockPos, Map<String, String>> views = new HashMap<>();

    public static SqlScriptManager get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                SqlScriptManager::load,
                SqlScriptManager::new,
                DATA_NAME
        );
    }

    public static SqlScriptManager load(CompoundTag tag) {
        SqlScriptManager manager = new SqlScriptManager();

        // When the key is missing the section is skipped, leaving that map empty.
        if (tag.m_128441_("Macros")) {
            ListTag list = tag.m_128437_("Macros", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                BlockPos pos = new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
                String name = t.m_128461_("Name");
                String script = t.m_128461_("Script");
                // If the same position and name appear twice in the saved data, the last script
                // read wins.
                manager.macros.computeIfAbsent(pos, k -> new LinkedHashMap<>()).put(name, script);
            }
        }

        if (tag.m_128441_("Views")) {
            ListTag list = tag.m_128437_("Views", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                BlockPos pos = new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
                String name = t.m_128461_("Name");
                String script = t.m_128461_("Script");
                manager.views.computeIfAbsent(pos, k -> new LinkedHashMap<>()).put(name, script);
            }
        }

        return manager;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag macroList = new ListTag();
        for (Map.Entry<BlockPos, Map<String, String>> entry : macros.entrySet()) {
            BlockPos pos = entry.getKey();
            for (Map.Entry<String, String> subentry : entry.getValue().entrySet()) {
                CompoundTag t = new CompoundTag();
                // Coordinates are written on every entry so each tag stands alone and load needs
                // no grouping step.
                t.m_128405_("X", pos.m_123341_()); t.m_128405_("Y", pos.m_123342_()); t.m_128405_("Z", pos.m_123343_());
                t.m_128359_("Name", subentry.getKey());
                t.m_128359_("Script", subentry.getValue());
                macroList.add(t);
            }
        }
        tag.m_128365_("Macros", macroList);

        ListTag viewList = new ListTag();
        for (Map.Entry<BlockPos, Map<String, String>> entry : views.entrySet()) {
            BlockPos pos = entry.getKey();
            for (Map.Entry<String, String> subentry : entry.getValue().entrySet()) {
                CompoundTag t = new CompoundTag();
                t.m_128405_("X", pos.m_123341_()); t.m_128405_("Y", pos.m_123342_()); t.m_128405_("Z", pos.m_123343_());
                t.m_128359_("Name", subentry.getKey());
                t.m_128359_("Script", subentry.getValue());
                viewList.add(t);
            }
        }
        tag.m_128365_("Views", viewList);

        return tag;
    }

    public void putMacro(BlockPos pos, String name, String script) {
        // Putting a name that already exists replaces its script but keeps the name's original
        // place in the order.
        macros.computeIfAbsent(pos, k -> new LinkedHashMap<>()).put(name, script);
        m_77762_();
    }

    public Map<String, String> getMacros(BlockPos pos) {
        // Returns the stored inner map itself, so a caller that modifies it changes saved state
        // without m_77762_ being called. With no entries at that position it returns an immutable
        // empty map.
        return macros.getOrDefault(pos, Collections.emptyMap());
    }

    public boolean removeMacro(BlockPos pos, String name) {
        Map<String, String> chestMacros = macros.get(pos);
        // Removing the last name leaves an empty inner map in place; m_7176_ writes no tags for
        // it, so it is gone after a reload.
        if (chestMacros != null && chestMacros.remove(name) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public void putView(BlockPos pos, String name, String script) {
        views.computeIfAbsent(pos, k -> new LinkedHashMap<>()).put(name, script);
        m_77762_();
    }

    public Map<String, String> getViews(BlockPos pos) {
        return views.getOrDefault(pos, Collections.emptyMap());
    }

    public boolean removeView(BlockPos pos, String name) {
        Map<String, String> chestViews = views.get(pos);
        if (chestViews != null && chestViews.remove(name) != null) {
            m_77762_();
            return true;
        }
        return false;
    }
}
