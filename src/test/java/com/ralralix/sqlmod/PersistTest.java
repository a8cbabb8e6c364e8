/*
 * Runs scripts of console lines through a Host. One group checks a Lootr chest: as a per-player
 * container when started with the flag set, and as no container otherwise. The other group closes
 * and reopens the world with reload and checks what comes back: links, pending deliveries,
 * triggers, macros, views, Reciclador points and owners. play executes a text block line by line
 * and fails on any error output, and terminal builds the SQL Terminal, chest and Output Box layout
 * most tests share.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Jobs 25 (Lootr chests) and 26 (closing and reopening the world). */
class PersistTest {

    /**
     * JUnit gives each test a fresh folder, which is passed to Host.start as the world's location.
     */
    @TempDir
    Path world;

    /** Runs console lines as a player types them; none may end in a mod exception. */
    private static String play(Host h, String lines) {
        StringBuilder out = new StringBuilder();
        // Stripping each line keeps the text blocks' indentation out of the commands; the outputs
        // are joined and checked together.
        for (String line : lines.strip().split("\n")) out.append(h.run(line.strip()));
        assertFalse(out.toString().contains("[error]"), out.toString());
        return out.toString();
    }

    /** The SQL Terminal at 0 64 0 with the chest at 2 64 0 linked as NAME and the Output Box at 6 64 0. */
    private static String terminal(Host h, String name) {
        // Places the terminal and sneak-uses the linker on the chest at 2 64 0, typing NAME into
        // its prompt. The linker is then used on the terminal to register the chest, on the box at
        // 6 64 0, and on the terminal again to register the box. The chest and the box must
        // already exist.
        return play(h, """
                give sqlmod:sql_terminal
                place 0 64 0
                give sqlmod:chest_linker
                hold 0
                sneak on
                use 2 64 0
                type %s
                click Link
                use 0 64 0
                use 6 64 0
                use 0 64 0
                sneak off
                """.formatted(name));
    }

    @Test
    void lootrChestIsAContainerWithEachPlayersOwnContents() {
        Host h = Host.start(world, true, Host.DEFAULT_TIME);
        play(h, """
                setblock lootr:lootr_chest 2 64 0
                put 2 64 0 minecraft:diamond 5
                put 2 64 0 minecraft:iron_ingot 3
                setblock sqlmod:sql_output_box 6 64 0
                """);
        assertTrue(terminal(h, "Loot").contains("Chest 'Loot' registered to Terminal!"));
        play(h, """
                use 0 64 0
                type SELECT * FROM Loot WHERE name LIKE '%diamond%'
                key enter
                close
                """);
        // Delivered stacks carry SqlOriginX, SqlOriginY and SqlOriginZ tags naming the chest they
        // came from.
        assertTrue(h.show(6, 64, 0).contains("5 minecraft:diamond {SqlOriginX:2,SqlOriginY:64,SqlOriginZ:0"));
        String dev = h.show(2, 64, 0);
        // Dev's own view of the chest now holds only the iron.
        assertTrue(dev.contains("as Dev sees it") && dev.contains("3 minecraft:iron_ingot") && !dev.contains("diamond"), dev);
        assertTrue(play(h, "give sqlmod:infection_catalyst\nhold 1\nsneak on\nuse 2 64 0")
                .contains("Red creada con 2 cofres"));

        // Alex gets his own copy of the loot: the diamonds Dev took are still in it.
        String alex = play(h, "player Alex\ngive sqlmod:sql_inspector\nhold 0\nsneak on\nuse 2 64 0");
        // Alex's copy still holds the 5 diamonds and 3 iron: 8 items in 2 of 27 slots.
        assertTrue(alex.contains("Capacidad: 2/27 slots (8 ítems en total)"), alex);
        assertTrue(h.show(2, 64, 0).contains("as Alex sees it"));
    }

    @Test
    void withoutLootrALootrChestIsNoContainer() {
        Host.start(world.resolve("lootr"), true, Host.DEFAULT_TIME); // the block stays known to the registry
        Host h = Host.start(world.resolve("plain"), false, Host.DEFAULT_TIME);
        String out = play(h, """
                setblock lootr:lootr_chest 2 64 0
                put 2 64 0 minecraft:diamond 5
                give sqlmod:sql_inspector
                sneak on
                use 2 64 0
                give sqlmod:infection_catalyst
                hold 1
                use 2 64 0
                """);
        // With the flag off, the same block offers no inventory, so both the inspector and the
        // catalyst refuse it.
        assertTrue(out.contains("Este bloque no tiene inventario compatible."), out);
        assertFalse(out.contains("Red creada"), out);
    }

