package me.oblatra.multipliers.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.oblatra.multipliers.Multiplier;

/**
 * HikariCP pool on the MariaDB database that the database section of config.yml names.
 */
public class ConnectionPoolManager {

    private final HikariDataSource dataSource;

    public ConnectionPoolManager(Multiplier plugin) {
        HikariConfig hikari = new HikariConfig();
        // Named here so that the driver is found through the plug-in's own class loader.
        hikari.setDriverClassName("org.mariadb.jdbc.Driver");
        hikari.setJdbcUrl("jdbc:mariadb://" + plugin.config.getString("database.host") + ":" + plugin.config.getString("database.port")
                + "/" + plugin.config.getString("database.database"));
        hikari.setUsername(plugin.config.getString("database.username"));
        hikari.setPassword(plugin.config.getString("database.password"));
        dataSource = new HikariDataSource(hikari);
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Closes each of them that is not null; closing one that is already closed does nothing.
     */
    public void close(Connection conn, PreparedStatement ps, ResultSet rs) {
        for (AutoCloseable closeable : new AutoCloseable[] {rs, ps, conn}) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closePool() {
        dataSource.close();
    }
}
