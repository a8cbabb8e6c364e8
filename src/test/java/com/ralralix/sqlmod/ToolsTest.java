/*
 * Each test starts its own host on a temporary world and drives it only through console lines
 * passed to run. It then checks the printed text: chat, action-bar and tooltip lines, screen draw
 * lists and container contents. run appends every command and its output to one transcript. The
 * after-each check scans that transcript, so an "[error]" printed by Host for a caught exception
 * fails the test even when its assertions passed. terminalWithChestAndBox builds the shared setup
 * for the Query Card tests, and chatBody reduces the inspector's framed report to its inner lines.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Jobs 9 (Laser Chest Linker), 21 (SQL Inspector) and 22 (Query Card), played through the host. */
class ToolsTest {

    @TempDir
    Path world;

    Host h;
    /**
     * Transcript of every command and its output in this test. JUnit builds a new instance per
     * test method, so it starts empty each time.
     */
    final StringBuilder all = new StringBuilder();

    @BeforeEach
    void start() {
        h = Host.start(world, false, Host.DEFAULT_TIME);
    }

    @AfterEach
    void noModError() {
        // Host prints "[error]" when it catches an exception from mod code, so this fails a test
        // even after its assertions passed. The supplier shows the whole transcript in the failure
        // message.
        assertFalse(all.toString().contains("[error]"), all::toString);
    }

    /** Runs console lines; returns what the last one printed. */
    String run(String... lines) {
        // Stays empty when no line is given.
        String out = "";
        for (String line : lines) {
            out = h.run(line);
            all.append("> ").append(line).append('\n').append(out).append('\n');
        }
        return out;
    }

    /** A terminal at 0 64 0 with the chest "Input1" at 2 64 0 (5 diamonds, 7 iron) and the Output Box at 6 64 0. */
    void terminalWithChestAndBox() {
        // The chest linker is held in slot 0 while sneaking. It is used on the chest, which is
        // named Input1 on its screen and linked. Then it is used on the terminal, on the box and
        // on the terminal again, and that last use's output must confirm the box.
        run("setblock minecraft:chest 2 64 0", "put 2 64 0 minecraft:diamond 5", "put 2 64 0 minecraft:iron_ingot 7",
                "setblock sqlmod:sql_output_box 6 64 0", "give sqlmod:sql_terminal", "place 0 64 0",
                "give sqlmod:chest_linker", "hold 0", "sneak on", "use 2 64 0", "type Input1", "click Link",
                "use 0 64 0", "use 6 64 0");
        assertTrue(run("use 0 64 0").contains("Output Box registered to Terminal"));
        // Bread lands in slot 1 and becomes the held item, so later clicks on the terminal are no
        // longer made with the chest linker.
        run("sneak off", "give minecraft:bread", "hold 1");
    }

    @Test
    void laserLinkerPinsAFarChestAndLinksItOnTheTerminal() {
        run("setblock minecraft:chest 10 64 0", "setblock minecraft:chest 10 64 4", "give sqlmod:sql_terminal",
                "place 0 64 2", "tp 0 64 0", "look 10 64 0", "give sqlmod:laser_chest_linker", "hold 0");
        // use without coordinates is a click in the air, so the Laser Linker pins the chest the
        // player looks at, ten blocks away, and reports it in chat.
        assertTrue(run("use").contains("[Láser Linker] Cofre fijado en 10, 64, 0"));
        assertTrue(run("tooltip").contains("Fijado: 10, 64, 0"));
        run("sneak on");
        // Sneaking turns the click in the air into opening the naming screen for the pinned chest.
        assertTrue(run("use").contains("opened ChestNameScreen"));
        run("type Far");
        assertTrue(run("click Link").contains("[screen] closed"));
        assertTrue(run("tooltip").contains("Fijado: 10, 64, 0 (Alias: Far)"));
        // A sneak-use on the terminal with the pinned, named linker registers the far chest under
        // its alias.
        assertTrue(run("use 0 64 2").contains("Cofre 'Far' (10, 64, 0) registrado en la Terminal SQL!"));
        assertTrue(run("tooltip").contains("Apunta a un cofre lejano"));

        // Renamed, without the screen: the custom name is the alias.
        run("sneak off", "look 10 64 4", "rename Second", "use", "sneak on");
        // The linker was renamed Second and pinned on 10 64 4 without opening the screen, so the
        // chest is linked under the item's custom name.
        assertTrue(run("use 0 64 2").contains("Cofre 'Second' (10, 64, 4) registrado"));
        run("sneak off", "use 0 64 2");
        String screen = run("screen");
        // A plain use on the terminal opens its screen. Its draw list holds each linked chest's
        // quoted name and its coordinates joined by commas.
        assertTrue(screen.contains("\"Far\"") && screen.contains("\"10,64,0\""), screen);
        assertTrue(screen.contains("\"Second\"") && screen.contains("\"10,64,4\""), screen);
    }

