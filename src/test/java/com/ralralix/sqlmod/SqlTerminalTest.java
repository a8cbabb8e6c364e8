/*
 * End-to-end tests of the SQL Terminal, played the way a player would through the Host harness.
 * world() builds two linked chests, an Output Box and a terminal owned by Dev. q() types a
 * statement, presses Enter and returns the command output plus the console log. Results are read
 * from the screen dump by x position and colour (log, tables, triggers, box) and from chest
 * contents through show(). Items that queries move into the Output Box carry SqlOrigin tags, which
 * ROLLBACK and Return Items use to send them back.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.ExecuteQueryC2SPacket;
import com.ralralix.sqlmod.world.data.VirtualDeliverySystem;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Jobs 2 to 8: SQL Terminal, its screen, triggers, redstone, Output Box and Chest Linker, as a player does them. */
class SqlTerminalTest {

    /**
     * JUnit gives each test a new directory, so each call to world() starts from an empty world
     * with no earlier links or triggers.
     */
    @TempDir
    Path world;

    /** Checks that a command printed no mod exception and gives back what it printed. */
    static String ok(String out) {
        assertFalse(out.contains("[error]"), out);
        return out;
    }

    /** Sneak-right-clicks the chest at x with the held linker, names it, then links it on the terminal. */
    static void link(Host h, int x, String name) {
        // Order matters: using the chest while sneaking opens the naming screen, Link stores the
        // typed name in the held linker, and only then does using the terminal register it. Using
        // the terminal first reports an empty linker.
        ok(h.use(x, 64, 0));
        h.type(name);
        ok(h.click("Link"));
        ok(h.use(0, 64, 0));
    }

    /**
     * Input1 (2,64,0): 5 diamonds, 7 iron ingots; Input2 (4,64,0): a diamond sword worn to 500;
     * Output Box at 6,64,0; terminal at 0,64,0 placed by Dev, who holds the linker and has its screen open.
     */
    static Host world(Path dir) {
        Host h = Host.start(dir, false, Host.DEFAULT_TIME);
        h.setblock("minecraft:chest", 2, 64, 0);
        h.put(2, 64, 0, "minecraft:diamond", 5);
        h.put(2, 64, 0, "minecraft:iron_ingot", 7);
        h.setblock("minecraft:chest", 4, 64, 0);
        h.put(4, 64, 0, "minecraft:diamond_sword", 1);
        ((Container) h.level().m_7702_(new BlockPos(4, 64, 0))).m_8020_(0).m_41721_(500);
        h.setblock("sqlmod:sql_output_box", 6, 64, 0);
        h.give("sqlmod:sql_terminal", 1);
        h.place(0, 64, 0);
        h.give("sqlmod:chest_linker", 1);
        h.sneak(true);
        link(h, 2, "Input1");
        link(h, 4, "Input2");
        // Using the Output Box while sneaking loads it into the linker, and the terminal use that
        // follows registers it. Both happen before sneaking stops.
        h.use(6, 64, 0);
        h.use(0, 64, 0);
        // Sneaking is turned off so the next use opens the screen instead of linking.
        h.sneak(false);
        assertTrue(ok(h.use(0, 64, 0)).contains("opened SqlTerminalScreen"));
        return h;
    }

    /** Clears the log, types the query into the box and presses Enter; gives back the log lines. */
    static String q(Host h, String sql) {
        // ✕ clears the console so the returned log holds only this statement's lines. The click at
        // 300,365 focuses the query box before typing.
        h.click("✕");
        h.clickat(300, 365);
        h.type(sql);
        // Returns the Enter key's command output followed by the log lines, so checks see both
        // action messages and console text; the command output must not contain [error].
        return ok(h.key("enter")) + log(h);
    }

    /**
     * The texts drawn at x in a colour, one a line: the log (191, white; a line wider than the
     * console is cut to 49 characters and "..."), table names (522, yellow), trigger names (652, white).
     */
    static String texts(Host h, int x, String color) {
        StringBuilder b = new StringBuilder();
        for (String l : h.screen().split("\n")) {
            // A dump line reads like   text  652,180 #FFFFFF "gold". The trailing comma in the
            // prefix keeps x = 191 from matching 1910, and the slice from the first quote to the
            // last character strips both quotes, leaving gold.
            if (l.startsWith("  text  " + x + ",") && l.contains(color)) b.append(l, l.indexOf('"') + 1, l.length() - 1).append('\n');
        }
        return b.toString();
    }

