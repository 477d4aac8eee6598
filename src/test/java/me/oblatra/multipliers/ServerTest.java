package me.oblatra.multipliers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in through plugin.yml in the stand-in server, on an empty multipliers table of
 * the local MariaDB.
 */
abstract class ServerTest {
    static final Locale LOCALE = Locale.getDefault();
    @TempDir
    File folder;
    Server server;
    Multiplier plugin;

    @BeforeEach
    void startOnEmptyTable() throws Exception {
        sql("DROP TABLE IF EXISTS multipliers");
        start(50);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        Locale.setDefault(LOCALE);
    }

    /** A new server in the same folder; its timers tick every tickMs milliseconds. */
    void start(long tickMs) throws Exception {
        System.setProperty("standin.tick.ms", String.valueOf(tickMs));
        server = new Server(folder);
        plugin = (Multiplier) server.load(getClass().getClassLoader());
    }

    /** Starts again on a server whose locale writes decimal commas. */
    void startWithDecimalComma() throws Exception {
        server.stop();
        Locale.setDefault(Locale.GERMANY);
        start(50);
    }

    /** Runs console lines; returns what the last one sent its sender, without colour codes. */
    String run(String... lines) {
        for (int i = 0; i < lines.length - 1; i++) {
            server.run(lines[i]);
        }
        String last = lines[lines.length - 1];
        CommandSender sender = last.startsWith("sudo ") ? Bukkit.getPlayer(last.split(" ")[1]) : server.console;
        int before = sender.received.size();
        server.run(last);
        return String.join("\n", sender.received.subList(before, sender.received.size())).replaceAll("§.", "");
    }

    static UUID uuid(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    /** Runs a statement; a query's rows come back as their values joined by spaces. */
    static List<String> sql(String statement) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/multipliers", "root", "");
                Statement st = conn.createStatement()) {
            if (st.execute(statement)) {
                ResultSet rs = st.getResultSet();
                while (rs.next()) {
                    List<String> values = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        values.add(rs.getString(i));
                    }
                    rows.add(String.join(" ", values));
                }
            }
        }
        return rows;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
