package com.ralralix.sqlmod.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

/**
 * Trigger registrado en el Terminal SQL.
 *
 * Sintaxis soportada:
 *   CREATE TRIGGER <nombre> ON <fuente> [WHERE <condición>] DO <sql_accion>
 *
 * 'source' puede ser:
 *   - Un nombre de alias del cofre vinculado (ej: "Input1")
 *   - "OutputBox" para la Caja de Salida
 */
public class SqlTrigger {

    public final String name;
    public final String source;    // "Input1", "OutputBox", etc.
    public final String condition; // condición WHERE o null
    public final String action;    // query SQL a ejecutar cuando se activa
    /**
     * The only mutable field. New triggers start enabled, and load restores the saved state.
     */
    public       boolean enabled;

    public SqlTrigger(String name, String source, String condition, String action) {
        this.name      = name;
        this.source    = source;
        this.condition = condition;
        this.action    = action;
        this.enabled   = true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  SERIALIZACIÓN NBT
    // ─────────────────────────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("TriggerName", name);
        tag.m_128359_("Source",      source);
        // A null condition is saved as an empty string, and load turns an empty string back into
        // null.
        tag.m_128359_("Condition",   condition != null ? condition : "");
        tag.m_128359_("Action",      action);
        tag.m_128379_("Enabled",     enabled);
        return tag;
    }

    public static SqlTrigger load(CompoundTag tag) {
        String name      = tag.m_128461_("TriggerName");
        String source    = tag.m_128461_("Source");
        String condition = tag.m_128461_("Condition");
        String action    = tag.m_128461_("Action");
        boolean enabled  = tag.m_128471_("Enabled");

        SqlTrigger t = new SqlTrigger(name, source, condition.isEmpty() ? null : condition, action);
        t.enabled = enabled;
        return t;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  PARSER DE SINTAXIS
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Parsea una sentencia CREATE TRIGGER y devuelve el objeto o null si es inválida.
     *
     * Ejemplo:
     *   CREATE TRIGGER guardarEnca ON Input1 WHERE Count >= 100 DO INSERT INTO OutputBox SELECT *
     */
    public static SqlTrigger parse(String queryRaw) {
        String query = queryRaw.trim();

        // Keywords are case-insensitive. The lazy groups end the name at the first " ON " and the
        // source at the first " WHERE " or " DO ". Everything after " DO " is the action, so it
        // may contain its own WHERE. For example, "CREATE TRIGGER t ON Input1 WHERE Count >= 100
        // DO INSERT INTO OutputBox" gives name t, source Input1 and condition "Count >= 100".
        String patternStr = "(?i)^CREATE\\s+TRIGGER\\s+(.+?)\\s+ON\\s+(.+?)(?:\\s+WHERE\\s+(.+?))?\\s+DO\\s+(.+)$";

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(query);

        if (matcher.find()) {
            String name      = matcher.group(1).trim();
            String srcName   = matcher.group(2).trim();
            String condition = matcher.group(3) != null ? matcher.group(3).trim() : null;
            String action    = matcher.group(4).trim();

            // A group can match only whitespace, so it is empty after trim. This check rejects
            // such input.
            if (name.isEmpty() || srcName.isEmpty() || action.isEmpty()) return null;
            return new SqlTrigger(name, srcName, condition, action);
        }
        return null;
    }

    @Override
    public String toString() {
        return "TRIGGER [" + name + "] ON " + source
                + (condition != null ? " WHERE " + condition : "")
                + " DO " + action + " [" + (enabled ? "ON" : "OFF") + "]";
    }
}