    static String log(Host h) {
        return texts(h, 191, "#FFFFFF");
    }

    static String tables(Host h) {
        return texts(h, 522, "#FFFF55");
    }

    static String triggers(Host h) {
        return texts(h, 652, "#FFFFFF");
    }

    /** The query box's text. */
    static String box(Host h) {
        // Takes the first matching line. When the box is empty there is none, and "".split gives a
        // single empty string, which is why several asserts expect "".
        return texts(h, 197, "#E0E0E0").split("\n")[0];
    }

    static String show(Host h, int x) {
        return h.show(x, 64, 0);
    }

    // ── Job 2 ───────────────────────────────────────────────────────────────

    @Test
    void ownerOpensTheTerminalAndOthersAreDenied() {
        Host h = world(world);
        // A trigger is created first so that, after reopening, the trigger panel has something to
        // list next to the two table names.
        q(h, "CREATE TRIGGER t ON Input1 DO SHOW TRIGGERS");
        h.close();
        assertTrue(h.use(0, 64, 0).contains("opened SqlTerminalScreen"));
        // The names are sorted before comparing, so the test does not depend on the order in which
        // the panel draws the tables.
        assertEquals("Input1,Input2", String.join(",", tables(h).lines().sorted().toList()));
        assertTrue(h.screen().contains("\"◈ Output Box\""));
        assertEquals("t\n", triggers(h));

        h.player("Bob");
        String bob = ok(h.use(0, 64, 0));
        assertTrue(bob.contains("[action] Acceso denegado. Este terminal pertenece a Dev"), bob);
        assertFalse(bob.contains("[screen] opened"), bob);
    }

    @Test
    void queriesOfAnotherPlayerAreRefusedAndATerminalWithoutOwnerIsOpen() {
        Host h = world(world);
        h.close();
        h.player("Bob");
        // Bob sends the query packet directly, bypassing the screen. The server's refusal shows up
        // on the next tick, and Input1 keeps its 5 diamonds.
        SqlModPacketHandler.INSTANCE.sendToServer(new ExecuteQueryC2SPacket(new BlockPos(0, 64, 0), "DELETE FROM Input1"));
        assertTrue(ok(h.tick(1)).contains("[action] Acceso denegado. Propietario: Dev"));
        assertTrue(show(h, 2).contains("5 minecraft:diamond"));

        // A terminal placed with setblock has no owner, so Bob can open it even though he placed
        // nothing.
        h.setblock("sqlmod:sql_terminal", 0, 66, 0);
        assertTrue(ok(h.use(0, 66, 0)).contains("opened SqlTerminalScreen"));
    }

    // ── Job 3 ───────────────────────────────────────────────────────────────

    @Test
    void selectMovesMatchesToTheOutputBoxAndRollbackPutsThemBack() {
        Host h = world(world);
        String out = q(h, "SELECT * FROM Input1 WHERE name LIKE '%diamond%'");
        // The box entry records the origin chest's coordinates and slot in SqlOrigin tags.
        // ROLLBACK reads these tags to return the stack to slot 0 of Input1.
        assertTrue(out.contains("> SELECT * FROM Input1 WHERE name LIKE '%diamond%'\nMoved 5 items to Output Box [diamond(5)]"), out);
        assertTrue(show(h, 6).contains("slot 0: 5 minecraft:diamond {SqlOriginX:2,SqlOriginY:64,SqlOriginZ:0,SqlOriginSlot:0}"));
        assertFalse(show(h, 2).contains("diamond"));

        assertTrue(q(h, "ROLLBACK").contains("ROLLBACK ejecutado"));
        // The trailing newline proves the returned diamonds no longer carry any SqlOrigin tag.
        assertTrue(show(h, 2).contains("slot 0: 5 minecraft:diamond\n"));
        assertTrue(show(h, 6).contains("(empty)"));

        h.put(4, 64, 0, "sqlmod:query_card", 1);
        // Worked number: 5 diamonds, 7 iron ingots and 1 sword give 13 items under minecraft, and
        // the added query card is the single sqlmod item.
        assertEquals("> SELECT COUNT(*) FROM * GROUP BY mod\n=== GROUP BY mod (2 grupos) ===\n• minecraft: 13\n• sqlmod: 1\n",
                q(h, "SELECT COUNT(*) FROM * GROUP BY mod"));
    }

