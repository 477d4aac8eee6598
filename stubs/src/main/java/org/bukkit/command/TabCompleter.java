package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for Bukkit's TabCompleter: null asks for the server's default completion.
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
