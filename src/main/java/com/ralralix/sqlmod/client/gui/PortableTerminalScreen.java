/*
 * Client screen for a portable terminal: a left console panel where the player types SQL-style
 * queries and reads replies, and a right sidebar that shows network status from static fields and
 * from the menu. Queries go to the server as packets carrying the menu's block entity position.
 * Replies and status arrive through the two static methods, which write static fields, so console
 * text and status survive closing and reopening the screen. A per-tick override asks the server
 * for status once every 20 calls. While the input box is focused, the key handler takes every key
 * and adds Enter to submit, Tab completion and up/down recall of up to 20 past queries.
 */
package com.ralralix.sqlmod.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.ExecuteQueryC2SPacket;
import com.ralralix.sqlmod.network.packet.RequestNetworkStatusC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Pantalla del Portable Terminal.
 * Incluye consola SQL con scroll + sidebar de estado de la Red de Infección.
 */
public class PortableTerminalScreen extends AbstractContainerScreen<PortableTerminalMenu> {

    /**
     * CONSOLE_W plus PANEL_W is 505, the window width set in the constructor; the sidebar begins
     * at x = CONSOLE_W.
     */
    private static final int CONSOLE_W = 330;  // ancho del panel de consola
    private static final int PANEL_W   = 175;  // ancho del sidebar de red
    private static final int GUI_H     = 220;

    private EditBox queryBox;

    /**
     * Console lines are static so they outlive any one screen and appendResponse can fill them
     * with no instance; only the ✕ button clears them.
     */
    private static final List<String> history = new ArrayList<>();

    /**
     * Past queries are kept newest first at index 0, at most 20; this list belongs to the
     * instance, so it starts empty each time a screen is built.
     */
    private final List<String> queryHistory = new ArrayList<>();
    /**
     * -1 means not browsing; otherwise it is the index into queryHistory whose text is in the box.
     */
    private int historyIndex = -1;

    private int tickCounter = 0;

    /** Cuántas líneas se han scrolleado hacia atrás desde el final */
    private static int scrollOffsetConsole = 0;

    /**
     * Written by updateStatus; networkTimeLeft is drawn as milliseconds, so 125000 shows T- 02:05.
     */
    private static int networkedChests    = 0;
    private static long networkTimeLeft   = 0L;

    public PortableTerminalScreen(PortableTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = CONSOLE_W + PANEL_W;
        this.f_97727_ = GUI_H;
    }

    public static void updateStatus(int chests, long timeLeft) {
        networkedChests = chests;
        networkTimeLeft = timeLeft;
    }

    /**
     * Each newline-separated part becomes one console line; String.split drops trailing empty
     * parts, so a reply ending in a newline adds no blank line.
     */
    public static void appendResponse(String line) {
        history.addAll(List.of(line.split("\n")));
        // Al recibir nueva respuesta, vuelve al fondo automáticamente
        scrollOffsetConsole = 0;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // gx and gy centre the 505×220 window, and every widget position below is offset from this
        // corner.
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        // The box sits in the 28-pixel input bar at the bottom of the console, leaving 52 pixels
        // on the right for the ▶ and ✕ buttons.
        queryBox = new EditBox(this.f_96547_,
                gx + 8, gy + GUI_H - 22, CONSOLE_W - 52, 14,
                Component.m_237113_("Query SQL..."));
        queryBox.m_94199_(4096);
        // The box starts focused (ESC later passes false to this same call), so the focused branch
        // of the key handler is active at once.
        queryBox.m_93692_(true);
        this.m_142416_(queryBox);
        this.m_264313_(queryBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("▶"), btn -> submitQuery())
                .m_252987_(gx + CONSOLE_W - 42, gy + GUI_H - 24, 20, 18).m_253136_());

        // Clears the shared console and resets browsing and scroll; queryHistory is kept, so ↑
        // still recalls earlier queries.
        this.m_142416_(Button.m_253074_(Component.m_237113_("✕"), btn -> {
            history.clear();
            historyIndex = -1;
            scrollOffsetConsole = 0;
        }).m_252987_(gx + CONSOLE_W - 20, gy + GUI_H - 24, 16, 18).m_253136_());

        int px = gx + CONSOLE_W;

