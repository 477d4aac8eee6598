package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in made from the plugin.yml of its class loader.
 */
public abstract class JavaPlugin {
    private static final Map<Class<?>, JavaPlugin> PLUGINS = new ConcurrentHashMap<>();
    private final List<PluginCommand> commands = new ArrayList<>();
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;

    /** Makes the plug-in that the plugin.yml of the loader names; its data folder is plugins/name/. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, ClassLoader loader, File serverFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(serverFolder, "plugins/" + plugin.name);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, settings) -> plugin.commands.add(new PluginCommand(command, settings)));
        // Prefixes every message with the name only, whereas Bukkit's PluginLogger uses the
        // plugin.yml prefix when one is set.
        plugin.logger = new Logger(plugin.name, null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + plugin.name + "] " + record.getMessage());
                super.log(record);
            }
        };
        plugin.logger.setParent(Bukkit.getLogger());
        PLUGINS.put(plugin.getClass(), plugin);
        return plugin;
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        // Gives null for a class that was never loaded, where Bukkit throws IllegalStateException
        // or IllegalArgumentException.
        return type.cast(PLUGINS.get(type));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A file of the plug-in's jar, or null. */
    public InputStream getResource(String file) {
        return getClass().getClassLoader().getResourceAsStream(file);
    }

    /** The command of plugin.yml with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return commands.stream().filter(c -> c.matches(name)).findFirst().orElse(null);
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }
}
