/*
 * Checks the WHERE matcher and the trigger parser directly, without a terminal screen. Host.start
 * runs once for the class so the registries exist before any ItemStack is built. check() reads a
 * compact table notation and calls SqlEngine.matchesWherePublic once for each named stack. The
 * trigger test shows how a CREATE TRIGGER statement splits into name, source, condition and
 * action, which inputs yield null, and that save/load keeps the enabled flag.
 */
package com.ralralix.sqlmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralralix.sqlmod.sql.SqlEngine;
import com.ralralix.sqlmod.sql.SqlTrigger;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The rules the terminal's queries rest on: every WHERE column with AND / OR / NOT and LIKE, and the trigger parser. */
class SqlEngineRulesTest {

    @BeforeAll
    static void loadTheMod(@TempDir Path world) {
        Host.start(world, false, Host.DEFAULT_TIME);
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    /** Each row: a WHERE clause, then the stacks it matches ("+") and does not match ("-"). */
    static void check(ItemStack[] stacks, String[] names, String... rows) {
        for (String row : rows) {
            // The separator is " | " with spaces on both sides, so part 0 is the clause and each
            // later part is a sign followed by a stack name, e.g. "count < 2 | +sword | -bread".
            String[] parts = row.split(" \\| ");
            for (int i = 1; i < parts.length; i++) {
                boolean want = parts[i].startsWith("+");
                String name = parts[i].substring(1);
                // names and stacks are parallel arrays. A misspelt name gives index -1, so
                // stacks[k] throws instead of the check passing silently.
                int k = java.util.Arrays.asList(names).indexOf(name);
                assertEquals(want, SqlEngine.matchesWherePublic(stacks[k], parts[0]), parts[0] + " on " + name);
            }
        }
    }

    @Test
    void whereColumnsMatchTheItemsTheyName() {
        ItemStack sword = stack("minecraft:diamond_sword", 1);
        // Only the sword gets 500 here. The damage > 0, dano = 500 and durabilidad_pct < 70 rows
        // depend on it, and the same rows reject the untouched stacks.
        sword.m_41721_(500);
        ItemStack magic = stack("minecraft:netherite_sword", 1);
        // One sharpness enchantment makes magic the only enchanted stack, which the encantado and
        // rareza = 'rare' rows rely on.
        magic.addEnchantmentForHost("minecraft:sharpness", 1);
        ItemStack rock = stack("minecraft:cobblestone", 3);
        // The custom name "Shiny Rock" is what lets nombre LIKE '%shiny%' match the cobblestone,
        // so name matching also sees display names, in any letter case.
        rock.m_41714_(Component.m_237113_("Shiny Rock"));
        String[] names = {"diamond", "iron", "sword", "magic", "rock", "bread", "helmet", "pickaxe", "book", "potion",
            "netherite", "card", "elytra"};
        ItemStack[] stacks = {stack("minecraft:diamond", 5), stack("minecraft:iron_ingot", 12), sword, magic, rock,
            stack("minecraft:bread", 2), stack("minecraft:iron_helmet", 1), stack("minecraft:diamond_pickaxe", 1),
            stack("minecraft:book", 1), stack("minecraft:potion", 1), stack("minecraft:netherite_ingot", 1),
            stack("sqlmod:query_card", 1), stack("minecraft:elytra", 1)};
        // Besides item ids, name LIKE also matches category words such as weapon, armor, tool and
        // food. Spanish column aliases (cantidad, dano, nombre) behave like their English forms.
        check(stacks, names,
            "count >= 5 | +diamond | +iron | -sword",
            "cantidad = 5 | +diamond | -iron",
            "count != 5 | -diamond | +iron",
            "count < 2 | +sword | -bread",
            "damage > 0 | +sword | -magic | -diamond",
            "dano = 500 | +sword",
            "durabilidad_pct < 70 | +sword | -magic | -diamond",
            "name LIKE '%diamond%' | +diamond | +sword | +pickaxe | -iron",
            "nombre LIKE 'diamond%' | +sword | -iron",
            "name LIKE '%_sword' | +sword | +magic | -diamond",
            "name LIKE 'iron_ingot' | +iron | -helmet",
            "name NOT LIKE '%diamond%' | -diamond | +iron",
            "name = 'iron' | +iron | +helmet | -diamond",
            "nombre LIKE '%shiny%' | +rock | -diamond",
            "name LIKE '%weapon%' | +sword | -pickaxe",
            "nombre LIKE '%armor%' | +helmet | +elytra | -sword",
            "name LIKE '%tool%' | +pickaxe | -helmet",
            "name LIKE '%food%' | +bread | -diamond",
            "mod LIKE 'sql%' | +card | -diamond",
            "mod = 'minecraft' | +diamond | -card",
            "tag LIKE '%swords' | +sword | -pickaxe",
            "tag = 'ingots' | +iron | +netherite | -diamond",
            "rareza = 'uncommon' | +elytra | -diamond",
            "rareza = 'rare' | +magic | -sword",
            "encantado = true | +magic | -sword",
            "encantado = false | -magic | +sword",
            "apilable = true | +diamond | -sword | -potion",
            "es_comida = true | +bread | -diamond",
            "es_armadura = true | +helmet | -sword",
            "es_arma = true | +sword | +magic | -pickaxe",
            "es_arma = false | -sword | +diamond",
            "es_herramienta = true | +pickaxe | -helmet",
            "es_libro = true | +book | -diamond",
            "es_mineral = true | +diamond | +iron | -sword | -bread",
            "es_pocion = true | +potion | -book",
            "es_netherite = true | +netherite | +magic | -diamond",
            "es_bloque = true | +rock | -diamond",
            "lote = 5 | +diamond | +iron | -bread",
            "name != 'diamond' | -diamond | -iron");
        // Keywords work in any case. The fifth row shows AND binding tighter than OR: rock passes
        // es_bloque = true AND NOT count > 5, because 3 is not above 5, and iron passes through
        // lote = 12 alone. A blank clause matches every stack.
        check(stacks, names,
            "name LIKE '%diamond%' AND count > 3 | +diamond | -sword",
            "es_arma = true OR es_mineral = true | +diamond | +sword | -bread",
            "(es_arma = true OR es_mineral = true) AND NOT damage > 0 | +diamond | +magic | -sword",
            "NOT (name LIKE '%iron%' or name like '%bread%') | +diamond | -iron | -bread",
            "es_bloque = true and not count > 5 or lote = 12 | +rock | +iron | -diamond",
            "  | +diamond | +card");
    }

    @Test
    void triggerStatementsParseIntoNameSourceConditionAndAction() {
        // The condition is stored without its WHERE keyword. The action keeps the rest of the text
        // verbatim, including the "; ROLLBACK" that follows, so one trigger can carry several
        // statements.
        SqlTrigger t = SqlTrigger.parse("create trigger keep on Input1 where count >= 10 do INSERT INTO OutputBox WHERE name LIKE '%x%'; ROLLBACK");
        assertEquals("keep|Input1|count >= 10|INSERT INTO OutputBox WHERE name LIKE '%x%'; ROLLBACK",
                t.name + "|" + t.source + "|" + t.condition + "|" + t.action);
        // Surrounding spaces are trimmed, and a statement without a WHERE part leaves condition
        // null instead of empty.
        SqlTrigger plain = SqlTrigger.parse("  CREATE TRIGGER out ON OutputBox DO DELETE FROM Input2  ");
        assertEquals("out|OutputBox|null|DELETE FROM Input2", plain.name + "|" + plain.source + "|" + plain.condition + "|" + plain.action);
        // A missing DO, an empty action, or missing name and source all make parse return null,
        // not a partial trigger.
        assertNull(SqlTrigger.parse("CREATE TRIGGER t ON Input1"));
        assertNull(SqlTrigger.parse("CREATE TRIGGER t ON Input1 DO"));
        assertNull(SqlTrigger.parse("CREATE TRIGGER ON DO x"));

        plain.enabled = false;
        // A round trip through save() and load() keeps the null condition and the disabled flag.
        // Compared through toString, it keeps the other fields too.
        SqlTrigger back = SqlTrigger.load(plain.save());
        assertEquals(plain.toString(), back.toString());
        assertNull(back.condition);
        assertFalse(back.enabled);
    }
}