        // This button fills in SHOW ITEMS and sends it at once, while the two buttons below only
        // prefill the box for editing.
        this.m_142416_(Button.m_253074_(Component.m_237113_("§a🔍 Escanear Red"), btn -> {
            queryBox.m_94144_("SHOW ITEMS");
            submitQuery();
        }).m_252987_(px + 6, gy + 114, PANEL_W - 12, 16).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("§e⚡ Extraer Todo"), btn -> {
            queryBox.m_94144_("SELECT * FROM infectados LIMIT 64");
            queryBox.m_93692_(true);
            queryBox.m_94201_(); // mueve el cursor al final
        }).m_252987_(px + 6, gy + 132, 80, 16).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("§b🔎 Filtrar"), btn -> {
            String filterTemplate = "SELECT * FROM infectados WHERE name LIKE '%%'";
            queryBox.m_94144_(filterTemplate);
            queryBox.m_93692_(true);
            // length − 2 puts the cursor between the two % signs, so typing diamond gives LIKE
            // '%diamond%'.
            queryBox.m_94196_(filterTemplate.length() - 2);
        }).m_252987_(px + 89, gy + 132, 80, 16).m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        tickCounter++;
        // % 20 == 1 fires on the first call and then on every 20th (1, 21, 41…), so status is
        // requested as soon as the screen opens; nothing is sent while the menu has no block
        // entity.
        if (tickCounter % 20 == 1 && this.f_97732_.getBlockEntity() != null) {
            SqlModPacketHandler.INSTANCE.sendToServer(
                    new RequestNetworkStatusC2SPacket(this.f_97732_.getBlockEntity().m_58899_()));
        }
    }

    /**
     * Echoes the query into the console, records it for recall, sends it with the block entity
     * position, then empties the box; blank input or a missing block entity changes nothing, and
     * the box text stays.
     */
    private void submitQuery() {
        String query = queryBox.m_94155_().trim();
        if (query.isEmpty() || this.f_97732_.getBlockEntity() == null) return;
        history.add("§c> §f" + query);
        scrollOffsetConsole = 0; // al enviar query vuelve al fondo

        queryHistory.add(0, query);
        // Adding a 21st entry drops the oldest one, which sits at the end of the list.
        if (queryHistory.size() > 20) queryHistory.remove(queryHistory.size() - 1);
        historyIndex = -1;

        SqlModPacketHandler.INSTANCE.sendToServer(
                new ExecuteQueryC2SPacket(this.f_97732_.getBlockEntity().m_58899_(), query));
        queryBox.m_94144_("");
    }

    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        // Solo scrollea si el mouse está sobre el panel de consola
        if (mouseX >= gx && mouseX <= gx + CONSOLE_W &&
            mouseY >= gy + 14 && mouseY <= gy + GUI_H - 28) {

            // This must equal maxLines in the label drawing: 17 lines at 10 pixels each fit
            // between y 17 and the input bar.
            int maxVisible = 17; // líneas visibles
            int maxScroll = Math.max(0, history.size() - maxVisible);

            // delta > 0 = scroll hacia arriba = ver historia anterior
            int step = delta > 0 ? 1 : -1;
            // The offset counts lines back from the newest; with 25 lines its range is 0..8, and
            // each wheel event moves one line whatever the size of delta.
            scrollOffsetConsole = Math.max(0, Math.min(maxScroll, scrollOffsetConsole + step));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }


@Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the box is focused every key is consumed here, so none reaches the parent handler,
        // and ESC unfocuses the box instead of closing the screen.
        if (queryBox != null && queryBox.m_93696_()) {

            if (keyCode == 257 || keyCode == 335) { // Enter
                submitQuery();
                return true;
            }

            // Tab tries three cases in order: an empty box gets the filter template, a lone SELECT
            // or SELECT * gets the FROM clause, and anything else has its last word completed.
            if (keyCode == 258) { // Tab
                String content = queryBox.m_94155_();
                String trimmedContent = content.trim();

                if (trimmedContent.isEmpty()) {
                    String filterTemplate = "SELECT * FROM infectados WHERE name LIKE '%%'";
                    queryBox.m_94144_(filterTemplate);
                    queryBox.m_94196_(filterTemplate.length() - 2);
                    return true;
                }

                if (trimmedContent.equalsIgnoreCase("SELECT") || trimmedContent.equalsIgnoreCase("SELECT *")) {
                    queryBox.m_94144_("SELECT * FROM infectados ");
                    queryBox.m_94201_();
                    return true;
                }

                // Only the text after the last space is completed; for "SELECT * FROM infectados
                // WHERE ca" the word is ca, and before keeps the rest with its trailing space.
                int lastSpace = content.lastIndexOf(' ');
                String before = (lastSpace == -1) ? "" : content.substring(0, lastSpace + 1);
                String word = (lastSpace == -1) ? content : content.substring(lastSpace + 1);
                String lowerWord = word.toLowerCase();

                // A trailing space leaves an empty word, so Tab then does nothing.
                if (lowerWord.isEmpty()) return true;

                String[] sqlKeywords = {
                        "SELECT", "FROM infectados", "WHERE", "ORDER BY", "GROUP BY", "LIMIT",
                        "SHOW ITEMS", "SCAN", "COUNT(*)", "LIKE",
                        "nombre", "cantidad", "dano", "durabilidad_pct", "rareza", "encantado", "apilable", "etiqueta", "mod"
                };

                // The first keyword in array order wins and exact matches are skipped, so 's'
                // becomes SELECT (never SHOW ITEMS or SCAN), 'ca' becomes cantidad, and 'select'
                // gets nothing; the keyword's own case and a trailing space replace the typed
                // word.
                for (String kw : sqlKeywords) {
                    if (kw.toLowerCase().startsWith(lowerWord) && !kw.equalsIgnoreCase(lowerWord)) {
                        queryBox.m_94144_(before + kw + " ");
                        queryBox.m_94201_(); // Avanza el cursor automáticamente al final
                        return true;
                    }
                }
                return true; // consume Tab para que no mueva el foco de UI
            }

            if (keyCode == 265) { // ↑
                if (!queryHistory.isEmpty()) {
                    // ↑ steps to older entries and stops at the oldest; from -1 the first press
                    // shows the newest entry.
                    historyIndex = Math.min(historyIndex + 1, queryHistory.size() - 1);
                    queryBox.m_94144_(queryHistory.get(historyIndex));
                    queryBox.m_94201_();
                }
                return true;
            }
            if (keyCode == 264) { // ↓
                // ↓ steps to newer entries; going past the newest clears the box and ends
                // browsing.
                if (historyIndex > 0) {
                    historyIndex--;
                    queryBox.m_94144_(queryHistory.get(historyIndex));
                    queryBox.m_94201_();
                } else {
                    historyIndex = -1;
                    queryBox.m_94144_("");
                }
                return true;
            }
            if (keyCode == 256) { // ESC desenfoca consola
                queryBox.m_93692_(false);
                return true;
            }

            // Any other key is passed to the box and always reported as handled.
            queryBox.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }

        // When the box is not focused, a key matching the mapping read here from the options is
        // swallowed before the parent handler sees it.
        if (this.f_96541_ != null && this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Draws the frame in absolute coordinates with gx and gy added, unlike the label method below.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        // ── Panel izquierdo: consola SQL ──────────────────────────────────
        int cx = gx;
        // Layers go back to front: the console body, then the title and input bars, then the
        // border and separators on top.
        g.m_280509_(cx, gy, cx + CONSOLE_W, gy + GUI_H, 0xFF0C0C0C);
        // Barra título
        g.m_280509_(cx, gy, cx + CONSOLE_W, gy + 14, 0xFF2A0000);
        // Barra input
        g.m_280509_(cx, gy + GUI_H - 28, cx + CONSOLE_W, gy + GUI_H, 0xFF141414);
        // Borde exterior
        drawBorder(g, cx, gy, CONSOLE_W, GUI_H, 0xFFFF4444);
        // Separador input
        g.m_280509_(cx + 2, gy + GUI_H - 29, cx + CONSOLE_W - 2, gy + GUI_H - 28, 0xFFFF4444);
        // Separador título
        g.m_280509_(cx + 2, gy + 14, cx + CONSOLE_W - 2, gy + 15, 0xFFAA2222);

        // ── Sidebar derecho: red ──────────────────────────────────────────
        int px = gx + CONSOLE_W;
        // The sidebar begins at gx + CONSOLE_W, immediately right of the console's border.
        g.m_280509_(px, gy, px + PANEL_W, gy + GUI_H, 0xFF080D18);
        g.m_280509_(px + 1, gy + 1, px + PANEL_W - 1, gy + 15, 0xFF220011);
        g.m_280509_(px + 2, gy + 15, px + PANEL_W - 2, gy + 16, 0xFFAA0055);
        drawBorder(g, px, gy, PANEL_W, GUI_H, 0xFFFF0055);
        // Separador con consola
        g.m_280509_(cx + CONSOLE_W - 1, gy, cx + CONSOLE_W, gy + GUI_H, 0xFFFF4444);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }

    /**
     * Coordinates here are relative to the window corner; the sidebar x is CONSOLE_W with no gx
     * added.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(this.f_96547_, "§c◈ §c§lPortable §4Terminal", 4, 3, 0xFF4444, false);

        int maxLines  = 17; // líneas visibles en el panel
        int total     = history.size();
        int maxScroll = Math.max(0, total - maxLines);
        // Keeps the offset in range for the current history size before it is used as an index.
        if (scrollOffsetConsole > maxScroll) scrollOffsetConsole = maxScroll; // clamp por seguridad

        // Shows up to 17 lines ending scrollOffsetConsole lines before the newest; 25 lines with
        // offset 3 gives indices 5 to 21.
        int endIdx   = total - scrollOffsetConsole;
        int startIdx = Math.max(0, endIdx - maxLines);

        int lineY = 17;
        for (int i = startIdx; i < endIdx; i++) {
            String line = history.get(i);
            // A line wider than 312 pixels loses one character at a time until it fits with "..."
            // added, stopping at two characters, and then gets "...".
            if (this.f_96547_.m_92895_(Component.m_237113_(line).getString()) > 312) {
                while (line.length() > 2 && this.f_96547_.m_92895_(Component.m_237113_(line + "...").getString()) > 312) {
                    line = line.substring(0, line.length() - 1);
                }
                line = line + "...";
            }
            g.m_280056_(this.f_96547_, line, 6, lineY, 0xFFFFFF, false);
            lineY += 10;
        }

        // The scrollbar appears only when lines overflow, which also keeps maxScroll above zero
        // for the division below.
        if (total > maxLines) {
            int trackH  = 170;
            // Thumb height is the visible share of the 170-pixel track, at least 12; 34 lines give
            // 17 × 170 / 34 = 85.
            int thumbH  = Math.max(12, (maxLines * trackH) / total);
            // Offset 0 puts the thumb at the bottom (17 + 170 − thumbH) and maxScroll puts it at
            // the top, since the newest lines are at the bottom.
            int thumbY  = 17 + (int)((double)(maxScroll - scrollOffsetConsole) / maxScroll * (trackH - thumbH));
            g.m_280509_(CONSOLE_W - 6, 17, CONSOLE_W - 3, 17 + trackH, 0x44000000);
            g.m_280509_(CONSOLE_W - 6, thumbY, CONSOLE_W - 3, thumbY + thumbH, 0xFFFF4444);
        }

        g.m_280056_(this.f_96547_, "§7↑↓ hist · Tab autocompletar · Rueda scroll", 4, GUI_H - 9, 0x555555, false);

        int px = CONSOLE_W;
        g.m_280056_(this.f_96547_, "§c§l☣ Red de Infección", px + 5, 3, 0xFF0055, false);

        int sy = 20;
        boolean hasKey = this.f_97732_.hasNetworkKey();

        // There are three states: active needs a key, at least one chest and time left; a key
        // alone shows expired; no key shows the right-click hint. Each one advances sy by 26.
        if (hasKey && networkedChests > 0 && networkTimeLeft > 0) {
            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 22, 0x22003300);
            g.m_280509_(px + 2, sy, px + 4, sy + 22, 0xFF00FF44);
            g.m_280056_(this.f_96547_, "§a● Red Activa", px + 7, sy + 2, 0x55FF55, false);
            // Milliseconds become mm:ss; 125000 gives 2 minutes and 5 seconds.
            int mins = (int)(networkTimeLeft / 60000);
            int secs = (int)((networkTimeLeft % 60000) / 1000);
            g.m_280056_(this.f_96547_, String.format("§eT- %02d:%02d", mins, secs), px + 7, sy + 12, 0xFFFF55, false);
            sy += 26;

            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 21, 0x1AFFFFFF);
            g.m_280509_(px + 2, sy, px + 4, sy + 21, 0xFF00FF88);
            g.m_280056_(this.f_96547_, "§bContenedores:", px + 7, sy + 2, 0x55FFFF, false);
            g.m_280056_(this.f_96547_, "§e" + networkedChests + " cofres infectados", px + 7, sy + 12, 0xFFFF55, false);
            sy += 26;
        } else if (hasKey) {
            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 22, 0x22FFAA00);
            g.m_280509_(px + 2, sy, px + 4, sy + 22, 0xFFFFAA00);
            g.m_280056_(this.f_96547_, "§6● Red Expirada", px + 7, sy + 2, 0xFFAA00, false);
            g.m_280056_(this.f_96547_, "§8Usa un nuevo catalizador", px + 7, sy + 12, 0x777777, false);
            sy += 26;
        } else {
            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 22, 0x22FF0000);
            g.m_280509_(px + 2, sy, px + 4, sy + 22, 0xFFFF4444);
            g.m_280056_(this.f_96547_, "§c● Sin Llave", px + 7, sy + 2, 0xFF5555, false);
            g.m_280056_(this.f_96547_, "§8Clic derecho con la llave", px + 7, sy + 12, 0x777777, false);
            sy += 26;
        }

        g.m_280509_(px + 6, sy, px + PANEL_W - 6, sy + 1, 0xFF330033);
        sy += 6;

        String linkedDim = this.f_97732_.getOutputBoxDim();
        // A null or empty dimension means no output box is linked.
        if (linkedDim != null && !linkedDim.isEmpty()) {
            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 21, 0x1A0088FF);
            g.m_280509_(px + 2, sy, px + 4, sy + 21, 0xFF00AAFF);
            g.m_280056_(this.f_96547_, "§b◈ Output Box", px + 7, sy + 2, 0x55FFFF, false);
            // "minecraft:" is shortened to "mc:", and anything still over 20 characters keeps its
            // first 18 plus "..".
            String shortDim = linkedDim.replace("minecraft:", "mc:");
            if (shortDim.length() > 20) shortDim = shortDim.substring(0, 18) + "..";
            g.m_280056_(this.f_96547_, "§7Dim: " + shortDim, px + 7, sy + 12, 0x777777, false);
        } else {
            g.m_280509_(px + 2, sy, px + PANEL_W - 2, sy + 16, 0x22FF2222);
            g.m_280509_(px + 2, sy, px + 4, sy + 16, 0xFFFF4444);
            g.m_280056_(this.f_96547_, "§c◈ Sin Output Box", px + 7, sy + 4, 0xFF5555, false);
        }

        // The help block is pinned 68 pixels above the bottom, whatever sy has reached.
        g.m_280509_(px + 2, GUI_H - 68, px + PANEL_W - 2, GUI_H - 2, 0x0AFFFFFF);
        g.m_280056_(this.f_96547_, "§8─────────────────", px + 5, GUI_H - 67, 0x333333, false);
        g.m_280056_(this.f_96547_, "§7Clic llave: §avincular red",       px + 5, GUI_H - 57, 0x555555, false);
        g.m_280056_(this.f_96547_, "§7Shift+clic vacío: §eretirar llave", px + 5, GUI_H - 47, 0x555555, false);
        g.m_280056_(this.f_96547_, "§7Linker: §bvincular Output Box",     px + 5, GUI_H - 37, 0x555555, false);
        g.m_280056_(this.f_96547_, "§8SELECT * FROM infectados",          px + 5, GUI_H - 25, 0x444444, false);
        g.m_280056_(this.f_96547_, "§8WHERE name LIKE '%diamond%'",       px + 5, GUI_H - 15, 0x444444, false);
    }

    /**
     * Four 1-pixel strips along the inside edges of the w × h area, so the border covers its outer
     * pixels instead of surrounding it.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