    @Test
    void laserLinkerPinsOnlyContainersInRangeAndNeedsAnAliasToLink() {
        run("setblock minecraft:redstone_block 5 64 0", "setblock minecraft:chest 40 64 3",
                "setblock minecraft:chest 0 64 5", "give sqlmod:sql_terminal", "place 0 64 2",
                "give sqlmod:laser_chest_linker", "hold 0", "tp 0 64 0");
        // A block without an inventory, and a chest beyond 32 blocks, are not pinned.
        run("look 5 64 0");
        assertFalse(run("use").contains("Cofre fijado"));
        run("look 40 64 3");
        assertFalse(run("use").contains("Cofre fijado"));
        assertFalse(run("tooltip").contains("Fijado"));
        // Pinned with neither a custom name nor the screen: the terminal links nothing.
        run("look 0 64 5");
        // The chest five blocks away is within range and has no custom name.
        assertTrue(run("use").contains("Cofre fijado en 0, 64, 5"));
        run("look 0 64 2", "sneak on");
        // Without an alias the sneak-use on the terminal registers nothing, and the pin is kept,
        // as the next tooltip shows.
        assertFalse(run("use 0 64 2").contains("registrado"));
        assertTrue(run("tooltip").contains("Fijado: 0, 64, 5"));
        run("sneak off", "give minecraft:bread", "hold 1", "use 0 64 2");
        // The terminal's screen draws "(sin cofres)" when no chest is linked, which confirms that
        // the failed link left nothing behind.
        assertTrue(run("screen").contains("(sin cofres)"));
    }

    @Test
    void inspectorReportsAChestAndRefusesAPlainBlock() {
        run("setblock minecraft:chest 2 64 0", "put 2 64 0 minecraft:diamond 5",
                "setblock minecraft:redstone_block 3 64 0", "give sqlmod:sql_inspector", "hold 0", "sneak on");
        // The single stack of 5 diamonds fills 1 of the chest's 27 slots and is reported under
        // es_mineral. The redstone block at 3 64 0 is refused on the action bar.
        String out = run("use 2 64 0");
        assertTrue(out.contains("[chat] ╔══════ [DIAGNÓSTICO SQL: 2, 64, 0]"), out);
        assertTrue(out.contains("[chat] ║ Capacidad: 1/27 slots (5 ítems en total)"), out);
        assertTrue(out.contains("[chat] ║   • es_mineral = true (5 ítems)"), out);
        assertTrue(run("use 3 64 0").contains("[action] [Inspector SQL] Este bloque no tiene inventario compatible."));
        assertTrue(run("tooltip").contains("Clic Derecho en un cofre para ver sus variables WHERE."));
    }

    @Test
    void inspectorCountsEachStackInEveryColumnItMatches() {
        run("setblock minecraft:chest 2 64 0", "setblock minecraft:chest 4 64 0",
                "put 2 64 0 minecraft:redstone_block 2", "put 2 64 0 minecraft:diamond_sword",
                "put 2 64 0 minecraft:apple 3", "give sqlmod:sql_inspector", "hold 0", "sneak on");
        // Worked example: 3 occupied slots hold 2 + 1 + 3 = 6 items. A stack counts in each column
        // it matches, so the sword gives 1 to both es_arma and es_herramienta, and the redstone
        // blocks give 2 to both es_mineral and es_bloque. The apples give 3 to es_comida. Columns
        // with no match are not printed, and the columns come in this order.
        assertEquals(String.join("\n", "Capacidad: 3/27 slots (6 ítems en total)",
                "Columnas WHERE detectadas en este contenedor:", "es_mineral = true (2 ítems)",
                "es_arma = true (1 ítems)", "es_herramienta = true (1 ítems)", "es_comida = true (3 ítems)",
                "es_bloque = true (2 ítems)"),
                chatBody(run("use 2 64 0")));
        // An empty chest: just the capacity and the column heading.
        assertEquals("Capacidad: 0/27 slots (0 ítems en total)\nColumnas WHERE detectadas en este contenedor:",
                chatBody(run("use 4 64 0")));
    }

