/*
 * Stores player multipliers as text columns in one SQL table, reached through a connection pool,
 * and copies its rows into two maps held by the Multiplier instance. Permanent rows map uuid, then
 * type, to an amount; temporary rows map uuid, then type, then amount, to a duration. A row is
 * permanent when its duration column reads "perm"; any other duration must parse as a long. The
 * write methods change only the table, so fetchMultipliers or fetchMultipliersUser must run to
 * refresh the maps, and getMultiplier reads only the maps. createMultipliersTable must run before
 * the other queries.
 */
package me.oblatra.multipliers.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import me.oblatra.multipliers.Multiplier;

import org.bukkit.Bukkit;

public class Database {

	/**
	 * Set by each constructor call to the newest instance and handed out by inst().
	 */
	private static Database inst;
	private final ConnectionPoolManager pool;
	private final Multiplier instance;
	
	public Database(Multiplier instance) {
		this.instance = instance;
		inst = this;
		this.pool = new ConnectionPoolManager(instance);
	}
	
	/**
	 * Each call inserts a new row, so repeated grants of one type pile up as separate rows; amount
	 * and duration are written as decimal strings and parsed back when fetched.
	 */
	public void setTempMultiplier(UUID uuid, String type, double amount, long duration) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.pool.getConnection();
			ps = conn.prepareStatement("INSERT INTO `multipliers` (uuid, type, amount, duration) VALUES (?,?,?,?)");
			ps.setString(1, uuid.toString());
			ps.setString(2, type);
			ps.setString(3, String.valueOf(amount));
			ps.setString(4, String.valueOf(duration));
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, null);
		}
	}
	
	/**
	 * Deletes every row whose duration is not the literal 'perm' but leaves the in-memory maps
	 * untouched.
	 */
	public void clearTempMultipliers() {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.pool.getConnection();
			ps = conn.prepareStatement("DELETE FROM `multipliers` WHERE `duration` != 'perm'");
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, null);
		}
	}
	
	public void fetchMultipliersUser(UUID u) {
		// A player with an entry in either map is skipped without a query, so a cached player's
		// rows are not reloaded by this method.
		if (instance.permMultipliers.containsKey(u)) return;
		if (instance.tempMultipliers.containsKey(u)) return;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = this.pool.getConnection();
			ps = conn.prepareStatement("SELECT * FROM `multipliers` WHERE `uuid` = ?");
			ps.setString(1, u.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				String uuid = rs.getString("uuid");
				String type = rs.getString("type");
				// Amount is stored as text; a non-numeric value throws NumberFormatException,
				// which the SQLException handler does not catch, though finally still releases the
				// resources.
				double amount = Double.parseDouble(rs.getString("amount"));
				String duration = rs.getString("duration");
				if (duration.equalsIgnoreCase("perm")) {
					HashMap<String, Double> permMap = new HashMap<String, Double>();
					permMap.put(type, amount);
					// Merges into the player's existing map or starts one; a second perm row of
					// the same type overwrites the first amount.
					if (instance.permMultipliers.containsKey(UUID.fromString(uuid))) {
						instance.permMultipliers.get(UUID.fromString(uuid)).put(type, amount);
					} else {
						instance.permMultipliers.put(UUID.fromString(uuid), permMap);
					}
				} else {
					if (instance.tempMultipliers.containsKey(UUID.fromString(uuid))) {
						if (instance.tempMultipliers.get(UUID.fromString(uuid)).containsKey(type)) {
							// The inner map is keyed by amount, so rows (xp, 2.0, 600) then (xp,
							// 2.0, 300) leave only {2.0 → 300}.
							instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
						} else {
							instance.tempMultipliers.get(UUID.fromString(uuid)).put(type, new HashMap<Double, Long>());
							instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
						}
					} else {
						instance.tempMultipliers.put(UUID.fromString(uuid), new HashMap<String, HashMap<Double, Long>>());
						instance.tempMultipliers.get(UUID.fromString(uuid)).put(type, new HashMap<Double, Long>());
						instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
					}
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, rs);
		}
	}
	
	/**
	 * Runs the same row-to-map logic as fetchMultipliersUser over every row, with no cache check;
	 * entries are merged into the maps, never cleared first.
	 */
	public void fetchMultipliers() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = this.pool.getConnection();
			ps = conn.prepareStatement("SELECT * FROM `multipliers`");
			rs = ps.executeQuery();
			while (rs.next()) {
				String uuid = rs.getString("uuid");
				String type = rs.getString("type");
				double amount = Double.parseDouble(rs.getString("amount"));
				String duration = rs.getString("duration");
				if (duration.equalsIgnoreCase("perm")) {
					HashMap<String, Double> permMap = new HashMap<String, Double>();
					permMap.put(type, amount);
					if (instance.permMultipliers.containsKey(UUID.fromString(uuid))) {
						instance.permMultipliers.get(UUID.fromString(uuid)).put(type, amount);
					} else {
						instance.permMultipliers.put(UUID.fromString(uuid), permMap);
					}
				} else {
					if (instance.tempMultipliers.containsKey(UUID.fromString(uuid))) {
						if (instance.tempMultipliers.get(UUID.fromString(uuid)).containsKey(type)) {
							instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
						} else {
							instance.tempMultipliers.get(UUID.fromString(uuid)).put(type, new HashMap<Double, Long>());
							instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
						}
					} else {
						instance.tempMultipliers.put(UUID.fromString(uuid), new HashMap<String, HashMap<Double, Long>>());
						instance.tempMultipliers.get(UUID.fromString(uuid)).put(type, new HashMap<Double, Long>());
						instance.tempMultipliers.get(UUID.fromString(uuid)).get(type).put(amount, Long.parseLong(duration));
					}
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, rs);
		}
	}
	
	/**
	 * For each type in the config list "multipliers", makes sure a perm row exists and inserts one
	 * with amount "1.0" when it does not, using a fresh connection for each type.
	 */
	public void createPlayer(UUID uuid) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		for (String multitype : instance.config.getStringList("multipliers")) {
			try {
				conn = this.pool.getConnection();
				ps = conn.prepareStatement("SELECT * FROM `multipliers` WHERE `uuid` = ? AND `duration` = ? AND `type` = ?");
				ps.setString(1, uuid.toString());
				ps.setString(2, "perm");
				ps.setString(3, multitype);
				rs = ps.executeQuery();
				if (!rs.next()) {
					// Releases the lookup's resources before the same variables are reused for the
					// insert; finally then releases whatever they hold.
					pool.close(conn, ps, rs);
					conn = this.pool.getConnection();
					ps = conn.prepareStatement("INSERT INTO `multipliers` (uuid, type, amount, duration) VALUES (?,?,?,?)");
					ps.setString(1, uuid.toString());
					ps.setString(2, multitype);
					ps.setString(3, "1.0");
					ps.setString(4, "perm");
					ps.executeUpdate();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				pool.close(conn, ps, rs);
			}
		}
	}
	
	public void setPermMultiplier(UUID uuid, String type, double amount) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.pool.getConnection();
			// Only changes an existing perm row; if createPlayer never added one for this type,
			// the update matches nothing.
			ps = conn.prepareStatement("UPDATE `multipliers` SET `amount` = ? WHERE `uuid` = ? AND `type` = ? AND `duration` = 'perm'");
			ps.setString(1, String.valueOf(amount));
			ps.setString(2, uuid.toString());
			ps.setString(3, type);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, null);
		}
	}
	
	/**
	 * Returns 0.0 and logs when no permanent entry exists; a player or type with no temp entries
	 * adds nothing.
	 */
	public double getMultiplier(UUID uuid, String type, String permanent) {
		double multiplier = 0.0;
		if (permanent.equalsIgnoreCase("perm")) {
			if (!instance.permMultipliers.containsKey(uuid) || !instance.permMultipliers.get(uuid).containsKey(type)) {

				Bukkit.getLogger().severe("UUID " + uuid.toString() + " does not exist in the database!");
				return multiplier;
			} else {
				return instance.permMultipliers.get(uuid).get(type);
			}
			
		} else if (permanent.equalsIgnoreCase("temp")) {
			// The getOrDefault calls give an empty key set when the player or type has no temp
			// entries. Only amounts with a positive stored duration count, so {1.5 → 600, 0.5 → 0}
			// sums to 1.5.
			for (double amount : instance.tempMultipliers.getOrDefault(uuid, new HashMap<>()).getOrDefault(type, new HashMap<>()).keySet()) {
				if (instance.tempMultipliers.get(uuid).get(type).get(amount) > 0) {
					multiplier += amount;
				}
			}
		} else {
			// Any mode other than "perm" or "temp" requires a permanent entry for this uuid and
			// type; for example perm 1.0 plus temp {2.0 → 300} returns 3.0.
			multiplier += instance.permMultipliers.get(uuid).get(type);
			for (double amount : instance.tempMultipliers.getOrDefault(uuid, new HashMap<>()).getOrDefault(type, new HashMap<>()).keySet()) {
				if (instance.tempMultipliers.get(uuid).get(type).get(amount) > 0) {
					multiplier += amount;
				}
			}
		}
		return multiplier;
	}
	
	public void createMultipliersTable() {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.pool.getConnection();
			// Duration defaults to 'perm', so a row inserted without one counts as permanent;
			// amount is kept as text and parsed on fetch.
			ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `multipliers` (`id` INT NOT NULL AUTO_INCREMENT, `uuid` VARCHAR(36) NOT NULL, `type` TEXT NOT NULL, `amount` VARCHAR(36) NOT NULL, `duration` VARCHAR(100) NULL DEFAULT 'perm', PRIMARY KEY(`id`));");
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			pool.close(conn, ps, null);
		}
	}
	
	/**
	 * Shuts down the whole pool; the query methods here take connections from it, so they follow
	 * no call to this method.
	 */
	public void closeConnections() {
		this.pool.closePool();
	}
	
	/**
	 * Returns null until a Database has been constructed.
	 */
	public static Database inst() {
		return inst;
	}
}
