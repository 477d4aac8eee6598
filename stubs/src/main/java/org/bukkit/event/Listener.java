package org.bukkit.event;

/**
 * Stand-in for Bukkit's Listener marker.
 */
public interface Listener {
}