    /** The chat lines between the header and the closing line, without the frame. */
    static String chatBody(String out) {
        // Keeps only the lines starting with "[chat] ║", which drops the header and closing lines.
        // It then strips that prefix, the following spaces and an optional bullet "• ". For
        // example, "[chat] ║   • es_mineral = true (5 ítems)" becomes "es_mineral = true (5
        // ítems)". The result is empty when no line matches.
        return String.join("\n", out.lines().filter(l -> l.startsWith("[chat] ║"))
                .map(l -> l.replaceFirst("\\[chat] ║\\s*(• )?", "")).toList());
    }

    @Test
    void queryCardRecordsTheLastQueryAndRunsItOnAPlainClick() {
        // The terminal runs the typed query before the card exists, moving all 5 diamonds to the
        // box. Afterwards 3 more diamonds go into the chest.
        terminalWithChestAndBox();
        // The log is cleared first (it is shared by every terminal screen); a click puts the focus back in the box.
        run("use 0 64 0", "click ✕", "clickat 300 365", "type SELECT * FROM Input1 WHERE name LIKE '%diamond%'",
                "key enter", "close",
                "put 2 64 0 minecraft:diamond 3", "give sqlmod:query_card", "hold 2");
        assertTrue(run("tooltip").contains("(Vacía - Shift+Clic Derecho en Terminal para grabar)"));
        assertTrue(run("use 0 64 0").contains("[Tarjeta SQL] La tarjeta está vacía."));
        run("sneak on");
        // A sneak-use copies the terminal's last executed query onto the card.
        assertTrue(run("use 0 64 0").contains("[Tarjeta SQL] ¡Consulta grabada en la tarjeta!"));
        // 47 characters: the tooltip shows the first 37 and "...".
        assertTrue(run("tooltip").contains("Script: SELECT * FROM Input1 WHERE name LIKE ..."));
        run("sneak off");
        String out = run("use 0 64 0");
        // A plain use runs the recorded query without opening the terminal screen.
        assertTrue(out.contains("[Tarjeta SQL] Ejecutada consulta grabada.") && !out.contains("[screen]"), out);
        assertTrue(run("show 2 64 0").contains("7 minecraft:iron_ingot") && !run("show 2 64 0").contains("diamond"));
        // 8 is the 5 diamonds moved by the typed query plus the 3 moved by the card.
        assertTrue(run("show 6 64 0").contains("8 minecraft:diamond"));

        // A card renamed in an anvil runs its name.
        run("give sqlmod:query_card", "hold 3", "rename SELECT * FROM Input1 WHERE name LIKE '%iron%'");
        // With no recorded query the card runs its custom name, which moves all 7 iron ingots.
        assertTrue(run("use 0 64 0").contains("Ejecutada consulta grabada"));
        assertFalse(run("show 2 64 0").contains("iron_ingot"));
        run("hold 1", "use 0 64 0");
        String screen = run("screen");
        // The card's runs are logged on the terminal screen like typed queries. Slot 1 holds the
        // bread, so the plain use opens that screen.
        assertTrue(screen.contains("\"Moved 3 items to Output Box [diamond(3)]"), screen);
        assertTrue(screen.contains("\"Moved 7 items to Output Box [iron_ingot(7)]"), screen);
    }

    @Test
    void queryCardKeepsItsQueryWhenThereIsNothingToRecordAndOnlyActsOnTerminals() {
        terminalWithChestAndBox();
        run("give sqlmod:query_card", "hold 2", "rename SHOW CHESTS", "sneak on");
        // The terminal has executed no query yet, so recording fails and the card keeps its name
        // SHOW CHESTS as its query.
        assertTrue(run("use 0 64 0").contains("La terminal no tiene ninguna consulta previa ejecutada."));
        // A recorded query wins over the custom name.
        run("sneak off", "hold 1", "use 0 64 0", "type SELECT * FROM Input1 WHERE name LIKE '%diamond%'",
                "key enter", "close", "put 2 64 0 minecraft:diamond 4", "hold 2", "sneak on", "use 0 64 0");
        // After a query is typed and run, the sneak-use records it over the custom name.
        assertTrue(run("tooltip").contains("Script: SELECT"));
        run("sneak off", "use 0 64 0");
        // The plain use runs the recorded SELECT, not SHOW CHESTS, so the 4 diamonds put in
        // afterwards leave the chest.
        assertFalse(run("show 2 64 0").contains("diamond"));
        // On a plain chest the card does nothing.
        run("put 2 64 0 minecraft:diamond 2");
        // Used on the chest itself, the card prints nothing of its own and moves no items.
        assertFalse(run("use 2 64 0").contains("Tarjeta SQL"));
        assertTrue(run("show 2 64 0").contains("2 minecraft:diamond"));
    }
}
