/*
 * Carries a typed query from a terminal screen to the server and decides there how to answer it.
 * The handler looks up the block entity at the given position and branches on its type. A fixed
 * SQL terminal checks ownership and answers SHOW TABLES, SHOW CHESTS and HELP itself. A portable
 * terminal answers HELP, listings, counts, groupings and box-less SELECTs by scanning its linked
 * infection network. Everything else goes to SqlEngine, and each reply line reaches the player as
 * its own QueryResponseS2CPacket.
 */
package com.ralralix.sqlmod.network.packet;

import com.ralralix.sqlmod.block.entity.PortableTerminalBlockEntity;
import com.ralralix.sqlmod.block.entity.SqlTerminalBlockEntity;
import com.ralralix.sqlmod.client.gui.PortableTerminalMenu;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.sql.SqlEngine;
import com.ralralix.sqlmod.util.InventoryHelper;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class ExecuteQueryC2SPacket {
    private final BlockPos terminalPos;
    private final String query;

    public ExecuteQueryC2SPacket(BlockPos terminalPos, String query) {
        this.terminalPos = terminalPos;
        this.query = query;
    }

    /**
     * Reads the position and then the query, in the same order encode writes them; changing one
     * side without the other corrupts the packet.
     */
    public ExecuteQueryC2SPacket(FriendlyByteBuf buf) {
        this.terminalPos = buf.m_130135_();
        this.query = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.terminalPos);
        buf.m_130070_(this.query);
    }

    /**
     * World access is deferred with enqueueWork onto the main thread, and the packet is marked
     * handled right away, before that queued work has run.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            
            ServerLevel level = player.m_284548_();
            // A position whose chunk isn't loaded is not looked up (that would load it)
            if (!level.m_46749_(this.terminalPos)) return;
            BlockEntity blockEntity = level.m_7702_(this.terminalPos);
            if (blockEntity instanceof SqlTerminalBlockEntity terminal) {
                // Only the owner may query a fixed terminal; anyone else gets a message naming the
                // owner, and nothing is stored or executed.
                if (!terminal.isOwner(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§cAcceso denegado. Propietario: " + terminal.getOwnerName()), true);
                    return;
                }
                
                // The raw text is stored before trimming, even when it turns out to be HELP or
                // SHOW.
                terminal.setLastQuery(this.query);
                
                // Normalising is only for keyword matching. The text is trimmed, one trailing
                // semicolon is dropped, and it is upper-cased with Locale.ROOT, so " show tables;
                // " matches SHOW TABLES. SqlEngine still receives the untouched this.query.
                String queryToExecute = this.query.trim();
                if (queryToExecute.endsWith(";")) queryToExecute = queryToExecute.substring(0, queryToExecute.length() - 1).trim();
                String q = queryToExecute.toUpperCase(Locale.ROOT);
                
                // Answered from the terminal's own link map without opening any chest; entries
                // print in the map's iteration order along with their x, y and z.
                if (q.equals("SHOW TABLES") || q.equals("SHOW CHESTS")) {
                    Map<String, BlockPos> chests = terminal.getLinkedChests();
                    if (chests.isEmpty()) {
                        sendLine(player, "§eNo hay cofres vinculados a esta terminal.");
                    } else {
                        sendLine(player, "§a=== Cofres Vinculados (" + chests.size() + ") ===");
                        for (Map.Entry<String, BlockPos> entry : chests.entrySet()) {
                            BlockPos p = entry.getValue();
                            sendLine(player, "§b• " + entry.getKey() + " §7[" + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_() + "]");
                        }
                    }
                    return;
                }

                if (q.equals("HELP")) {
                    sendLine(player, "§a=== Comandos SQL Disponibles ===");
                    sendLine(player, "§7• SELECT * FROM <cofre|*> [WHERE ...] [ORDER BY ...] [LIMIT n]");
                    sendLine(player, "§7• SELECT mod, SUM(cantidad) FROM * GROUP BY mod");
                    sendLine(player, "§7• INSERT INTO <cofre> [SELECT * FROM ...]");
                    sendLine(player, "§7• DELETE FROM <cofre> [WHERE ...]");
                    sendLine(player, "§7• OPTIMIZE TABLE <cofre|*> (compacta stacks)");
                    sendLine(player, "§7• ALTER TABLE <cofre|*> ORDER BY <nombre|cantidad|rareza> [ASC|DESC]");
                    sendLine(player, "§7• DISTRIBUTE FROM <origen> INTO (c1, c2) [WHERE ...]");
                    sendLine(player, "§7• ROLLBACK | COMMIT TO <cofre>");
                    sendLine(player, "§7• CREATE VIEW <v> AS SELECT ... | CREATE MACRO <m> AS ... | EXEC <m>");
                    sendLine(player, "§7• Columnas WHERE: name, mod, tag, count, damage, durabilidad_pct, rareza, encantado, apilable");
                    return;
                }

                SqlEngine.executeQuery(level, this.terminalPos, this.query, player);
            } else if (blockEntity instanceof PortableTerminalBlockEntity portableTerminal) {
                // Only a player with this terminal's screen open (by hand or Wireless Terminal) may query it
                if (!(player.f_36096_ instanceof PortableTerminalMenu menu) || menu.getBlockEntity() != portableTerminal) return;
                // The query is stored only after the open-menu check passes, so a rejected request
                // leaves the previous query in place.
                portableTerminal.setLastQuery(this.query);
                
                String queryToExecute = this.query.trim();
                if (queryToExecute.endsWith(";")) queryToExecute = queryToExecute.substring(0, queryToExecute.length() - 1).trim();
                String q = queryToExecute.toUpperCase(Locale.ROOT);
                
                if (q.equals("HELP")) {
                    sendLine(player, "§c=== Comandos Terminal Portátil ===");
                    sendLine(player, "§7• SHOW ITEMS / SCAN (ver ítems en la red)");
                    sendLine(player, "§7• SELECT COUNT(*) FROM infectados [WHERE ...]");
                    sendLine(player, "§7• SELECT * FROM infectados [WHERE ...] [ORDER BY ...] [LIMIT n]");
                    sendLine(player, "§7• Columnas WHERE: name, mod, tag, count, damage, durabilidad_pct, rareza, encantado");
                    return;
                }

                // Listados, conteos y agrupaciones, o SELECT sin Output Box -> escaneo de la red (vista previa en el último caso)
                boolean isSelect = q.startsWith("SELECT");
                // An Output Box counts as set only when both its position and a non-empty
                // dimension are stored.
                boolean hasOutputBox = portableTerminal.getOutputBoxPos() != null && portableTerminal.getOutputBoxDimension() != null && !portableTerminal.getOutputBoxDimension().isEmpty();
                boolean isShow = (q.equals("SHOW ITEMS") || q.equals("SCAN") || q.equals("SHOW TABLES") || q.startsWith("SELECT COUNT") || q.contains(" GROUP BY "));
                // Example: "SELECT * FROM infectados" with no box gives isShow false and isSelect
                // true, so it is scanned with the preview banner. With a box, the same query goes
                // to SqlEngine.
                boolean isPreviewMode = !hasOutputBox && !isShow;
                
                if (isShow || (isSelect && !hasOutputBox)) {
                    handlePortableScan(level, portableTerminal, queryToExecute, q, player, isPreviewMode);
                } else {
                    // Con Output Box válida la consulta va al motor SQL
                    SqlEngine.executeQuery(level, this.terminalPos, this.query, player);
                }
            } else {
                // Any other block entity at the position, or none at all, is still passed to
                // SqlEngine to respond.
                SqlEngine.executeQuery(level, this.terminalPos, this.query, player);
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    /**
     * Tallies item quantities per key across every chest of the linked network, then prints either
     * one COUNT line or up to 12 grouped lines. It reports an error instead when no key is linked,
     * or when the network is missing or its expiresAt is not later than now.
     */
    private static void handlePortableScan(ServerLevel level, PortableTerminalBlockEntity terminal, String originalQuery, String queryUppercase, ServerPlayer player, boolean isPreviewMode) {
        UUID netId = terminal.getLinkedNetworkId();
        if (netId == null) {
            sendLine(player, "§cError: Sin Llave de Red vinculada.");
            return;
        }

        InfectionNetworkManager manager = InfectionNetworkManager.get(level);
        InfectionNetworkManager.InfectionNetwork network = manager.getNetwork(netId);
        if (network == null || network.expiresAt <= System.currentTimeMillis()) {
            sendLine(player, "§cError: La Red de Infección ha expirado o no es válida.");
            return;
        }

        // Extraer cláusula WHERE básica si existe
        String wherePart = null;
        // Clause indexes are found in the upper-cased copy but used to cut originalQuery, which
        // relies on both strings having the same length.
        int idxWhere = queryUppercase.indexOf(" WHERE ");
        int idxGroup = queryUppercase.indexOf(" GROUP BY ");
        int idxOrder = queryUppercase.indexOf(" ORDER BY ");
        int idxLimit = queryUppercase.indexOf(" LIMIT ");
        
        // The WHERE text runs from just after " WHERE " (7 characters) to the earliest GROUP BY,
        // ORDER BY or LIMIT. For example, "SELECT * FROM infectados WHERE mod = x LIMIT 5" yields
        // "mod = x".
        if (idxWhere != -1) {
            int end = originalQuery.length();
            if (idxGroup != -1 && idxGroup < end) end = idxGroup;
            if (idxOrder != -1 && idxOrder < end) end = idxOrder;
            if (idxLimit != -1 && idxLimit < end) end = idxLimit;
            wherePart = originalQuery.substring(idxWhere + 7, end).trim();
        }

        String groupCol = null;
        // " GROUP BY " is 10 characters long; the column is lower-cased so that "GROUP BY MOD"
        // selects the mod branch below.
        if (idxGroup != -1) {
            int end = originalQuery.length();
            if (idxOrder != -1 && idxOrder < end) end = idxOrder;
            if (idxLimit != -1 && idxLimit < end) end = idxLimit;
            groupCol = originalQuery.substring(idxGroup + 10, end).trim().toLowerCase(Locale.ROOT);
        }

        // Escanear
        final String finalWherePart = wherePart;
        final String finalGroupCol = groupCol;
        Map<String, Integer> counts = new LinkedHashMap<>();
        // A one-element array lets the lambda below add to the total.
        final int[] totalFiltered = {0};

        for (BlockPos chestPos : network.chestPositions) {
            BlockEntity be = level.m_7702_(chestPos);
            if (be == null) continue;
            
            InventoryHelper.getInventory(level, chestPos, be, player).ifPresent(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.m_41619_() && SqlEngine.matchesWherePublic(stack, finalWherePart)) {
                        String key;
                        // The key for each stack depends on the grouping. Grouping by mod uses the
                        // registry namespace, or "unknown". Grouping by rareza or rarity uses the
                        // lower-cased rarity enum name. Anything else uses the registry path,
                        // falling back to the stack's name text.
                        if ("mod".equals(finalGroupCol)) {
                            key = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) != null ? ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135827_() : "unknown";
                        } else if ("rareza".equals(finalGroupCol) || "rarity".equals(finalGroupCol)) {
                            key = stack.m_41791_().name().toLowerCase(Locale.ROOT);
                        } else {
                            key = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) != null ? ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_() : stack.m_41786_().getString();
                        }
                        // Quantities are summed rather than stacks counted, so stacks of 64 and 10
                        // dirt give "dirt: 74". The LinkedHashMap keeps keys in first-seen order.
                        counts.put(key, counts.getOrDefault(key, 0) + stack.m_41613_());
                        totalFiltered[0] += stack.m_41613_();
                    }
                }
            });
        }

        // Formatear salida por chat / pantalla
        if (queryUppercase.startsWith("SELECT COUNT")) {
            sendLine(player, "§aCOUNT(*): §e" + totalFiltered[0] + " ítems §7(" + counts.size() + " tipos en " + network.chestPositions.size() + " cofres)");
            return;
        }

        if (isPreviewMode) {
            sendLine(player, "§6[Modo Vista Previa - Sin Output Box vinculada]");
        }

        if (counts.isEmpty()) {
            sendLine(player, "§7Red escaneada: 0 ítems coinciden.");
            return;
        }

        sendLine(player, "§a=== Red: " + totalFiltered[0] + " ítems (" + counts.size() + " grupos/tipos) ===");
        // Example: 15 keys print 12 lines followed by "... y 3 más.", while exactly 12 keys print
        // all 12 with no trailer.
        int max = 12;
        int idx = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            sendLine(player, "§b• " + entry.getKey() + ": §e" + entry.getValue());
            idx++;
            if (idx >= max && counts.size() > max) {
                sendLine(player, "§7... y " + (counts.size() - max) + " más.");
                break;
            }
        }
    }

    /**
     * Each line is a separate packet sent to this player only, and lines arrive in the order they
     * were sent.
     */
    private static void sendLine(ServerPlayer player, String text) {
        SqlModPacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new QueryResponseS2CPacket(text));
    }
}