    @Test
    void aggregatesCountSumGroupAndHaving() {
        Host h = world(world);
        // Only the sword is damaged, so the count is 1 item in 1 stack of 1 type. Input1's sum
        // below is 5 + 7 = 12.
        assertTrue(q(h, "SELECT COUNT(*) FROM * WHERE damage > 0").contains("COUNT(*): 1 ítems (1 stacks, 1 tipos)"));
        assertTrue(q(h, "SELECT SUM(cantidad) FROM Input1").contains("SUM(cantidad): 12 ítems en 1 cofre(s)."));
        assertTrue(q(h, "SELECT COUNT(*) FROM * GROUP BY tabla").contains("• Input1: 12\n• Input2: 1\n"));
        // Groups sort by their total, ascending: sword 1, diamond 5, iron_ingot 7.
        assertTrue(q(h, "SELECT COUNT(*) FROM * GROUP BY nombre ORDER BY cantidad ASC").contains("• diamond_sword: 1\n• diamond: 5\n• iron_ingot: 7\n"));
        String having = q(h, "SELECT COUNT(*) FROM * GROUP BY nombre HAVING SUM(cantidad) >= 6");
        // HAVING SUM(cantidad) >= 6 keeps only iron_ingot's 7; diamond's 5 and the sword's 1 drop
        // out.
        assertTrue(having.contains("(1 grupos) ===\n• iron_ingot: 7\n"), having);
        // Input1 holds no weapon, so the grouped count reports that no groups match instead of
        // printing an empty list.
        assertTrue(q(h, "SELECT COUNT(*) FROM Input1 WHERE es_arma = true GROUP BY mod").contains("0 grupos coinciden"));
    }

    @Test
    void deleteInsertOptimizeAlterAndDistributeMoveTheItems() {
        Host h = world(world);
        assertTrue(q(h, "DELETE FROM Input1 WHERE name LIKE '%iron%'").contains("Deleted 7 items from 'Input1' [iron_ingot(7)]"));
        assertFalse(show(h, 2).contains("iron"));

        q(h, "SELECT * FROM * WHERE damage > 0");
        // The sword selected into the box goes into slot 1 of Input1, the slot freed by the iron
        // ingots that DELETE removed, and keeps its damage.
        assertTrue(q(h, "INSERT INTO Input1").contains("Inserted 1 items into 'Input1'"));
        assertTrue(show(h, 2).contains("slot 1: 1 minecraft:diamond_sword {Damage:500}\n"));
        assertTrue(q(h, "INSERT INTO Input2 SELECT * FROM Input1 WHERE es_arma = true").contains("Moved 1 items to Input2"));
        q(h, "SELECT * FROM Input1");
        // With batches of 2, 4 of the 5 diamonds are inserted. The odd one stays in the box with
        // its origin tag until the ROLLBACK below returns it.
        assertTrue(q(h, "COMMIT TO Input2 LOTE 2").contains("Inserted 4 items into 'Input2' [diamond(4)]"));
        assertTrue(show(h, 6).contains("1 minecraft:diamond {SqlOrigin"));
        q(h, "ROLLBACK");

        Container in2 = (Container) h.level().m_7702_(new BlockPos(4, 64, 0));
        // Two partial stacks of 3 and 2 in slots 9 and 20 are what OPTIMIZE merges: it yields one
        // stack of 5 in slot 2, after the sword and the diamonds.
        in2.m_6836_(9, new ItemStack(Items.f_42416_, 3));
        in2.m_6836_(20, new ItemStack(Items.f_42416_, 2));
        assertTrue(q(h, "OPTIMIZE TABLE Input2").contains("OPTIMIZE completado en 1 cofre(s): 1 stacks"));
        assertTrue(show(h, 4).contains("slot 2: 5 minecraft:iron_ingot\n"), show(h, 4));
        // ORDER BY cantidad DESC rearranges slots by count, 5, 4, 1. SORT BY nombre then orders
        // them by name: diamond, diamond_sword, iron_ingot.
        assertTrue(q(h, "ALTER TABLE * ORDER BY cantidad DESC").contains("Ordenamiento completado en 2 cofre(s)"));
        assertTrue(show(h, 4).contains("slot 0: 5 minecraft:iron_ingot\n  slot 1: 4 minecraft:diamond\n  slot 2: 1 minecraft:diamond_sword"), show(h, 4));
        assertTrue(q(h, "SORT TABLE Input2 BY nombre").contains("Ordenamiento completado en 1 cofre(s)"));
        assertTrue(show(h, 4).contains("slot 0: 4 minecraft:diamond\n  slot 1: 1 minecraft:diamond_sword"));

        // LIMIT 1 moves one matching stack: the 4 diamonds go to Input1, where the 1 diamond that
        // ROLLBACK returned makes 5. The destination may be listed twice.
        String d = q(h, "DISTRIBUTE FROM Input2 INTO (Input1, Input1) WHERE es_mineral = true LIMIT 1");
        assertTrue(d.contains("DISTRIBUTE completado: 4 ítems repartidos"), d);
        assertTrue(show(h, 2).contains("5 minecraft:diamond"));

        // Into a full chest nothing goes, and what stays in the Output Box keeps its origin for ROLLBACK.
        for (int i = 0; i < 27; i++) if (in2.m_8020_(i).m_41619_()) in2.m_6836_(i, new ItemStack(Items.f_42416_, 64));
        q(h, "SELECT * FROM Input1 WHERE es_mineral = true");
        assertTrue(q(h, "INSERT INTO Input2").contains("Inserted 0 items into 'Input2'"));
        q(h, "ROLLBACK");
        assertTrue(show(h, 2).contains("5 minecraft:diamond"));
        // In batches, what didn't fit joins the rest of its stack in the box, still returnable.
        in2.m_6836_(26, new ItemStack(Items.f_42415_, 63));
        q(h, "SELECT * FROM Input1 WHERE es_mineral = true");
        assertTrue(q(h, "INSERT INTO Input2 LOTE 2").contains("Inserted 1 items into 'Input2'"));
        q(h, "ROLLBACK");
        assertTrue(show(h, 2).contains("4 minecraft:diamond"), show(h, 2));
    }

