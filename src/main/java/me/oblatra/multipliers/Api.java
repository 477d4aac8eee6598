/*
 * Adds a player's three multiplier sources for one type and rounds the total to one decimal: the
 * highest permission-node value, the stored permanent value and the sum of active temporary
 * amounts.
 */
package me.oblatra.multipliers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.bukkit.entity.Player;

public class Api {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public static double getMultiplier(Player player, String type){
        double permission_multi = Multiplier.getInstance().getPermissionMulti(player, type);
        double permanent_multi = Multiplier.getInstance().permMultipliers.get(player.getUniqueId()).get(type);
        double temporary_multi = Double.parseDouble(Multiplier.getInstance().getTempMulti(player,type));
        // Formatting with pattern 0.0 and parsing back does the rounding, e.g. 1.0 + 0.5 + 2.25 =
        // 3.75 gives 3.8.
        return Double.parseDouble(decimalFormat.format(permanent_multi + temporary_multi + permission_multi));
    }
}
