package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's CommandSender. What a sender is sent is printed and kept in
 * {@link #received}, so that a test can read it.
 */
public abstract class CommandSender {
    public final List<String> received = new ArrayList<>();

    public abstract String getName();

    public abstract boolean hasPermission(String permission);

    public void sendMessage(String message) {
        received.add(message);
        System.out.println(this instanceof Player ? "[" + getName() + "] " + message : message);
    }
}