    @Test
    void orderByLimitAndBatchesChooseWhatMoves() {
        Host h = world(world);
        // Each entry is a SELECT tail followed by the box entries expected. The count of "slot "
        // occurrences must equal their number, so LIMIT 0 must leave the box empty.
        String[][] picks = {{"* FROM * ORDER BY cantidad DESC LIMIT 1", "7 minecraft:iron_ingot"},
            {"* FROM * ORDER BY dano DESC LIMIT 1", "1 minecraft:diamond_sword"},
            {"* FROM * ORDER BY nombre LIMIT 2", "5 minecraft:diamond {", "1 minecraft:diamond_sword"},
            {"* FROM * ORDER BY cantidad LIMIT 0"}, {"iron FROM Input1", "7 minecraft:iron_ingot"}};
        for (String[] p : picks) {
            q(h, "SELECT " + p[0]);
            String box = show(h, 6);
            assertEquals(p.length - 1, box.split("slot ").length - 1, box);
            for (int i = 1; i < p.length; i++) assertTrue(box.contains(p[i]), box);
            q(h, "ROLLBACK");
        }
        // Worked number for lote = 3: 3 of 5 diamonds and 6 of 7 ingots move, 9 in all, leaving 2
        // and 1. A second run moves 0 because each remainder is under 3.
        assertTrue(q(h, "SELECT * FROM Input1 WHERE lote = 3").contains("Moved 9 items to Output Box [diamond(3), iron_in"));
        assertTrue(show(h, 2).contains("slot 0: 2 minecraft:diamond\n  slot 1: 1 minecraft:iron_ingot\n"));
        assertTrue(q(h, "SELECT * FROM Input1 WHERE lote = 3").contains("Moved 0 items"));
        // BATCH 4 inserts 4 of the 6 ingots. The box keeps 3 diamonds and 2 ingots, each still
        // tagged with its origin.
        assertTrue(q(h, "INSERT INTO Input2 BATCH 4").contains("Inserted 4 items into 'Input2' [iron_ingot(4)]"));
        assertTrue(show(h, 6).contains("3 minecraft:diamond {SqlOrigin") && show(h, 6).contains("2 minecraft:iron_ingot {SqlOrigin"));
    }

