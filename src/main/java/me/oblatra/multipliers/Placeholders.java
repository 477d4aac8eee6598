/*
 * PlaceholderAPI expansion under the identifier multipliers. For a type it answers
 * <type>_multiplier_temp with the temporary sum, <type>_multiplier_perm with the permanent value
 * plus the permission value, and <type>_multiplier with both added together, all taken from the
 * plugin.
 */
package me.oblatra.multipliers;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Placeholders extends PlaceholderExpansion {


    private final Multiplier instance;

    public Placeholders(Multiplier instance) {
        this.instance = instance;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "multipliers";
    }

    @Override
    public @NotNull String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // The longer suffixes are tested first because _multiplier also appears in the temp and
        // perm forms; e.g. mining_multiplier_temp splits to mining.
        if (identifier.contains("_multiplier_temp")) {
            return instance.getTempMulti(player, identifier.split("_multiplier_temp")[0]);
        } else if (identifier.contains("_multiplier_perm")) {
            return instance.getPermMulti(player, identifier.split("_multiplier_perm")[0]);
        }else if(identifier.contains("_multiplier")){
            // Both one-decimal strings are parsed back and added, e.g. 2.5 and 3.0 give 5.5.
            double tempmulti = Double.valueOf(instance.getTempMulti(player, identifier.split("_multiplier")[0]));
            double permulti =  Double.valueOf(instance.getPermMulti(player, identifier.split("_multiplier")[0]));
            return String.valueOf(tempmulti + permulti);
        }
        return "&7&oUnknown placeholder";
    }
}
