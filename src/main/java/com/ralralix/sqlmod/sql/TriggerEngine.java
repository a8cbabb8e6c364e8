/*
 * Runs a terminal's triggers on the server when the contents of their source inventories change.
 * Enabled triggers are grouped by source alias without regard to case. Each group's source is
 * resolved to a position, its inventory is hashed, and the group is evaluated only when the hash
 * differs from the one stored on the entity under that lowercase key. For each trigger whose
 * condition matches some stack, the action is split on semicolons. A bare INSERT INTO has a SELECT
 * from the source added to it. Each statement is passed to SqlEngine.executeQuery, and progress
 * and errors are sent to one chosen player.
 */
package com.ralralix.sqlmod.sql;

import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.QueryResponseS2CPacket;
import com.ralralix.sqlmod.util.InventoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.PacketDistributor;

/**
 * Motor de evaluacion de Triggers: revisa cambios en los cofres vinculados
 * y ejecuta las acciones de los triggers cuya condicion se cumple.
 */
public class TriggerEngine {

    public static void tick(Level level, BlockPos pos, SqlTerminalBlockEntity entity) {
        // On the client the level is not a ServerLevel, so nothing runs there.
        if (!(level instanceof ServerLevel serverLevel)) return;

        var triggers = entity.getTriggers();
        if (triggers == null || triggers.isEmpty()) return;

        // Takes the first player in the m_11314_() stream whose m_20148_() value entity.isOwner
        // accepts. Failing that, it takes the first player in the stream, or null if there are
        // none. The orElse argument is built on every call, even when an owner is found.
        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11314_().stream()
                .filter(p -> entity.isOwner(p.m_20148_()))
                .findFirst()
                .orElse(serverLevel.m_7654_().m_6846_().m_11314_().stream().findFirst().orElse(null));

        // Agrupar triggers por su fuente
        Map<String, String> originalSources = new HashMap<>();
        // Keys are lowercase, and originalSources keeps the spelling of the first trigger seen for
        // each key. For example, triggers on "Input1" and "input1" form one group under the alias
        // "Input1". HashMap iteration order is unspecified.
        Map<String, List<SqlTrigger>> triggersBySource = new HashMap<>();
        for (SqlTrigger trigger : triggers) {
            if (!trigger.enabled) continue;
            String lowerSource = trigger.source.toLowerCase(Locale.ROOT);
            originalSources.putIfAbsent(lowerSource, trigger.source);
            triggersBySource.computeIfAbsent(lowerSource, k -> new ArrayList<>()).add(trigger);
        }

        // Procesar cada fuente unica
        for (var entry : triggersBySource.entrySet()) {
            String key = entry.getKey();
            String source = originalSources.get(key);
            BlockPos sourcePos = resolveSource(entity, source);
            
            // These checks come before the hash comparison, so the error is sent on every call
            // while the source stays unresolved or unloaded.
            if (sourcePos == null) {
                if (player != null) notifyPlayer(player, "§c[Trigger Engine] Error: Source chest '" + source + "' for trigger is not linked or not found.");
                continue;
            }
            
            BlockEntity sourceEntity = level.m_7702_(sourcePos);
            if (sourceEntity == null) {
                if (player != null) notifyPlayer(player, "§c[Trigger Engine] Error: Chest '" + source + "' block entity is not loaded in the world.");
                continue;
            }

            // Solo procesamos si hubo cambios en el hash
            long hash = calculateInventoryHash(level, sourcePos, sourceEntity, player);
            // The new hash is stored before any action runs. Actions therefore fire once per
            // inventory change, even if they fail.
            if (hash != entity.getSourceHash(key)) {
                entity.setSourceHash(key, hash);

                for (SqlTrigger trigger : entry.getValue()) {
                    // ver si tiene items que cumplen el trigger
                    if (hasMatchingItems(level, sourcePos, sourceEntity, player, trigger.condition)) {
                        notifyPlayer(player, "§b[Trigger Engine] Trigger '" + trigger.name + "' matched condition: " 
                                + (trigger.condition != null ? trigger.condition : "*"));
                        // Every semicolon separates statements, including one inside a quoted
                        // value. Empty pieces, such as the one after a trailing ";", are skipped
                        // below.
                        String[] actions = trigger.action.split(";");
                        int fired = 0;
                        for (String part : actions) {
                            String statement = part.trim();
                            if (statement.isEmpty()) continue;

                            String upper = statement.toUpperCase(Locale.ROOT);
                            
                            // "INSERT INTO <destino>" sin SELECT se completa con la fuente del trigger
                            if (upper.startsWith("INSERT INTO ") && !upper.contains(" SELECT ")) {
                                int whereIdx = upper.indexOf(" WHERE ");
                                if (whereIdx != -1) {
                                    // 12 is the length of "INSERT INTO ". For example, with source
                                    // Input1, "INSERT INTO OutputBox WHERE Count > 5" becomes
                                    // "INSERT INTO OutputBox SELECT * FROM Input1 WHERE Count >
                                    // 5".
                                    String destPart = statement.substring(12, whereIdx).trim();
                                    statement = "INSERT INTO " + destPart + " SELECT * FROM " + source + " " + statement.substring(whereIdx);
                                } else {
                                    // With no WHERE clause, the trigger's own condition is
                                    // appended unless it is null, blank or "*". For example,
                                    // "INSERT INTO OutputBox" with condition "Count >= 100"
                                    // becomes "INSERT INTO OutputBox SELECT * FROM Input1 WHERE
                                    // Count >= 100".
                                    String destPart = statement.substring(12).trim();
                                    statement = "INSERT INTO " + destPart + " SELECT * FROM " + source 
                                            + (trigger.condition != null && !trigger.condition.isBlank() && !trigger.condition.equals("*") ? " WHERE " + trigger.condition : "");
                                }
                            }

                            // The statement is run against the terminal's position, not the
                            // source's.
                            SqlEngine.executeQuery(level, pos, statement, player);
                            // This counts statements handed to SqlEngine, not statements that
                            // succeeded.
                            fired++;
                        }
                        if (player != null && fired > 0) {
                            notifyPlayer(player, "§b[Trigger §e" + trigger.name + "§b] §aFired §f" + fired + " action(s).");
                        }
                    } else if (player != null) {
                        notifyPlayer(player, "§7[Trigger Engine] Trigger '" + trigger.name + "' condition not met: " + trigger.condition);
                    }
                }
            }
        }
    }

