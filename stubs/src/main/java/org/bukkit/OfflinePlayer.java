package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Bukkit's OfflinePlayer. The id is the offline-mode one, so a name keeps its id
 * across restarts.
 */
public interface OfflinePlayer {
    String getName();

    default UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }
}
