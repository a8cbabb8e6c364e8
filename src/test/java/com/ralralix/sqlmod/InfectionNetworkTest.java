/*
 * End-to-end tests for the infection network items, driven through a Host that starts a world in a
 * temporary folder and runs player actions (give, hold, sneak, use, click, type, tick), each
 * returning its printed output. Every helper reads h, so each test calls start first. The fixtures
 * build on each other in order: fiveChestsAndCatalyst creates a network and its key,
 * terminalWithKey places a Portable Terminal and spends the key on it, outputBox links a box to
 * that terminal, and openTerminal opens its screen. The tests then assert on messages, screen
 * dumps and the chest sets held by the network manager.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralralix.sqlmod.item.NetworkKeyRingItem;
import com.ralralix.sqlmod.network.SqlModPacketHandler;
import com.ralralix.sqlmod.network.packet.ExecuteQueryC2SPacket;
import com.ralralix.sqlmod.world.data.InfectionNetworkManager;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Jobs 10 to 20: infection network, Network Key and Key Ring, Visor, Portable and Wireless Terminal. */
class InfectionNetworkTest {

    /**
     * JUnit injects a new temporary folder for each test method, so every test's world starts
     * empty.
     */
    @TempDir
    Path dir;
    /**
     * Assigned by start and null before it, which is why each test's first call is start.
     */
    Host h;

    // ── Helpers ─────────────────────────────────────────────────────────────

    private String ok(String out) {
        // The output itself is the assertion message, so a failing check prints everything the
        // world reported for that action.
        assertFalse(out.contains("[error]"), out);
        return out;
    }

    private void start(long time) {
        h = Host.start(dir, false, time);
    }

    private void chest(int x, int y, int z) {
        ok(h.setblock("minecraft:chest", x, y, z));
    }

