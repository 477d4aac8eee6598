package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's static facade: answers from the stand-in {@link Server} that runs now.
 */
public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    /** The online player of that name, or null. */
    public static Player getPlayer(String name) {
        return server.players.get(name.toLowerCase());
    }

    /** The online player with that id, or null. */
    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** Never null: the online player, or an offline one of that name. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : () -> name;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }
}
