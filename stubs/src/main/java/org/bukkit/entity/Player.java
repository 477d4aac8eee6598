package org.bukkit.entity;

import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player. Ops hold every permission, other players none.
 */
public class Player extends CommandSender implements OfflinePlayer {
    private final String name;
    private final Set<String> ops;

    public Player(String name, Set<String> ops) {
        this.name = name;
        this.ops = ops;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ops.contains(name.toLowerCase());
    }
}
