package org.bukkit.command;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's PluginCommand: a command of plugin.yml with its aliases, usage, executor
 * and tab completer.
 */
public class PluginCommand extends Command {
    private final List<?> aliases;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Map<String, Object> description) {
        super(name);
        Object aliases = description == null ? null : description.get("aliases");
        this.aliases = aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases);
        this.usage = description == null ? "/<command>" : String.valueOf(description.getOrDefault("usage", "/<command>"));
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

    /** Runs the executor; when it returns false the sender is shown the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, label, args);
    }
}
