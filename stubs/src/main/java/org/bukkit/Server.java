package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import standin.LuckPermsStandIn;

/**
 * Stand-in for a Minecraft server and its Bukkit Server: it loads the plug-ins, registers the
 * LuckPerms stand-in, enables the plug-ins and reads console lines. No world, no network.
 * Start: java -jar this jar, in a server folder whose plugins/ holds the plug-in jars.
 */
public class Server {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
    }

    public final ConsoleCommandSender console = new ConsoleCommandSender();
    final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final LuckPermsStandIn luckPerms = new LuckPermsStandIn();
    private final File folder;

    /** A server in that folder; it becomes the one that {@link Bukkit} answers from. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.run(line.trim())) {
                    break;
                }
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not run " + line, e);
            }
        }
        server.stop();
    }

    /** Loads and enables the plug-in whose plugin.yml the loader holds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        // Each plug-in is enabled right after it is loaded, while Bukkit loads every plug-in
        // before it enables any.
        JavaPlugin plugin = JavaPlugin.load(this, loader, folder);
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Runs a console line on the main thread; false for stop. */
    public synchronized boolean run(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                return false;
            }
            case "join" -> {
                Player player = new Player(words[1], ops);
                players.put(words[1].toLowerCase(), player);
                System.out.println(words[1] + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            // This only removes the player and fires no PlayerQuitEvent, unlike Bukkit, so a
            // plug-in hears nothing of the quit.
            case "quit" -> players.remove(words[1].toLowerCase());
            // Ops are kept by lower-case name and only for this server's life, unlike Bukkit,
            // which stores them by id in ops.json.
            case "op" -> ops.add(words[1].toLowerCase());
            case "sudo" -> dispatch(Bukkit.getPlayer(words[1]), line.split(" ", 3)[2]);
            case "lp" -> luckPerms.command(words);
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(Bukkit.getPlayer(words[2]), line.split(" ", 4)[3]));
            default -> dispatch(console, line);
        }
        return true;
    }

    /** Runs a command line as the sender; an executor that throws leaves the sender an error. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                try {
                    // The executor's result is dropped, so a false answer sends no usage text,
                    // where Bukkit would send the usage from plugin.yml.
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + plugin.getName(), e);
                    sender.sendMessage("An internal error occurred while attempting to perform this command");
                }
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** Stops the timers and disables the plug-ins. */
    public void stop() throws InterruptedException {
        scheduler.shutdown();
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
