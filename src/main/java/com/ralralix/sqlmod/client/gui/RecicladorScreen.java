/*
 * Draws a paged 3×3 store of registry items with the player's points, a side list of accepted
 * waste values and empty inventory slot backgrounds, and sends a purchase request when a cell is
 * clicked. The setup method builds the sorted item list once, and every edit in the search box
 * goes through applySearch, which rebuilds filteredItems and returns to the first page. Each
 * frame, renderStore records which cell is under the mouse in hoveredIndex, and the click handler
 * reads it to pick the item whose id and block position go into the packet. The reply arrives
 * through the static setPurchaseResult, which updates the menu's points and shows a feedback
 * message. That message fades by a counter that drops once per drawn frame.
 */
package com.ralralix.sqlmod.client.gui;

import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.RecyclerPurchaseC2SPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class RecicladorScreen extends AbstractContainerScreen<RecicladorMenu> {

    /**
     * The constructor copies this fixed panel size into two inherited fields, and the centering
     * and every drawn offset below assume these values.
     */
    private static final int GUI_WIDTH  = 430;
    private static final int GUI_HEIGHT = 320;

    private static final int COLS          = 3;
    private static final int ROWS          = 3;
    /**
     * Page slicing multiplies by this value, so page index 2 starts at item 18.
     */
    private static final int ITEMS_PER_PAGE = COLS * ROWS; // 9

    /**
     * Each cell steps by its size plus a 4 px gap, giving 130 px across and 46 px down, so three
     * columns take 390 px from STORE_X_OFF.
     */
    private static final int CELL_W      = 126;
    private static final int CELL_H      = 42;
    private static final int STORE_X_OFF = 8;
    private static final int STORE_Y_OFF = 72;

    private static final int COL_BG_DARK     = 0xFF0D1117;
    private static final int COL_BG_PANEL    = 0xFF161B22;
    private static final int COL_BG_HEADER   = 0xFF0F1923;
    private static final int COL_BORDER      = 0xFF30A46C;
    private static final int COL_BORDER_DIM  = 0xFF1E6E48;
    private static final int COL_TITLE       = 0xFF39D98A;
    private static final int COL_SUBTITLE    = 0xFF8B949E;
    private static final int COL_POINTS      = 0xFFFFD700;
    private static final int COL_BTN_HOVER   = 0xFF21262D;
    private static final int COL_CANT_AFFORD = 0xFF4A1E1E;
    private static final int COL_WHITE       = 0xFFFFFFFF;
    private static final int COL_RED         = 0xFFFF6B6B;
    private static final int COL_GREEN       = 0xFF39D98A;
    private static final int COL_MOD_TAG     = 0xFF58A6FF;
    private static final int COL_MOD_BG      = 0xFF0D2235;

    /**
     * allItems is filled once and then kept; filteredItems is the current search result that
     * paging and clicks index into.
     */
    private List<Item> allItems      = new ArrayList<>();
    private List<Item> filteredItems = new ArrayList<>();

    private EditBox searchBox;
    private Button  btnPrev;
    private Button  btnNext;
    /**
     * hoveredIndex is relative to the current page, and -1 means no cell; renderStore recomputes
     * it each frame, so a click acts on the cell hovered in the last drawn frame.
     */
    private int     currentPage  = 0;
    private int     hoveredIndex = -1;

    /**
     * feedbackTimer counts drawn frames, not game ticks, so its length in seconds depends on frame
     * rate.
     */
    private String  feedbackMsg   = null;
    private int     feedbackTimer = 0;

    public RecicladorScreen(RecicladorMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centers the panel in the available area, for example (854 - 430) / 2 = 212 across.
        this.f_97735_ = (f_96543_ - GUI_WIDTH)  / 2;
        this.f_97736_ = (f_96544_ - GUI_HEIGHT) / 2;

        this.f_97728_ = 0;
        this.f_97729_ = 0;
        this.f_97730_ = 0;
        this.f_97731_ = 0;

        // The list is only rebuilt while empty, so calling this method again keeps the earlier
        // sort; if the filter accepts no items it is rebuilt on every call.
        if (allItems.isEmpty()) {
            // Ítems válidos: primero los del catálogo, luego por mod y por nombre
            allItems = ForgeRegistries.ITEMS.getValues().stream()
                    .filter(RecicladorBlockEntity::isItemValidoParaTienda)
                    .sorted((first, second) -> {
                        // Items in CATALOGO sort first; ties are broken by registry namespace and
                        // then by translated display name, so a catalog item always precedes a
                        // non-catalog one whatever its namespace.
                        boolean aCat = RecicladorBlockEntity.CATALOGO.containsKey(first);
                        boolean bCat = RecicladorBlockEntity.CATALOGO.containsKey(second);
                        if (aCat && !bCat) return -1;
                        if (!aCat && bCat) return 1;

                        // requireNonNull throws if an item that passed the filter has no registry
                        // key.
                        String aNs = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(first)).m_135827_();
                        String bNs = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(second)).m_135827_();
                        int nsCompare = aNs.compareTo(bNs);
                        if (nsCompare != 0) return nsCompare;
                        return Component.m_237115_(first.m_5524_()).getString()
                                .compareTo(Component.m_237115_(second.m_5524_()).getString());
                    })
                    .collect(Collectors.toList());
        }
        // This runs before the buttons exist, which is why refreshButtons null-checks them.
        applySearch("");

        int sbX = f_97735_ + STORE_X_OFF;
        int sbY = f_97736_ + STORE_Y_OFF - 16;
        // The box sits 16 px above the grid, accepts up to 64 characters and shows a grey hint
        // while empty.
        searchBox = new EditBox(this.f_96547_, sbX, sbY, 200, 12,
                Component.m_237113_("Buscar o @mod..."));
        searchBox.m_94199_(64);
        searchBox.m_257771_(Component.m_237113_("Buscar o @mod...")
                .m_130938_(style -> style.m_178520_(0xFF555566)));
        // Every text change re-filters and resets to page 0.
        searchBox.m_94151_(this::applySearch);
        m_142416_(searchBox);

        int navY = f_97736_ + STORE_Y_OFF - 18;
        // f_97735_ + sbX - f_97735_ + 206 reduces to sbX + 206, i.e. panel left + 214; the next
        // button sits 20 px further right.
        btnPrev = Button.m_253074_(Component.m_237113_("◀"), btn -> setPage(currentPage - 1))
                .m_252987_(f_97735_ + sbX - f_97735_ + 206, navY, 16, 16)
                .m_253136_();
        btnNext = Button.m_253074_(Component.m_237113_("▶"), btn -> setPage(currentPage + 1))
                .m_252987_(f_97735_ + sbX - f_97735_ + 206 + 20, navY, 16, 16)
                .m_253136_();
        m_142416_(btnPrev);
        m_142416_(btnNext);
        // Sets the enabled state now that both buttons exist.
        refreshButtons();
    }

    private void applySearch(String raw) {
        // Locale.ROOT keeps lowercasing independent of the user's locale, so matching is the same
        // for every player.
        String query = raw.trim().toLowerCase(Locale.ROOT);
        currentPage  = 0;

        // A leading "@" filters by namespace substring, so "@mine" matches "minecraft"; a bare "@"
        // leaves an empty query that matches every item with a key.
        if (query.startsWith("@")) {
            String modQuery = query.substring(1);
            filteredItems = allItems.stream()
                    .filter(item -> {
                        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
                        return rl != null && rl.m_135827_().toLowerCase(Locale.ROOT).contains(modQuery);
                    })
                    .collect(Collectors.toList());
        } else if (query.isEmpty()) {
            // The empty query takes a copy, so later changes to filteredItems never touch
            // allItems.
            filteredItems = new ArrayList<>(allItems);
        } else {
            filteredItems = allItems.stream()
                    .filter(item -> {
                        // Other queries match the translated name or the registry path; an item
                        // without a key can match only by name.
                        String name = Component.m_237115_(item.m_5524_())
                                .getString().toLowerCase(Locale.ROOT);
                        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
                        String path = rl != null ? rl.m_135815_().toLowerCase(Locale.ROOT) : "";
                        return name.contains(query) || path.contains(query);
                    })
                    .collect(Collectors.toList());
        }
        refreshButtons();
    }

    private void setPage(int page) {
        // Clamps into [0, maxPages - 1]: with 20 items there are 3 pages, so setPage(5) gives 2
        // and setPage(-1) gives 0.
        currentPage = Math.max(0, Math.min(page, maxPages() - 1));
        refreshButtons();
    }

    private int maxPages() {
        // Rounds up and never returns less than 1, so 9 items give 1 page, 10 give 2, and an empty
        // result still shows "1 / 1" and clamps to page 0.
        return Math.max(1, (int) Math.ceil((double) filteredItems.size() / ITEMS_PER_PAGE));
    }

    private void refreshButtons() {
        // Prev is enabled only past the first page and next only before the last; on a single page
        // both are disabled.
        if (btnPrev != null) btnPrev.f_93623_ = currentPage > 0;
        if (btnNext != null) btnNext.f_93623_ = currentPage < maxPages() - 1;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // renderGui runs before the inherited render call, so anything that call draws lands on
        // top of the custom panel.
        this.m_280273_(guiGraphics);
        this.renderGui(guiGraphics, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);

        // The counter drops once per frame; the colour is red when the message starts with §c and
        // green otherwise, and both prefixes are stripped before the text is centred.
        if (feedbackTimer > 0) {
            feedbackTimer--;
            int col = feedbackMsg != null && feedbackMsg.startsWith("§c") ? COL_RED : COL_GREEN;
            String txt = feedbackMsg != null ? feedbackMsg.replace("§c","").replace("§a","") : "";
            guiGraphics.m_280137_(this.f_96547_, txt, f_97735_ + 215, f_97736_ + 10, col);
        }
    }

    private void renderGui(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        guiGraphics.m_280509_(x, y, x + GUI_WIDTH, y + GUI_HEIGHT, COL_BG_DARK);
        guiGraphics.m_280509_(x, y, x + GUI_WIDTH, y + 2, COL_BORDER);
        guiGraphics.m_280509_(x, y + GUI_HEIGHT - 2, x + GUI_WIDTH, y + GUI_HEIGHT, COL_BORDER);
        guiGraphics.m_280509_(x, y, x + 2, y + GUI_HEIGHT, COL_BORDER);
        guiGraphics.m_280509_(x + GUI_WIDTH - 2, y, x + GUI_WIDTH, y + GUI_HEIGHT, COL_BORDER);

        guiGraphics.m_280509_(x + 2, y + 2, x + GUI_WIDTH - 2, y + 44, COL_BG_HEADER);
        guiGraphics.m_280509_(x + 2, y + 44, x + GUI_WIDTH - 2, y + 45, COL_BORDER_DIM);

        guiGraphics.m_280056_(this.f_96547_, "⚗ RECICLADOR TRANSMUTADOR", x + 10, y + 9, COL_TITLE, false);
        guiGraphics.m_280056_(this.f_96547_, "Transmuta basura en recursos · Busca por nombre o @mod",
                x + 10, y + 21, COL_SUBTITLE, false);

        // Points are read from the menu every frame, so a value set by setPurchaseResult shows on
        // the next frame.
        long pts = f_97732_.getPuntos();
        int ptsX = x + GUI_WIDTH - 155;
        guiGraphics.m_280509_(ptsX, y + 4, x + GUI_WIDTH - 4, y + 40, COL_MOD_BG);
        drawRect(guiGraphics, ptsX, y + 4, x + GUI_WIDTH - 4, y + 40, COL_BORDER);
        guiGraphics.m_280056_(this.f_96547_, "✦ PUNTOS ACUMULADOS", ptsX + 6, y + 9, COL_SUBTITLE, false);
        // %,d adds grouping separators for the default locale, e.g. 12345 shows as "12,345 pts" in
        // English.
        guiGraphics.m_280056_(this.f_96547_, String.format("%,d pts", pts), ptsX + 6, y + 22, COL_POINTS, false);

        guiGraphics.m_280056_(this.f_96547_, "🔍", x + STORE_X_OFF, y + STORE_Y_OFF - 15, COL_SUBTITLE, false);

        guiGraphics.m_280509_(x + STORE_X_OFF + 10, y + STORE_Y_OFF - 19, x + STORE_X_OFF + 212, y + STORE_Y_OFF - 2, COL_BG_PANEL);
        drawRect(guiGraphics, x + STORE_X_OFF + 10, y + STORE_Y_OFF - 19, x + STORE_X_OFF + 212, y + STORE_Y_OFF - 2, COL_BORDER_DIM);

        // With 20 filtered items on page 0 this reads "1 / 3  (20 ítems)".
        String pageInfo = (currentPage + 1) + " / " + maxPages() + "  (" + filteredItems.size() + " ítems)";
        guiGraphics.m_280056_(this.f_96547_, pageInfo, x + STORE_X_OFF + 248, y + STORE_Y_OFF - 14, COL_SUBTITLE, false);

        guiGraphics.m_280509_(x + 2, y + STORE_Y_OFF - 2, x + GUI_WIDTH - 2, y + STORE_Y_OFF - 1, COL_BORDER_DIM);

        renderStore(guiGraphics, x, y, mouseX, mouseY, pts);
        renderSidePanel(guiGraphics, x, y);

        // Fondo de los slots del inventario del jugador
        renderInventoryBg(guiGraphics, x, y);
    }

    private void renderStore(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, long pts) {
        // Reset every frame so that a mouse outside all cells leaves -1 and clicks fall through to
        // the inherited handler.
        hoveredIndex = -1;

        int startIndex = currentPage * ITEMS_PER_PAGE;
        // The last page may be partial: 20 items on page 2 give indices 18 to 20, i.e. two cells.
        int endIndex   = Math.min(startIndex + ITEMS_PER_PAGE, filteredItems.size());

        for (int i = 0; i < endIndex - startIndex; i++) {
            Item item = filteredItems.get(startIndex + i);
            long costo = RecicladorBlockEntity.getCosto(item);

            // Row-major placement: i = 4 gives column 1, row 1, drawn at x + 8 + 130 and y + 72 +
            // 46.
            int col = i % COLS;
            int row = i / COLS;
            int cx  = x + STORE_X_OFF + col * (CELL_W + 4);
            int cy  = y + STORE_Y_OFF + row * (CELL_H + 4);

            // Cells the player cannot afford get a red background and border and no highlight, but
            // hoveredIndex is still set, so clicking them still sends a request.
            boolean canAfford = pts >= costo;
            boolean hovered   = mouseX >= cx && mouseX < cx + CELL_W
                             && mouseY >= cy && mouseY < cy + CELL_H;
            if (hovered) hoveredIndex = i;

            int bgColor     = canAfford ? (hovered ? COL_BTN_HOVER : COL_BG_PANEL) : COL_CANT_AFFORD;
            int borderColor = canAfford ? COL_BORDER : 0xFF6E2020;
            guiGraphics.m_280509_(cx, cy, cx + CELL_W, cy + CELL_H, bgColor);
            drawRect(guiGraphics, cx, cy, cx + CELL_W, cy + CELL_H, borderColor);

            ItemStack stack = new ItemStack(item);
            guiGraphics.m_280480_(stack, cx + 4, cy + 13);

            String itemName = Component.m_237115_(item.m_5524_()).getString();
            // Names longer than 15 characters become their first 13 plus an ellipsis, 14
            // characters in all.
            if (itemName.length() > 15) itemName = itemName.substring(0, 13) + "…";
            guiGraphics.m_280056_(this.f_96547_, itemName, cx + 24, cy + 5, COL_WHITE, false);

            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
            // An item without a key is labelled "@minecraft".
            String ns = rl != null ? rl.m_135827_() : "minecraft";
            String modTag = "@" + ns;
            guiGraphics.m_280056_(this.f_96547_, modTag, cx + 24, cy + 15, COL_MOD_TAG, false);

            guiGraphics.m_280056_(this.f_96547_, String.format("✦ %,d", costo), cx + 24, cy + 27,
                    canAfford ? COL_POINTS : 0xFFAA4444, false);

            if (canAfford && hovered) {
                // Drawn after the icon and text so the overlay tints the whole cell.
                guiGraphics.m_280509_(cx, cy, cx + CELL_W, cy + CELL_H, 0x3039D98A);
            }
        }

        // The message is centred over the grid width, at x + 8 + 195.
        if (filteredItems.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "Sin resultados para esa búsqueda",
                    x + STORE_X_OFF + (COLS * (CELL_W + 4)) / 2,
                    y + STORE_Y_OFF + 50, COL_SUBTITLE);
        }
    }

    private void renderSidePanel(GuiGraphics guiGraphics, int x, int y) {
        // The panel starts just right of the grid, at x + 8 + 390 + 4 = x + 402, so panelW = 428 -
        // 402 = 26 px.
        int panelX = x + STORE_X_OFF + COLS * (CELL_W + 4) + 4;
        int panelY = y + STORE_Y_OFF - 26;
        int panelW = 428 - (panelX - x);

        guiGraphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 138 + 30, COL_BG_PANEL);
        drawRect(guiGraphics, panelX, panelY, panelX + panelW, panelY + 138 + 30, COL_BORDER_DIM);

        guiGraphics.m_280056_(this.f_96547_, "BASURA", panelX + 4, panelY + 4, COL_TITLE, false);
        guiGraphics.m_280056_(this.f_96547_, "ACEPTADA", panelX + 4, panelY + 13, COL_TITLE, false);
        guiGraphics.m_280509_(panelX + 2, panelY + 23, panelX + panelW - 2, panelY + 24, COL_BORDER_DIM);

        int row = 0;
        int maxRows = 7;
        int rowY    = panelY + 26;
        // Only the first seven entries in VALORES' iteration order are listed, each in a 17 px row
        // with alternating backgrounds.
        for (Map.Entry<Item, Integer> entry : RecicladorBlockEntity.VALORES.entrySet()) {
            if (row >= maxRows) break;
            int bg = (row % 2 == 0) ? COL_BG_PANEL : COL_BG_DARK;
            guiGraphics.m_280509_(panelX + 2, rowY, panelX + panelW - 2, rowY + 17, bg);
            guiGraphics.m_280480_(new ItemStack(entry.getKey()), panelX + 3, rowY);
            guiGraphics.m_280056_(this.f_96547_, "+" + entry.getValue(), panelX + 22, rowY + 4, COL_TITLE, false);
            rowY += 17;
            row++;
        }

        // The footer follows the last drawn row, so it moves up when VALORES has fewer than seven
        // entries.
        guiGraphics.m_280509_(panelX + 2, rowY + 2, panelX + panelW - 2, rowY + 3, COL_BORDER_DIM);
        guiGraphics.m_280056_(this.f_96547_, "Otros mods:", panelX + 4, rowY + 5, COL_SUBTITLE, false);
        guiGraphics.m_280056_(this.f_96547_, "+2 pts", panelX + 4, rowY + 14, COL_TITLE, false);
        guiGraphics.m_280056_(this.f_96547_, "por unidad", panelX + 4, rowY + 23, COL_SUBTITLE, false);
    }

    private void renderInventoryBg(GuiGraphics guiGraphics, int x, int y) {
        // Slot backgrounds start at x + 134 and y + 232, with 18 px steps; the hotbar row sits 5
        // px below the three main rows, at invY + 59.
        int invX = x + 134;
        int invY = y + GUI_HEIGHT - 88;

        guiGraphics.m_280056_(this.f_96547_, "Inventario", invX, invY - 9, COL_SUBTITLE, false);
        guiGraphics.m_280509_(invX - 2, invY - 2, invX + 9 * 18 + 2, invY + 3 * 18 + 2, COL_BG_PANEL);
        drawRect(guiGraphics, invX - 2, invY - 2, invX + 9 * 18 + 2, invY + 3 * 18 + 2, COL_BORDER_DIM);

        // Inventario principal (3x9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = invX + col * 18;
                int sy = invY + row * 18;
                guiGraphics.m_280509_(sx, sy, sx + 16, sy + 16, COL_BG_DARK);
            }
        }

        // Barra de acceso rápido
        int hotY = invY + 3 * 18 + 5;
        guiGraphics.m_280509_(invX - 2, hotY - 2, invX + 9 * 18 + 2, hotY + 18 + 2, COL_BG_PANEL);
        drawRect(guiGraphics, invX - 2, hotY - 2, invX + 9 * 18 + 2, hotY + 18 + 2, COL_BORDER);
        for (int col = 0; col < 9; col++) {
            int sx = invX + col * 18;
            guiGraphics.m_280509_(sx, hotY, sx + 16, hotY + 16, COL_BG_DARK);
        }
    }

    /**
     * Draws a 1 px outline inside the bounds, treating x2 and y2 as exclusive like the fill calls.
     */
    private void drawRect(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        guiGraphics.m_280509_(x1, y1, x2, y1 + 1, color);
        guiGraphics.m_280509_(x1, y2 - 1, x2, y2, color);
        guiGraphics.m_280509_(x1, y1, x1 + 1, y2, color);
        guiGraphics.m_280509_(x2 - 1, y1, x2, y2, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 over a cell buys; the index adds the page offset, so cell 4 on page 1 is
        // item 13.
        if (button == 0 && hoveredIndex >= 0) {
            int index = currentPage * ITEMS_PER_PAGE + hoveredIndex;
            // Guards against a hoveredIndex left over from a frame drawn before the filter shrank.
            if (index < filteredItems.size()) {
                Item item = filteredItems.get(index);
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);

                // The packet carries the block position and the item id as a string; the click is
                // consumed even when nothing is sent.
                if (rl != null && f_97732_.getBlockEntity() != null) {
                    SqlModPacketHandler.INSTANCE.sendToServer(
                            new RecyclerPurchaseC2SPacket(f_97732_.getBlockEntity().m_58899_(), rl.toString()));
                    feedbackMsg   = "§aSolicitud enviada…";
                    feedbackTimer = 60;
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Acts only when the open screen is a RecicladorScreen; it stores the remaining points on the
     * menu and shows the result for 80 frames.
     */
    public static void setPurchaseResult(boolean exito, long puntosRestantes) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof RecicladorScreen screen) {
            screen.f_97732_.setPuntos(puntosRestantes);
            screen.feedbackMsg   = exito ? "§a¡Compra exitosa!" : "§c¡Puntos insuficientes!";
            screen.feedbackTimer = 80;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the search box is focused every key is consumed: 256 unfocuses it, and a key the
        // box rejects still sends it a '\0' character, so no key reaches the inherited handler
        // during typing.
        if (searchBox != null && searchBox.m_93696_()) {
            if (keyCode == 256) {
                searchBox.m_93692_(false);
                return true;
            }
            if (searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            searchBox.m_5534_('\0', modifiers);
            return true;
        }
        // La tecla de inventario no cierra esta pantalla
        if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters go to the box only while it is focused; otherwise the inherited
        // handling applies.
        if (searchBox != null && searchBox.m_93696_()) {
            return searchBox.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int pMouseX, int pMouseY) {
        // Vacío: no se dibujan las etiquetas por defecto (título e inventario)
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // El fondo se dibuja en renderGui
    }
}