    @Test
    void reopeningTheWorldBringsEverythingBack() {
        Host h = Host.start(world, false, Host.DEFAULT_TIME);
        // Builds two independent setups 40 blocks apart on z: iron for the SQL Terminal and gold
        // for the network.
        play(h, """
                setblock minecraft:chest 2 64 0
                put 2 64 0 minecraft:iron_ingot 7
                setblock sqlmod:sql_output_box 6 64 0
                setblock minecraft:chest 2 64 40
                put 2 64 40 minecraft:gold_ingot 9
                setblock sqlmod:sql_output_box 6 64 40
                """);
        terminal(h, "Input1");
        // Creates macro m, view v and trigger t, then runs the iron query, moving 7 iron to the
        // box. It places a Reciclador holding 2 diamonds and makes a network from the gold chest.
        // Finally it links a Portable Terminal at 0 64 40 to the key and its box, and queues a
        // gold query whose delivery is still pending.
        play(h, """
                use 0 64 0
                type CREATE MACRO m AS SELECT * FROM Input1
                key enter
                type CREATE VIEW v AS SELECT * FROM Input1 WHERE name LIKE '%iron%'
                key enter
                type CREATE TRIGGER t ON Input1 WHERE name LIKE '%diamond%' DO SELECT * FROM Input1 WHERE name LIKE '%diamond%'
                key enter
                type SELECT * FROM Input1 WHERE name LIKE '%iron%'
                key enter
                close
                give sqlmod:reciclador
                hold 1
                place 0 64 8
                put 0 64 8 minecraft:diamond 2
                tick 20
                give sqlmod:infection_catalyst
                hold 1
                sneak on
                use 2 64 40
                give sqlmod:portable_terminal
                hold 2
                place 0 64 40
                hold 1
                use 0 64 40
                hold 0
                use 6 64 40
                use 0 64 40
                sneak off
                tp 0 64 38
                use 0 64 40
                type SELECT * FROM infectados WHERE name LIKE '%gold%'
                key enter
                close
                tp 0 64 2
                """);
        assertTrue(h.show(6, 64, 40).contains("(empty)")); // the delivery is still pending
        play(h, "reload");

        // Output Box contents, and the pending delivery lands on the next tick.
        assertTrue(h.show(6, 64, 0).contains("7 minecraft:iron_ingot {SqlOriginX:2"));
        // After reload, the box at 6 64 40 stays empty until one tick runs the saved delivery of 9
        // gold.
        assertTrue(h.show(6, 64, 40).contains("(empty)"));
        play(h, "tick");
        assertTrue(h.show(6, 64, 40).contains("9 minecraft:gold_ingot"));

        // Terminal: redstone re-runs the last query, the trigger fires, the links, macros and views are back.
        play(h, "put 2 64 0 minecraft:iron_ingot 2\nsetblock minecraft:redstone_block 0 65 0");
        // Adding 2 iron and placing a redstone block above the terminal reruns the saved iron
        // query: 7 + 2 = 9.
        assertTrue(h.show(6, 64, 0).contains("9 minecraft:iron_ingot"));
        play(h, "put 2 64 0 minecraft:diamond 4\ntick");
        // The 4 diamonds match trigger t, which delivers them on the next tick.
        assertTrue(h.show(6, 64, 0).contains("4 minecraft:diamond"));
        play(h, """
                use 0 64 0
                click ✕
                clickat 300 365
                type SHOW MACROS
                key enter
                type SHOW VIEWS
                key enter
                type SHOW TRIGGERS
                key enter
                """);
        String screen = h.screen();
        // Checks for the macro, view and trigger listings plus the sidebar's link values: chest
        // name, chest and box coordinates, trigger name and its ON state.
        for (String line : new String[] {"\"• m -> SELECT * FROM Input1\"", "\"• v AS SELECT * FROM Input1 WHERE",
                "\"1. TRIGGER [t] ON Input1 WHERE", "\"Input1\"", "\"2,64,0\"", "\"6,64,0\"", "\"t\"", "\"[ON]\""}) {
            assertTrue(screen.contains(line), line + " in\n" + screen);
        }
        play(h, "close");

        // Portable Terminal: key and network (sidebar), output box and last query (redstone).
        play(h, "put 2 64 40 minecraft:gold_ingot 3\nsetblock minecraft:redstone_block 0 65 40\ntp 0 64 38\nuse 0 64 40\ntick");
        // The Portable Terminal's key, network and box came back, and its saved gold query reruns
        // under redstone: 9 + 3 = 12.
        screen = h.screen();
        assertTrue(screen.contains("Red Activa") && screen.contains("cofres infectados")
                && screen.contains("◈ Output Box"), screen);
        play(h, "close");
        assertTrue(h.show(6, 64, 40).contains("12 minecraft:gold_ingot"));

        // Reciclador: points read back, and the owners are kept.
        play(h, "use 0 64 8");
        // The points earned by the 2 diamonds before the reload read back as 1,000.
        assertTrue(h.screen().contains("\"1,000 pts\""));
        // Alex is refused by both blocks, and each message names Dev as the owner.
        String alex = play(h, "close\nplayer Alex\nuse 0 64 0\nuse 0 64 8");
        assertTrue(alex.contains("Acceso denegado. Este terminal pertenece a Dev"), alex);
        assertTrue(alex.contains("Acceso denegado. Este Reciclador pertenece a Dev"), alex);
    }

