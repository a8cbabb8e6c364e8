/*
 * Starts the host on an empty temporary world and checks what server start leaves behind. The
 * numbered item lines of Host.creative, taken across every tab in print order, must be exactly the
 * mod's fifteen items. The world folder must hold sqlmod_database.db with a table
 * transmutador_datos. A placed terminal must answer its owner's right-click.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

class StartTest {

    @TempDir
    Path world;

    @Test
    void loadsTheModAndCreatesTheDatabaseOnServerStart() throws Exception {
        Host h = Host.start(world, false, Host.DEFAULT_TIME);

        List<String> tab = new ArrayList<>();
        for (String line : h.creative().split("\n")) {
            // Host.creative prints each item as an indented "N. id" line. This keeps those lines
            // and strips the number, so "  1. sqlmod:sql_terminal" becomes "sqlmod:sql_terminal"
            // and the tab headers are left out.
            if (line.matches("\\s+\\d+\\. .*")) tab.add(line.replaceAll("\\s+\\d+\\. ", ""));
        }
        assertTrue(h.creative().contains("creativetab.sql_tab"));
        assertEquals(List.of("sqlmod:sql_terminal", "sqlmod:sql_output_box", "sqlmod:portable_terminal",
                "sqlmod:wireless_terminal", "sqlmod:chest_linker", "sqlmod:laser_chest_linker",
                "sqlmod:infection_catalyst", "sqlmod:infection_relay", "sqlmod:infection_purifier",
                "sqlmod:network_key", "sqlmod:network_key_ring", "sqlmod:network_visor",
                "sqlmod:sql_inspector", "sqlmod:query_card", "sqlmod:reciclador"), tab);

        Path db = world.resolve("sqlmod_database.db");
        assertTrue(Files.exists(db));
        // getTables matches the name pattern, so a first row exists only when the mod created
        // transmutador_datos.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.getMetaData().getTables(null, null, "transmutador_datos", null)) {
            assertTrue(rs.next());
        }

        // The screens are bound: the owner's right-click opens the SQL Terminal screen.
        h.give("sqlmod:sql_terminal", 1);
        h.place(0, 64, 0);
        assertTrue(h.use(0, 64, 0).contains("opened SqlTerminalScreen"));
    }
}