    @Test
    void macrosViewsAndScripts() {
        Host h = world(world);
        // The whole text after AS, semicolon included, becomes the macro, so EXEC runs both
        // SELECTs and the box receives the iron and the sword.
        assertTrue(q(h, "CREATE MACRO grab AS SELECT * FROM Input1 WHERE name LIKE '%iron%'; SELECT * FROM Input2")
                .contains("Macro 'grab' guardada: SELECT * FROM Input1"));
        assertTrue(q(h, "SHOW MACROS").contains("=== Macros Registradas (1) ===\n• grab -> SELECT"));
        q(h, "EXEC grab");
        assertTrue(show(h, 6).contains("7 minecraft:iron_ingot") && show(h, 6).contains("diamond_sword"));
        q(h, "ROLLBACK");
        assertTrue(q(h, "DROP MACRO grab").contains("Macro 'grab' eliminada."));
        assertTrue(q(h, "RUN grab").contains("Macro 'grab' no existe."));
        q(h, "CREATE MACRO again AS EXEC again");
        // A macro that calls itself is reported as an error instead of recursing.
        assertTrue(q(h, "EXEC again").contains("Error: Macro 'again' se ejecuta a sí misma."));

        assertTrue(q(h, "CREATE VIEW arms AS SELECT * FROM * WHERE es_arma = true").contains("Vista 'arms' creada"));
        assertTrue(q(h, "CREATE VIEW bad AS DELETE FROM Input1").contains("VIEW body must be a SELECT query."));
        assertTrue(q(h, "SHOW VIEWS").contains("=== Vistas Virtuales (1) ===\n• arms AS SELECT * FROM * WHERE es_arma = true\n"));
        assertTrue(q(h, "SELECT * FROM arms").contains("Moved 1 items to Output Box [diamond_sword(1)]"));
        assertTrue(q(h, "DROP VIEW arms").contains("Vista 'arms' eliminada."));
        // Once the view is dropped, the name is looked up as a chest and reported as not linked. A
        // view that selects from itself is refused in the same way as a self-calling macro.
        assertTrue(q(h, "SELECT * FROM arms").contains("Error: Chest 'arms' not linked."));
        q(h, "CREATE VIEW mirror AS SELECT * FROM mirror");
        assertTrue(q(h, "SELECT * FROM mirror").contains("Error: Vista 'mirror' se consulta a sí misma."));

        // Statements separated by semicolons run in order in one submission: the SELECT is undone
        // by ROLLBACK before the COUNT sees all 12 items in Input1.
        String script = q(h, "SELECT * FROM Input1 WHERE name LIKE '%diamond%'; ROLLBACK; SELECT COUNT(*) FROM Input1");
        assertTrue(script.contains("Moved 5 items to Output Box [diamond(5)]") && script.contains("ROLLBACK ejecutado")
                && script.contains("COUNT(*): 12 ítems (2 stacks, 2 tipos)"), script);
        assertTrue(show(h, 6).contains("(empty)") && show(h, 4).contains("diamond_sword") && show(h, 2).contains("5 minecraft:diamond\n"));
    }

    @Test
    void mistakesAreAnswered() {
        Host h = world(world);
        assertTrue(q(h, "FOO BAR").contains("Syntax Error. Try: SELECT, INSERT INTO"));
        assertTrue(q(h, "SELECT * FROM Nowhere").contains("Error: Chest 'Nowhere' not linked."));
        assertTrue(q(h, "DELETE FROM Nowhere").contains("Error: Chest 'Nowhere' not linked."));
        assertTrue(q(h, "INSERT INTO Nowhere").contains("Error: Chest 'Nowhere' not linked."));
        assertTrue(q(h, "OPTIMIZE Nowhere").contains("Error: Chest 'Nowhere' not linked."));
        assertTrue(q(h, "DISTRIBUTE FROM Input1 INTO (Nowhere)").contains("Error: Destination chest 'Nowhere' not linked."));
        assertTrue(q(h, "SELECT * FROM Input1 LIMIT x").contains("Error: LIMIT must be a number."));
        assertTrue(q(h, "SELECT * Input1").contains("Syntax Error: Missing FROM clause."));
        assertTrue(q(h, "SHOW TABLES").contains("=== Cofres Vinculados (2) ==="));
        assertTrue(q(h, "HELP").contains("=== Comandos SQL Disponibles ==="));

        h.close();
        h.give("sqlmod:sql_terminal", 1);
        h.hold(1);
        // A second terminal with nothing linked shows the messages for an empty terminal: no
        // chests, no Output Box for ROLLBACK, and an empty table list.
        h.place(0, 64, 2);
        h.use(0, 64, 2);
        assertTrue(q(h, "SELECT * FROM *").contains("Error: No chests linked to terminal."));
        assertTrue(q(h, "ROLLBACK").contains("Error: No Output Box linked for ROLLBACK."));
        assertTrue(q(h, "SHOW TABLES").contains("No hay cofres vinculados"));
    }

