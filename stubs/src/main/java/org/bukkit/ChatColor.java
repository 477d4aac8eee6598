package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: only the translation of alternate colour codes to '§' codes.
 */
public final class ChatColor {
    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char alternate, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(alternate)) + "(?=[0-9a-fk-orA-FK-OR])", "§");
    }
}
