/*
 * Draws a three-column container screen: a scrolling console log with an SQL input line, a list of
 * linked chests shown as tables (plus an optional output box), and a list of triggers with their
 * on/off state. A submitted query is echoed into a static log, stored in a per-screen recall list
 * and sent to the server as a packet that carries the block position of the menu's block entity.
 * Any text passed to appendResponse is split into log lines and added to the same static list.
 * While the input box has focus, the key handler gives Tab completion and recall of earlier
 * queries, and the mouse wheel scrolls whichever column the pointer is over. Scroll offsets are
 * clamped both in the wheel handler and again while drawing, because list sizes can change between
 * frames.
 */
package com.ralralix.sqlmod.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.ExecuteQueryC2SPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SqlTerminalScreen extends AbstractContainerScreen<SqlTerminalMenu> {

    /**
     * Column widths, laid out left to right as console, tables and triggers.
     */
    private static final int CONSOLE_W = 330;
    private static final int PANEL_W   = 130;
    private static final int TRIG_PANEL_W = 130;
    private static final int GUI_H     = 220;

    private EditBox queryBox;
    /**
     * Static, so the log outlives any single screen instance and appendResponse can add to it
     * without one. It is never trimmed and only empties when the ✕ button is pressed.
     */
    private static final List<String> history = new ArrayList<>();
    /**
     * Number of lines scrolled up from the newest entry; 0 pins the view to the bottom of the log.
     */
    private static int scrollOffsetConsole = 0;
    /**
     * -1 means the user is not browsing recall; otherwise it is an index into queryHistory, where
     * 0 is the newest query.
     */
    private int historyIndex = -1;
    /**
     * Newest-first recall list capped at 20 entries. Unlike history, it is an instance field.
     */
    private final List<String> queryHistory = new ArrayList<>();

    // Scroll de tablas
    private double scrollOffsetTables = 0;
    // Scroll de triggers
    private double scrollOffsetTriggers = 0;

    public SqlTerminalScreen(SqlTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The screen is 330+130+130 = 590 pixels wide and 220 tall, so all three columns sit
        // inside one centred rectangle.
        this.f_97726_ = CONSOLE_W + PANEL_W + TRIG_PANEL_W;
        this.f_97727_ = GUI_H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Origin that centres the rectangle. Widgets and background both use it, and the wheel
        // handler recomputes it the same way.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The box is 278 wide, from x+8 to x+286, so the run button at x+288 and the clear button
        // at x+310 still fit inside the 330-wide console strip.
        queryBox = new EditBox(this.f_96547_, x + 8, y + GUI_H - 22, CONSOLE_W - 52, 14,
                Component.m_237113_("Query SQL..."));
        // Raises the character limit to 4096 so long statements can be typed.
        queryBox.m_94199_(4096);
        queryBox.m_93692_(true);
        m_142416_(queryBox);
        m_264313_(queryBox);

        Button execBtn = Button.m_253074_(Component.m_237113_("▶"), b -> submitQuery())
                .m_252987_(x+CONSOLE_W-42, y+GUI_H-24, 20, 18).m_253136_();
        m_142416_(execBtn);

        Button clearBtn = Button.m_253074_(Component.m_237113_("✕"), b -> {
            // Clears the shared log and resets the recall position and scroll. The recall list
            // itself is kept.
            history.clear(); historyIndex = -1; scrollOffsetConsole = 0;
        }).m_252987_(x+CONSOLE_W-20, y+GUI_H-24, 16, 18).m_253136_();
        m_142416_(clearBtn);
    }

    private void submitQuery() {
        String sql = queryBox.m_94155_().trim();
        // Input that is empty or only whitespace does nothing: nothing is logged or sent.
        if (sql.isEmpty()) return;
        history.add("§a> §f" + sql);
        scrollOffsetConsole = 0;
        // Inserting at the front keeps index 0 the newest. Removing the last element drops the
        // oldest query once a 21st arrives.
        queryHistory.add(0, sql);
        if (queryHistory.size() > 20) queryHistory.remove(queryHistory.size()-1);
        historyIndex = -1;
        // Sends the trimmed text together with the position of the block entity behind this menu.
        SqlModPacketHandler.INSTANCE.sendToServer(
                new ExecuteQueryC2SPacket(this.f_97732_.getBlockEntity().m_58899_(), sql));
        queryBox.m_94144_("");
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the box has focus, every key is consumed here (each branch returns true), so the
        // screen's other key handling never runs during typing.
        if (queryBox != null && queryBox.m_93696_()) {
            // Either of these two codes submits the query.
            if (keyCode == 257 || keyCode == 335) { submitQuery(); return true; }
            if (keyCode == 258) {
                String text = queryBox.m_94155_();
                String trimmed = text.trim();
                // Usar la primera tabla como default si hay alguna
                Map<String, BlockPos> chestsForTab = this.f_97732_.getLinkedChests();
                // Uses the first key in the map's iteration order. With no linked chests, the
                // wildcard "*" is inserted instead.
                String defaultTable = chestsForTab.isEmpty() ? "*" : chestsForTab.keySet().iterator().next();

                // An empty box gets a full SELECT template, e.g. "SELECT * FROM cofre " when
                // "cofre" is the first linked table.
                if (trimmed.isEmpty()) {
                    queryBox.m_94144_("SELECT * FROM " + defaultTable + " ");
                    queryBox.m_94201_();
                } else if (trimmed.toUpperCase().endsWith("FROM") ||
                           trimmed.toUpperCase().endsWith("TABLE") ||
                           trimmed.toUpperCase().endsWith("TO")) {
                    // The ending test is case-insensitive on the trimmed text, so "delete from"
                    // becomes "delete from cofre " and the cursor moves to the end.
                    queryBox.m_94144_(trimmed + " " + defaultTable + " ");
                    queryBox.m_94201_();
                } else {
                    // Splits at the last space of the untrimmed text. For "SELECT * FROM co", the
                    // prefix is "SELECT * FROM " and the word being completed is "co".
                    int lastSpace = text.lastIndexOf(' ');
                    String prefix = lastSpace == -1 ? "" : text.substring(0, lastSpace + 1);
                    String currentWord = lastSpace == -1 ? text : text.substring(lastSpace + 1);
                    String lower = currentWord.toLowerCase();

                    // A trailing space leaves the current word empty, so Tab then changes nothing.
                    if (!lower.isEmpty()) {
                        // Table names go first, so a table beats a keyword with the same prefix.
                        // Only the first match is used, and pressing Tab again does not cycle.
                        List<String> completions = new ArrayList<>(chestsForTab.keySet());
                        String[] keywords = {
                            "SELECT", "INSERT INTO", "DELETE FROM",
                            "OPTIMIZE TABLE", "ALTER TABLE", "DISTRIBUTE FROM", "ROLLBACK", "COMMIT TO",
                            "CREATE MACRO", "CREATE VIEW", "CREATE TRIGGER", "EXEC",
                            "SHOW TABLES", "SHOW MACROS", "SHOW VIEWS", "SHOW TRIGGERS",
                            "FROM", "WHERE", "ORDER BY", "GROUP BY", "HAVING", "LIMIT", "LIKE",
                            "SUM(cantidad)", "COUNT(*)",
                            "nombre", "cantidad", "dano", "durabilidad_pct",
                            "rareza", "encantado", "apilable", "etiqueta", "mod"
                        };
                        for (String kw : keywords) completions.add(kw);

                        for (String comp : completions) {
                            // Skips exact matches so a finished word is not completed to itself.
                            // E.g. "sel" becomes "SELECT " in the keyword's own case.
                            if (comp.toLowerCase().startsWith(lower) && !comp.equalsIgnoreCase(lower)) {
                                queryBox.m_94144_(prefix + comp + " ");
                                queryBox.m_94201_();
                                break;
                            }
                        }
                    }
                }
                return true;
            }
            if (keyCode == 265) {
                if (!queryHistory.isEmpty()) {
                    // Each press moves one step older and stops at the oldest entry. From -1, the
                    // first press loads index 0, the newest query.
                    historyIndex = Math.min(historyIndex+1, queryHistory.size()-1);
                    queryBox.m_94144_(queryHistory.get(historyIndex));
                    queryBox.m_94201_();
                }
                return true;
            }
            if (keyCode == 264) {
                // Moves one step newer. At index 0, or when not browsing, it leaves recall and
                // empties the box.
                if (historyIndex > 0) {
                    historyIndex--;
                    queryBox.m_94144_(queryHistory.get(historyIndex));
                    queryBox.m_94201_();
                } else { historyIndex=-1; queryBox.m_94144_(""); }
                return true;
            }
            // This code only drops focus from the box. A later key press then reaches the
            // non-focused handling below.
            if (keyCode == 256) { queryBox.m_93692_(false); return true; }
            // Any other key goes to the box and counts as handled, whether or not the box used it.
            queryBox.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        // Without box focus, a key matching this options key mapping is swallowed before the
        // container's default handling sees it.
        if (this.f_96541_ != null && this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode))
            return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Recomputes the same centred origin as the setup and drawing code, then tests the pointer
        // against each column in turn.
        int guiX = (this.f_96543_ - this.f_97726_) / 2;
        int guiY = (this.f_96544_ - this.f_97727_) / 2;

        // Zona consola
        int consoleX1 = guiX;
        int consoleX2 = guiX + CONSOLE_W;
        // The console scroll band starts below the 14-pixel title bar and ends at the top of the
        // 28-pixel input strip.
        int consoleY1 = guiY + 14;
        int consoleY2 = guiY + GUI_H - 28;

        if (mouseX >= consoleX1 && mouseX < consoleX2 && mouseY >= consoleY1 && mouseY <= consoleY2) {
            // 17 log lines fit, so e.g. 25 lines allow an offset of up to 8. Each wheel event
            // moves one line whatever its size; a positive delta reveals older lines.
            int maxScroll = Math.max(0, history.size() - 17);
            int step = (delta > 0) ? 1 : -1;
            scrollOffsetConsole = Math.max(0, Math.min(maxScroll, scrollOffsetConsole + step));
            return true;
        }

        // Zona panel tablas — el panel base es hasta (consoleX2 + PANEL_W)
        int tableX1 = consoleX2;
        int tableX2 = consoleX2 + PANEL_W;
        int tableY1 = guiY;
        int tableY2 = guiY + GUI_H;

        if (mouseX >= tableX1 && mouseX <= tableX2 && mouseY >= tableY1 && mouseY <= tableY2) {
            Map<String, BlockPos> chests = this.f_97732_.getLinkedChests();
            boolean hasOutputBox = this.f_97732_.getOutputBoxPos() != null;
            // One row fewer when an output box is linked, matching the row count used when
            // drawing.
            int VISIBLE = hasOutputBox ? 6 : 7;
            int maxScroll = chests.size() - VISIBLE;
            // When every row fits, the event is not consumed here and can reach the default
            // handler.
            if (maxScroll > 0) {
                // Offset is a double moved by the raw wheel delta, in the opposite sense to the
                // console: a positive delta lowers it toward the first rows. Drawing truncates it
                // to whole rows.
                scrollOffsetTables -= delta;
                scrollOffsetTables = Math.max(0, Math.min(maxScroll, scrollOffsetTables));
                return true;
            }
        }

        // Zona panel triggers — columna tras el panel de tablas
        int trigX1 = consoleX2 + PANEL_W;
        int trigX2 = consoleX2 + PANEL_W + TRIG_PANEL_W;
        int trigY1 = guiY;
        int trigY2 = guiY + GUI_H;
        if (mouseX >= trigX1 && mouseX <= trigX2 && mouseY >= trigY1 && mouseY <= trigY2) {
            Map<String, Boolean> triggers = this.f_97732_.getActiveTriggers();
            int visibleT = 7;
            // Seven trigger rows fit; e.g. 10 triggers allow an offset of up to 3.
            int maxT = triggers.size() - visibleT;
            if (maxT > 0) {
                scrollOffsetTriggers -= delta;
                scrollOffsetTriggers = Math.max(0, Math.min(maxT, scrollOffsetTriggers));
                return true;
            }
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white before filling, so tinting left by earlier
        // rendering does not carry over.
        RenderSystem.setShaderColor(1,1,1,1);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Fondo consola
        gg.m_280509_(x, y, x+CONSOLE_W, y+GUI_H, 0xFF0C0C0C);
        // Barra título
        gg.m_280509_(x, y, x+CONSOLE_W, y+14, 0xFF0F2A0F);
        // Input bar
        gg.m_280509_(x, y+GUI_H-28, x+CONSOLE_W, y+GUI_H, 0xFF141428);

        // Outer console border, then a 1-pixel rule above the input strip and another under the
        // title bar.
        drawBorder(gg, x, y, CONSOLE_W, GUI_H, 0xFF00FF88);
        gg.m_280509_(x+2, y+GUI_H-29, x+CONSOLE_W-2, y+GUI_H-28, 0xFF00FF88);
        gg.m_280509_(x+2, y+14, x+CONSOLE_W-2, y+15, 0xFF00AA44);

        // Panel de tablas
        int px = x + CONSOLE_W;
        gg.m_280509_(px, y, px+PANEL_W, y+GUI_H, 0xFF080D18);
        gg.m_280509_(px+1, y+1, px+PANEL_W-1, y+15, 0xFF001833);
        gg.m_280509_(px+2, y+15, px+PANEL_W-2, y+16, 0xFF0055AA);
        drawBorder(gg, px, y, PANEL_W, GUI_H, 0xFF00AAFF);
        // Franja verde separadora
        gg.m_280509_(x+CONSOLE_W-1, y, x+CONSOLE_W, y+GUI_H, 0xFF00FF88);

        // Panel triggers
        int tx = x + CONSOLE_W + PANEL_W;
        gg.m_280509_(tx, y, tx+TRIG_PANEL_W, y+GUI_H, 0xFF100818);
        gg.m_280509_(tx+1, y+1, tx+TRIG_PANEL_W-1, y+15, 0xFF330033);
        gg.m_280509_(tx+2, y+15, tx+TRIG_PANEL_W-2, y+16, 0xFFAA00FF);
        drawBorder(gg, tx, y, TRIG_PANEL_W, GUI_H, 0xFFAA00FF);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Order matters: what m_280273_ draws lies beneath the superclass pass, and m_280072_
        // draws on top of it.
        m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        m_280072_(gg, mouseX, mouseY);
    }

    /**
     * Coordinates here are relative to the centred origin, unlike m_7286_, which adds x and y
     * itself.
     */
    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        // Título consola
        gg.m_280056_(this.f_96547_, "§a◈ §a§lSQL §2Terminal", 4, 3, 0xFF88, false);

        // Log con scroll invertido (nuevos abajo)
        int maxLines = 17;
        int histSize = history.size();
        int maxScroll = Math.max(0, histSize - maxLines);
        // Clamps again in case the log size changed since the offset was last set.
        if (scrollOffsetConsole > maxScroll) scrollOffsetConsole = maxScroll;

        int logY = 17;
        int endIdx = histSize - scrollOffsetConsole;
        int startIdx = Math.max(0, endIdx - maxLines);

        for (int i = startIdx; i < endIdx; i++) {
            String linea = history.get(i);
            // A line wider than 312 pixels loses one character at a time until it fits with "..."
            // appended.
            if (this.f_96547_.m_92895_(Component.m_237113_(linea).getString()) > (CONSOLE_W - 18)) {
                // The length floor of 2 stops a line that never fits from being cut down to
                // nothing.
                while (linea.length() > 2 && this.f_96547_.m_92895_(Component.m_237113_(linea + "...").getString()) > (CONSOLE_W - 18)) {
                    linea = linea.substring(0, linea.length() - 1);
                }
                linea += "...";
            }
            gg.m_280056_(this.f_96547_, linea, 6, logY, 0xFFFFFF, false);
            logY += 10;
        }

        // Scrollbar de la consola cuando hay más líneas que las visibles
        if (histSize > maxLines) {
            int scrollbarX = CONSOLE_W - 6;
            int sbTop = 17;
            int sbH = maxLines * 10;
            // Thumb height is proportional to visible over total lines, with a 12-pixel minimum.
            // On the 170-pixel track, 34 lines give an 85-pixel thumb.
            int thumbH = Math.max(12, sbH * maxLines / histSize);
            // scrollOffsetConsole=0 → pin abajo (más nuevo), maxScroll → pin arriba
            int thumbY = sbTop + (int)((double)(maxScroll - scrollOffsetConsole) / maxScroll * (sbH - thumbH));
            // This block runs only when there are more than 17 lines, so maxScroll is at least 1
            // and the thumb division above never divides by zero.
            gg.m_280509_(scrollbarX, sbTop, scrollbarX + 3, sbTop + sbH, 0x44000000);
            gg.m_280509_(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbH, 0xFF00FF88);
        }

        gg.m_280056_(this.f_96547_, "§7↑↓ hist · Tab autocompletar · Rueda scroll", 4, GUI_H - 9, 0x555555, false);

        // Panel de tablas
        int tx = CONSOLE_W;
        gg.m_280056_(this.f_96547_, "§b§l⊞ Tablas (Cofres)", tx + 5, 3, 0x55FFFF, false);
        Map<String, BlockPos> chests = this.f_97732_.getLinkedChests();
        BlockPos chestOutputPos = this.f_97732_.getOutputBoxPos();
        int chestY = 18;
        // Rows start at 18 and are 24 apart. Six rows end at 18+5*24+21 = 159, clear of the output
        // box row at 190.
        int CHEST_ROW = 24;
        int VISIBLE = chestOutputPos != null ? 6 : 7; // Sin output box: más filas disponibles
        int totalNormal = chests.size();

        if (chests.isEmpty()) {
            gg.m_280056_(this.f_96547_, "§7(sin cofres)", tx + 5, chestY + 4, 0x666666, false);
        } else {
            if (totalNormal > VISIBLE) {
                int maxScrollTables = totalNormal - VISIBLE;
                if (scrollOffsetTables > maxScrollTables) scrollOffsetTables = maxScrollTables;
                int sbX = tx + PANEL_W - 6;
                int sbTop = chestY;
                // The track is shortened when the output box takes the bottom of the panel: it
                // ends at 174 instead of 210.
                int sbH = chestOutputPos != null ? 156 : 192; // Adaptado al espacio disponible
                int thumbH = Math.max(10, sbH * VISIBLE / totalNormal);
                // The offset is a double, so the thumb moves by fractions while rows move by whole
                // steps.
                int thumbY = sbTop + (int)((scrollOffsetTables / maxScrollTables) * (sbH - thumbH));
                gg.m_280509_(sbX, sbTop, sbX + 4, sbTop + sbH, 0xFF0F2A0F);
                gg.m_280509_(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFF00AAFF);
            }
            // Rows are skipped and drawn in the map's iteration order.
            int skipped = (int) scrollOffsetTables;
            int drawn = 0;
            for (var entry : chests.entrySet()) {
                if (skipped-- > 0) continue;
                if (drawn >= VISIBLE) break;
                // When a scrollbar is shown, the row background stops 6 pixels short so the
                // 4-pixel track stays visible.
                gg.m_280509_(tx+2, chestY, tx+(totalNormal>VISIBLE ? PANEL_W-8 : PANEL_W-2), chestY+21, 0x1AFFFFFF);
                gg.m_280509_(tx+2, chestY, tx+4, chestY+21, 0xFF00FF88);
                String tname = entry.getKey();
                int maxLen = totalNormal > VISIBLE ? 12 : 15;
                // Long names keep maxLen-2 characters plus "..". With a limit of 12,
                // "cofre_de_piedra" becomes "cofre_de_p..".
                if (tname.length() > maxLen) tname = tname.substring(0, maxLen-2) + "..";
                gg.m_280056_(this.f_96547_, "§e" + tname, tx + 7, chestY + 2, 0xFFFF55, false);
                BlockPos pos = entry.getValue();
                String posStr = formatCoord(pos.m_123341_()) + "," + formatCoord(pos.m_123342_()) + "," + formatCoord(pos.m_123343_());
                gg.m_280056_(this.f_96547_, "§7" + posStr, tx + 7, chestY + 12, 0x777777, false);
                chestY += CHEST_ROW;
                drawn++;
            }
        }

        // Mostrar Output Box si está vinculado
        if (chestOutputPos != null) {
            // Drawn at a fixed height below the chest rows, whatever the scroll position.
            int outputBoxY = 190;
            gg.m_280509_(tx+6, outputBoxY-4, tx+PANEL_W-6, outputBoxY-3, 0xFF003355);
            gg.m_280509_(tx+2, outputBoxY, tx+PANEL_W-2, outputBoxY+21, 0x1A0088FF);
            gg.m_280509_(tx+2, outputBoxY, tx+4, outputBoxY+21, 0xFF00AAFF);
            gg.m_280056_(this.f_96547_, "§b◈ Output Box", tx + 7, outputBoxY + 2, 0x55FFFF, false);
            String posStr = formatCoord(chestOutputPos.m_123341_()) + "," + formatCoord(chestOutputPos.m_123342_()) + "," + formatCoord(chestOutputPos.m_123343_());
            gg.m_280056_(this.f_96547_, "§7" + posStr, tx + 7, outputBoxY + 12, 0x777777, false);
        }

        // Panel de triggers
        int trigPX = CONSOLE_W + PANEL_W;
        gg.m_280056_(this.f_96547_, "§d§l⚡ Triggers", trigPX + 5, 3, 0xFFAA00FF, false);
        Map<String, Boolean> triggers = this.f_97732_.getActiveTriggers();
        int trigY = 18;
        int TRIG_ROW = 24;
        int TRIG_VISIBLE = 7;
        int totalTriggers = triggers.size();
        // Same layout as the table panel, but always 7 rows and a 192-pixel track, since nothing
        // is reserved below.
        if (triggers.isEmpty()) {
            gg.m_280056_(this.f_96547_, "§7(sin triggers)", trigPX + 5, trigY + 4, 0x666666, false);
        } else {
            if (totalTriggers > TRIG_VISIBLE) {
                int maxScrollTriggers = totalTriggers - TRIG_VISIBLE;
                if (scrollOffsetTriggers > maxScrollTriggers) scrollOffsetTriggers = maxScrollTriggers;
                int sbX = trigPX + TRIG_PANEL_W - 6;
                int sbTop = trigY;
                int sbH = 192;
                int thumbH = Math.max(10, sbH * TRIG_VISIBLE / totalTriggers);
                int thumbY = sbTop + (int)((scrollOffsetTriggers / maxScrollTriggers) * (sbH - thumbH));
                gg.m_280509_(sbX, sbTop, sbX + 4, sbTop + sbH, 0xFF330033);
                gg.m_280509_(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFFAA00FF);
            }
            int skipped = (int) scrollOffsetTriggers;
            int drawn = 0;
            for (var entry : triggers.entrySet()) {
                if (skipped-- > 0) continue;
                if (drawn >= TRIG_VISIBLE) break;
                gg.m_280509_(trigPX + 2, trigY, trigPX + (totalTriggers > TRIG_VISIBLE ? TRIG_PANEL_W - 8 : TRIG_PANEL_W - 2), trigY + 21, 0x1AFFFFFF);
                boolean active = entry.getValue();
                // The marker stripe is green for an active trigger and red for an inactive one.
                gg.m_280509_(trigPX + 2, trigY, trigPX + 4, trigY + 21, active ? 0xFF00FF88 : 0xFFFF5555);
                String name = entry.getKey();
                int maxLen = totalTriggers > TRIG_VISIBLE ? 12 : 15;
                if (name.length() > maxLen) name = name.substring(0, maxLen - 2) + "..";
                gg.m_280056_(this.f_96547_, "§f" + name, trigPX + 7, trigY + 2, 0xFFFFFF, false);
                gg.m_280056_(this.f_96547_, active ? "§a[ON]" : "§c[OFF]", trigPX + 7, trigY + 12, 0x777777, false);
                trigY += TRIG_ROW;
                drawn++;
            }
        }
    }

    /**
     * Coordinates longer than 5 characters keep their first 4 plus "..": -12345 becomes "-123.."
     * and 1000000 becomes "1000..".
     */
    private static String formatCoord(int c) {
        String s = String.valueOf(c);
        return s.length() > 5 ? s.substring(0, 4) + ".." : s;
    }

    /**
     * Draws four 1-pixel lines inside the w by h rectangle, so the border does not extend its
     * area.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x+w, y+1, color); gg.m_280509_(x, y+h-1, x+w, y+h, color);
        gg.m_280509_(x, y, x+1, y+h, color); gg.m_280509_(x+w-1, y, x+w, y+h, color);
    }

    /**
     * Each newline-separated piece becomes a log line, and the view snaps to the newest. split
     * drops trailing empty pieces, while an empty message still adds one empty line.
     */
    public static void appendResponse(String message) { history.addAll(List.of(message.split("\n"))); scrollOffsetConsole = 0; }
}
