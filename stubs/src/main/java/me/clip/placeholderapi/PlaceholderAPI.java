/*
 * Replaces each %identifier_params% placeholder with its expansion's answer, looked up in a public
 * static map that the real PlaceholderAPI does not expose.
 */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI: fills %identifier_params% placeholders from the registered
 * expansions.
 */
public final class PlaceholderAPI {
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    /** Each placeholder becomes its expansion's answer; one without an answer stays. */
    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1));
            String answer = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(answer == null ? matcher.group() : answer));
        }
        return matcher.appendTail(result).toString();
    }
}