    // ── Job 4 ───────────────────────────────────────────────────────────────

    @Test
    void screenCompletesRemembersClearsAndScrolls() {
        Host h = world(world);
        h.key("tab");
        // Tab completes the statement skeleton with one of the two linked table names, then
        // completes a partial column word, e.g. "nom" becomes "nombre ". Down with no history
        // clears the box.
        assertTrue(box(h).matches("SELECT \\* FROM Input[12] "), box(h));
        h.type("WHERE nom");
        h.key("tab");
        assertTrue(box(h).matches("SELECT \\* FROM Input[12] WHERE nombre "), box(h));
        h.key("down");
        assertEquals("", box(h));

        q(h, "HELP");
        q(h, "SHOW TABLES");
        // Up recalls the newest entry first and stops at the oldest, so three presses over two
        // entries land on HELP.
        h.key("up");
        assertEquals("SHOW TABLES", box(h));
        h.key("up");
        h.key("up");
        assertEquals("HELP", box(h));
        h.key("down");
        assertEquals("SHOW TABLES", box(h));
        h.key("down");
        assertEquals("", box(h));

        h.click("✕");
        assertEquals("", log(h));
        h.clickat(300, 365);
        h.type("HELP");
        h.key("enter");
        h.type("HELP");
        h.key("enter");
        List<String> bottom = log(h).lines().toList();
        h.scroll(300, 250, 1);
        List<String> up = log(h).lines().toList();
        // Two HELP outputs overflow the console, which shows 17 lines. One scroll step up shifts
        // the view by one line, and scrolling back restores the bottom view.
        assertEquals(17, up.size());
        assertEquals(bottom.subList(0, 16), up.subList(1, 17));
        assertNotEquals(bottom, up);
        h.scroll(300, 250, -1);
        assertEquals(bottom, log(h).lines().toList());

        h.close();
        h.sneak(true);
        // Five more chests at x = 8, 10, 12, 14, 16 make seven tables. The panel shows 6 names,
        // and one scroll step reveals the seventh.
        for (int i = 3; i <= 7; i++) {
            h.setblock("minecraft:chest", 2 * i + 2, 64, 0);
            link(h, 2 * i + 2, "T" + i);
        }
        h.sneak(false);
        h.use(0, 64, 0);
        List<String> names = tables(h).lines().toList();
        assertEquals(6, names.size());
        h.scroll(580, 250, -1);
        List<String> scrolled = tables(h).lines().toList();
        assertEquals(names.subList(1, 6), scrolled.subList(0, 5));

        List<String> creates = new ArrayList<>();
        for (int i = 1; i <= 8; i++) creates.add("CREATE TRIGGER a" + i + " ON Input1 DO SHOW TRIGGERS");
        // Eight triggers are created in one script. The panel shows seven, and one scroll step
        // moves it from a1–a7 to a2–a8.
        q(h, String.join("; ", creates));
        assertEquals("a1\na2\na3\na4\na5\na6\na7\n", triggers(h));
        h.scroll(700, 250, -1);
        assertEquals("a2\na3\na4\na5\na6\na7\na8\n", triggers(h));
    }

    // ── Job 5 ───────────────────────────────────────────────────────────────

