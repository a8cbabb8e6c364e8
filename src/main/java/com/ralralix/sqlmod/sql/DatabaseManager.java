/*
 * Stores accumulated points per block coordinate and dimension in an SQLite file inside the folder
 * the server returns for LevelResource.f_78182_. init must run first: it builds the JDBC URL and
 * creates the table. Until then, every operation fails inside getConnection. Each operation opens
 * its own connection and closes it through try-with-resources. SQL errors are logged rather than
 * thrown: reads fall back to 0, deductions to false, and async additions complete normally.
 */
package com.ralralix.sqlmod.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Puente Java → SQLite.
 *
 * Archivo creado en: [Carpeta del mundo]/sqlmod_database.db
 */
public class DatabaseManager {

    private static final Logger LOGGER = LogManager.getLogger("sqlmod/DatabaseManager");

    /**
     * Stays null until init runs. getConnection uses the null value as the "not initialized"
     * signal.
     */
    private static String DB_URL = null;

    // ─────────────────────────────────────────────────────────────────────────
    //  INICIALIZACIÓN
    // ─────────────────────────────────────────────────────────────────────────

    public static void init(MinecraftServer server) {
        // Backslashes are turned into forward slashes so the JDBC URL has one separator style. For
        // example, C:\saves\world becomes C:/saves/world, and the URL becomes
        // jdbc:sqlite:C:/saves/world/sqlmod_database.db.
        String path = server
                .m_129843_(LevelResource.f_78182_)   // ROOT → carpeta del mundo
                .toAbsolutePath()
                .toString()
                .replace("\\", "/");

        DB_URL = "jdbc:sqlite:" + path + "/sqlmod_database.db";
        LOGGER.info("[SqlMod] DatabaseManager inicializado en: {}", DB_URL);
        // This must come after DB_URL is set, because crearTabla connects through getConnection.
        crearTabla();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  CONEXIÓN
    // ─────────────────────────────────────────────────────────────────────────

    private static Connection getConnection() throws SQLException {
        if (DB_URL == null) {
            throw new SQLException("DatabaseManager no ha sido inicializado.");
        }
        // A new connection is opened on every call. The caller owns it and closes it.
        return DriverManager.getConnection(DB_URL);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  ESQUEMA
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * PK con AUTOINCREMENT. UNIQUE(x, y, z, dimension) garantiza un solo bloque
     * por coordenada exacta.
     */
    private static void crearTabla() {
        // IF NOT EXISTS lets init run again on an existing file without error. The UNIQUE
        // constraint is the conflict target that the ON CONFLICT clause in sumarPuntosAsync relies
        // on.
        String sql = """
                CREATE TABLE IF NOT EXISTS transmutador_datos (
                    bloque_id INTEGER PRIMARY KEY AUTOINCREMENT,
                    x INT NOT NULL,
                    y INT NOT NULL,
                    z INT NOT NULL,
                    dimension VARCHAR(64) NOT NULL,
                    puntos_acumulados BIGINT DEFAULT 0,
                    owner_uuid VARCHAR(36) NOT NULL,
                    UNIQUE(x, y, z, dimension)
                );
                """;
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
            LOGGER.info("[SqlMod] Tabla 'transmutador_datos' verificada/creada correctamente.");
        } catch (SQLException e) {
            // A failure here is only logged, so init still returns normally. Later queries would
            // then fail against the missing table.
            LOGGER.error("[SqlMod] Error creando tabla: {}", e.getMessage());
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  OPERACIONES
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Inyecta puntos de forma asíncrona con resolución de colisiones.
     *
     * En colisión SUMA el valor nuevo al acumulado; NO lo pisa.
     */
    public static CompletableFuture<Void> sumarPuntosAsync(
            int x, int y, int z, String dimension, String ownerUUID, long puntos) {

        // runAsync with no executor runs on the common fork-join pool. Because SQLException is
        // caught inside, the returned future does not complete exceptionally when the SQL fails.
        return CompletableFuture.runAsync(() -> {
            // excluded refers to the row that was proposed for insertion. For example, with a
            // stored row at (1,2,3,"overworld") holding 50, a call with 20 leaves 70. The stored
            // owner_uuid is kept, because the update changes only the points.
            String sql = """
                    INSERT INTO transmutador_datos (x, y, z, dimension, puntos_acumulados, owner_uuid)
                    VALUES (?, ?, ?, ?, ?, ?)
                    ON CONFLICT(x, y, z, dimension)
                    DO UPDATE SET puntos_acumulados = puntos_acumulados + excluded.puntos_acumulados;
                    """;

            try (Connection conn = getConnection();
                 PreparedStatement pstmt = conn.prepareStatement(sql)) {

                pstmt.setInt(1, x);
                pstmt.setInt(2, y);
                pstmt.setInt(3, z);
                pstmt.setString(4, dimension);
                pstmt.setLong(5, puntos);
                pstmt.setString(6, ownerUUID);
                pstmt.executeUpdate();

            } catch (SQLException e) {
                LOGGER.error("[SqlMod] Error sumando puntos en ({},{},{}) dim={}: {}",
                        x, y, z, dimension, e.getMessage());
            }
        });
    }

    /**
     * Consulta los puntos acumulados para un bloque específico.
     *
     * @return puntos acumulados, o 0 si el bloque no existe en la BD.
     */
    public static long obtenerPuntos(int x, int y, int z, String dimension) {
        String sql = "SELECT puntos_acumulados FROM transmutador_datos "
                + "WHERE x=? AND y=? AND z=? AND dimension=?";

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {

            pstmt.setInt(1, x);
            pstmt.setInt(2, y);
            pstmt.setInt(3, z);
            pstmt.setString(4, dimension);

            ResultSet rs = pstmt.executeQuery();
            // The UNIQUE constraint allows at most one row, so reading only the first row is
            // enough.
            if (rs.next()) return rs.getLong("puntos_acumulados");

        } catch (SQLException e) {
            LOGGER.error("[SqlMod] Error consultando puntos: {}", e.getMessage());
        }
        // A missing row and a SQL error both end up here and return 0, so callers cannot tell them
        // apart.
        return 0L;
    }

    /**
     * Resta {@code costo} puntos al bloque indicado.
     *
     * @return true si había puntos suficientes y se restó correctamente.
     */
    public static boolean restarPuntos(int x, int y, int z, String dimension, long costo) {
        // Primer check: verificar que hay puntos suficientes
        long actual = obtenerPuntos(x, y, z, dimension);
        // For example, with 30 stored and costo 50, this returns false without touching the table.
        // A block with no row reads as 0, so any positive cost fails here.
        if (actual < costo) return false;

        // El UPDATE vuelve a exigir puntos_acumulados >= costo; si no afecta
        // ninguna fila, no se restó nada.
        String sql = "UPDATE transmutador_datos "
                + "SET puntos_acumulados = puntos_acumulados - ? "
                + "WHERE x=? AND y=? AND z=? AND dimension=? "
                + "AND puntos_acumulados >= ?";

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {

            pstmt.setLong(1, costo);
            pstmt.setInt(2, x);
            pstmt.setInt(3, y);
            pstmt.setInt(4, z);
            pstmt.setString(5, dimension);
            // costo is bound twice: once as the amount subtracted, and once as the guard in WHERE.
            // If points dropped between the read above and this update, the guard stops the row
            // from going below zero.
            pstmt.setLong(6, costo);

            int rows = pstmt.executeUpdate();
            // Because of the UNIQUE key, the update affects at most one row. Zero rows means there
            // was no row or not enough points.
            return rows > 0;

        } catch (SQLException e) {
            LOGGER.error("[SqlMod] Error restando puntos: {}", e.getMessage());
            return false;
        }
    }
}