    private static long calculateInventoryHash(Level level, BlockPos pos, BlockEntity entity, ServerPlayer player) {
        // Starts at 1. For each non-empty slot, the hash becomes hash*31 + itemId*count*(slot+1).
        // For example, with only slot 0 holding two of item id 5, the hash is 31 + 10 = 41. An
        // empty or missing inventory stays at 1. Overflow wraps, and different contents can
        // produce the same value.
        long[] hash = {1L};
        InventoryHelper.getInventory(level, pos, entity, player).ifPresent(handler -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stackInSlot = handler.getStackInSlot(i);
                if (!stackInSlot.m_41619_()) {
                    int itemId = Item.m_41393_(stackInSlot.m_41720_());
                    int count = stackInSlot.m_41613_();
                    hash[0] = hash[0] * 31L + ((long) itemId * count * (i + 1));
                }
            }
        });
        return hash[0];
    }

    private static boolean hasMatchingItems(Level level, BlockPos pos, BlockEntity entity, ServerPlayer player, String condition) {
        // Null, blank or "*" counts as a match even when the inventory is empty, because the check
        // returns before looking at any slot.
        if (condition == null || condition.isBlank() || condition.equals("*")) {
            return true; // Sin condicion, cualquier contenido cuenta
        }

        boolean[] found = {false};
        InventoryHelper.getInventory(level, pos, entity, player).ifPresent(handler -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stackInSlot = handler.getStackInSlot(i);
                // The first matching non-empty stack is enough, and the loop stops there.
                if (!stackInSlot.m_41619_() && SqlEngine.matchesWherePublic(stackInSlot, condition)) {
                    found[0] = true;
                    break;
                }
            }
        });
        return found[0];
    }

    private static BlockPos resolveSource(SqlTerminalBlockEntity entity, String alias) {
        // "OutputBox" or "output", in any case, resolves to the output box. Any other alias is
        // looked up among the linked chests.
        if (alias.equalsIgnoreCase("OutputBox") || alias.equalsIgnoreCase("output")) {
            return entity.getOutputBoxPos();
        }
        return entity.getLinkedChest(alias);
    }

    private static void notifyPlayer(ServerPlayer player, String message) {
        // Returning early here means callers may pass a null player.
        if (player == null) return;
        SqlModPacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new QueryResponseS2CPacket(message)
        );
    }
}