    @Test
    void triggerFiresWhenItsChestChangesAndThePanelFollows() {
        Host h = world(world);
        assertTrue(q(h, "CREATE TRIGGER gold ON Input1 WHERE name LIKE '%gold%' DO SELECT * FROM Input1 WHERE name LIKE '%gold%'")
                .contains("Trigger 'gold' creado con éxito."));
        // A new trigger appears in the panel at 652,180 with an [ON] marker, which changes to
        // [OFF] when it is disabled.
        assertTrue(h.screen().contains("text  652,180 #FFFFFF \"gold\"") && h.screen().contains("\"[ON]\""));
        assertTrue(q(h, "SHOW TRIGGERS").contains("1. TRIGGER [gold] ON Input1 WHERE name LIKE"));
        ok(h.tick(1));
        h.click("✕");
        h.put(2, 64, 0, "minecraft:gold_ingot", 3);
        // Putting gold into Input1 is the change that fires the trigger on the next tick. Its
        // action moves the 3 ingots to the box, tagged with their origin.
        ok(h.tick(1));
        String fired = log(h);
        assertTrue(fired.contains("[Trigger Engine] Trigger 'gold' matched") && fired.contains("Moved 3 items to Output Box [gold_ingot(3)]")
                && fired.contains("[Trigger gold] Fired 1 action(s)."), fired);
        assertTrue(show(h, 6).contains("3 minecraft:gold_ingot {SqlOriginX:2"));

        assertTrue(q(h, "DISABLE TRIGGER gold").contains("Trigger 'gold' disabled."));
        assertTrue(h.screen().contains("\"[OFF]\""));
        h.put(2, 64, 0, "minecraft:gold_ingot", 2);
        // While the trigger is disabled, two ticks pass and the new gold stays in Input1.
        ok(h.tick(2));
        assertTrue(show(h, 2).contains("2 minecraft:gold_ingot"));
        assertTrue(q(h, "ENABLE TRIGGER gold").contains("Trigger 'gold' enabled."));
        assertTrue(q(h, "DROP TRIGGER gold").contains("Trigger 'gold' dropped."));
        assertTrue(h.screen().contains("\"(sin triggers)\""));
        assertTrue(q(h, "DROP TRIGGER gold").contains("Error: Trigger 'gold' not found."));
    }

    @Test
    void triggerConditionsSourcesAndSeveralActions() {
        Host h = world(world);
        // Input1 holds 5 diamonds, 7 iron and 3 gold, so count >= 6 holds through the iron. After
        // the trigger deletes the gold and moves the iron, only the 5 diamonds remain, and on the
        // next tick the condition is not met.
        q(h, "CREATE TRIGGER many ON Input1 WHERE count >= 6 DO DELETE FROM Input1 WHERE name LIKE '%gold%'; SELECT * FROM Input1 WHERE name LIKE '%iron%'");
        // Input2 holds only the single sword, so count > 5 fails. A trigger on an unlinked chest
        // logs an error and does not fire.
        q(h, "CREATE TRIGGER none ON Input2 WHERE count > 5 DO DELETE FROM Input2");
        q(h, "CREATE TRIGGER lost ON Nowhere DO ROLLBACK");
        h.click("✕");
        h.put(2, 64, 0, "minecraft:gold_ingot", 3);
        ok(h.tick(1));
        String out = log(h);
        assertTrue(out.contains("Deleted 3 items from 'Input1' [gold_ingot(3)]") && out.contains("[Trigger many] Fired 2 action(s)."), out);
        assertTrue(out.contains("[Trigger Engine] Trigger 'none' condition not met"), out);
        assertTrue(out.contains("[Trigger Engine] Error: Source chest 'Nowhere'"), out);
        assertTrue(show(h, 6).contains("7 minecraft:iron_ingot") && show(h, 4).contains("diamond_sword"));
        h.click("✕");
        ok(h.tick(1));
        assertTrue(log(h).contains("Trigger 'many' condition not met") && !log(h).contains("Fired"), log(h));
    }

    // ── Job 6 ───────────────────────────────────────────────────────────────

    @Test
    void redstoneRerunsTheLastQuery() {
        Host h = world(world);
        // The terminal keeps this as its last query. The redstone block placed next to it reruns
        // the query and moves the 3 new diamonds, so the box holds 8.
        q(h, "SELECT * FROM Input1 WHERE name LIKE '%diamond%'");
        h.put(2, 64, 0, "minecraft:diamond", 3);
        h.click("✕");
        ok(h.setblock("minecraft:redstone_block", 1, 64, 0));
        assertTrue(log(h).contains("Moved 3 items to Output Box [diamond(3)]"), log(h));
        assertFalse(show(h, 2).contains("diamond"));
        assertTrue(show(h, 6).contains("8 minecraft:diamond"));
        // While it stays powered, another neighbour's change does not run it again.
        h.put(2, 64, 0, "minecraft:diamond", 2);
        ok(h.setblock("minecraft:dirt", -1, 64, 0));
        assertTrue(show(h, 2).contains("2 minecraft:diamond"));
    }

    // ── Job 7 ───────────────────────────────────────────────────────────────

