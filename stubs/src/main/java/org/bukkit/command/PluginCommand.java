package org.bukkit.command;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's PluginCommand: a command of plugin.yml with its aliases, executor and tab
 * completer.
 */
public class PluginCommand extends Command {
    private final List<?> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Map<String, Object> description) {
        super(name);
        Object aliases = description == null ? null : description.get("aliases");
        this.aliases = aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases);
    }

    public boolean matches(String label) {
        return getName().equalsIgnoreCase(label) || aliases.stream().anyMatch(a -> label.equalsIgnoreCase(String.valueOf(a)));
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        // With no completer set this gives null, where Bukkit's would ask an executor that is a
        // TabCompleter and then list online player names.
        return completer == null ? null : completer.onTabComplete(sender, this, label, args);
    }
}