    /** The first inventory slot holding that item, or -1. */
    private int slot(String id) {
        // Walks every slot of the server player's inventory in index order, so the lowest matching
        // slot wins.
        var inv = h.serverPlayer().m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            // Empty stacks are skipped, and the item's registry key is compared as a full string
            // such as "sqlmod:network_key".
            if (!s.m_41619_() && ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals(id)) return i;
        }
        return -1;
    }

    private ItemStack hold(String id) {
        int slot = slot(id);
        // Only hotbar slots 0 to 8 can be selected, so an item that landed further into the
        // inventory fails here.
        assertTrue(slot >= 0 && slot < 9, id + " in the hotbar");
        ok(h.hold(slot));
        // Returns the main-hand stack after the switch, letting callers read its count or tag
        // directly.
        return h.serverPlayer().m_21205_();
    }

    /** The id the key (held or first in the inventory) carries. */
    private UUID keyId() {
        // Reads the UUID stored under NetworkId in the tag of the first network_key found by slot.
        return h.serverPlayer().m_150109_().m_8020_(slot("sqlmod:network_key")).m_41783_().m_128342_("NetworkId");
    }

    private InfectionNetworkManager manager() {
        return InfectionNetworkManager.get(h.level());
    }

    private Set<BlockPos> chestsOf(UUID id) {
        // Copying into a HashSet lets assertEquals compare against at(...) without regard to
        // order.
        return new HashSet<>(manager().getNetwork(id).chestPositions);
    }

    private static Set<BlockPos> at(int... xyz) {
        Set<BlockPos> set = new HashSet<>();
        // Reads the arguments three at a time as x, y, z; for example at(0,64,0, 10,64,10) yields
        // two positions.
        for (int i = 0; i < xyz.length; i += 3) set.add(new BlockPos(xyz[i], xyz[i + 1], xyz[i + 2]));
        return set;
    }

    /** Five chests 10 blocks apart on a diagonal (diamonds and iron in the first two), then the catalyst on the first. */
    private UUID fiveChestsAndCatalyst() {
        // Places chests at (0,64,0), (10,64,10), (20,64,20), (30,64,30) and (40,64,40); the
        // catalyst message below expects only 3 of them to join.
        for (int i = 0; i < 5; i++) chest(i * 10, 64, i * 10);
        // The 5 diamonds and the 7 iron ingots below are the 12 items in 2 types that later scans
        // and counts report.
        ok(h.put(0, 64, 0, "minecraft:diamond", 5));
        ok(h.put(10, 64, 10, "minecraft:iron_ingot", 7));
        ok(h.give("sqlmod:infection_catalyst", 1));
        hold("sqlmod:infection_catalyst");
        // The catalyst is used while sneaking, and sneaking is switched off again so the caller
        // continues from a standing player.
        ok(h.sneak(true));
        assertTrue(ok(h.use(0, 64, 0)).contains("[action] [Infección SQL] ¡Red creada con 3 cofres infectados! (Radio: 52 bloques)"));
        ok(h.sneak(false));
        // The catalyst has just handed out a key, and keyId returns the network id it carries.
        return keyId();
    }

    /** A Portable Terminal at 3 64 3, linked with the held key (sneaking). */
    private void terminalWithKey() {
        ok(h.give("sqlmod:portable_terminal", 1));
        hold("sqlmod:portable_terminal");
        ok(h.place(3, 64, 3));
        hold("sqlmod:network_key");
        ok(h.sneak(true));
        // Linking uses the key up, so after this helper keyId no longer finds one in the
        // inventory.
        assertTrue(ok(h.use(3, 64, 3)).contains("¡Llave de Red vinculada a la Terminal Portable!"));
        ok(h.sneak(false));
    }

    /** An Output Box at 5 64 5 linked to the terminal at 3 64 3 with the Chest Linker. */
    private void outputBox() {
        ok(h.give("sqlmod:sql_output_box", 1));
        hold("sqlmod:sql_output_box");
        ok(h.place(5, 64, 5));
        ok(h.give("sqlmod:chest_linker", 1));
        hold("sqlmod:chest_linker");
        ok(h.sneak(true));
        // The linker is used on the box first and then on the terminal, which registers the box
        // the linker remembered.
        assertTrue(ok(h.use(5, 64, 5)).contains("Output Box linked to item!"));
        assertTrue(ok(h.use(3, 64, 3)).contains("Output Box registered to Portable Terminal!"));
        ok(h.sneak(false));
    }

    /** Opens the terminal screen (empty hand), clears its log and lets it ask for the network status. */
    private void openTerminal() {
        // Slot 8 is expected to be empty, making the right-click an empty-hand use that opens the
        // screen.
        ok(h.hold(8));
        assertTrue(ok(h.use(3, 64, 3)).contains("[screen] opened PortableTerminalScreen"));
        clearLog();
    }

    /** The log's clear button, a click back into the query box, a tick. */
    private void clearLog() {
        ok(h.click("✕"));
        // Clicking at (300, 365) inside the query box gives the keyboard back to the box after the
        // clear button took it.
        ok(h.clickat(300, 365));
        ok(h.tick(1));
    }

    private String query(String q) {
        ok(h.type(q));
        ok(h.key("enter"));
        // Returns the whole screen dump after enter, which callers search with logs.
        return ok(h.screen());
    }

    private static boolean logs(String screen, String line) {
        // Log lines appear in the dump as white text, a #FFFFFF colour followed by the quoted
        // line, so this matches a log line by its beginning.
        return screen.contains("#FFFFFF \"" + line);
    }

    // ── Job 10: the catalyst ────────────────────────────────────────────────

    @Test
    void catalystMakesANetworkOfTheReachableChestsAndGivesItsKey() {
        start(Host.DEFAULT_TIME);
        // This gives one catalyst on top of the helper's, so after one is spent exactly 1 must
        // remain: 1 + 1 − 1 = 1.
        ok(h.give("sqlmod:infection_catalyst", 1));
        UUID id = fiveChestsAndCatalyst();
        // Only the first three diagonal chests join; (30,64,30) and (40,64,40) stay outside the
        // network.
        assertEquals(at(0, 64, 0, 10, 64, 10, 20, 64, 20), chestsOf(id));
        assertEquals(1, h.serverPlayer().m_150109_().m_8020_(slot("sqlmod:infection_catalyst")).m_41613_());
    }

    @Test
    void catalystKeepsToHopsOf12WithinARadiusOf52AndAtMost128Chests() {
        start(Host.DEFAULT_TIME);
        // Hops of 12 along x up to 48 are reached; 13 blocks off the chain, or 53 from the start, are not.
        for (int x = 0; x <= 48; x += 12) chest(x, 64, 0);
        // The chain runs x = 0, 12, 24, 36, 48, and the two extra chests here must be left out of
        // it.
        chest(0, 64, 13);
        chest(48, 64, 5);
        // Three catalysts are given: one for the chain, one tried on bedrock, and one for the
        // 150-chest block.
        ok(h.give("sqlmod:infection_catalyst", 3));
        hold("sqlmod:infection_catalyst");
        ok(h.sneak(true));
        assertTrue(ok(h.use(0, 64, 0)).contains("con 5 cofres"));
        // The 5 positions are exactly the chain, which matches the "con 5 cofres" count in the
        // message.
        assertEquals(at(0, 64, 0, 12, 64, 0, 24, 64, 0, 36, 64, 0, 48, 64, 0), chestsOf(keyId()));

        // A block without an inventory uses no catalyst.
        ok(h.setblock("minecraft:bedrock", 0, 70, 0));
        ok(h.use(0, 70, 0));
        // Bedrock has no inventory, so the count stays at 3 − 1 = 2.
        assertEquals(2, h.serverPlayer().m_21205_().m_41613_());

        // 150 chests close together: the network stops at 128.
        for (int x = 0; x < 5; x++) for (int y = 0; y < 6; y++) for (int z = 0; z < 5; z++) chest(500 + x, 64 + y, z);
        // The block is 5 × 6 × 5 = 150 touching chests at x 500 and beyond, far from the first
        // network, and the new network is capped at 128.
        assertTrue(ok(h.use(500, 64, 0)).contains("con 128 cofres"));
        // Two networks now exist, with 5 and 128 chests; mapping them to a set of sizes checks
        // both without depending on the manager's order.
        assertEquals(Set.of(5, 128), manager().getAllNetworks().stream().map(n -> n.chestPositions.size()).collect(Collectors.toSet()));
    }

    // ── Job 11: the relay ───────────────────────────────────────────────────

    @Test
    void relaySelectsTheNetworkThenAddsTheFarChests() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        ok(h.give("sqlmod:infection_relay", 1));
        hold("sqlmod:infection_relay");
        ok(h.sneak(true));
        // A sneak-use on an infected chest selects its network, and the message shows the first 8
        // characters of the UUID.
        assertTrue(ok(h.use(10, 64, 10)).contains("[Repetidor] Red seleccionada: " + id.toString().substring(0, 8)));
        ok(h.sneak(false));
        // A plain use on a far chest adds it and the chest it reaches, taking the network from 3
        // to 3 + 2 = 5.
        assertTrue(ok(h.use(30, 64, 30)).contains("Se agregaron 2 cofres nuevos (Total en red: 5)"));
        assertEquals(5, chestsOf(id).size());
    }

    @Test
    void relayAnswersEachRefusal() {
        start(Host.DEFAULT_TIME);
        fiveChestsAndCatalyst();
        ok(h.give("sqlmod:infection_relay", 1));
        hold("sqlmod:infection_relay");
        // With nothing selected yet, the relay refuses before looking at the chest.
        assertTrue(ok(h.use(30, 64, 30)).contains(
                "[Repetidor] Primero haz Shift + Clic Derecho en un cofre infectado para seleccionar la red."));
        ok(h.sneak(true));
        // (40,64,40) is in no network, so selection fails; the sneak-use on (0,64,0) then selects
        // the real network, and (20,64,20) is already a member of it.
        assertTrue(ok(h.use(40, 64, 40)).contains("[Repetidor] Este cofre no pertenece a ninguna red infectada."));
        ok(h.use(0, 64, 0));
        ok(h.sneak(false));
        assertTrue(ok(h.use(20, 64, 20)).contains("[Repetidor] Este cofre ya está en la red seleccionada."));
    }

    // ── Job 12: the purifier ────────────────────────────────────────────────

    @Test
    void purifierRemovesAChestOrSaysItIsInNone() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        ok(h.give("sqlmod:infection_purifier", 1));
        hold("sqlmod:infection_purifier");
        ok(h.sneak(true));
        assertTrue(ok(h.use(0, 64, 0)).contains("[Purificador SQL] Cofre en 0, 64, 0 purificado y retirado de la red."));
        // Purifying removes only the position from the network, and the next line shows the chest
        // keeping its 5 diamonds.
        assertEquals(at(10, 64, 10, 20, 64, 20), chestsOf(id));
        assertTrue(ok(h.show(0, 64, 0)).contains("5 minecraft:diamond"));
        // A second purify on the same chest finds it in no network.
        assertTrue(ok(h.use(0, 64, 0)).contains("[Purificador SQL] Este cofre no pertenece a ninguna red infectada."));
    }

    // ── Job 13: the key on a Portable Terminal ──────────────────────────────

    @Test
    void networkKeyLinksAPortableTerminalAndIsUsedUp() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        hold("sqlmod:network_key");
        // The key's tooltip shows the first 8 characters of its network id followed by an
        // ellipsis.
        assertTrue(ok(h.tooltip()).contains("ID de Red: " + id.toString().substring(0, 8) + "..."));
        terminalWithKey();
        // The key was used up by the link in terminalWithKey, so slot finds none.
        assertEquals(-1, slot("sqlmod:network_key"));
        openTerminal();
        String screen = ok(h.screen());
        // The sidebar shows the linked network as active, with its 3 chests.
        assertTrue(screen.contains("\"● Red Activa\"") && screen.contains("\"3 cofres infectados\""), screen);

        // A key without a network links nothing and stays.
        ok(h.close());
        // A freshly given key carries no network, so the link is refused and the stack still holds
        // 1.
        ok(h.give("sqlmod:network_key", 1));
        hold("sqlmod:network_key");
        ok(h.sneak(true));
        assertTrue(ok(h.use(3, 64, 3)).contains("Esta llave no tiene una red válida."));
        assertEquals(1, h.serverPlayer().m_21205_().m_41613_());
    }

    // ── Job 14: the key ring ────────────────────────────────────────────────

    /** Holding the ring, with the held key moved to the off hand: a right-click in the air. */
    private String storeKey() {
        hold("sqlmod:network_key");
        // swap moves the held key to the off hand before the ring is selected.
        ok(h.swap());
        hold("sqlmod:network_key_ring");
        return ok(h.use());
    }

    private List<UUID> ringKeys() {
        // Reads the stored ids from the main-hand stack, so this is only meaningful while the ring
        // is held.
        return NetworkKeyRingItem.getStoredKeys(h.serverPlayer().m_21205_());
    }

    @Test
    void keyRingStoresAKeyOnceAndLinksAPortableTerminal() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        String shortId = id.toString().substring(0, 8);
        ok(h.give("sqlmod:network_key_ring", 1));
        // Storing uses up the key, so the next line finds none in the inventory.
        assertTrue(storeKey().contains("[Llavero] Llave agregada con éxito! (Total: 1/8)"));
        assertEquals(-1, slot("sqlmod:network_key"));
        assertTrue(ok(h.tooltip()).contains("► Red #1: " + shortId + "..."));

        ok(h.give("sqlmod:portable_terminal", 1));
        hold("sqlmod:portable_terminal");
        ok(h.place(3, 64, 3));
        hold("sqlmod:network_key_ring");
        ok(h.sneak(true));
        // A sneak-use with the ring links the terminal to the ring's active entry, which is #1
        // here, and the ring keeps the key.
        assertTrue(ok(h.use(3, 64, 3)).contains("[Llavero] ¡Terminal vinculada con la Red #1 (" + shortId + ")!"));
        assertEquals(List.of(id), ringKeys());

        // The key taken back from the terminal is the same network: the ring refuses it.
        ok(h.hold(8));
        // An empty-hand sneak-use gives the key back; its network is already on the ring, so
        // storeKey is refused.
        assertTrue(ok(h.use(3, 64, 3)).contains("Llave de Red recuperada de la Terminal."));
        ok(h.sneak(false));
        assertTrue(storeKey().contains("[Llavero] Esta red ya está guardada en el llavero."));
    }

    @Test
    void keyRingHoldsAtMostEightKeysAndCyclesTheActiveOne() {
        start(Host.DEFAULT_TIME);
        // One chest is enough because each of the nine catalyst uses below hands out a key that
        // the ring accepts as a different network.
        chest(0, 64, 0);
        ok(h.give("sqlmod:network_key_ring", 1));
        hold("sqlmod:network_key_ring");
        ok(h.sneak(true));
        // Sneak-using an empty ring in the air only reports that it is empty.
        assertTrue(ok(h.use()).contains("[Llavero] El llavero está vacío."));
        ok(h.sneak(false));
        ok(h.give("sqlmod:infection_catalyst", 9));
        for (int n = 1; n <= 9; n++) {
            hold("sqlmod:infection_catalyst");
            ok(h.sneak(true));
            ok(h.use(0, 64, 0));
            ok(h.sneak(false));
            String out = storeKey();
            // Uses 1 to 8 report "Total: n/8", and the ninth is refused because the ring is full.
            assertTrue(out.contains(n <= 8 ? "(Total: " + n + "/8)" : "[Llavero] El llavero ya está lleno (máximo 8 redes)."), out);
        }
        List<UUID> keys = ringKeys();
        assertEquals(8, keys.size());

        // With the off hand empty, sneaking right-clicks in the air pick #2 ... #8, then #1 again.
        ok(h.hold(8));
        // Swapping with the empty slot 8 clears the off hand, so sneak-uses in the air cycle the
        // active entry instead of storing a key.
        ok(h.swap());
        hold("sqlmod:network_key_ring");
        ok(h.sneak(true));
        for (int n = 1; n <= 8; n++) {
            // n % 8 gives indices 1 to 7 and then 0, so the messages name #2 up to #8 and then #1.
            // For example, n = 8 gives i = 0 and "#1": the active entry starts at #1 and each use
            // advances it by one.
            int i = n % 8;
            assertTrue(ok(h.use()).contains("[Llavero] Red Activa: #" + (i + 1) + " (" + keys.get(i).toString().substring(0, 8) + ")"));
        }
    }

    // ── Job 15: the visor ───────────────────────────────────────────────────

    @Test
    void visorCountsTheChestsAndShowsThemWhileHeld() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        ok(h.give("sqlmod:network_visor", 1));
        hold("sqlmod:network_visor");
        // The visor reads the key left in the inventory and reports 3 chests online. With two
        // particles each, that gives the x6 checked next.
        assertTrue(ok(h.use()).contains("[Visor de Red: " + id.toString().substring(0, 8) + "] Online: 3 | Offline: 0 | Total: 3"));
        // Every 40 ticks, two particles over each chest within 48 blocks.
        assertTrue(ok(h.tick(40)).contains("[effects] particle minecraft:particle_123749 x6"));

        // The new player, Bob, holds no key or ring, so the visor has no network to read.
        ok(h.player("Bob"));
        ok(h.give("sqlmod:network_visor", 1));
        assertTrue(ok(h.use()).contains("[Visor de Red] No tienes ninguna Llave de Red o Llavero en tu inventario."));
    }

    // ── Job 16: expiry ──────────────────────────────────────────────────────

    @Test
    void networksExpireAndAreDroppedOnTheServerTick() throws InterruptedException {
        // With a game time of 0 the network lives 0 ms.
        start(0);
        // With the game time at 0, every network made here is due to expire at once.
        fiveChestsAndCatalyst();
        ok(h.give("sqlmod:infection_relay", 1));
        hold("sqlmod:infection_relay");
        ok(h.sneak(true));
        assertTrue(ok(h.use(0, 64, 0)).contains("[Repetidor] Red seleccionada"));
        ok(h.sneak(false));
        // The 5 ms sleep ensures the expiry moment has passed before the tick drops the network.
        Thread.sleep(5);
        ok(h.tick(1));
        assertTrue(manager().getAllNetworks().isEmpty());

        // The first use reports that the selected network is gone and forgets the selection, so
        // the second use asks for a selection again.
        assertTrue(ok(h.use(30, 64, 30)).contains("[Repetidor] La red seleccionada ya expiró o no existe."));
        assertTrue(ok(h.use(30, 64, 30)).contains("[Repetidor] Primero haz Shift"));
        ok(h.give("sqlmod:network_visor", 1));
        hold("sqlmod:network_visor");
        assertTrue(ok(h.use()).contains("[Visor de Red] La red ya expiró o no existe."));
    }

    // ── Job 17: the Portable Terminal screen ────────────────────────────────

    @Test
    void portableScreenShowsTheStatusAndOffersButtonsCompletionAndHistory() {
        start(Host.DEFAULT_TIME);
        fiveChestsAndCatalyst();
        terminalWithKey();
        openTerminal();
        String screen = ok(h.screen());
        assertTrue(screen.contains("\"● Red Activa\"") && screen.contains("\"T- 19:5") && screen.contains("\"3 cofres infectados\"")
                && screen.contains("\"◈ Sin Output Box\""), screen);

        ok(h.click("Escanear Red"));
        screen = ok(h.screen());
        // The scan totals 5 diamonds + 7 iron = 12 items in 2 types.
        assertTrue(logs(screen, "> SHOW ITEMS") && logs(screen, "=== Red: 12 ítems (2 grupos/tipos) ==="), screen);
        ok(h.click("Extraer Todo"));
        assertTrue(ok(h.screen()).contains("#E0E0E0 \"SELECT * FROM infectados LIMIT 64\""));
        ok(h.key("down"));
        ok(h.click("Filtrar"));
        ok(h.clickat(499, 365)); // the button keeps the keyboard: a click back into the box, between the %
        // The filter puts the typed word between the % signs, so "diamond" matches just the 5
        // diamonds.
        assertTrue(logs(query("diamond"), "=== Red: 5 ítems (1 grupos/tipos) ==="));
        ok(h.key("tab"));
        assertTrue(logs(query("iron"), "=== Red: 7 ítems (1 grupos/tipos) ==="));
        ok(h.type("SH"));
        ok(h.key("tab"));
        // "SH" followed by tab completes to SHOW ITEMS, so pressing enter with nothing more typed
        // runs it.
        assertTrue(logs(query(""), "> SHOW ITEMS"));
        ok(h.key("up"));
        // up recalls the last command into the query box.
        assertTrue(ok(h.screen()).contains("#E0E0E0 \"SHOW ITEMS\""));

        // The status is asked again every 20 screen ticks (here another hand purifies a chest).
        ok(h.give("sqlmod:infection_purifier", 1));
        // The purifier removes a chest while the screen is not refreshing; it still shows 3 after
        // 19 ticks and shows 2 on the 20th, which pins the refresh period at 20 ticks.
        hold("sqlmod:infection_purifier");
        ok(h.sneak(true));
        ok(h.use(0, 64, 0));
        ok(h.sneak(false));
        ok(h.tick(19));
        assertTrue(ok(h.screen()).contains("\"3 cofres infectados\""));
        ok(h.tick(1));
        assertTrue(ok(h.screen()).contains("\"2 cofres infectados\""));
    }

    // ── Job 18: portable queries ────────────────────────────────────────────

    @Test
    void portableQueriesScanPreviewAndDeliverToTheOutputBox() {
        start(Host.DEFAULT_TIME);
        fiveChestsAndCatalyst();
        terminalWithKey();
        openTerminal();
        // With no Output Box, every query in this first part only reads the network.
        assertTrue(logs(query("HELP"), "=== Comandos Terminal Portátil ==="));
        String screen = query("SHOW ITEMS");
        assertTrue(logs(screen, "• diamond: 5") && logs(screen, "• iron_ingot: 7"), screen);
        // The count covers 12 items of 2 types across the 3 infected chests, including the empty
        // one.
        assertTrue(logs(query("SELECT COUNT(*) FROM infectados"), "COUNT(*): 12 ítems (2 tipos en 3 cofres)"));
        assertTrue(logs(query("SELECT * FROM infectados GROUP BY mod"), "• minecraft: 12"));
        screen = query("SELECT * FROM infectados WHERE name = 'diamond'");
        // Without an Output Box, a filtered SELECT is shown as a preview and moves nothing.
        assertTrue(logs(screen, "[Modo Vista Previa - Sin Output Box vinculada]") && logs(screen, "• diamond: 5"), screen);
        ok(h.close());

        outputBox();
        // Another player, without the terminal's screen open, cannot query it.
        ok(h.player("Bob"));
        // The packet goes out as Bob, who has not opened this terminal's screen; two ticks later
        // the box is still empty.
        SqlModPacketHandler.INSTANCE.sendToServer(new ExecuteQueryC2SPacket(new BlockPos(3, 64, 3), "SELECT * FROM infectados"));
        ok(h.tick(2));
        assertTrue(ok(h.show(5, 64, 5)).contains("(empty)"));
        ok(h.player("Dev"));
        openTerminal();
        // The items are queued rather than moved: the box stays empty until the next tick, then
        // holds the 5 diamonds in slot 0 while the source chest is empty.
        assertTrue(logs(query("SELECT * FROM infectados WHERE name = 'diamond'"), "Portable Query Success: 5 items queued"));
        assertTrue(ok(h.show(5, 64, 5)).contains("(empty)"));
        ok(h.tick(1));
        assertTrue(ok(h.show(5, 64, 5)).contains("slot 0: 5 minecraft:diamond"));
        assertTrue(ok(h.show(0, 64, 0)).contains("(empty)"));
    }

    @Test
    void portableQueriesAnswerEachMode() {
        start(Host.DEFAULT_TIME);
        fiveChestsAndCatalyst();
        ok(h.give("sqlmod:portable_terminal", 1));
        hold("sqlmod:portable_terminal");
        ok(h.place(3, 64, 3));
        openTerminal();
        // The terminal was placed without a key, so even a listing fails.
        assertTrue(logs(query("SHOW ITEMS"), "Error: Sin Llave de Red vinculada."));
        // Any statement other than SELECT is refused before the key is checked.
        assertTrue(logs(query("DELETE FROM infectados"), "Portable Terminal only supports SELECT queries."));
        ok(h.close());
        outputBox();
        openTerminal();
        // With a box linked, a missing key is reported by a different message.
        assertTrue(logs(query("SELECT * FROM infectados"), "Error: No Network Key linked."));
        ok(h.close());

        hold("sqlmod:network_key");
        // The catalyst's key is still in the inventory, and this sneak-use links it.
        ok(h.sneak(true));
        ok(h.use(3, 64, 3));
        ok(h.sneak(false));
        openTerminal();
        // All 12 items fall in the common group.
        assertTrue(logs(query("SELECT * FROM infectados GROUP BY rareza"), "• common: 12"));
        assertTrue(logs(query("SELECT * FROM infectados LIMIT x"), "Error: LIMIT must be a number."));
        assertTrue(logs(query("SELECT diamond"), "Syntax Error: Missing FROM clause."));
        // With an Output Box, listings and counts still only scan; a SELECT with LIMIT moves that many stacks.
        assertTrue(logs(query("SELECT COUNT(*) FROM infectados WHERE name = 'iron_ingot'"), "COUNT(*): 7 ítems"));
        assertTrue(logs(query("SELECT * FROM infectados LIMIT 1"), "Portable Query Success: "));
        ok(h.tick(1));
        String box = ok(h.show(5, 64, 5));
        // LIMIT 1 moves a single stack, so slot 0 is filled and slot 1 is empty.
        assertTrue(box.contains("slot 0: ") && !box.contains("slot 1: "), box);
    }

    // ── Job 19: key back, breaking, redstone ────────────────────────────────

    @Test
    void portableTerminalGivesTheKeyBackKeepsItsDataWhenBrokenAndRerunsOnRedstone() {
        start(Host.DEFAULT_TIME);
        UUID id = fiveChestsAndCatalyst();
        terminalWithKey();
        outputBox();
        openTerminal();
        query("SELECT * FROM infectados WHERE name = 'diamond'");
        ok(h.close());

        ok(h.hold(8));
        // An empty-hand sneak-use gives the key back, and its id matches the network; the key is
        // then used on the terminal again to relink it before the break.
        ok(h.sneak(true));
        assertTrue(ok(h.use(3, 64, 3)).contains("Llave de Red recuperada de la Terminal."));
        assertEquals(id, keyId());
        hold("sqlmod:network_key");
        ok(h.use(3, 64, 3));
        ok(h.sneak(false));

        ok(h.breakBlock(3, 64, 3));
        // Breaking the terminal stores LinkedNetworkId and LastQuery in the dropped item's
        // BlockEntityTag, so placing the item restores both.
        ok(h.pickup());
        ItemStack item = hold("sqlmod:portable_terminal");
        var tag = item.m_41783_().m_128469_("BlockEntityTag");
        assertEquals(id, tag.m_128342_("LinkedNetworkId"));
        assertEquals("SELECT * FROM infectados WHERE name = 'diamond'", tag.m_128461_("LastQuery"));
        ok(h.place(3, 64, 3));
        openTerminal();
        String screen = ok(h.screen());
        assertTrue(screen.contains("\"● Red Activa\"") && screen.contains("\"◈ Output Box\""), screen);
        ok(h.close());

        ok(h.put(10, 64, 10, "minecraft:diamond", 3));
        // The redstone block above powers the terminal, which reruns the last diamond query: the 5
        // already delivered plus these 3 make 8 in slot 0.
        ok(h.setblock("minecraft:redstone_block", 3, 65, 3));
        ok(h.tick(1));
        assertTrue(ok(h.show(5, 64, 5)).contains("slot 0: 8 minecraft:diamond"));
        // While it stays powered, another neighbour's change does not run it again.
        ok(h.put(10, 64, 10, "minecraft:diamond", 2));
        // The dirt only changes a neighbour, so the 2 new diamonds stay in the chest and slot 0
        // remains at 8.
        ok(h.setblock("minecraft:dirt", 2, 64, 3));
        ok(h.tick(1));
        assertTrue(ok(h.show(5, 64, 5)).contains("slot 0: 8 minecraft:diamond"));
    }

    // ── Job 20: the wireless terminal ───────────────────────────────────────

    @Test
    void wirelessTerminalOpensTheLinkedTerminalFromAfar() {
        start(Host.DEFAULT_TIME);
        fiveChestsAndCatalyst();
        terminalWithKey();
        ok(h.give("sqlmod:wireless_terminal", 1));
        hold("sqlmod:wireless_terminal");
        // An unlinked wireless terminal opens nothing.
        assertTrue(ok(h.use()).contains("[Terminal Remota] No está enlazada."));
        ok(h.sneak(true));
        // A sneak-use on the placed terminal stores its coordinates in the wireless item.
        assertTrue(ok(h.use(3, 64, 3)).contains("[Terminal Remota] Enlazada a la Terminal en 3, 64, 3"));
        ok(h.sneak(false));

        ok(h.tp(103, 64, 3));
        // From 100 blocks away, the same use opens the linked terminal's screen under its wireless
        // title.
        assertTrue(ok(h.use()).contains("[screen] opened PortableTerminalScreen \"Wireless Portable Terminal\""));
        clearLog();
        assertTrue(ok(h.screen()).contains("\"3 cofres infectados\""));
        assertTrue(logs(query("SHOW ITEMS"), "=== Red: 12 ítems"));

        // Open from afar it stays open over ticks, and closes once the terminal is gone.
        ok(h.setblock("minecraft:air", 3, 64, 3));
        // Once the block is replaced with air, the next tick closes the screen and the next use
        // reports the terminal missing.
        assertTrue(ok(h.tick(1)).contains("[screen] closed"));
        assertTrue(ok(h.use()).contains("[Terminal Remota] La terminal enlazada ya no existe en esas coordenadas."));
    }
}