    @Test
    void anOutputBoxSavedWithFewerSlotsLoadsWithItsItems() {
        Host h = Host.start(world, false, Host.DEFAULT_TIME);
        play(h, "setblock sqlmod:sql_output_box 6 64 0");
        ItemStackHandler saved = new ItemStackHandler(27);
        saved.setStackInSlot(3, new ItemStack(Items.f_42415_, 5));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Inventory", saved.serializeNBT());
        // Builds a 27-slot handler with a stack in slot 3, writes it under Inventory, and loads
        // that tag into the box's block entity; show must then list slot 3.
        h.level().m_7702_(new BlockPos(6, 64, 0)).m_142466_(tag);
        assertTrue(play(h, "show 6 64 0").contains("slot 3: 5 minecraft:diamond"));
    }

    @Test
    void reopeningTheWorldKeepsWhatWasDroppedOrSwitchedOff() {
        Host h = Host.start(world, false, Host.DEFAULT_TIME);
        play(h, "setblock minecraft:chest 2 64 0\nsetblock sqlmod:sql_output_box 6 64 0");
        terminal(h, "Input1");
        // Creates macro m and trigger t, then disables the trigger and drops the macro. It makes a
        // network, places a Portable Terminal at 0 64 3 and links the key to it, then selects slot
        // 5 for an empty hand while still sneaking.
        play(h, """
                use 0 64 0
                type CREATE MACRO m AS SELECT * FROM Input1
                key enter
                type CREATE TRIGGER t ON Input1 WHERE name LIKE '%diamond%' DO SELECT * FROM Input1
                key enter
                type DISABLE TRIGGER t
                key enter
                type DROP MACRO m
                key enter
                close
                give sqlmod:infection_catalyst
                hold 1
                sneak on
                use 2 64 0
                give sqlmod:portable_terminal
                hold 2
                place 0 64 3
                hold 1
                use 0 64 3
                hold 5
                """);
        // The key is taken back before the reload, so the terminal is saved without one.
        assertTrue(play(h, "use 0 64 3").contains("Llave de Red recuperada"));
        play(h, "sneak off\nreload\nput 2 64 0 minecraft:diamond 4\ntick");
        assertTrue(h.show(6, 64, 0).contains("(empty)")); // the trigger stayed disabled
        String out = play(h, "use 0 64 0\nclick ✕\nclickat 300 365\ntype SHOW MACROS\nkey enter\nscreen\nclose");
        // The sidebar shows [OFF] and no macros are listed, so both the disable and the drop
        // survived the reload.
        assertTrue(out.contains("\"[OFF]\"") && out.contains("No hay macros guardadas en esta terminal."), out);
        out = play(h, "use 0 64 3\ntick\nscreen");
        // The reopened terminal has no key and therefore shows no active network.
        assertTrue(out.contains("Sin Llave") && !out.contains("Red Activa"), out);
    }
}
