/*
 * Reads SQL-like text typed at a terminal block and turns it into item operations on the chests
 * linked to that terminal: moving, deleting, counting, sorting, compacting and spreading stacks.
 * executeQuery is the entry point: it splits a script into statements, and
 * executeSingleTerminalQuery routes each one by its leading keywords. Most commands resolve chest
 * names through the terminal and read inventories through InventoryHelper. They filter stacks with
 * the shared WHERE evaluator (evalBooleanExpr and matchesSingleCondition) and report back through
 * sendResponse. SELECT tags each stack it sends to the Output Box with its origin chest and slot,
 * and ROLLBACK (returnItems) reads those tags to put the stacks back. Macros and views are stored
 * per terminal position in SqlScriptManager and run by feeding their text back into the same entry
 * points.
 */
package com.ralralix.sqlmod.sql;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlOutputBoxBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.QueryResponseS2CPacket;
import com.ralralix.sqlmod.network.packet.SyncTriggersS2CPacket;
import com.ralralix.sqlmod.util.InventoryHelper;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;
import com.ralralix.sqlmod.world.data.SqlScriptManager;
import com.ralralix.sqlmod.world.data.VirtualDeliverySystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.PacketDistributor;

/**
 * All members are static, so the only state kept between calls is the pair of name sets below,
 * which guard macro and view recursion. Everything else is rebuilt from the world, the terminal
 * and the command text on every call.
 */
public class SqlEngine {
    /** The macros and views being run or read right now, so one that reaches itself again stops. */
    private static final Set<String> RUNNING_MACROS = new HashSet<>();
    /**
     * Both sets are static and keyed only by the lowercased name, so one guard is shared by every
     * terminal. Each name is removed in a finally block once its run ends, so a failed run does
     * not leave the name blocked.
     */
    private static final Set<String> OPEN_VIEWS = new HashSet<>();

    /**
     * Public entry point for one line of input from a terminal at pos. A portable terminal gets
     * its own SELECT-only path. A regular terminal gets script splitting, and each statement then
     * goes through executeSingleTerminalQuery. Macros call back into this method with their stored
     * body, so a macro body is split the same way as typed input.
     */
    public static void executeQuery(Level level, BlockPos pos, String rawCommand, ServerPlayer player) {
        BlockEntity be = level.m_7702_(pos);

        // Handle Portable Terminal
        if (be instanceof PortableTerminalBlockEntity portable) {
            // The portable path is taken before the null and trim handling below, so it does its
            // own trimming of rawCommand.
            executePortableQuery(level, portable, rawCommand, player);
            return;
        }

        // Any other block entity, or none at pos, ends the call with an error. The pattern
        // variable terminal is only bound past this check.
        if (!(be instanceof SqlTerminalBlockEntity terminal)) {
            sendResponse(player, "Error: Terminal not found.");
            return;
        }

        String cmd = rawCommand == null ? "" : rawCommand.trim();
        // Blank input returns without sending any reply to the player.
        if (cmd.isEmpty()) return;

        String upperCmd = cmd.toUpperCase(Locale.ROOT);

        // === Support for Scripts (Multiple Commands) ===
        // A macro or trigger body keeps its semicolons unless another CREATE follows it
        if (cmd.contains(";") && (!upperCmd.startsWith("CREATE MACRO ") && !upperCmd.startsWith("CREATE TRIGGER ") || upperCmd.contains("; CREATE "))) {
            // A split happens only at a semicolon followed by a known statement keyword, because
            // of the lookahead. For example, "SELECT * FROM a; INSERT INTO b" gives two
            // statements. A semicolon before any other word stays inside its segment. The keywords
            // are matched without regard to case.
            String[] commands = cmd.split("(?i);\\s*(?=CREATE\\s+|INSERT\\s+|SELECT\\s+|DELETE\\s+|DROP\\s+|ENABLE\\s+|DISABLE\\s+|OPTIMIZE\\s+|ALTER\\s+|DISTRIBUTE\\s+|RUN\\s+|EXEC\\s+|SHOW\\s+|SORT\\s+|COMMIT\\s+|ROLLBACK\\b)");
            
            // If we have actual segments (lookahead works successfully)
            if (commands.length > 1) {
                for (String c : commands) {
                    String trimmed = c.trim();
                    // Only the last segment can still end in a semicolon, because the split
                    // consumes the others; it is stripped here so the dispatcher sees a bare
                    // statement.
                    if (trimmed.endsWith(";")) {
                        trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
                    }
                    if (!trimmed.isEmpty()) {
                        executeSingleTerminalQuery(level, pos, terminal, trimmed, player);
                    }
                }
                return;
            } else if (upperCmd.startsWith("CREATE TRIGGER ")) {
                // Keep single statement
            } else {
                // Plain split fallback
                String[] fallback = cmd.split(";");
                // The plain split cuts at every semicolon, whatever follows it. It is only used
                // when the keyword split found a single segment and the input is not a trigger
                // definition.
                if (fallback.length > 1) {
                    for (String c : fallback) {
                        String trimmed = c.trim();
                        if (!trimmed.isEmpty()) {
                            executeSingleTerminalQuery(level, pos, terminal, trimmed, player);
                        }
                    }
                    return;
                }
            }
        }

        // Remove trailing semicolons for single queries
        if (cmd.endsWith(";")) {
            cmd = cmd.substring(0, cmd.length() - 1).trim();
        }

        executeSingleTerminalQuery(level, pos, terminal, cmd, player);
    }

    /**
     * Routes one statement with no trailing semicolon by checking its uppercased form in a fixed
     * order. SHOW forms must match exactly, while the others match by prefix. Because "SELECT" is
     * checked without a trailing space, any statement starting with those six letters is routed to
     * a select. Input that matches nothing gets a syntax hint listing the main commands.
     */
    private static void executeSingleTerminalQuery(Level level, BlockPos pos, SqlTerminalBlockEntity terminal, String cmd, ServerPlayer player) {
        String upperCmd = cmd.toUpperCase(Locale.ROOT);
        if (upperCmd.startsWith("CREATE MACRO ")) {
            executeMacroCreate(level, pos, cmd, player);
        } else if (upperCmd.equals("SHOW MACROS")) {
            executeMacroShow(level, pos, player);
        } else if (upperCmd.startsWith("DROP MACRO ")) {
            executeMacroDrop(level, pos, cmd, player);
        } else if (upperCmd.startsWith("EXEC ") || upperCmd.startsWith("RUN ")) {
            executeMacroRun(level, pos, cmd, player);
        } else if (upperCmd.startsWith("CREATE VIEW ")) {
            executeViewCreate(level, pos, cmd, player);
        } else if (upperCmd.equals("SHOW VIEWS")) {
            executeViewShow(level, pos, player);
        } else if (upperCmd.startsWith("DROP VIEW ")) {
            executeViewDrop(level, pos, cmd, player);
        } else if (upperCmd.equals("ROLLBACK")) {
            // ROLLBACK needs the terminal's Output Box, because returnItems reads the origin tags
            // from that box's stacks. The success message is sent even when returnItems found
            // nothing to move, and returnItems sends its own status line as well.
            BlockPos outPos = terminal.getOutputBoxPos();
            if (outPos == null) {
                sendResponse(player, "Error: No Output Box linked for ROLLBACK.");
            } else {
                returnItems(level, outPos, player);
                sendResponse(player, "ROLLBACK ejecutado: ítems devueltos desde Output Box a sus cofres de origen.");
            }
        } else if (upperCmd.startsWith("COMMIT TO ")) {
            // "COMMIT TO tabla" is equivalent to "INSERT INTO tabla"
            String target = cmd.substring(10).trim();
            // The 10 skipped characters are "COMMIT TO ", so "COMMIT TO vault" becomes "INSERT
            // INTO vault". Any WHERE clause after the name is carried over into the insert.
            executeInsert(level, terminal, "INSERT INTO " + target, player);
        } else if (upperCmd.startsWith("OPTIMIZE TABLE ") || upperCmd.startsWith("OPTIMIZE ")) {
            // Syntax: OPTIMIZE [TABLE] <cofre|*>
            String tail = upperCmd.startsWith("OPTIMIZE TABLE ") ? cmd.substring(15).trim() : cmd.substring(9).trim();
            // The offsets 15 and 9 are the lengths of "OPTIMIZE TABLE " and "OPTIMIZE ", so tail
            // is the chest name or "*".
            executeOptimize(level, terminal, tail, player);
        } else if (upperCmd.startsWith("ALTER TABLE ") || upperCmd.startsWith("SORT TABLE ")) {
            // Syntax: ALTER TABLE <cofre|*> ORDER BY nombre|cantidad|dano|rareza|mod [ASC|DESC]
            // Alias: SORT TABLE <cofre> [BY campo [ASC|DESC]]
            executeSortTable(level, terminal, cmd, upperCmd, player);
        } else if (upperCmd.startsWith("DISTRIBUTE FROM ")) {
            // Syntax: DISTRIBUTE FROM <origen|*> INTO (<dest1>, <dest2>, ...) [WHERE ...] [LIMIT n]
            executeDistribute(level, terminal, cmd, upperCmd, player);
        } else if (upperCmd.startsWith("SELECT")) {
            // COUNT, SUM and GROUP BY queries only count items and never move them. Every other
            // SELECT moves the matched stacks, to the Output Box here since no target is given.
            if (isAggregationQuery(upperCmd)) {
                executeAggregateSelect(level, terminal, cmd, upperCmd, player);
            } else {
                executeSelect(level, terminal, cmd, upperCmd, player, null);
            }
        } else if (upperCmd.startsWith("INSERT INTO")) {
            executeInsert(level, terminal, cmd, player);
        } else if (upperCmd.startsWith("DELETE FROM")) {
            executeDelete(level, terminal, cmd, upperCmd, player);
        } else if (upperCmd.startsWith("CREATE TRIGGER")) {
            executeTriggerCreate(terminal, cmd, player);
        } else if (upperCmd.equals("SHOW TRIGGERS")) {
            executeTriggerShow(terminal, player);
        } else if (upperCmd.startsWith("DROP TRIGGER")) {
            executeTriggerDrop(terminal, cmd, player);
        } else if (upperCmd.startsWith("ENABLE TRIGGER")) {
            executeTriggerSetEnabled(terminal, cmd, player, true);
        } else if (upperCmd.startsWith("DISABLE TRIGGER")) {
            executeTriggerSetEnabled(terminal, cmd, player, false);
        } else {
            sendResponse(player, "Syntax Error. Try: SELECT, INSERT INTO, DELETE FROM, OPTIMIZE TABLE, ALTER TABLE, DISTRIBUTE, ROLLBACK, COMMIT TO, CREATE MACRO, CREATE TRIGGER");
        }
    }

    /**
     * Only COUNT at the very start counts, while SUM( and GROUP BY may appear anywhere in the
     * statement. The check runs on the uppercased text.
     */
    private static boolean isAggregationQuery(String upperCmd) {
        // SELECT COUNT(...), SUM(...), ... FROM ... GROUP BY ...
        return upperCmd.startsWith("SELECT COUNT(") || upperCmd.contains("SUM(") || upperCmd.contains(" GROUP BY ");
    }

