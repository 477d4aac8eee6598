package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's expansion: answers the placeholders of its identifier.
 */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The text for the params of %identifier_params%, or null for none. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Records this expansion under its identifier. */
    public boolean register() {
        PlaceholderAPI.EXPANSIONS.put(getIdentifier(), this);
        return true;
    }
}