    @Test
    void outputBoxPagesShiftClickReturnAndComparator() {
        Host h = world(world);
        assertTrue(h.comparator(6, 64, 0).contains("reads 0"));
        q(h, "SELECT * FROM Input1 WHERE name LIKE '%diamond%'");
        assertTrue(h.comparator(6, 64, 0).contains("reads 1"));
        h.put(6, 64, 0, "minecraft:potion", 59);
        // The comparator reading rises from 0 when empty to 1 with the 5 diamonds, and to 4 once
        // 59 potions are added.
        assertTrue(h.comparator(6, 64, 0).contains("reads 4"));
        h.close();

        assertTrue(ok(h.use(6, 64, 0)).contains("opened SqlOutputBoxScreen \"Output Box\""));
        // The 59 potions spread the box over 4 pages. The first slot is drawn at 400,177.
        assertTrue(h.screen().contains("\"1/4\"") && h.screen().contains("item  400,177 5 minecraft:diamond"));
        // Return Items sends every tagged stack back to its origin. A second press finds nothing
        // tagged, because the potions were put in directly.
        assertTrue(ok(h.click("Return Items")).contains("[action] Returned items to their origin chests."));
        assertTrue(show(h, 2).contains("5 minecraft:diamond\n"));
        assertFalse(show(h, 6).contains("diamond"));
        assertTrue(ok(h.click("Return Items")).contains("No returnable items found in Output Box."));

        // Page 1 has room again: a shift-click from the inventory goes to the page shown.
        h.click(">");
        String page2 = h.screen();
        assertTrue(page2.contains("\"2/4\"") && page2.contains("item  490,177 1 minecraft:potion") && !page2.contains("item  508,177"), page2);
        h.click(">");
        h.click(">");
        h.click(">");
        assertTrue(h.screen().contains("\"4/4\""));
        h.click("<");
        h.click("<");
        h.sneak(true);
        // A sneaking click on the page slot at 408,185 moves a potion to inventory slot 8. A
        // sneaking click on that inventory slot at 552,365 sends it back into the first free slot
        // of the page shown.
        ok(h.clickat(408, 185));
        assertTrue(h.inv().contains("slot 8: 1 minecraft:potion"));
        assertFalse(h.screen().contains("item  400,177"));
        ok(h.clickat(552, 365));
        assertTrue(h.screen().contains("item  400,177 1 minecraft:potion"));
        h.sneak(false);

        // A delivery queued for the Output Box's position arrives on the next tick as a normal
        // stack in the box.
        VirtualDeliverySystem.get(h.level()).queueDelivery("minecraft:overworld", new BlockPos(6, 64, 0), new ItemStack(Items.f_42616_, 4));
        ok(h.tick(1));
        assertTrue(show(h, 6).contains("4 minecraft:emerald"));
    }

    // ── Job 8 ───────────────────────────────────────────────────────────────

    @Test
    void chestLinkerNamesAndLinksChestsAndTheOutputBox() {
        // Builds the world by hand instead of calling world(), so the linker starts empty and
        // every linking step can be checked.
        Host h = Host.start(world, false, Host.DEFAULT_TIME);
        h.setblock("minecraft:chest", 2, 64, 0);
        h.setblock("sqlmod:sql_output_box", 6, 64, 0);
        h.give("sqlmod:sql_terminal", 1);
        h.place(0, 64, 0);
        h.give("sqlmod:chest_linker", 1);
        h.sneak(true);
        assertTrue(ok(h.use(0, 64, 0)).contains("Linker item is empty. Shift-click a chest or Output Box first."));
        assertTrue(ok(h.use(2, 64, 0)).contains("opened ChestNameScreen \"Name this Chest\""));
        // Link with an empty name leaves the naming screen open. The click at 480,260 focuses the
        // name field.
        assertFalse(ok(h.click("Link")).contains("[screen] closed"));
        h.clickat(480, 260);
        h.type("Ores");
        assertTrue(ok(h.click("Link")).contains("[screen] closed"));
        assertTrue(ok(h.use(6, 64, 0)).contains("[action] Output Box linked to item!"));
        String both = ok(h.use(0, 64, 0));
        assertTrue(both.contains("Output Box registered to Terminal!") && both.contains("Chest 'Ores' registered to Terminal!"), both);
        // Registering empties the linker, so using the terminal again reports it empty. The Output
        // Box's coordinates appear in grey at 522,362 under the table list.
        assertTrue(h.use(0, 64, 0).contains("Linker item is empty"));
        h.sneak(false);
        h.use(0, 64, 0);
        assertEquals("Ores\n", tables(h));
        assertTrue(h.screen().contains("text  522,362 #777777 \"6,64,0\""));
    }
}
