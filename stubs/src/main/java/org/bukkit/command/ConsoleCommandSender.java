package org.bukkit.command;

/**
 * Stand-in for Bukkit's console sender: it holds every permission.
 */
public class ConsoleCommandSender extends CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
