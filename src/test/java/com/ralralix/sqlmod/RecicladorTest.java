/*
 * Drives the Reciclador block through the Host harness: a player places it, inserts items and
 * ticks the server. The tests then read the resulting points from the screen text and directly
 * from the SQLite file the mod writes into the world folder. Each test starts its own Host on a
 * fresh temporary world. placed() or Host.start must run before stored(), because stored()
 * compares the row's owner with the player that Host currently holds. The tests cover item values,
 * store purchases, owner-only access, the 20-busy-tick batch write, the static value and cost
 * tables, and store search and paging.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralralix.sqlmod.block.entity.RecicladorBlockEntity;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

class RecicladorTest {

    /**
     * JUnit gives each test method a new directory here, so the database file starts absent or
     * empty and stored() reads -1 until the first batch is written.
     */
    @TempDir
    Path world;

    /**
     * Set by placed() or directly by a test; stored() reads the current server player from it, so
     * it must be assigned before stored() runs.
     */
    private Host h;

    /** Dev places a Reciclador at 0 64 0. */
    private Host placed() {
        h = Host.start(world, false, Host.DEFAULT_TIME);
        h.give("sqlmod:reciclador", 1);
        h.place(0, 64, 0);
        return h;
    }

    /** The stored points of the Reciclador at 0 64 0, read from SQLite; -1 without a row. */
    private long stored() throws Exception {
        // The database sits at sqlmod_database.db inside the world folder. The query is pinned to
        // the block position 0 64 0 in the overworld, so only the Reciclador that placed() puts
        // down is read.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + world.resolve("sqlmod_database.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT puntos_acumulados, owner_uuid FROM transmutador_datos"
                     + " WHERE x=0 AND y=64 AND z=0 AND dimension='minecraft:overworld'")) {
            if (!rs.next()) return -1;
            // Every read also checks that column 2, owner_uuid, equals the string form of
            // h.serverPlayer().m_20148_(), so a row stored under another player fails the test
            // even when the points match.
            assertEquals(h.serverPlayer().m_20148_().toString(), rs.getString(2));
            return rs.getLong(1);
        }
    }

    private static String pts(long n) {
        // Builds the quoted text the screen dump prints for a balance, using the default locale's
        // grouping separator; with comma grouping, 71514 gives "71,514 pts" in quotes.
        return String.format("\"%,d pts\"", n);
    }

    /** Runs a command and checks the mod threw nothing. */
    private static String ok(String out) {
        assertFalse(out.contains("[error]"), out);
        return out;
    }

    private static Item item(String id) {
        // Looks an item up in the Forge registry by id, for items that have no constant in Items,
        // such as the mod's own blocks and cards.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    @Test
    void job23_insertedItemsBecomePointsKeptInSqlite() throws Exception {
        placed();
        ok(h.put(0, 64, 0, "minecraft:diamond", 3));
        ok(h.put(0, 64, 0, "minecraft:dirt", 10));
        ok(h.put(0, 64, 0, "sqlmod:query_card", 2));
        ok(h.tick(20));
        // Worked number: 3 diamonds at 500, 10 dirt at 1 and 2 query cards at DEFAULT_VALOR 2 give
        // 1500 + 10 + 4 = 1514. The row exists only because 20 ticks have passed.
        assertEquals(3 * 500 + 10 + 2 * 2, stored());

        // After a reload the reopened screen still shows 1514, so the balance is not only held by
        // the in-memory block entity.
        ok(h.reload());
        assertTrue(ok(h.use(0, 64, 0)).contains("opened RecicladorScreen"));
        assertTrue(ok(h.screen()).contains(pts(1514)));
        // Past 65535 points the open screen still shows the whole count.
        ok(h.put(0, 64, 0, "minecraft:diamond", 64));
        ok(h.put(0, 64, 0, "minecraft:diamond", 64));
        ok(h.put(0, 64, 0, "minecraft:diamond", 12));
        // One tick is enough for the open screen to show 71514, which is 1514 + 140 diamonds ×
        // 500. The SQLite write, by contrast, waits for 20 busy ticks, as the third test shows.
        ok(h.tick(1));
        assertTrue(ok(h.screen()).contains(pts(71514)), h.screen());
    }

    @Test
    void job24_ownerBuysInTheStoreOthersAreDenied() throws Exception {
        placed();
        h.put(0, 64, 0, "minecraft:iron_ingot", 3);
        h.tick(20);
        assertTrue(ok(h.use(0, 64, 0)).contains("opened RecicladorScreen"));
        // Clicks the store's search field at 300,168 before typing. The click at 335,202 is the
        // buy button for the single result.
        h.clickat(300, 168);
        h.type("iron_ingot");
        ok(h.clickat(335, 202));
        String screen = h.screen();
        // The first purchase leaves 10 points. That is less than the ingot's price, so the second
        // click below is refused and the inventory never reaches 2 ingots.
        assertTrue(screen.contains("¡Compra exitosa!") && screen.contains(pts(10)), screen);
        assertTrue(h.inv().contains("1 minecraft:iron_ingot"));

        ok(h.clickat(335, 202));
        screen = h.screen();
        assertTrue(screen.contains("¡Puntos insuficientes!") && screen.contains(pts(10)), screen);
        assertFalse(h.inv().contains("2 minecraft:iron_ingot"));
        h.tick(20);
        // After another 20 ticks the database also holds 10, so a store deduction reaches SQLite
        // in the same way as earned points.
        assertEquals(10, stored());

        h.close();
        // With the screen closed and the player switched, using the block is refused with the
        // owner's name, and no screen opens.
        h.player("Alex");
        String denied = ok(h.use(0, 64, 0));
        assertTrue(denied.contains("[action] Acceso denegado. Este Reciclador pertenece a Dev"), denied);
        assertFalse(denied.contains("[screen] opened"));
    }

    @Test
    void pointsAreSentAfterTwentyBusyTicksAndAddedToTheStoredOnes() throws Exception {
        placed();
        h.tick(30); // idle ticks do not count toward a batch
        h.put(0, 64, 0, "minecraft:emerald", 1);
        // The emerald's 300 points are not written after 19 busy ticks, and no row exists yet. The
        // 20th tick writes the row.
        h.tick(19);
        assertEquals(-1, stored());
        h.tick(1);
        assertEquals(300, stored());

        h.put(0, 64, 0, "minecraft:gold_ingot", 2);
        // The two gold ingots start a new batch: 19 ticks leave the stored 300 untouched, and the
        // 20th raises it by 100.
        h.tick(19);
        assertEquals(300, stored());
        h.tick(1);
        assertEquals(400, stored(), "the upsert adds to the stored points");

        // A new Reciclador on the same spot reads its balance from SQLite when it loads.
        ok(h.breakBlock(0, 64, 0));
        h.give("sqlmod:reciclador", 1);
        ok(h.place(0, 64, 0));
        h.use(0, 64, 0);
        assertTrue(h.screen().contains(pts(400)));
    }

    @Test
    void valuesCostsAndWhatTheStoreLeavesOut() {
        h = Host.start(world, false, Host.DEFAULT_TIME);
        // These static lookups need the item registries, which is the only reason Host.start runs
        // in this test.
        assertEquals(500, RecicladorBlockEntity.getValor(Items.f_42415_));
        assertEquals(20, RecicladorBlockEntity.getValor(Items.f_42416_));
        // An item with no value of its own, such as query_card, falls back to DEFAULT_VALOR, which
        // is pinned to 2 on the next line.
        assertEquals(RecicladorBlockEntity.DEFAULT_VALOR, RecicladorBlockEntity.getValor(item("sqlmod:query_card")));
        assertEquals(2, RecicladorBlockEntity.DEFAULT_VALOR);

        assertEquals(50, RecicladorBlockEntity.getCosto(Items.f_42416_));
        assertEquals(5000, RecicladorBlockEntity.getCosto(Items.f_42418_));
        assertEquals(1000, RecicladorBlockEntity.getCosto(item("minecraft:dirt")));

        // The store leaves out f_41852_, spawn eggs and bedrock, but it offers ordinary blocks and
        // the mod's own items.
        assertFalse(RecicladorBlockEntity.isItemValidoParaTienda(Items.f_41852_));
        assertFalse(RecicladorBlockEntity.isItemValidoParaTienda(item("minecraft:zombie_spawn_egg")));
        assertFalse(RecicladorBlockEntity.isItemValidoParaTienda(item("minecraft:bedrock")));
        assertTrue(RecicladorBlockEntity.isItemValidoParaTienda(item("minecraft:dirt")));
        assertTrue(RecicladorBlockEntity.isItemValidoParaTienda(item("sqlmod:reciclador")));
    }

    /** The item count the store's page line shows. */
    private static int listed(String screen) {
        // Finds the "(N ítems)" count on the store's page line. The test fails with the whole
        // screen text as its message when the pattern is absent.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((\\d+) ítems\\)").matcher(screen);
        assertTrue(m.find(), screen);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void storeSearchesByPathAndModAndPages() {
        placed();
        h.use(0, 64, 0);
        int all = listed(h.screen());

        h.clickat(300, 168);
        h.type("spawn_egg");
        assertTrue(h.screen().contains("Sin resultados para esa búsqueda"));
        // Nine backspaces erase exactly "spawn_egg", and the seven further down erase "bedrock",
        // leaving the field empty before each new search.
        for (int i = 0; i < 9; i++) h.key("backspace");
        h.type("bedrock");
        assertTrue(h.screen().contains("Sin resultados para esa búsqueda"));
        for (int i = 0; i < 7; i++) h.key("backspace");
        h.type("@minecraft");
        String mc = h.screen();
        // An @-prefixed search filters by namespace. "@minecraft" lists all entries except 15, and
        // the later "@sql" search shows that those 15 are the mod's own items.
        assertTrue(listed(mc) == all - 15 && !mc.contains("@sqlmod"), mc);

        for (int i = 0; i < 9; i++) h.key("backspace"); // "@" stays: the namespace contains "sql"
        h.type("sql");
        String mod = h.screen();
        // 15 mod items span two pages. The second page holds wireless_terminal but not reciclador,
        // so the mod's items are split across pages in a fixed order.
        assertTrue(mod.contains("1 / 2  (15 ítems)") && !mod.contains("\"@minecraft\""), mod);
        ok(h.click("▶"));
        String page2 = h.screen();
        assertTrue(page2.contains("2 / 2") && page2.contains("sqlmod:wireless_terminal")
                && !page2.contains("sqlmod:reciclador"), page2);
        ok(h.click("◀"));
        assertTrue(h.screen().contains("1 / 2"));
    }
}
