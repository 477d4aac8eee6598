/*
 * Plugin entry point that holds the state every other class reads: the config and messages Yaml
 * files, the database, and two in-memory maps of temporary and permanent multipliers per player
 * and type. onEnable loads the files, prepares the table, registers the command, join listener and
 * placeholder expansion, loads players already online and then starts the timers. onDisable writes
 * both maps back and closes the connections. getTempMulti, getPermissionMulti and getPermMulti
 * compute per-type values for the command, the placeholders and Api.
 */
package me.oblatra.multipliers;

import de.leonhard.storage.SimplixBuilder;
import de.leonhard.storage.Yaml;
import de.leonhard.storage.internal.settings.ConfigSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import me.oblatra.multipliers.database.Database;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Multiplier extends JavaPlugin {

    /**
     * This contains our config.yml
     */
    public Yaml config;

    /**
     * This contains all of our messages
     */
    public Yaml messages;

    public Database database;

    public Tasks tasks;
    /**
     * Luckperms API reference
     */
    private LuckPerms luckpermsApi;

    /**
     * this is our main instance
     */
    public static Multiplier instance;

    /**
     * Map of temporary multipliers
     */
    public HashMap<UUID, HashMap<String, HashMap<Double, Long>>> tempMultipliers = new HashMap<>(); // player, <type, <multi, seconds>>
    /**
     * Map of permanent multipliers
     */
    public HashMap<UUID, HashMap<String, Double>> permMultipliers = new HashMap<>();

    /**
     * The root locale keeps the decimal separator a dot, so the strings built here can be parsed
     * back with Double.parseDouble in Api and Placeholders.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

    @Override
    public void onEnable() {
        log("&aEnabling multipliers..");
        // Each Yaml file lives in the data folder and is backed by the bundled resource of the
        // same name; comments in the files are kept.
        messages = SimplixBuilder.fromFile(new File(getDataFolder(), "messages"))
                .addInputStream(getResource("messages.yml"))
                .setConfigSettings(ConfigSettings.PRESERVE_COMMENTS)
                .createYaml();
        config = SimplixBuilder.fromFile(new File(getDataFolder(), "config"))
                .addInputStream(getResource("config.yml"))
                .setConfigSettings(ConfigSettings.PRESERVE_COMMENTS)
                .createYaml();
        database = new Database(this);
        // The table must exist before the players who are already online are loaded below.
        database.createMultipliersTable();
        // The executor and the tab completer are two separate Commands objects; this is harmless
        // because neither holds state beyond the plugin.
        getCommand("multiplier").setExecutor(new Commands(this));
        getCommand("multiplier").setTabCompleter(new Commands(this));
        getServer().getPluginManager().registerEvents(new Listeners(this), this);
        new Placeholders(this).register();
        // Players already online when the plugin enables fire no join event, so they are loaded
        // here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            database.createPlayer(player.getUniqueId());
            database.fetchMultipliersUser(player.getUniqueId());
        }
        tasks = new Tasks(this);
        tasks.run();
        // getPermissionMulti depends on this reference, which is set only at the very end of
        // onEnable.
        luckpermsApi = LuckPermsProvider.get();
    }

    /**
     * Sums all temporary amounts for the type, e.g. 2.0 and 0.5 give 2.5, and returns the total as
     * a one-decimal string; a player or type with no entries gives 0.0. Amounts whose time has
     * reached zero still count until the timer removes them on its next run.
     */
    public String getTempMulti(Player player, String type) {
        double temp = 0;
        if (tempMultipliers.containsKey(player.getUniqueId()) && tempMultipliers.get(player.getUniqueId()).containsKey(type)) {
            for (Double amount : tempMultipliers.get(player.getUniqueId()).get(type).keySet()) {
                temp += amount;
            }
        }
        return decimalFormat.format(temp);
    }

    /**
     * Returns the largest N among nodes named multipliers.<type>.N, e.g. nodes
     * multipliers.mining.1.5 and multipliers.mining.3 give 3.0. Only the primary group's own nodes
     * and the user's own nodes are checked. With no matching node the result is 0, and negative
     * values never win.
     */
    public Double getPermissionMulti(Player player, String type) {

        User user = luckpermsApi.getPlayerAdapter(Player.class).getUser(player);
        String group = user.getPrimaryGroup();
        double multi = 0;

        if (!group.equals("")) {
            for (Node node : Objects.requireNonNull(luckpermsApi.getGroupManager().getGroup(group)).getNodes()) {
                if (node.getKey().startsWith("multipliers." + type + ".")) {
                    // The text after the prefix must parse as a double, or parseDouble throws.
                    double val = Double.parseDouble(node.getKey().split("multipliers." + type + ".")[1]);
                    if (val > multi) {
                        multi = val;
                    }
                }
            }
        }

        for (Node node : user.getNodes()) {
            if (node.getKey().startsWith("multipliers." + type + ".")) {
                double val = Double.parseDouble(node.getKey().split("multipliers." + type + ".")[1]);
                if (val > multi) {
                    multi = val;
                }
            }
        }
        return multi;
    }

    /**
     * Stored permanent value plus permission value, formatted to one decimal, e.g. 1.0 + 2.0 gives
     * 3.0; the player must have a permMultipliers entry for this type.
     */
    public String getPermMulti(Player player, String type) {
        double permission_multis = getPermissionMulti(player, type);
        return decimalFormat.format((permMultipliers.get(player.getUniqueId()).get(type) + permission_multis));

    }

    public static Multiplier getInstance() {
        return getPlugin(Multiplier.class);
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        log("&aDisabling multipliers..");
        // Stored temporary multipliers are cleared before the current in-memory ones are written
        // back below.
        database.clearTempMultipliers();
        for(UUID uuid: tempMultipliers.keySet()){
            for(String type: tempMultipliers.get(uuid).keySet()){
                for(Double multiplier: tempMultipliers.get(uuid).get(type).keySet()){
                    database.setTempMultiplier(uuid,type,multiplier,tempMultipliers.get(uuid).get(type).get(multiplier));
                }
            }
        }

        for(UUID uuid: permMultipliers.keySet()){
            for(String type:permMultipliers.get(uuid).keySet()){
                database.setPermMultiplier(uuid,type,permMultipliers.get(uuid).get(type));
            }
        }
        permMultipliers.clear();
        tempMultipliers.clear();
        log("&aDisabled database!");
        // Connections are closed last, after every write above has been made.
        database.closeConnections();

    }

    /**
     * This is used to log messages to console
     *
     * @param msg Message you wish to send to the console
     */
    public void log(String msg) {
        getLogger().info(ChatColor.translateAlternateColorCodes('&', msg));
    }

    /**
     * This is used to translate player messages into color
     *
     * @param msg Message you wish to send to the player
     * @return The modified message
     */
    public String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