    /**
     * Walks every non-empty stack in the source chests that passes the WHERE clause. It adds up
     * the stack and item totals and sums item amounts per group key in insertion order. It then
     * prints a single total or, with GROUP BY, a sorted and filtered group list. No items are
     * moved.
     */
    private static void executeAggregateSelect(Level level, SqlTerminalBlockEntity terminal, String cmd, String upperCmd, ServerPlayer player) {
        // Forms supported:
        //  SELECT COUNT(*) FROM <cofre|*> [WHERE ...]
        //  SELECT SUM(cantidad) FROM <cofre|*> [WHERE ...]
        //  SELECT COUNT(*) FROM <cofre|*> GROUP BY nombre|mod|rareza|tabla [HAVING SUM(...) op n] [ORDER BY ... [ASC|DESC]]
        int fromIdx = upperCmd.indexOf(" FROM ");
        // The leading and trailing spaces in " FROM " keep words that merely contain FROM from
        // being taken as the clause.
        if (fromIdx == -1) {
            sendResponse(player, "Syntax Error: Missing FROM clause.");
            return;
        }

        // Each clause is searched only after FROM, and each clause's text ends at the nearest
        // later clause, whatever order the clauses were typed in.
        int whereIdx = upperCmd.indexOf(" WHERE ", fromIdx);
        int groupIdx = upperCmd.indexOf(" GROUP BY ", fromIdx);
        int havingIdx = upperCmd.indexOf(" HAVING ", fromIdx);
        int orderIdx = upperCmd.indexOf(" ORDER BY ", fromIdx);

        // The source runs up to the first clause that is present. For example, with length 60,
        // WHERE at 20, no GROUP BY, no HAVING and ORDER BY at 45, firstPositive returns 20. The 6
        // skipped characters are " FROM ".
        String sourceStr = cmd.substring(fromIdx + 6, firstPositive(cmd.length(), whereIdx, groupIdx, havingIdx, orderIdx)).trim();

        String wherePart = null;
        if (whereIdx != -1) {
            wherePart = cmd.substring(whereIdx + 7, firstPositive(cmd.length(), groupIdx, havingIdx, orderIdx)).trim();
        }

        String groupCol = null;
        if (groupIdx != -1) {
            groupCol = cmd.substring(groupIdx + 10, firstPositive(cmd.length(), havingIdx, orderIdx)).trim().toLowerCase(Locale.ROOT);
        }

        String havingPart = null;
        if (havingIdx != -1) {
            havingPart = cmd.substring(havingIdx + 8, firstPositive(cmd.length(), orderIdx)).trim();
        }

        // Resolve sources
        Map<String, BlockPos> sources = new LinkedHashMap<>();
        // "*" takes every chest linked to the terminal, keeping the map's names so a table group
        // key can report them. A named chest that is not linked stops the whole query.
        if (sourceStr.equals("*")) {
            sources.putAll(terminal.getLinkedChests());
        } else {
            BlockPos pos = terminal.getLinkedChest(sourceStr);
            if (pos == null) {
                sendResponse(player, "Error: Chest '" + sourceStr + "' not linked.");
                return;
            }
            sources.put(sourceStr, pos);
        }

        // Aggregate
        Map<String, Integer> groupMap = new LinkedHashMap<>(); // key -> sum/count
        // The totals are one-element arrays so the inventory lambda below can update them.
        int[] totalItems = {0};
        int[] totalStacks = {0};

        final String finalWhere = wherePart;
        final String finalGroupCol = groupCol;

        for (var entry : sources.entrySet()) {
            String chestName = entry.getKey();
            BlockPos pos = entry.getValue();
            // Positions that fail the m_46749_ check, or that have no block entity, are skipped
            // silently and add nothing to the totals.
            if (!level.m_46749_(pos)) continue;

            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;

            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (stack.m_41619_()) continue;

                    // Stacks are filtered before they are counted, so all three totals reflect
                    // only matching stacks.
                    if (!matchesWhere(stack, finalWhere)) continue;

                    totalStacks[0]++;
                    totalItems[0] += stack.m_41613_();

                    // When there is no GROUP BY, the grouping still runs by "nombre". Its map size
                    // then gives the number of distinct item keys shown by COUNT.
                    String key = getGroupKey(stack, chestName, finalGroupCol != null ? finalGroupCol : "nombre");
                    groupMap.put(key, groupMap.getOrDefault(key, 0) + stack.m_41613_());
                }
            });
        }

        // Resultado sin GROUP BY
        if (finalGroupCol == null) {
            // COUNT reports the item total, the stack total and the number of distinct keys. For
            // example, 3 stacks of 64 stone and 1 of 10 dirt give 202 items, 4 stacks and 2 types.
            if (upperCmd.startsWith("SELECT COUNT")) {
                sendResponse(player, "§aCOUNT(*): §e" + totalItems[0] + " ítems §7(" + totalStacks[0] + " stacks, " + groupMap.size() + " tipos)");
                return;
            } else if (upperCmd.contains("SUM(")) {
                // SUM reports the same item total as COUNT, plus how many source chests were
                // resolved. That number includes chests that were skipped as unavailable.
                sendResponse(player, "§aSUM(cantidad): §e" + totalItems[0] + " ítems §7en " + sources.size() + " cofre(s).");
                return;
            }
        }

        // Con GROUP BY
        List<Map.Entry<String, Integer>> results = new ArrayList<>(groupMap.entrySet());

        if (havingPart != null && !havingPart.isEmpty()) {
            // The function calls and all whitespace are stripped, leaving only the comparison. For
            // example, "SUM(cantidad) >= 10" becomes ">=10", and evaluateCondition tests it
            // against each group's summed amount. A HAVING clause that leaves no known operator
            // removes every group.
            String having = havingPart.replaceAll("(?i)SUM\\s*\\([^)]*\\)", "").replaceAll("(?i)COUNT\\s*\\([^)]*\\)", "").replaceAll("\\s+", "");
            // After stripping the function only the comparison (e.g. ">=10") is left to evaluate
            results.removeIf(e -> !evaluateCondition(e.getValue(), having));
        }

        // ORDER BY: descending unless an ORDER BY without DESC is given
        final boolean desc = orderIdx == -1 || upperCmd.substring(orderIdx).contains("DESC");
        // The sort only looks at the summed amount. List.sort is stable, so groups with equal sums
        // keep the order in which they were first seen.
        results.sort((a, b) -> {
            return desc ? Integer.compare(b.getValue(), a.getValue()) : Integer.compare(a.getValue(), b.getValue());
        });

        if (results.isEmpty()) {
            sendResponse(player, "§e0 grupos coinciden con la consulta.");
            return;
        }

        StringBuilder out = new StringBuilder();
        // groupCol was lowercased when parsed, so the header shows the lowercase column name.
        out.append("§a=== GROUP BY ").append(groupCol).append(" (").append(results.size()).append(" grupos) ===");
        int shown = 0;
        for (var e : results) {
            out.append("\n§b• ").append(e.getKey()).append(": §e").append(e.getValue());
            shown++;
            // At most 15 groups are printed. For example, 20 groups print the first 15 and then a
            // line saying 5 more exist; exactly 15 groups print all of them with no extra line.
            if (shown >= 15 && results.size() > 15) {
                out.append("\n§7... y ").append(results.size() - 15).append(" grupos más.");
                break;
            }
        }
        sendResponse(player, out.toString());
    }

    /**
     * Maps a stack to its bucket for one grouping column. "mod" uses the registry namespace and
     * "rareza"/"rarity" the rarity name in lowercase. The table aliases use the chest name.
     * Anything else, including "nombre", uses the id path without its namespace, so items with the
     * same path from different namespaces share one bucket.
     */
    private static String getGroupKey(ItemStack stack, String chestName, String col) {
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return switch (col) {
            case "mod" -> id != null ? id.m_135827_() : "unknown";
            case "rareza", "rarity" -> stack.m_41791_().name().toLowerCase(Locale.ROOT);
            case "tabla", "table", "cofre", "chest" -> chestName;
            default -> id != null ? id.m_135815_() : stack.m_41786_().getString();
        };
    }

    /**
     * Returns the smallest index that is not -1, or defaultVal if none is smaller. For example,
     * firstPositive(50, -1, 30, 12) returns 12, and firstPositive(50, -1, -1) returns 50. The name
     * says positive, but a found index of 0 is also accepted.
     */
    private static int firstPositive(int defaultVal, int... vals) {
        int best = defaultVal;
        for (int v : vals) {
            if (v != -1 && v < best) best = v;
        }
        return best;
    }

    /**
     * Resolves "*" or one linked chest, then runs compactInventory on each available inventory and
     * reports the total merge count. A chest name that is not linked aborts before any chest is
     * touched.
     */
    private static void executeOptimize(Level level, SqlTerminalBlockEntity terminal, String sourceStr, ServerPlayer player) {
        List<BlockPos> sources = new ArrayList<>();
        if (sourceStr.equals("*")) {
            sources.addAll(terminal.getLinkedChests().values());
        } else {
            BlockPos pos = terminal.getLinkedChest(sourceStr);
            if (pos == null) {
                sendResponse(player, "Error: Chest '" + sourceStr + "' not linked.");
                return;
            }
            sources.add(pos);
        }

        int[] mergedStacks = {0};
        int[] tables = {0};

        for (BlockPos pos : sources) {
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;

            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                int merged = compactInventory(handler);
                // compactInventory never returns a negative number, so every chest whose inventory
                // was present adds one to the chest count.
                if (merged >= 0) {
                    mergedStacks[0] += merged;
                    tables[0]++;
                }
            });
        }

        sendResponse(player, "§aOPTIMIZE completado en " + tables[0] + " cofre(s): §e" + mergedStacks[0] + " stacks fusionados/compactados.");
    }

    /**
     * Works in two passes over one item handler. It first tops up partial stacks from compatible
     * stacks in later slots, then slides stacks toward the front into empty slots. Every move is
     * simulated first and then repeated for real with the amount the simulation accepted. It
     * returns the number of transfers made in the first pass; the second pass is not counted.
     */
    private static int compactInventory(IItemHandler handler) {
        int merges = 0;
        int slots = handler.getSlots();

        // Step 1: merge stacks that CAN stack into the same slot.
        // We iterate slot by slot; for each non-empty stack, try to top it up
        // from any compatible later stacks.
        for (int i = 0; i < slots; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            // The cap is the lower of the stack's own limit and the slot's limit. A stack already
            // at that cap is skipped as a receiver.
            int maxStack = Math.min(stack.m_41741_(), handler.getSlotLimit(i));
            if (stack.m_41613_() >= maxStack) continue;

            for (int j = i + 1; j < slots; j++) {
                ItemStack other = handler.getStackInSlot(j);
                if (other.m_41619_()) continue;
                if (!ItemHandlerHelper.canItemStacksStack(stack, other)) continue;

                // The receiving slot is read again on each inner step because earlier transfers in
                // this loop have already grown it.
                int space = maxStack - handler.getStackInSlot(i).m_41613_();
                if (space <= 0) break;

                // The extract is simulated first so that a slot which refuses extraction is
                // skipped without losing items.
                ItemStack moved = handler.extractItem(j, space, true);
                if (moved.m_41619_()) continue;

                ItemStack leftover = handler.insertItem(i, moved, true);
                int actuallyMoved = moved.m_41613_() - leftover.m_41613_();
                if (actuallyMoved > 0) {
                    // Only the amount the simulated insert accepted is extracted for real. Nothing
                    // should be left over, which keeps items from being dropped between the two
                    // handler calls.
                    handler.insertItem(i, handler.extractItem(j, actuallyMoved, false), false);
                    merges++;
                }
            }
        }

        // Step 2: compact non-empty stacks to the front of the inventory order.
        int write = 0;
        // write counts the non-empty stacks seen so far and is the slot each stack should end up
        // in. For example, [A, empty, B] moves B from slot 2 into slot 1. write advances even when
        // a stack cannot move, so the later stacks aim one slot further on.
        for (int read = 0; read < slots; read++) {
            ItemStack stack = handler.getStackInSlot(read);
            if (stack.m_41619_()) continue;

            if (read != write) {
                ItemStack destination = handler.getStackInSlot(write);
                // A stack moves only into an empty slot, and only if the whole amount fits there.
                // Otherwise it stays where it is and the gap remains.
                if (destination.m_41619_()) {
                    ItemStack simulated = handler.extractItem(read, stack.m_41613_(), true);
                    ItemStack leftover = handler.insertItem(write, simulated, true);
                    if (leftover.m_41619_()) {
                        handler.insertItem(write, handler.extractItem(read, stack.m_41613_(), false), false);
                    }
                }
            }
            write++;
        }

        return merges;
    }

    /**
     * Both forms compact each chest, pull out every stack that can be fully extracted, sort those
     * stacks with applyOrder and insert them back with insertItemStacked. Since the pulled slots
     * are empty by then, the stacks refill in sorted order. SORT TABLE is handled and returns
     * inside the else branch; ALTER TABLE is only checked there and then runs after it.
     */
    private static void executeSortTable(Level level, SqlTerminalBlockEntity terminal, String cmd, String upperCmd, ServerPlayer player) {
        // Used when SORT TABLE has no BY part: ascending by item id.
        String field = "nombre ASC";

        if (upperCmd.startsWith("ALTER TABLE ")) {
            // Syntax: ALTER TABLE <cofre|*> ORDER BY <campo> [ASC|DESC]
            int orderIdx = upperCmd.indexOf(" ORDER BY ");
            if (orderIdx == -1) {
                sendResponse(player, "Syntax Error. Use: ALTER TABLE <cofre|*> ORDER BY <nombre|cantidad|dano|rareza|mod> [ASC|DESC]");
                return;
            }
        } else {
            // Alias: SORT TABLE <cofre> [BY campo [ASC|DESC]]
            int byIdx = upperCmd.indexOf(" BY ");
            String sourceStr;
            if (byIdx != -1) {
                // 11 is the length of "SORT TABLE ". The field runs from the 4 characters of " BY
                // " to the end, so "SORT TABLE a BY cantidad DESC" sorts by count, largest first.
                sourceStr = cmd.substring(11, byIdx).trim();
                field = cmd.substring(byIdx + 4).trim();
            } else {
                sourceStr = cmd.substring(11).trim();
            }

            List<BlockPos> sources = new ArrayList<>();
            if (sourceStr.equals("*")) {
                sources.addAll(terminal.getLinkedChests().values());
            } else {
                BlockPos pos = terminal.getLinkedChest(sourceStr);
                if (pos == null) {
                    sendResponse(player, "Error: Chest '" + sourceStr + "' not linked.");
                    return;
                }
                sources.add(pos);
            }

            String finalField = field;
            int[] sortedChests = {0};

            for (BlockPos pos : sources) {
                if (!level.m_46749_(pos)) continue;
                BlockEntity be = level.m_7702_(pos);
                if (be == null) continue;

                InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                    // Compacting first merges partial stacks, so the sort has fewer and fuller
                    // stacks to place.
                    compactInventory(handler);
                    
                    List<RowMatch> matches = new ArrayList<>();
                    List<Integer> stacksToPull = new ArrayList<>();
                    // Only slots whose whole amount can be taken, checked by simulation, are
                    // pulled. A slot that would give up part or nothing stays in place and is not
                    // sorted.
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack stack = handler.getStackInSlot(i);
                        if (!stack.m_41619_()) {
                            ItemStack sim = handler.extractItem(i, stack.m_41613_(), true);
                            if (sim.m_41613_() == stack.m_41613_()) {
                                stacksToPull.add(i);
                            }
                        }
                    }

                    for (int i : stacksToPull) {
                        ItemStack stack = handler.extractItem(i, handler.getStackInSlot(i).m_41613_(), false);
                        if (!stack.m_41619_()) {
                            matches.add(new RowMatch(pos, handler, i, stack));
                        }
                    }

                    applyOrder(matches, finalField);

                    for (RowMatch m : matches) {
                        // insertItemStacked tops up matching stacks before it uses empty slots.
                        // Stacks of the same item in the sorted list can merge on the way back in.
                        ItemHandlerHelper.insertItemStacked(handler, m.stack, false);
                    }
                    sortedChests[0]++;
                });
            }
            sendResponse(player, "§aOrdenamiento completado en " + sortedChests[0] + " cofre(s) [ORDER BY " + finalField + "].");
            return;
        }

        // ALTER TABLE execution
        int orderIdx = upperCmd.indexOf(" ORDER BY ");
        // 12 is the length of "ALTER TABLE ". orderIdx was checked above, so both substrings have
        // valid bounds. The rest of the clause, such as "rareza DESC", is passed on to applyOrder
        // unchanged.
        String sourceStr = cmd.substring(12, orderIdx).trim();
        String sortTail = cmd.substring(orderIdx + 10).trim();

        List<BlockPos> sources = new ArrayList<>();
        if (sourceStr.equals("*")) {
            sources.addAll(terminal.getLinkedChests().values());
        } else {
            BlockPos pos = terminal.getLinkedChest(sourceStr);
            if (pos == null) {
                sendResponse(player, "Error: Chest '" + sourceStr + "' not linked.");
                return;
            }
            sources.add(pos);
        }

        int[] sortedChests = {0};

        for (BlockPos pos : sources) {
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;

            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                compactInventory(handler);
                
                List<RowMatch> matches = new ArrayList<>();
                List<Integer> stacksToPull = new ArrayList<>();
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.m_41619_()) {
                        ItemStack sim = handler.extractItem(i, stack.m_41613_(), true);
                        if (sim.m_41613_() == stack.m_41613_()) {
                            stacksToPull.add(i);
                        }
                    }
                }

                for (int i : stacksToPull) {
                    ItemStack stack = handler.extractItem(i, handler.getStackInSlot(i).m_41613_(), false);
                    if (!stack.m_41619_()) {
                        matches.add(new RowMatch(pos, handler, i, stack));
                    }
                }

                applyOrder(matches, sortTail);

                for (RowMatch m : matches) {
                    ItemHandlerHelper.insertItemStacked(handler, m.stack, false);
                }
                sortedChests[0]++;
            });
        }
        sendResponse(player, "§aOrdenamiento completado en " + sortedChests[0] + " cofre(s) [ORDER BY " + sortTail + "].");
    }

    /**
     * Parses a source, a parenthesised list of destinations, and optional WHERE and LIMIT clauses.
     * It collects the matching stacks from the sources and hands them out one stack at a time,
     * rotating through the destinations. A destination name that is not linked aborts the command
     * before anything moves.
     */
    private static void executeDistribute(Level level, SqlTerminalBlockEntity terminal, String cmd, String upperCmd, ServerPlayer player) {
        // Syntax: DISTRIBUTE FROM <origen|*> INTO (<dest1>, <dest2>, ...) [WHERE ...] [LIMIT n]
        int intoIdx = upperCmd.indexOf(" INTO ");
        if (intoIdx == -1) {
            sendResponse(player, "Syntax Error. Use: DISTRIBUTE FROM <origen|*> INTO (<dest1>, <dest2>) [WHERE ...] [LIMIT n]");
            return;
        }

        // 16 is the length of "DISTRIBUTE FROM ". The source is everything up to " INTO ".
        String sourceStr = cmd.substring(16, intoIdx).trim();

        int parenStart = cmd.indexOf('(', intoIdx);
        // The closing parenthesis is searched after the opening one, so a ')' earlier in the text
        // is ignored. If there is no '(', parenStart + 1 is 0 and the error path below catches it.
        int parenEnd = cmd.indexOf(')', parenStart + 1);
        if (parenStart == -1 || parenEnd == -1) {
            sendResponse(player, "Syntax Error: Destination list must be in parentheses, e.g. INTO (cofre1, cofre2)");
            return;
        }

        String destListRaw = cmd.substring(parenStart + 1, parenEnd).trim();
        String[] destNames = destListRaw.split(",");
        List<IItemHandler> destHandlers = new ArrayList<>();
        // Blank names, as from "(a,,b)", are skipped. Linked chests that fail the m_46749_ check
        // or have no block entity are left out without an error, so the rotation only covers the
        // destinations that are available.
        for (String d : destNames) {
            String name = d.trim();
            if (name.isEmpty()) continue;
            BlockPos pos = terminal.getLinkedChest(name);
            if (pos == null) {
                sendResponse(player, "Error: Destination chest '" + name + "' not linked.");
                return;
            }
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;
            InventoryHelper.getInventory(level, pos, be, player).ifPresent(destHandlers::add);
        }

        if (destHandlers.isEmpty()) {
            sendResponse(player, "Error: No valid loaded destination chests found.");
            return;
        }

        // WHERE and LIMIT are looked for only after the closing parenthesis, so names in the list
        // cannot be read as clauses.
        int whereIdx = upperCmd.indexOf(" WHERE ", parenEnd);
        int limitIdx = upperCmd.indexOf(" LIMIT ", parenEnd);

        String wherePart = null;
        if (whereIdx != -1) {
            wherePart = cmd.substring(whereIdx + 7, limitIdx != -1 ? limitIdx : cmd.length()).trim();
        }

        // -1 means no limit. Text that is not a whole number after LIMIT aborts the command before
        // any item moves.
        int limit = -1;
        if (limitIdx != -1) {
            try {
                limit = Integer.parseInt(cmd.substring(limitIdx + 7).trim());
            } catch (NumberFormatException e) {
                sendResponse(player, "Error: LIMIT must be a number.");
                return;
            }
        }

        // Resolve source chests
        List<BlockPos> sources = new ArrayList<>();
        if (sourceStr.equals("*")) {
            sources.addAll(terminal.getLinkedChests().values());
        } else {
            BlockPos pos = terminal.getLinkedChest(sourceStr);
            if (pos == null) {
                sendResponse(player, "Error: Source chest '" + sourceStr + "' not linked.");
                return;
            }
            sources.add(pos);
        }

        final String finalWhere = wherePart;
        List<RowMatch> matches = new ArrayList<>();
        // A destination can also be a source, for example with "*", so stacks can be moved between
        // chests that are both in the list.
        for (BlockPos pos : sources) {
            if (!level.m_46749_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;
            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (stack.m_41619_()) continue;
                    if (!matchesWhere(stack, finalWhere)) continue;
                    matches.add(new RowMatch(pos, handler, i, stack.m_41777_()));
                }
            });
        }

        // LIMIT counts matched stacks, not items. For example, LIMIT 2 with 5 matching stacks
        // hands out only the first 2 stacks found.
        List<RowMatch> limited = matches;
        if (limit != -1 && limit < matches.size()) {
            limited = matches.subList(0, limit);
        }

        // Distribute in round-robin
        int distributed = 0;
        int destIdx = 0;
        for (RowMatch m : limited) {
            // The amount is taken from the stack recorded when it matched. The simulated extract
            // gives what the slot will give now, and an empty result skips the row without moving
            // the rotation on.
            ItemStack moved = m.chestInv.extractItem(m.slot, m.stack.m_41613_(), true);
            if (moved.m_41619_()) continue;

            // The index moves on once for every row that reaches this point, even if the
            // destination then accepts nothing. For example, 3 rows over destinations A and B go
            // to A, B, A.
            IItemHandler dest = destHandlers.get(destIdx % destHandlers.size());
            destIdx++;

            // A simulated insert finds how much the destination accepts, so only that amount is
            // taken from the source and nothing needs to be put back.
            ItemStack can = ItemHandlerHelper.insertItemStacked(dest, moved, true);
            int amount = moved.m_41613_() - can.m_41613_();
            if (amount <= 0) continue;

            ItemStack toInsert = m.chestInv.extractItem(m.slot, amount, false);
            ItemHandlerHelper.insertItemStacked(dest, toInsert, false);
            distributed += amount;
        }

        sendResponse(player, "§aDISTRIBUTE completado: §e" + distributed + " ítems §arepartidos entre " + destHandlers.size() + " cofres.");
    }

    /**
     * 13 is the length of "CREATE MACRO ", so an " AS " at or before index 13 leaves no name. The
     * name is stored in lowercase and the body is kept exactly as typed, semicolons included.
     * Saving an existing name goes through putMacro with the same key.
     */
    private static void executeMacroCreate(Level level, BlockPos pos, String cmd, ServerPlayer player) {
        String upper = cmd.toUpperCase(Locale.ROOT);
        int asIdx = upper.indexOf(" AS ");
        if (asIdx == -1 || asIdx <= 13) {
            sendResponse(player, "Syntax Error. Use: CREATE MACRO <nombre> AS <comando1>; <comando2>");
            return;
        }

        String name = cmd.substring(13, asIdx).trim().toLowerCase(Locale.ROOT);
        String body = cmd.substring(asIdx + 4).trim();
        if (name.isEmpty() || body.isEmpty()) {
            sendResponse(player, "Syntax Error: Macro name and body cannot be empty.");
            return;
        }

        if (level instanceof ServerLevel sl) {
            SqlScriptManager.get(sl).putMacro(pos, name, body);
        }
        sendResponse(player, "§aMacro '" + name + "' guardada: §7" + body);
    }

    /**
     * Lists the macros stored for this terminal position in the map's order. Outside a ServerLevel
     * the list is empty.
     */
    private static void executeMacroShow(Level level, BlockPos pos, ServerPlayer player) {
        Map<String, String> macros = level instanceof ServerLevel sl
                ? SqlScriptManager.get(sl).getMacros(pos)
                : Collections.emptyMap();

        if (macros.isEmpty()) {
            sendResponse(player, "§eNo hay macros guardadas en esta terminal.");
            return;
        }

        StringBuilder out = new StringBuilder("§a=== Macros Registradas (" + macros.size() + ") ===");
        for (var en : macros.entrySet()) {
            out.append("\n§b• ").append(en.getKey()).append(" §7-> ").append(en.getValue());
        }
        sendResponse(player, out.toString());
    }

    /**
     * 11 is the length of "DROP MACRO ". The name is lowercased to match how executeMacroCreate
     * stored it.
     */
    private static void executeMacroDrop(Level level, BlockPos pos, String cmd, ServerPlayer player) {
        String name = cmd.substring(11).trim().toLowerCase(Locale.ROOT);
        boolean removed = level instanceof ServerLevel sl && SqlScriptManager.get(sl).removeMacro(pos, name);
        if (removed) {
            sendResponse(player, "§aMacro '" + name + "' eliminada.");
        } else {
            sendResponse(player, "§cMacro '" + name + "' no encontrada.");
        }
    }

    /**
     * The macro name is everything after the first space, so "RUN Sorter" and "EXEC sorter" both
     * run "sorter". The body goes back through executeQuery at the same position, so it is split
     * into statements like typed input.
     */
    private static void executeMacroRun(Level level, BlockPos pos, String cmd, ServerPlayer player) {
        String name = cmd.substring(cmd.indexOf(' ') + 1).trim().toLowerCase(Locale.ROOT);
        Map<String, String> macros = level instanceof ServerLevel sl
                ? SqlScriptManager.get(sl).getMacros(pos)
                : Collections.emptyMap();

        if (!macros.containsKey(name)) {
            sendResponse(player, "§cError: Macro '" + name + "' no existe. Usa SHOW MACROS.");
            return;
        }

        String body = macros.get(name);
        // add returns false when the name is already running, which stops a macro that calls
        // itself directly or through other macros. Running the same macro twice in a row is
        // allowed, because the name is removed once each run ends.
        if (!RUNNING_MACROS.add(name)) {
            sendResponse(player, "§cError: Macro '" + name + "' se ejecuta a sí misma.");
            return;
        }
        try {
            executeQuery(level, pos, body, player);
        } finally {
            RUNNING_MACROS.remove(name);
        }
    }

    /**
     * 12 is the length of "CREATE VIEW ". Only bodies that start with SELECT are saved. When a
     * SELECT later names the view as its source, the stored text is run instead.
     */
    private static void executeViewCreate(Level level, BlockPos pos, String cmd, ServerPlayer player) {
        String upper = cmd.toUpperCase(Locale.ROOT);
        int asIdx = upper.indexOf(" AS ");
        if (asIdx == -1 || asIdx <= 12) {
            sendResponse(player, "Syntax Error. Use: CREATE VIEW <nombre> AS SELECT * FROM <cofre> WHERE ...");
            return;
        }

        String name = cmd.substring(12, asIdx).trim().toLowerCase(Locale.ROOT);
        String body = cmd.substring(asIdx + 4).trim();
        if (!body.toUpperCase(Locale.ROOT).startsWith("SELECT")) {
            sendResponse(player, "Syntax Error: VIEW body must be a SELECT query.");
            return;
        }

        if (level instanceof ServerLevel sl) {
            SqlScriptManager.get(sl).putView(pos, name, body);
        }
        sendResponse(player, "§aVista '" + name + "' creada: §7" + body);
    }

    /**
     * Lists the stored views for this terminal position, each with its SELECT text.
     */
    private static void executeViewShow(Level level, BlockPos pos, ServerPlayer player) {
        Map<String, String> views = level instanceof ServerLevel sl
                ? SqlScriptManager.get(sl).getViews(pos)
                : Collections.emptyMap();

        if (views.isEmpty()) {
            sendResponse(player, "§eNo hay vistas (VIEWS) creadas en esta terminal.");
            return;
        }

        StringBuilder out = new StringBuilder("§a=== Vistas Virtuales (" + views.size() + ") ===");
        for (var en : views.entrySet()) {
            out.append("\n§b• ").append(en.getKey()).append(" §7AS ").append(en.getValue());
        }
        sendResponse(player, out.toString());
    }

    /**
     * 10 is the length of "DROP VIEW ". The name is lowercased to match the stored key.
     */
    private static void executeViewDrop(Level level, BlockPos pos, String cmd, ServerPlayer player) {
        String name = cmd.substring(10).trim().toLowerCase(Locale.ROOT);
        boolean removed = level instanceof ServerLevel sl && SqlScriptManager.get(sl).removeView(pos, name);
        if (removed) {
            sendResponse(player, "§aVista '" + name + "' eliminada.");
        } else {
            sendResponse(player, "§cVista '" + name + "' no encontrada.");
        }
    }

    /**
     * Handles SELECT on a portable terminal. It reads the chests of the infection network linked
     * by its key instead of linked chest names. The matched stacks are taken out of those chests
     * at once and queued in VirtualDeliverySystem for the Output Box at the stored dimension and
     * position, so nothing is inserted during this call. The origin tags are removed, so ROLLBACK
     * cannot send these stacks back.
     */
    private static void executePortableQuery(Level level, PortableTerminalBlockEntity portable, String rawCommand, ServerPlayer player) {
        String cmd = rawCommand.trim();
        if (cmd.endsWith(";")) cmd = cmd.substring(0, cmd.length() - 1).trim();

        String upperCmd = cmd.toUpperCase(Locale.ROOT);
        if (!upperCmd.startsWith("SELECT")) {
            sendResponse(player, "Portable Terminal only supports SELECT queries.");
            return;
        }

        UUID netId = portable.getLinkedNetworkId();
        if (netId == null) {
            sendResponse(player, "Error: No Network Key linked. Use Shift+RightClick with a key.");
            return;
        }

        // Network and delivery data exist only on the server level, so any other level returns
        // without a reply.
        if (!(level instanceof ServerLevel sl)) return;

        InfectionNetworkManager.InfectionNetwork network = InfectionNetworkManager.get(sl).getNetwork(netId);
        if (network == null) {
            sendResponse(player, "Error: Network expired or invalid.");
            return;
        }

        BlockPos outPos = portable.getOutputBoxPos();
        String outDim = portable.getOutputBoxDimension();
        // Both the position and a non-empty dimension name are needed to address the delivery.
        if (outPos == null || outDim.isEmpty()) {
            sendResponse(player, "Error: No Output Box linked.");
            return;
        }

        int fromIdx = upperCmd.indexOf(" FROM ");
        if (fromIdx == -1) {
            sendResponse(player, "Syntax Error: Missing FROM clause.");
            return;
        }

        // 7 is the length of "SELECT ", so the selector is "*" or an id fragment, as in "SELECT
        // diamond FROM x".
        String selector = cmd.substring(7, fromIdx).trim();
        int whereIdx = upperCmd.indexOf(" WHERE ", fromIdx);
        // ORDER BY is searched from the later of FROM and WHERE, and LIMIT from the latest clause
        // found. Clauses are therefore read in the order WHERE, ORDER BY, LIMIT. Unlike
        // executeSelect, nothing between FROM and WHERE is used as a source name here.
        int orderIdx = upperCmd.indexOf(" ORDER BY ", Math.max(fromIdx, whereIdx != -1 ? whereIdx : 0));
        int limitIdx = upperCmd.indexOf(" LIMIT ", Math.max(fromIdx, Math.max(whereIdx != -1 ? whereIdx : 0, orderIdx != -1 ? orderIdx : 0)));

        String wherePart = null;
        if (whereIdx != -1) {
            wherePart = cmd.substring(whereIdx + 7, orderIdx != -1 ? orderIdx : (limitIdx != -1 ? limitIdx : cmd.length())).trim();
        }

        String orderPart = null;
        if (orderIdx != -1) {
            orderPart = cmd.substring(orderIdx + 10, limitIdx != -1 ? limitIdx : cmd.length()).trim();
        }

        int limit = -1;
        if (limitIdx != -1) {
            try {
                limit = Integer.parseInt(cmd.substring(limitIdx + 7).trim());
            } catch (NumberFormatException e) {
                sendResponse(player, "Error: LIMIT must be a number.");
                return;
            }
        }

        // Query all linked chests in the network
        List<RowMatch> matches = new ArrayList<>();
        final String finalWhere = wherePart;
        
        // Each network position is read without the m_46749_ check used elsewhere; only a missing
        // block entity causes a skip.
        for (BlockPos pos : network.chestPositions) {
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;
            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (stack.m_41619_()) continue;
                    if (!matchesSelector(stack, selector)) continue;
                    if (!matchesWhere(stack, finalWhere)) continue;
                    matches.add(new RowMatch(pos, handler, i, stack.m_41777_()));
                }
            });
        }

        // Apply ORDER BY
        if (orderPart != null) {
            applyOrder(matches, orderPart);
        }

        // Apply LIMIT
        List<RowMatch> limited = matches;
        if (limit != -1 && limit < matches.size()) {
            limited = matches.subList(0, limit);
        }

        // Queue deliveries to the linked Output Box
        VirtualDeliverySystem vds = VirtualDeliverySystem.get(sl);
        int totalRequested = 0;
        for (RowMatch m : limited) {
            // The extract is done for real at once. Whatever the slot gives is queued, and the
            // returned stack is cleaned and counted.
            ItemStack toQueue = m.chestInv.extractItem(m.slot, m.stack.m_41613_(), false);
            
            // Clean SQL tags if present (similar to returnItems scrubbing)
            toQueue.m_41749_("SqlOriginX");
            toQueue.m_41749_("SqlOriginY");
            toQueue.m_41749_("SqlOriginZ");
            toQueue.m_41749_("SqlOriginSlot");
            
            vds.queueDelivery(outDim, outPos, toQueue);
            totalRequested += toQueue.m_41613_();
        }

        // The feedback sound plays only when something was queued. The reply is sent either way,
        // with the total item count.
        if (totalRequested > 0) {
            sl.m_5594_(null, portable.m_58899_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0f, 1.2f);
        }

        sendResponse(player, "Portable Query Success: " + totalRequested + " items queued for delivery to Output Box.");
    }

    /**
     * Two forms. With " SELECT " in the text, the select part runs with this chest as its target,
     * moving items straight from the selected chests into it. Otherwise, matching stacks in the
     * Output Box are moved into the named chest, with their origin tags removed. COMMIT TO reaches
     * this method with its text rewritten to INSERT INTO.
     */
    private static void executeInsert(Level level, SqlTerminalBlockEntity terminal, String cmd, ServerPlayer player) {
        String upperCmd = cmd.toUpperCase(Locale.ROOT);
        int selectIdx = upperCmd.indexOf(" SELECT ");

        // Support INSERT ... SELECT syntax directly
        if (selectIdx != -1) {
            // 12 is the length of "INSERT INTO ", so text this short cannot hold a target name.
            if (cmd.length() <= 12) {
                sendResponse(player, "Syntax Error. Try: INSERT INTO <chest> SELECT ...");
                return;
            }
            String targetStr = cmd.substring(12, selectIdx).trim();
            // The +1 skips the space before SELECT, so the inner statement starts with "SELECT"
            // and its fixed offsets line up.
            String selectStatement = cmd.substring(selectIdx + 1).trim();
            executeSelect(level, terminal, selectStatement, selectStatement.toUpperCase(Locale.ROOT), player, targetStr);
            return;
        }

        // Syntax: INSERT INTO <chest_name>
        String[] parts = cmd.split("\\s+");
        if (parts.length < 3) {
            sendResponse(player, "Syntax Error. Try: INSERT INTO <chest>");
            return;
        }
        String chestName = parts[2];

        BlockPos chestPos = terminal.getLinkedChest(chestName);
        if (chestPos == null) {
            sendResponse(player, "Error: Chest '" + chestName + "' not linked.");
            return;
        }

        BlockPos boxPos = terminal.getOutputBoxPos();
        if (boxPos == null) {
            sendResponse(player, "Error: No Output Box linked.");
            return;
        }

        BlockEntity beChest = level.m_7702_(chestPos);
        BlockEntity beBox = level.m_7702_(boxPos);

        if (beChest == null || !(beBox instanceof SqlOutputBoxBlockEntity outBox)) {
            sendResponse(player, "Error: Blocks are missing in the world.");
            return;
        }

        // Optional WHERE clause
        String whereClause = null;
        int whereIdx = upperCmd.indexOf(" WHERE ");
        if (whereIdx != -1) {
            whereClause = cmd.substring(whereIdx + 7).trim();
        }

        final String finalWhere = whereClause;
        // A batch step above zero makes each stack move in whole multiples only. It comes from a
        // lote/batch/step setting in the WHERE clause or from a keyword such as "LOTE 16" anywhere
        // in the command.
        int batchStep = extractBatchSize(finalWhere, cmd);
        InventoryHelper.getInventory(level, chestPos, beChest, player).ifPresent(chestHandler -> {
            ItemStackHandler boxHandler = outBox.getItemHandler();
            int inserted = 0;
            Map<String, Integer> deliveredItems = new LinkedHashMap<>();

            // Move from Output Box to Target Chest
            for (int i = 0; i < boxHandler.getSlots(); i++) {
                ItemStack stack = boxHandler.getStackInSlot(i);
                if (stack.m_41619_()) continue;

                if (matchesWhere(stack, finalWhere)) {
                    int extractAmount = stack.m_41613_();
                    if (batchStep > 0) {
                        // Rounds down to whole batches. For example, 40 items with step 16 give
                        // 32, leaving 8 in the box, while a stack of 10 with step 16 gives 0 and
                        // is skipped.
                        extractAmount = (extractAmount / batchStep) * batchStep;
                        if (extractAmount <= 0) continue; // Skip if less than one batch
                    }
                    ItemStack taken = boxHandler.extractItem(i, extractAmount, false);
                    ItemStack toInsert = taken.m_41777_();

                    // Clean SQL tags if present
                    toInsert.m_41749_("SqlOriginX");
                    toInsert.m_41749_("SqlOriginY");
                    toInsert.m_41749_("SqlOriginZ");
                    toInsert.m_41749_("SqlOriginSlot");
                    // A tag left empty by the removals is cleared, so the delivered stack can
                    // merge with untagged stacks of the same item in the chest.
                    if (toInsert.m_41783_() != null && toInsert.m_41783_().m_128456_()) toInsert.m_41751_(null);

                    ItemStack remainder = ItemHandlerHelper.insertItem(chestHandler, toInsert, false);
                    int moved = toInsert.m_41613_() - remainder.m_41613_();
                    if (moved > 0) {
                        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(toInsert.m_41720_());
                        String itemName = id != null ? id.m_135815_() : toInsert.m_41778_();
                        deliveredItems.put(itemName, deliveredItems.getOrDefault(itemName, 0) + moved);
                        inserted += moved;
                    }
                    // Put back whatever didn't fit, with the tags it had
                    if (!remainder.m_41619_()) {
                        // The part that did not fit is rebuilt from the stack as taken, so it goes
                        // back to the same box slot with its origin tags and ROLLBACK can still
                        // return it.
                        boxHandler.insertItem(i, ItemHandlerHelper.copyStackWithSize(taken, remainder.m_41613_()), false);
                    }
                }
            }

            // The summary lists up to five item names with their moved amounts, for example "
            // [stone(64), dirt(12), ...]". The ", ..." is added once five names are listed, even
            // if there are only five.
            StringBuilder msg = new StringBuilder();
            if (!deliveredItems.isEmpty()) {
                msg.append(" [");
                int listed = 0;
                for (var entry : deliveredItems.entrySet()) {
                    if (listed++ > 0) msg.append(", ");
                    msg.append(entry.getKey()).append("(").append(entry.getValue()).append(")");
                    if (listed >= 5) { msg.append(", ..."); break; }
                }
                msg.append("]");
            }

            if (inserted > 0 && level instanceof ServerLevel sl) {
                sl.m_5594_(null, terminal.m_58899_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.5F);
                sl.m_8767_(ParticleTypes.f_123760_, chestPos.m_123341_() + 0.5, chestPos.m_123342_() + 1.0, chestPos.m_123343_() + 0.5, 20, 0.2, 0.2, 0.2, 0.1);
                sl.m_8767_(ParticleTypes.f_123809_, boxPos.m_123341_() + 0.5, boxPos.m_123342_() + 1.0, boxPos.m_123343_() + 0.5, 20, 0.2, 0.2, 0.2, 0.1);
            }

            sendResponse(player, "Inserted " + inserted + " items into '" + chestName + "'" + msg.toString());
        });
    }

    /**
     * Takes every stack that passes WHERE out of one linked chest and does not insert it anywhere,
     * so the items are destroyed. Without WHERE, every stack in the chest is removed. The reply
     * counts the removed items by id path, up to five names.
     */
    private static void executeDelete(Level level, SqlTerminalBlockEntity terminal, String cmd, String upperCmd, ServerPlayer player) {
        int whereIdx = upperCmd.indexOf(" WHERE ");
        int sourceEnd = whereIdx != -1 ? whereIdx : cmd.length();
        // 12 is the length of "DELETE FROM ". The chest name ends at " WHERE ", or at the end of
        // the text when there is no WHERE.
        if (cmd.length() <= 12) {
            sendResponse(player, "Syntax Error. Try: DELETE FROM <chest> [WHERE <condition>]");
            return;
        }
        String chestName = cmd.substring(12, sourceEnd).trim();

        BlockPos chestPos = terminal.getLinkedChest(chestName);
        if (chestPos == null) {
            sendResponse(player, "Error: Chest '" + chestName + "' not linked.");
            return;
        }

        BlockEntity be = level.m_7702_(chestPos);
        if (be == null) {
            sendResponse(player, "Error: Chest block entity not found in world.");
            return;
        }

        String whereClause = null;
        if (whereIdx != -1) {
            whereClause = cmd.substring(whereIdx + 7).trim();
        }

        final String finalWhere = whereClause;
        InventoryHelper.getInventory(level, chestPos, be, player).ifPresent(handler -> {
            int deleted = 0;
            Map<String, Integer> deletedItems = new LinkedHashMap<>();

            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (stack.m_41619_()) continue;

                if (matchesWhere(stack, finalWhere)) {
                    // The whole slot is requested. Whatever the handler gives up is counted and
                    // dropped, and a slot that refuses extraction is left untouched.
                    ItemStack extracted = handler.extractItem(i, stack.m_41613_(), false);
                    int count = extracted.m_41613_();
                    if (count > 0) {
                        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(extracted.m_41720_());
                        String itemName = (id != null) ? id.m_135815_() : extracted.m_41778_();
                        deletedItems.put(itemName, deletedItems.getOrDefault(itemName, 0) + count);
                        deleted += count;
                    }
                }
            }

            StringBuilder msg = new StringBuilder();
            if (!deletedItems.isEmpty()) {
                msg.append(" [");
                int listed = 0;
                for (var entry : deletedItems.entrySet()) {
                    if (listed++ > 0) msg.append(", ");
                    msg.append(entry.getKey()).append("(").append(entry.getValue()).append(")");
                    if (listed >= 5) { msg.append(", ..."); break; }
                }
                msg.append("]");
            }

            if (deleted > 0 && level instanceof ServerLevel sl) {
                sl.m_5594_(null, terminal.m_58899_(), SoundEvents.f_12018_, SoundSource.BLOCKS, 1.0F, 1.0F);
                sl.m_8767_(ParticleTypes.f_123762_, chestPos.m_123341_() + 0.5, chestPos.m_123342_() + 1.0, chestPos.m_123343_() + 0.5, 15, 0.2, 0.2, 0.2, 0.0);
            }

            sendResponse(player, "Deleted " + deleted + " items from '" + chestName + "'" + msg.toString());
        });
    }

    /**
     * Resolves the source, which may be "*", a linked chest, the Output Box alias or a saved view.
     * It then collects the matching stacks, orders and limits them, and moves them to targetStr,
     * or to the Output Box when targetStr is null. Stacks sent to the Output Box get origin tags
     * so ROLLBACK can send them back, and stacks sent to a chest lose those tags. Whatever the
     * target rejects goes back to its source slot.
     */
    private static void executeSelect(Level level, SqlTerminalBlockEntity terminal, String cmd, String upperCmd, ServerPlayer player, String targetStr) {
        // Syntaxes: 
        // SELECT * FROM <chest or *> WHERE ...
        // SELECT CAMPO FROM ...
        // SELECT * FROM ... ORDER BY ... LIMIT n
        int fromIdx = upperCmd.indexOf(" FROM ");
        if (fromIdx == -1) {
            sendResponse(player, "Syntax Error: Missing FROM clause.");
            return;
        }

        String selector = cmd.substring(7, fromIdx).trim();
        
        int whereIdx = upperCmd.indexOf(" WHERE ", fromIdx);
        // Searching ORDER BY from the later of FROM and WHERE, and LIMIT from the latest clause,
        // makes the clauses count only in the order WHERE, ORDER BY, LIMIT.
        int orderIdx = upperCmd.indexOf(" ORDER BY ", Math.max(fromIdx, whereIdx != -1 ? whereIdx : 0));
        int limitIdx = upperCmd.indexOf(" LIMIT ", Math.max(fromIdx, Math.max(whereIdx != -1 ? whereIdx : 0, orderIdx != -1 ? orderIdx : 0)));

        // The source name ends at the first clause found. 6 is the length of " FROM ". "SELECT *
        // FROM ores LIMIT 5" gives "ores".
        String sourceStr = cmd.substring(fromIdx + 6, whereIdx != -1 ? whereIdx : (orderIdx != -1 ? orderIdx : (limitIdx != -1 ? limitIdx : cmd.length()))).trim();

        // Check if source is a VIEW
        Map<String, String> views = level instanceof ServerLevel sl
                ? SqlScriptManager.get(sl).getViews(terminal.m_58899_())
                : Collections.emptyMap();
        // If the source names a view, the view's stored SELECT runs in place of this statement
        // with the same target. The outer statement's selector, WHERE, ORDER BY and LIMIT are not
        // applied.
        if (views.containsKey(sourceStr.toLowerCase(Locale.ROOT))) {
            String viewCmd = views.get(sourceStr.toLowerCase(Locale.ROOT));
            if (!OPEN_VIEWS.add(sourceStr.toLowerCase(Locale.ROOT))) {
                sendResponse(player, "§cError: Vista '" + sourceStr + "' se consulta a sí misma.");
                return;
            }
            try {
                // OPEN_VIEWS holds the name while the view runs, so a view whose source leads back
                // to itself stops with an error instead of recursing forever.
                executeSelect(level, terminal, viewCmd, viewCmd.toUpperCase(Locale.ROOT), player, targetStr);
            } finally {
                OPEN_VIEWS.remove(sourceStr.toLowerCase(Locale.ROOT));
            }
            return;
        }

        String wherePart = null;
        if (whereIdx != -1) {
            wherePart = cmd.substring(whereIdx + 7, orderIdx != -1 ? orderIdx : (limitIdx != -1 ? limitIdx : cmd.length())).trim();
        }

        String orderPart = null;
        if (orderIdx != -1) {
            orderPart = cmd.substring(orderIdx + 10, limitIdx != -1 ? limitIdx : cmd.length()).trim();
        }

        int limit = -1;
        if (limitIdx != -1) {
            try {
                limit = Integer.parseInt(cmd.substring(limitIdx + 7).trim());
            } catch (NumberFormatException e) {
                sendResponse(player, "Error: LIMIT must be a number.");
                return;
            }
        }

        // Build target chest list
        List<BlockPos> sources = new ArrayList<>();
        if (sourceStr.equals("*")) {
            sources.addAll(terminal.getLinkedChests().values());
            if (sources.isEmpty()) {
                sendResponse(player, "Error: No chests linked to terminal.");
                return;
            }
        } else {
            // "OutputBox" and "output", in any case, read from the terminal's Output Box as a
            // source.
            BlockPos pos = sourceStr.equalsIgnoreCase("OutputBox") || sourceStr.equalsIgnoreCase("output") 
                ? terminal.getOutputBoxPos() 
                : terminal.getLinkedChest(sourceStr);
            if (pos == null) {
                sendResponse(player, "Error: Chest '" + sourceStr + "' not linked.");
                return;
            }
            sources.add(pos);
        }

        // Determine Target (Output Box or Chest)
        IItemHandler targetHandler;
        BlockPos targetPos;
        // The default target needs a real SqlOutputBoxBlockEntity at the linked position. A named
        // target only needs an inventory found through InventoryHelper.
        if (targetStr == null) {
            BlockPos boxPos = terminal.getOutputBoxPos();
            if (boxPos == null) {
                sendResponse(player, "Error: No Output Box linked.");
                return;
            }
            BlockEntity beBox = level.m_7702_(boxPos);
            if (!(beBox instanceof SqlOutputBoxBlockEntity outBox)) {
                sendResponse(player, "Error: Output Box missing in world.");
                return;
            }
            targetHandler = outBox.getItemHandler();
            targetPos = boxPos;
        } else {
            BlockPos tPos = targetStr.equalsIgnoreCase("OutputBox") || targetStr.equalsIgnoreCase("output")
                ? terminal.getOutputBoxPos()
                : terminal.getLinkedChest(targetStr);
            if (tPos == null) {
                sendResponse(player, "Error: Target chest '" + targetStr + "' not linked.");
                return;
            }
            BlockEntity tBe = level.m_7702_(tPos);
            if (tBe == null) {
                sendResponse(player, "Error: Target chest block entity not found in world.");
                return;
            }
            // The presence check runs first, so orElseThrow below does not throw.
            var cap = InventoryHelper.getInventory(level, tPos, tBe, player);
            if (!cap.isPresent()) {
                sendResponse(player, "Error: Target chest has no inventory capability.");
                return;
            }
            targetHandler = cap.orElseThrow(IllegalStateException::new);
            targetPos = tPos;
        }

        final String finalWhere = wherePart;
        
        // Gather matches
        List<RowMatch> matches = new ArrayList<>();
        // Every source in the list is scanned, without the m_46749_ check used by other commands.
        for (BlockPos pos : sources) {
            BlockEntity be = level.m_7702_(pos);
            if (be == null) continue;
            
            InventoryHelper.getInventory(level, pos, be, player).ifPresent(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (stack.m_41619_()) continue;
                    
                    if (!matchesSelector(stack, selector)) continue;
                    if (!matchesWhere(stack, finalWhere)) continue;
                    
                    matches.add(new RowMatch(pos, handler, i, stack.m_41777_()));
                }
            });
        }

        // Apply ORDER BY
        if (orderPart != null) {
            applyOrder(matches, orderPart);
        }

        // Apply LIMIT
        List<RowMatch> limited = matches;
        if (limit != -1 && limit < matches.size()) {
            limited = matches.subList(0, limit);
        }

        int moved = 0;
        Map<String, Integer> movedItems = new LinkedHashMap<>();
        // The batch step is read before any move. A step above zero rounds each stack's amount
        // down to whole batches, as in executeInsert.
        int batchStep = extractBatchSize(finalWhere, cmd);
        
        // Move items
        for (RowMatch m : limited) {
            int countToMove = m.stack.m_41613_();
            if (batchStep > 0) {
                countToMove = (countToMove / batchStep) * batchStep;
                if (countToMove <= 0) continue; // Skip if smaller than batch
            }
            ItemStack toMove = m.chestInv.extractItem(m.slot, countToMove, false);
            
            // Add NBT tags if moving FROM chest TO Output Box
            if (targetStr == null) {
                CompoundTag itemTag = toMove.m_41784_();
                itemTag.m_128405_("SqlOriginX", m.chestPos.m_123341_());
                itemTag.m_128405_("SqlOriginY", m.chestPos.m_123342_());
                itemTag.m_128405_("SqlOriginZ", m.chestPos.m_123343_());
                itemTag.m_128405_("SqlOriginSlot", m.slot);
            } else {
                // Moving TO a regular chest: Clean SQL tags if present
                toMove.m_41749_("SqlOriginX");
                toMove.m_41749_("SqlOriginY");
                toMove.m_41749_("SqlOriginZ");
                toMove.m_41749_("SqlOriginSlot");
                if (toMove.m_41783_() != null && toMove.m_41783_().m_128456_()) toMove.m_41751_(null);
            }
            
            ItemStack remainder = ItemHandlerHelper.insertItem(targetHandler, toMove, false);
            int movedAmount = toMove.m_41613_() - remainder.m_41613_();
            if (movedAmount > 0) {
                ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(toMove.m_41720_());
                String itemName = id != null ? id.m_135815_() : toMove.m_41778_();
                movedItems.put(itemName, movedItems.getOrDefault(itemName, 0) + movedAmount);
                moved += movedAmount;
            }
            // Whatever the target did not take goes back into the slot it came from. For the
            // Output Box case, the tags just added are removed first, so the returned stack
            // matches the rest of the source chest.
            if (!remainder.m_41619_()) {
                if (targetStr == null) {
                    remainder.m_41749_("SqlOriginX");
                    remainder.m_41749_("SqlOriginY");
                    remainder.m_41749_("SqlOriginZ");
                    remainder.m_41749_("SqlOriginSlot");
                    if (remainder.m_41783_() != null && remainder.m_41783_().m_128456_()) remainder.m_41751_(null);
                }
                m.chestInv.insertItem(m.slot, remainder, false);
            }
        }

        if (moved > 0 && level instanceof ServerLevel sl) {
            sl.m_5594_(null, terminal.m_58899_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.2F);
            sl.m_8767_(ParticleTypes.f_123760_, targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1.0, targetPos.m_123343_() + 0.5, 30, 0.3, 0.3, 0.3, 0.1);
        }

        StringBuilder msg = new StringBuilder();
        if (!movedItems.isEmpty()) {
            msg.append(" [");
            int count = 0;
            for (var entry : movedItems.entrySet()) {
                if (count++ > 0) msg.append(", ");
                msg.append(entry.getKey()).append("(").append(entry.getValue()).append(")");
                if (count >= 5) { msg.append(", ..."); break; }
            }
            msg.append("]");
        }

        // The stack figure in the reply is the number of rows after LIMIT, including rows skipped
        // for being smaller than one batch.
        sendResponse(player, "Moved " + moved + " items to " + (targetStr == null ? "Output Box" : targetStr) + msg.toString() + " (" + limited.size() + " stacks matched).");
    }

    /**
     * "*" accepts every stack. Otherwise the lowercased selector must appear in the id path or the
     * full namespace:path id, so "SELECT iron FROM x" matches iron_ingot and raw_iron.
     */
    private static boolean matchesSelector(ItemStack stack, String selector) {
        if (selector.equals("*")) return true;
        
        // Otherwise the item id has to contain the selector
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String target = selector.toLowerCase(Locale.ROOT);
        return id != null && (id.m_135815_().contains(target) || id.toString().contains(target));
    }

    /**
     * Gives code outside this class the same WHERE test used by the query commands.
     */
    public static boolean matchesWherePublic(ItemStack stack, String whereClause) {
        return matchesWhere(stack, whereClause);
    }

    /**
     * A null or blank clause matches every stack, which is how commands without WHERE work.
     */
    private static boolean matchesWhere(ItemStack stack, String whereClause) {
        if (whereClause == null || whereClause.isBlank()) return true;

        return evalBooleanExpr(stack, whereClause.trim());
    }

    /**
     * Evaluates a WHERE expression by recursive descent. It strips brackets that wrap the whole
     * text, splits at the first top-level OR, then at the first top-level AND, then at a leading
     * NOT. A single condition goes to matchesSingleCondition. Since OR is split first, AND binds
     * tighter: "a OR b AND c" is a OR (b AND c).
     */
    private static boolean evalBooleanExpr(ItemStack stack, String expr) {
        String e = expr.trim();
        if (e.isEmpty()) return true;

        // isOuterParentheses decides whether one pair of brackets spans the whole text. "(a) OR
        // (b)" is left as it is, while "((a OR b))" loses both pairs.
        while (e.startsWith("(") && e.endsWith(")") && isOuterParentheses(e)) {
            e = e.substring(1, e.length() - 1).trim();
        }

        // Only operators outside all brackets are found, so "count>5 AND (mod='x' OR mod='y')" is
        // split at AND and the OR is handled in the recursive call.
        int idxOr = findTopLevelOp(e, "OR");
        if (idxOr != -1) {
            return evalBooleanExpr(stack, e.substring(0, idxOr).trim()) || evalBooleanExpr(stack, e.substring(idxOr + 2).trim());
        }

        int idxAnd = findTopLevelOp(e, "AND");
        if (idxAnd != -1) {
            return evalBooleanExpr(stack, e.substring(0, idxAnd).trim()) && evalBooleanExpr(stack, e.substring(idxAnd + 3).trim());
        }

        // The length check stops a lone "NOT " from recursing on empty text.
        if (e.toUpperCase(Locale.ROOT).startsWith("NOT ") && e.length() > 4) {
            return !evalBooleanExpr(stack, e.substring(4).trim());
        }

        return matchesSingleCondition(stack, e);
    }

    /**
     * Returns the first index of op at bracket depth zero, case ignored. The operator must have
     * whitespace or a string edge on both sides, so a word like "ORE" or "BRAND" is not taken for
     * OR or AND.
     */
    private static int findTopLevelOp(String expr, String op) {
        int depth = 0;
        int opLen = op.length();
        int n = expr.length();
        for (int i = 0; i <= n - opLen; i++) {
            char c = expr.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0) {
                if (expr.regionMatches(true, i, op, 0, opLen)) {
                    // The boundary checks mean "count>5AND..." is not split, because the operator
                    // must stand as its own word.
                    boolean startBoundary = i == 0 || Character.isWhitespace(expr.charAt(i - 1));
                    boolean endBoundary = i + opLen == n || Character.isWhitespace(expr.charAt(i + opLen));
                    if (startBoundary && endBoundary) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Reports whether the first '(' stays open until the last character. The loop stops one
     * character early, so the depth reaching zero anywhere before the end, as in "(a)(b)", returns
     * false.
     */
    private static boolean isOuterParentheses(String expr) {
        int depth = 0;
        for (int i = 0; i < expr.length() - 1; i++) {
            char c = expr.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            if (depth == 0) return false;
        }
        return true;
    }

    /**
     * Evaluates one condition. It first rewrites NOT LIKE and the short form "field 'value'", then
     * removes all whitespace and picks a rule by the lowercased prefix or by a keyword inside the
     * text. The branches are tried in order, so an earlier branch takes text that would also fit a
     * later one. Text that no branch recognises matches nothing.
     */
    private static boolean matchesSingleCondition(ItemStack stack, String whereClause) {
        String where = whereClause.trim();
        
        // Handle NOT LIKE
        if (where.toUpperCase(Locale.ROOT).contains(" NOT LIKE ")) {
            // NOT LIKE is turned into LIKE and the result is negated, so every LIKE branch below
            // supports it.
            return !matchesSingleCondition(stack, where.replaceFirst("(?i)\\s+NOT\\s+LIKE\\s+", " LIKE "));
        }

        // Auto-correct missing LIKE or = e.g., nombre "Diamond"
        if (!where.toUpperCase(Locale.ROOT).contains(" LIKE ") && !where.contains("=") && (where.contains("'") || where.contains("\""))) {
            where = where.replaceFirst("(?i)^([a-zA-Z_0-9]+)\\s+(['\"].*['\"])$", "$1 LIKE $2");
        }

        // Whitespace is removed before prefix matching, so "count >= 10" and "count>=10" are the
        // same. Values lose their spaces as well.
        String whereNoSpaces = where.replaceAll("\\s+", "");
        String lower = whereNoSpaces.toLowerCase(Locale.ROOT);

        // 1. COUNT / CANTIDAD
        if (lower.startsWith("count")) {
            // The operator text after the field name goes to evaluateCondition. For example,
            // "cantidad>=32" compares the stack's amount with 32 using ">=32".
            return evaluateCondition(stack.m_41613_(), whereNoSpaces.substring(5));
        } else if (lower.startsWith("cantidad")) {
            return evaluateCondition(stack.m_41613_(), whereNoSpaces.substring(8));
        }

        // 2. DAMAGE / DANO
        else if (lower.startsWith("damage")) {
            return evaluateCondition(stack.m_41773_(), whereNoSpaces.substring(6));
        } else if (lower.startsWith("dano")) {
            return evaluateCondition(stack.m_41773_(), whereNoSpaces.substring(4));
        }

        // 3. DURABILIDAD % / DURABILIDAD_PCT
        else if (lower.startsWith("durabilidad_pct") || lower.startsWith("durability_pct")) {
            // 15 and 14 are the lengths of the two field names. The offset is chosen from
            // whichever prefix is present.
            int offset = lower.startsWith("durabilidad_pct") ? 15 : 14;
            int maxDamage = stack.m_41776_();
            // Percentage of durability left, rounded. For example, max 250 and damage 50 give
            // round(200*100/250) = 80. Items with no maximum count as 100.
            int percent = maxDamage > 0 
                    ? Math.max(0, Math.round(((maxDamage - stack.m_41773_()) * 100f) / (float) maxDamage)) 
                    : 100;
            return evaluateCondition(percent, whereNoSpaces.substring(offset));
        }

        // 4. NAMELIKE / NOMBRELIKE
        else if (lower.startsWith("namelike") || lower.startsWith("nombrelike")) {
            // Category words in the pattern widen the match. For example, a pattern containing
            // "sword" also matches bows through isWeapon, and "arma" counts as a weapon word only
            // when it is not part of "armadura". If no category applies, the pattern is compared
            // with the id path and the lowercased display name.
            String pattern = extractLikePattern(where);
            if ((pattern.contains("armor") || pattern.contains("armadura") || pattern.contains("casco") || pattern.contains("pechera") || pattern.contains("greba") || pattern.contains("bota") || pattern.contains("escudo")) && isArmor(stack)) return true;
            if ((pattern.contains("weapon") || (pattern.contains("arma") && !pattern.contains("armadura")) || pattern.contains("espada") || pattern.contains("sword") || pattern.contains("arco") || pattern.contains("ballesta")) && isWeapon(stack)) return true;
            if ((pattern.contains("tool") || pattern.contains("herramienta") || pattern.contains("pico") || pattern.contains("hacha") || pattern.contains("pala") || pattern.contains("azada")) && isTool(stack)) return true;
            if ((pattern.contains("book") || pattern.contains("libro")) && isBook(stack)) return true;
            if ((pattern.contains("food") || pattern.contains("comida")) && stack.m_41720_().m_41472_()) return true;
            if ((pattern.contains("potion") || pattern.contains("pocion")) && isPotion(stack)) return true;
            if ((pattern.contains("mineral") || pattern.contains("ingot") || pattern.contains("gem") || pattern.contains("dust") || pattern.contains("raw")) && isMineral(stack)) return true;
            if ((pattern.contains("block") || pattern.contains("bloque")) && isBlock(stack)) return true;
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
            String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
            // matchesPattern supports a leading and a trailing % only. "nombre LIKE 'diamond%'"
            // matches diamond_sword by path.
            return matchesPattern(path, pattern) || matchesPattern(name, pattern);
        }

        // 5. MODLIKE
        else if (lower.startsWith("modlike")) {
            // Compares the pattern only with the id namespace, so "modlike 'mine%'" matches every
            // item whose namespace starts with "mine".
            String pattern = extractLikePattern(where);
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return id != null && matchesPattern(id.m_135827_().toLowerCase(Locale.ROOT), pattern);
        }

        // 6. TAGLIKE / ETIQUETALIKE / MINERALLIKE / MINERAL
        else if (lower.startsWith("taglike") || lower.startsWith("etiquetalike") || lower.startsWith("minerallike") || lower.startsWith("mineral")) {
            // Same category shortcuts as the name rule but with fewer words. Then the id path is
            // tried, then every tag the stack has, by path or by full id. "mineral" matches here
            // as a bare prefix, so any condition starting with it lands in this branch.
            String pattern = extractLikePattern(where);
            if ((pattern.contains("armor") || pattern.contains("armadura")) && isArmor(stack)) return true;
            if ((pattern.contains("weapon") || (pattern.contains("arma") && !pattern.contains("armadura"))) && isWeapon(stack)) return true;
            if ((pattern.contains("tool") || pattern.contains("herramienta")) && isTool(stack)) return true;
            if ((pattern.contains("book") || pattern.contains("libro")) && isBook(stack)) return true;
            if ((pattern.contains("potion") || pattern.contains("pocion")) && isPotion(stack)) return true;
            if ((pattern.contains("ingot") || pattern.contains("gem") || pattern.contains("dust") || pattern.contains("raw") || pattern.contains("mineral")) && isMineral(stack)) return true;
            if ((pattern.contains("block") || pattern.contains("bloque")) && isBlock(stack)) return true;
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id != null && matchesPattern(id.m_135815_().toLowerCase(Locale.ROOT), pattern)) return true;
            // Each tag is tried by path and by full namespace:path text, so both "%ingots%" and
            // "forge:ingots/iron" patterns can match.
            return stack.m_204131_().anyMatch(tag -> {
                String path = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
                String full = tag.f_203868_().toString().toLowerCase(Locale.ROOT);
                return matchesPattern(path, pattern) || matchesPattern(full, pattern);
            });
        }

        // 7. EXACT MATCHES / EQUALS (=)
        else if (lower.startsWith("name=") || lower.startsWith("nombre=") || lower.startsWith("item_id=")) {
            // Despite the "=", the name rules use containment: "name=iron" matches iron_ingot,
            // iron_sword and any display name that contains "iron".
            String target = extractEqualsValue(whereNoSpaces);
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            String displayName = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
            // The value has no spaces, because it comes from whereNoSpaces, so a display name with
            // spaces cannot match in full.
            return (id != null && (id.m_135815_().toLowerCase(Locale.ROOT).contains(target) || id.toString().toLowerCase(Locale.ROOT).contains(target))) || displayName.contains(target);
        }
        else if (lower.startsWith("mod=")) {
            String target = extractEqualsValue(whereNoSpaces);
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return id != null && id.m_135827_().toLowerCase(Locale.ROOT).contains(target);
        }
        else if (lower.startsWith("tag=") || lower.startsWith("etiqueta=")) {
            String target = extractEqualsValue(whereNoSpaces);
            return stack.m_204131_().anyMatch(tag -> tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT).contains(target) || tag.f_203868_().toString().toLowerCase(Locale.ROOT).contains(target));
        }
        else if (lower.startsWith("rareza=") || lower.startsWith("rarity=")) {
            String target = extractEqualsValue(whereNoSpaces);
            // Rarity is the one equals rule that compares the whole name, ignoring case.
            // "rareza=epic" matches only that rarity.
            return stack.m_41791_().name().equalsIgnoreCase(target);
        }

        // 8. ENCHANTED / ENCANTADO
        else if (lower.contains("encantado") || lower.contains("enchanted")) {
            // The flag is false if the text contains "false", "0" or "no" anywhere, so
            // "encantado=false" and "enchanted=0" select unenchanted stacks. Stored book
            // enchantments count as enchanted.
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            boolean has = stack.m_41793_() || (stack.m_41783_() != null && stack.m_41783_().m_128441_("StoredEnchantments"));
            return has == desired;
        }

        // 9. STACKABLE / APILABLE
        else if (lower.contains("apilable") || lower.contains("stackable")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return stack.m_41753_() == desired;
        }

        // 10. IS_FOOD / ES_COMIDA
        else if (lower.contains("is_food") || lower.contains("es_comida") || lower.contains("comida=")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return stack.m_41720_().m_41472_() == desired;
        }

        // 11. ARMOR / ES_ARMADURA
        else if (lower.contains("es_armadura") || lower.contains("es_armaduras") || lower.contains("is_armor") || lower.contains("is_armour")) {
            // This branch comes before the weapon branch because "es_arma" is a substring of
            // "es_armadura"; the other order would send armour queries to isWeapon.
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isArmor(stack) == desired;
        }

        // 12. WEAPON / ES_ARMA
        else if (lower.contains("es_arma") || lower.contains("es_armas") || lower.contains("is_weapon") || lower.contains("is_weapons")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isWeapon(stack) == desired;
        }

        // 13. TOOL / ES_TOOL / ES_HERRAMIENTA
        else if (lower.contains("es_herramienta") || lower.contains("es_herramientas") || lower.contains("is_tool") || lower.contains("is_tools")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isTool(stack) == desired;
        }

        // 14. BOOK / ES_BOOK / ES_LIBRO
        else if (lower.contains("es_libro") || lower.contains("es_libros") || lower.contains("is_book") || lower.contains("is_books")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isBook(stack) == desired;
        }

        // 15. MINERAL / ES_MINERAL
        else if (lower.contains("es_mineral") || lower.contains("es_minerales") || lower.contains("is_mineral") || lower.contains("is_minerals")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isMineral(stack) == desired;
        }

        // 16. POTION / ES_POTION / ES_POCION
        else if (lower.contains("es_pocion") || lower.contains("es_pociones") || lower.contains("is_potion") || lower.contains("is_potions")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isPotion(stack) == desired;
        }

        // 17. NETHERITE / ES_NETHERITE / NETHERITE=
        else if (lower.contains("es_netherite") || lower.contains("is_netherite") || lower.contains("netherite=")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isNetherite(stack) == desired;
        }

        // 18. ES_BLOQUE / IS_BLOCK
        else if (lower.contains("es_bloque") || lower.contains("is_block")) {
            boolean desired = !lower.contains("false") && !lower.contains("0") && !lower.contains("no");
            return isBlock(stack) == desired;
        }

        // 19. LOTES / BATCHES / STEPS / MULTIPLO
        else if (lower.contains("lote=") || lower.contains("batch=") || lower.contains("multiplo") || lower.contains("step=")) {
            // A batch condition passes stacks holding at least one batch. For example, "lote=16"
            // keeps a stack of 20 and drops one of 10, and extractBatchSize then decides how many
            // of the 20 move. Text without a valid number after '=' passes every stack.
            int eqIdx = whereNoSpaces.indexOf('=');
            if (eqIdx != -1) {
                try {
                    int target = Integer.parseInt(whereNoSpaces.substring(eqIdx + 1).trim());
                    return stack.m_41613_() >= target;
                } catch (Exception e) { return true; }
            }
            return true;
        }

        // Fallback: a condition no rule above reads matches nothing
        return false;
    }

    /**
     * Decides weapon status by item class first, then by id-path endings and keywords, then by
     * tag-path keywords. Any one hit is enough. Null or empty stacks are never weapons.
     */
    public static boolean isWeapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof net.minecraft.world.item.SwordItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.BowItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.CrossbowItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.TridentItem) return true;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.endsWith("_sword") || path.equals("sword")) return true;
        if (path.endsWith("_bow") || path.equals("bow")) return true;
        if (path.endsWith("_crossbow") || path.equals("crossbow")) return true;
        if (path.contains("trident") || path.contains("mace")) return true;
        if (path.contains("dagger") || path.contains("spear") || path.contains("katana") || path.contains("rapier")) return true;
        if (path.contains("weapon")) return true;
        return stack.m_204131_().anyMatch(tag -> {
            String p = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
            return p.contains("sword") || p.contains("weapon") || p.contains("bow") || p.contains("crossbow") || p.contains("trident");
        });
    }

    /**
     * Checks armour, shield, elytra and equippable non-block item classes first, then armour words
     * in the id path, then tag paths. Block items are excluded from the equippable check only, so
     * a block whose path contains "armor" still counts.
     */
    public static boolean isArmor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.ShieldItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.ElytraItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.Equipable && !(stack.m_41720_() instanceof net.minecraft.world.item.BlockItem)) return true;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.endsWith("_helmet") || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots")) return true;
        if (path.contains("shield") || path.contains("elytra") || path.contains("armor")) return true;
        if (path.contains("horse_armor") || path.contains("casco") || path.contains("pechera") || path.contains("greba") || path.contains("bota") || path.contains("escudo")) return true;
        return stack.m_204131_().anyMatch(tag -> {
            String p = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
            return p.contains("armor") || p.contains("helmet") || p.contains("chestplate") || p.contains("legging") || p.contains("boot") || p.contains("shield");
        });
    }

    /**
     * Digging items, shears and fishing rods count by class; other items by tool words in their id
     * path or tag paths. A tag test for "axe" also matches "pickaxe".
     */
    public static boolean isTool(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof net.minecraft.world.item.DiggerItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.ShearsItem) return true;
        if (stack.m_41720_() instanceof net.minecraft.world.item.FishingRodItem) return true;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.endsWith("_pickaxe") || path.endsWith("_axe") || path.endsWith("_shovel") || path.endsWith("_hoe")) return true;
        if (path.contains("shears") || path.contains("fishing_rod") || path.contains("flint_and_steel") || path.contains("wrench") || path.contains("drill")) return true;
        if (path.contains("tool")) return true;
        return stack.m_204131_().anyMatch(tag -> {
            String p = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
            return p.contains("tool") || p.contains("pickaxe") || p.contains("axe") || p.contains("shovel") || p.contains("hoe") || p.contains("shears");
        });
    }

    /**
     * Matches by "book", "tome" or "guide" in the id path, "book" or "libro" in the display name,
     * or "book" in a tag path.
     */
    public static boolean isBook(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.contains("book") || path.contains("tome") || path.contains("guide")) return true;
        String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
        if (name.contains("book") || name.contains("libro")) return true;
        return stack.m_204131_().anyMatch(tag -> tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT).contains("book"));
    }

    /**
     * Uses only the id path, unlike the other category tests, so splash and lingering potions and
     * the experience bottle count, but items that only carry a potion tag do not.
     */
    public static boolean isPotion(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        return path.contains("potion") || path.contains("bottle_o_enchanting");
    }

    /**
     * Armour, weapons and tools are ruled out first, so a diamond sword is not a mineral even
     * though its path contains "diamond". Other items count by material words in the id path or
     * tag path.
     */
    public static boolean isMineral(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (isArmor(stack)) return false;
        if (isWeapon(stack)) return false;
        if (isTool(stack)) return false;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.contains("ingot") || path.contains("raw_") || path.contains("ore") || path.contains("gem") || path.contains("dust") || path.contains("nugget")) return true;
        if (path.contains("diamond") || path.contains("emerald") || path.contains("lapis") || path.contains("redstone") || path.contains("quartz") || path.contains("amethyst")) return true;
        return stack.m_204131_().anyMatch(tag -> {
            String p = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
            return p.contains("ingot") || p.contains("raw_materials") || p.contains("gems") || p.contains("dusts") || p.contains("ores") || p.contains("nuggets");
        });
    }

    /**
     * Looks for the word in the id path, in the display name and in the full text of each tag.
     */
    public static boolean isNetherite(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.contains("netherite") || path.contains("inframundita")) return true;
        String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
        if (name.contains("netherite") || name.contains("inframundita")) return true;
        return stack.m_204131_().anyMatch(tag -> {
            String p = tag.f_203868_().toString().toLowerCase(Locale.ROOT);
            return p.contains("netherite") || p.contains("inframundita");
        });
    }

    /**
     * True only for stacks whose item is a BlockItem, so placeable items count and loose materials
     * do not.
     */
    public static boolean isBlock(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return stack.m_41720_() instanceof net.minecraft.world.item.BlockItem;
    }

    /**
     * Returns the batch size used to round moved amounts down, or 0 for none. The WHERE clause is
     * read first for "lote = 16" style settings. If that gives nothing, the whole command is
     * searched for a keyword followed by a number, such as "LOTE 16". Only the first match of each
     * pattern is used.
     */
    private static int extractBatchSize(String whereClause, String fullCmd) {
        int step = 0;
        // 1. Check WHERE clause for multiples like LOTE = 16 or MULTIPLO_DE = 64
        if (whereClause != null) {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("(?i)\\b(?:multiplo_de|multiplo|lote|batch|step)\\s*=\\s*(\\d+)");
            java.util.regex.Matcher m = p.matcher(whereClause);
            if (m.find()) {
                try {
                    step = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {}
            }
        }
        // 2. Check full command string outside of WHERE as well
        if (step <= 0 && fullCmd != null) {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("(?i)\\b(?:LOTE|BATCH|STEP|MULTIPLO)\\s+(\\d+)\\b");
            java.util.regex.Matcher m = p.matcher(fullCmd);
            if (m.find()) {
                try {
                    step = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {}
            }
        }
        return step;
    }

    /**
     * Returns the lowercased text after the first "LIKE", ignoring case, with all quote marks
     * removed. For example, "nombre LIKE '%Ore%'" gives "%ore%".
     */
    private static String extractLikePattern(String where) {
        int likeIdx = where.toUpperCase(Locale.ROOT).indexOf("LIKE");
        String pattern = where.substring(likeIdx + 4).trim();
        pattern = pattern.replace("'", "").replace("\"", "");
        return pattern.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the lowercased text after the first '=', with quote marks removed. For example,
     * "mod='Create'" gives "create".
     */
    private static String extractEqualsValue(String whereNoSpaces) {
        int eqIdx = whereNoSpaces.indexOf('=');
        String target = whereNoSpaces.substring(eqIdx + 1).replace("'", "").replace("\"", "");
        return target.toLowerCase(Locale.ROOT);
    }

    /**
     * Supports a wildcard only at the ends. "%ore%" tests containment, "%ingot" a suffix, "raw%" a
     * prefix, and anything else equality. A lone "%" matches every text, because the suffix test
     * receives an empty string.
     */
    private static boolean matchesPattern(String text, String pattern) {
        if (pattern.startsWith("%") && pattern.endsWith("%") && pattern.length() >= 2) {
            return text.contains(pattern.substring(1, pattern.length() - 1));
        } else if (pattern.startsWith("%")) {
            return text.endsWith(pattern.substring(1));
        } else if (pattern.endsWith("%")) {
            return text.startsWith(pattern.substring(0, pattern.length() - 1));
        } else {
            return text.equals(pattern);
        }
    }

    /**
     * Parses an operator and an integer and compares val with it. Two-character operators are
     * tested before one-character ones, so ">=5" is not read as ">" followed by "=5". Text that
     * does not parse, or that has no known operator, gives false.
     */
    private static boolean evaluateCondition(int val, String cond) {
        try {
            if (cond.startsWith(">="))  return val >= Integer.parseInt(cond.substring(2));
            if (cond.startsWith("<="))  return val <= Integer.parseInt(cond.substring(2));
            if (cond.startsWith("!="))  return val != Integer.parseInt(cond.substring(2));
            if (cond.startsWith(">"))   return val > Integer.parseInt(cond.substring(1));
            if (cond.startsWith("<"))   return val < Integer.parseInt(cond.substring(1));
            if (cond.startsWith("="))   return val == Integer.parseInt(cond.substring(1));
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Sorts rows in place by the first word of orderPart. The ascending order is reversed when the
     * second word is DESC. Unknown fields fall back to the full item id text, so "ORDER BY foo"
     * sorts by name. Rarity is compared by enum order, and mod by namespace.
     */
    private static void applyOrder(List<RowMatch> matches, String orderPart) {
        String[] parts = orderPart.split("\\s+");
        String field = parts[0].toLowerCase(Locale.ROOT);
        boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");

        matches.sort((a, b) -> {
            int cmp = 0;
            switch (field) {
                case "cantidad":
                case "count":
                    cmp = Integer.compare(a.stack.m_41613_(), b.stack.m_41613_());
                    break;
                case "dano":
                case "damage":
                    cmp = Integer.compare(a.stack.m_41773_(), b.stack.m_41773_());
                    break;
                case "rareza":
                case "rarity":
                    cmp = Integer.compare(a.stack.m_41791_().ordinal(), b.stack.m_41791_().ordinal());
                    break;
                case "mod":
                    ResourceLocation modIdA = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(a.stack.m_41720_());
                    ResourceLocation modIdB = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(b.stack.m_41720_());
                    cmp = (modIdA != null ? modIdA.m_135827_() : "").compareTo(modIdB != null ? modIdB.m_135827_() : "");
                    break;
                case "nombre":
                case "name":
                default:
                    ResourceLocation idA = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(a.stack.m_41720_());
                    ResourceLocation idB = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(b.stack.m_41720_());
                    // String.valueOf turns a missing id into "null" instead of throwing, so such
                    // stacks sort among the others by that text.
                    cmp = String.valueOf(idA).compareTo(String.valueOf(idB));
                    break;
            }
            return desc ? -cmp : cmp;
        });
    }

    /**
     * Sends stacks in the Output Box back to the chests recorded in their SqlOrigin coordinate
     * tags. Stacks without all three coordinates are left alone. The tags are removed before the
     * insert so the returned stack can merge with others. Any part that does not fit is tagged
     * again with its coordinates and put back in the same box slot, so a later ROLLBACK can try
     * again. The status line is sent only when player is not null.
     */
    public static void returnItems(Level level, BlockPos boxPos, ServerPlayer player) {
        BlockEntity beBox = level.m_7702_(boxPos);
        if (!(beBox instanceof SqlOutputBoxBlockEntity outBox)) return;

        ItemStackHandler boxHandler = outBox.getItemHandler();
        int movedStacks = 0;

        for (int i = 0; i < boxHandler.getSlots(); i++) {
            ItemStack stack = boxHandler.getStackInSlot(i);
            if (stack.m_41619_() || !stack.m_41782_()) continue;

            CompoundTag tag = stack.m_41783_();
            if (!tag.m_128441_("SqlOriginX") || !tag.m_128441_("SqlOriginY") || !tag.m_128441_("SqlOriginZ")) continue;

            BlockPos origPos = new BlockPos(tag.m_128451_("SqlOriginX"), tag.m_128451_("SqlOriginY"), tag.m_128451_("SqlOriginZ"));
            BlockEntity beOrig = level.m_7702_(origPos);
            if (beOrig == null) continue;

            // A missing or inventory-less origin leaves the stack in the box with its tags
            // unchanged.
            var capOpt = InventoryHelper.getInventory(level, origPos, beOrig, player);
            if (!capOpt.isPresent()) continue;
            IItemHandler handlerOrig = capOpt.orElseThrow(IllegalStateException::new);

            ItemStack toReturn = boxHandler.extractItem(i, stack.m_41613_(), false);
            
            // Clean up SQL metadata when returning to origin (no longer in the Output Box)
            toReturn.m_41749_("SqlOriginX");
            toReturn.m_41749_("SqlOriginY");
            toReturn.m_41749_("SqlOriginZ");
            toReturn.m_41749_("SqlOriginSlot");
            if (toReturn.m_41783_() != null && toReturn.m_41783_().m_128456_()) toReturn.m_41751_(null);

            ItemStack remainder = ItemHandlerHelper.insertItem(handlerOrig, toReturn, false);
            
            if (!remainder.m_41619_()) {
                // If it didn't fit in the original chest, put the origin tags back so it can be returned later
                CompoundTag remTag = remainder.m_41784_();
                remTag.m_128405_("SqlOriginX", origPos.m_123341_());
                remTag.m_128405_("SqlOriginY", origPos.m_123342_());
                remTag.m_128405_("SqlOriginZ", origPos.m_123343_());
                // The slot was just emptied by the extract above, so the remainder goes back into
                // that same slot.
                boxHandler.insertItem(i, remainder, false); // Put back into SqlOutputBox
            } else {
                movedStacks++;
            }
        }

        if (movedStacks > 0) {
            if (level instanceof ServerLevel sl) {
                sl.m_5594_(null, boxPos, SoundEvents.f_11852_, SoundSource.BLOCKS, 0.5F, 1.0F);
                sl.m_8767_(ParticleTypes.f_123760_, boxPos.m_123341_() + 0.5, boxPos.m_123342_() + 1.0, boxPos.m_123343_() + 0.5, 40, 0.5, 0.5, 0.5, 0.1);
            }
            if (player != null) player.m_5661_(Component.m_237113_("§aReturned items to their origin chests."), true);
        } else {
            if (player != null) player.m_5661_(Component.m_237113_("§eNo returnable items found in Output Box."), true);
        }
    }

    /**
     * One matched stack: its chest position, the handler it was found in, its slot, and the stack
     * recorded at match time. Moves use the slot and handler to extract, and ordering and amounts
     * come from the recorded stack, so a slot changed since the match may give less.
     */
    public static class RowMatch {
        public BlockPos chestPos;
        public IItemHandler chestInv;
        public int slot;
        public ItemStack stack;
        public RowMatch(BlockPos chestPos, IItemHandler chestInv, int slot, ItemStack stack) {
            this.chestPos = chestPos;
            this.chestInv = chestInv;
            this.slot = slot;
            this.stack = stack;
        }
    }

    // === Triggers ===

    private static void executeTriggerCreate(SqlTerminalBlockEntity terminal, String cmd, ServerPlayer player) {
        // SqlTrigger.parse returns null when the text does not fit the CREATE TRIGGER form. A
        // trigger with an existing name replaces the old one, and the reply says whether it was
        // created or updated. The client copy of the trigger list is refreshed after the change.
        SqlTrigger trigger = SqlTrigger.parse(cmd);
        if (trigger == null) {
            sendResponse(player, "Syntax Error. Use: CREATE TRIGGER <name> ON <source> [WHERE <cond>] DO <action>");
            return;
        }

        boolean exists = terminal.getTriggerByName(trigger.name) != null;
        if (exists) {
            terminal.removeTrigger(trigger.name);
        }

        terminal.addTrigger(trigger);
        syncTriggersToClient(terminal, player);
        sendResponse(player, "Trigger '" + trigger.name + (exists ? "' actualizado con éxito." : "' creado con éxito."));
    }

    /**
     * Prints every trigger on the terminal, numbered from 1 in list order, using each trigger's
     * own toString.
     */
    private static void executeTriggerShow(SqlTerminalBlockEntity terminal, ServerPlayer player) {
        var list = terminal.getTriggers();
        if (list.isEmpty()) {
            sendResponse(player, "No triggers registered on this terminal.");
            return;
        }

        StringBuilder sb = new StringBuilder("Active Triggers (" + list.size() + "):");
        for (int i = 0; i < list.size(); i++) {
            sb.append("\n").append(i + 1).append(". ").append(list.get(i).toString());
        }
        sendResponse(player, sb.toString());
    }

    private static void executeTriggerDrop(SqlTerminalBlockEntity terminal, String cmd, ServerPlayer player) {
        // The name is taken as typed after the prefix and not lowercased, unlike macro and view
        // names.
        String name = cmd.substring("DROP TRIGGER".length()).trim();
        if (terminal.removeTrigger(name)) {
            syncTriggersToClient(terminal, player);
            sendResponse(player, "Trigger '" + name + "' dropped.");
        } else {
            sendResponse(player, "Error: Trigger '" + name + "' not found.");
        }
    }

    /**
     * Looks up the trigger by name, sets its enabled flag, calls m_6596_ on the terminal, and
     * sends the new name-to-flag map to the player. A name that is not found changes nothing.
     */
    private static void executeTriggerSetEnabled(SqlTerminalBlockEntity terminal, String cmd, ServerPlayer player, boolean enable) {
        String prefix = enable ? "ENABLE TRIGGER" : "DISABLE TRIGGER";
        String name = cmd.substring(prefix.length()).trim();
        SqlTrigger trigger = terminal.getTriggerByName(name);
        if (trigger == null) {
            sendResponse(player, "Error: Trigger '" + name + "' not found.");
            return;
        }

        trigger.enabled = enable;
        terminal.m_6596_();
        syncTriggersToClient(terminal, player);
        sendResponse(player, "Trigger '" + name + "' " + (enable ? "enabled" : "disabled") + ".");
    }

    /**
     * A null player, as in calls made without a player, turns every reply into a no-op. Messages
     * go only to that player.
     */
    private static void sendResponse(ServerPlayer player, String message) {
        if (player == null) return;
        SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new QueryResponseS2CPacket(message));
    }

    /**
     * Sends a name-to-enabled map in the terminal's trigger order. A LinkedHashMap keeps that
     * order, and a later trigger with a duplicate name would overwrite an earlier one's flag.
     */
    private static void syncTriggersToClient(SqlTerminalBlockEntity terminal, ServerPlayer player) {
        if (player == null) return;
        Map<String, Boolean> triggersMap = new LinkedHashMap<>();
        for (SqlTrigger t : terminal.getTriggers()) {
            triggersMap.put(t.name, t.enabled);
        }
        SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncTriggersS2CPacket(triggersMap));
    }
}
