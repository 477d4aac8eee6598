/*
 * Runs the multiplier command. With no arguments, a player sees their own temporary and permanent
 * multipliers for each type listed in config. An admin who names an online player sees that
 * player's multipliers. Other admin or console input goes by its first word to setperm, addtemp,
 * addperm, deleteperm, removeperm, reload or help. Each of these reads or writes the plugin's
 * shared tempMultipliers and permMultipliers maps and replies with templates from messages. Type
 * arguments are checked against the config list before any map is touched.
 */
package me.oblatra.multipliers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * The plugin registers this class as both executor and tab completer; it keeps no state except the
 * plugin reference that every branch reads from.
 */
public class Commands implements TabExecutor {
    private Multiplier instance;

    public Commands(Multiplier plugin) {
        this.instance = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Self view, reached only by a player with no arguments; the console with no arguments
        // goes on to the usage reply further down.
        if (args.length == 0 && sender instanceof Player) {


            Player player = (Player) sender;
            // An empty permission-top-message turns the header line off.
            if (!Objects.equals(instance.messages.getString("permission-top-message"), "")) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("permission-top-message").replace("%player%", player.getName())));
            }
            for (String type : instance.config.getStringList("multipliers")) {
                // Capitalises the first letter for display, e.g. mining becomes Mining; this
                // requires a non-empty type name.
                String replacement = type.substring(0, 1).toUpperCase() + type.substring(1);
                if (instance.tempMultipliers.containsKey(player.getUniqueId()) && instance.tempMultipliers.get(player.getUniqueId()).containsKey(type)) {
                    // One line per temporary amount: amounts are map keys, so two boosts of the
                    // same size share a single entry and a single timer.
                    for (Double amount : instance.tempMultipliers.get(player.getUniqueId()).get(type).keySet()) {
                        long totalSecs = instance.tempMultipliers.get(player.getUniqueId()).get(type).get(amount);
                        // Splits the remaining seconds into hours, minutes and seconds, e.g. 3725
                        // gives 1, 2 and 5, printed as 01:02:05.
                        long hours = totalSecs / 3600;
                        long minutes = (totalSecs % 3600) / 60;
                        long seconds = totalSecs % 60;

                        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        String msg = instance.messages.getString("permission-multiplier-message");
                        // %color% is filled from multiplier-colors.<type>, so every configured
                        // type needs a colour entry when the template uses it.
                        if (msg.contains("%color%")) {
                            msg = msg.replaceAll("%color%", instance.messages.getString("multiplier-colors." + type));
                        }
                        sender.sendMessage(instance.color((msg.replace("%multiplier%", String.valueOf(amount))
                                .replace("%type%", replacement).replace("%duration%", timeString))));
                    }
                }
                // The permanent line shows the stored value plus the best permission-node value,
                // e.g. 1.0 stored and a multipliers.mining.2 node give 3.0.
                double permission_multis = instance.getPermissionMulti(player, type);
                if (!Objects.equals(instance.messages.getString("permission-permanent-top-message"), "")) {
                    sender.sendMessage(instance.color(instance.messages.getString("permission-permanent-top-message").replace("%type%", replacement)));
                }

                String msg = instance.messages.getString("permission-permanent-multiplier-message");
                if (msg.contains("%color%")) {
                    msg = msg.replaceAll("%color%", instance.messages.getString("multiplier-colors." + type));
                }
                // Needs an entry for this player in permMultipliers that holds a value for this
                // type.
                sender.sendMessage(instance.color(msg.replace("%multiplier%", String.valueOf(instance.permMultipliers.get(player.getUniqueId()).get(type) + permission_multis))
                        .replace("%type%", replacement)
                        .replace("%duration%", "Permanent")));
            }
            return true;
        }
        // An admin whose first argument is the name of an online player gets that player's view
        // and returns here; any other first argument, such as setperm, goes on to the subcommands.
        if (sender.hasPermission("multipliers.admin") && args.length > 0) {
            Player target = Bukkit.getPlayer(args[0]);
            if (target != null) {

                // Unlike the self view, this header is always sent and has no prefix, even when
                // its template is empty.
                sender.sendMessage(instance.color(instance.messages.getString("permission-top-message").replace("%player%", target.getName())));
                for (String type : instance.config.getStringList("multipliers")) {
                    if (instance.tempMultipliers.containsKey(target.getUniqueId()) && instance.tempMultipliers.get(target.getUniqueId()).containsKey(type)) {
                        for (Double amount : instance.tempMultipliers.get(target.getUniqueId()).get(type).keySet()) {
                            long totalSecs = instance.tempMultipliers.get(target.getUniqueId()).get(type).get(amount);
                            // Entries at zero or below are hidden here, while the self view still
                            // lists them until the timer removes them.
                            if (totalSecs <= 0) {
                                continue;
                            }
                            long hours = totalSecs / 3600;
                            long minutes = (totalSecs % 3600) / 60;
                            long seconds = totalSecs % 60;

                            String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                            sender.sendMessage(instance.color(instance.messages.getString("permission-multiplier-message").replace("%multiplier%", String.valueOf(amount))
                                    .replace("%color%", instance.messages.getString("multiplier-colors." + type))
                                    .replace("%type%", type.substring(0, 1).toUpperCase() + type.substring(1))
                                    .replace("%duration%", timeString)));
                        }
                    }
                    double permission_multis = instance.getPermissionMulti(target, type);
                    sender.sendMessage(instance.color(instance.messages.getString("permission-permanent-top-message").replace("%type%", type.substring(0, 1).toUpperCase() + type.substring(1))));
                    sender.sendMessage(instance.color(instance.messages.getString("permission-permanent-multiplier-message").replace("%multiplier%", String.valueOf(instance.permMultipliers.get(target.getUniqueId()).get(type) + permission_multis))
                            .replace("%color%", instance.messages.getString("multiplier-colors." + type))
                            .replace("%type%", type.substring(0, 1).toUpperCase() + type.substring(1))
                            .replace("%duration%", "Permanent")));

                }
                return true;
            }
        }
        // Players without the admin permission are sent to the self view; the console passes
        // without the permission.
        if (!sender.hasPermission("multipliers.admin") && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage("Please use /multi");
            return true;
        }
        // Only a non-player sender reaches this with no arguments, because players with none
        // already took the self view.
        if (args.length == 0) {
            sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
            return true;
        }
        // The type argument is kept in lower case, as config.yml lists the types and the checks
        // below compare them.
        if (args.length > 2) {
            args[2] = args[2].toLowerCase();
        }
        // Each subcommand acts only on its exact argument count. Fewer arguments get the usage; a
        // higher count ends at the final return with no reply.
        if (args[0].equalsIgnoreCase("setperm")) {
            if (args.length < 4) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
                return true;
            }
            if (args.length == 4) {
                // setperm and addtemp need the target to be online; addperm, deleteperm and
                // removeperm look the target up by name with getOfflinePlayer.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-not-found")));
                    return true;
                }
                if (!instance.config.getStringList("multipliers").contains(String.valueOf(args[2]).toLowerCase())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("invalid-multiplier")));
                    return true;
                }

                // Overwrites the stored value for the type. A non-numeric amount makes parseDouble
                // throw NumberFormatException, and the lookup needs the target to have a
                // permMultipliers entry.
                instance.permMultipliers.get(target.getUniqueId()).put(args[2], Double.parseDouble(args[3]));
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("set-perm-multiplier").replace("%multiplier%", String.valueOf(Double.parseDouble(args[3]))).replace("%player%", target.getName())));
                return true;
            }
        } else if (args[0].equalsIgnoreCase("addtemp")) {
            // addtemp expects player, type, amount and seconds, e.g. addtemp <player> mining 2.0
            // 600.
            if (args.length < 5) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
                return true;
            }
            if (args.length == 5) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-not-found")));
                    return true;
                }
                if (!instance.config.getStringList("multipliers").contains(String.valueOf(args[2]).toLowerCase())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("invalid-multiplier-type")));
                    return true;
                }
                // Creates the nested per-player and per-type maps on first use, so the put below
                // always has a map to write into.
                if (!instance.tempMultipliers.containsKey(target.getUniqueId())) {
                    instance.tempMultipliers.put(target.getUniqueId(), new HashMap<>());
                }
                if (!instance.tempMultipliers.get(target.getUniqueId()).containsKey(args[2])) {
                    instance.tempMultipliers.get(target.getUniqueId()).put(args[2], new HashMap<>());
                }
                // Keyed by amount, so adding an amount the player already has replaces its
                // remaining seconds instead of stacking. Tasks counts these seconds down every 20
                // ticks while the player is online.
                instance.tempMultipliers.get(target.getUniqueId()).get(args[2]).put(Double.parseDouble(args[3]), Long.parseLong(args[4]));
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("set-temp-multiplier").replace("%multiplier%", String.valueOf(Double.parseDouble(args[3]))).replace("%player%", target.getName())));
                return true;
            }
        } else if (args[0].equalsIgnoreCase("addperm")) {
            if (args.length < 4) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
                return true;
            }
            if (args.length == 4) {
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-not-found")));
                    return true;
                }
                if (!instance.config.getStringList("multipliers").contains(String.valueOf(args[2]).toLowerCase())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("invalid-multiplier-type")));
                    return true;
                }
                // A player with no loaded permMultipliers entry is only logged to the console, and
                // the sender gets no reply.
                if (!instance.permMultipliers.containsKey(target.getUniqueId())) {
                    Bukkit.getLogger().warning("[Multipliers] Player" + target.getName() + " does not exist in the permultipliers map, so im skipping them.");
                    return true;
                }
                // Adds the amount to the stored value, e.g. 1.5 stored plus 0.5 gives 2.0.
                double newval = instance.permMultipliers.get(target.getUniqueId()).get(args[2]) + Double.parseDouble(args[3]);
                instance.permMultipliers.get(target.getUniqueId()).put(args[2], newval);
                // Only player senders get a confirmation, so the same command from the console
                // produces no reply.
                if (sender instanceof Player) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("set-perm-multiplier").replace("%multiplier%", String.valueOf(newval)).replace("%player%", target.getName())));
                }
                return true;
            }
        } else if (args[0].equalsIgnoreCase("deleteperm")) {
            if (args.length < 4) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
                return true;
            }
            if (args.length == 4) {
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-not-found")));
                    return true;
                }
                if (!instance.config.getStringList("multipliers").contains(String.valueOf(args[2]).toLowerCase())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("invalid-multiplier-type")));
                    return true;
                }

                if (!instance.permMultipliers.containsKey(target.getUniqueId())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-doesnt-have-perm-multiplier")));
                    return true;
                }
                // Resets the type to 1.0 instead of removing the key, so later reads of this type
                // still find a value; 1.0 is also the floor that removeperm clamps to.
                instance.permMultipliers.get(target.getUniqueId()).put(args[2], 1.0);
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("deleted-perm-multiplier").replace("%multiplier%", String.valueOf(1.0)).replace("%player%", target.getName())));
                return true;
            }
        } else if (args[0].equalsIgnoreCase("removeperm")) {
            if (args.length < 4) {
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
                return true;
            }
            if (args.length == 4) {
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-not-found")));
                    return true;
                }
                if (!instance.config.getStringList("multipliers").contains(String.valueOf(args[2]).toLowerCase())) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("invalid-multiplier-type")));
                    return true;
                }
                // Requires both the player entry and this type's key, because the subtraction
                // below reads the stored value.
                if (!instance.permMultipliers.containsKey(target.getUniqueId()) || !instance.permMultipliers.get(target.getUniqueId()).containsKey(args[2])) {
                    sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("player-doesnt-have-perm-multiplier")));
                    return true;
                }
                // Subtracts the amount and clamps the result at 1.0, e.g. 2.5 minus 2.0 gives 0.5,
                // which is raised to 1.0.
                double newval = instance.permMultipliers.get(target.getUniqueId()).get(args[2]) - Double.parseDouble(args[3]);
                if (newval < 1.0) {
                    newval = 1.0;
                }
                instance.permMultipliers.get(target.getUniqueId()).put(args[2], newval);
                sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("set-perm-multiplier").replace("%multiplier%", String.valueOf(newval)).replace("%player%", target.getName())));
                return true;
            }
        } else if (args[0].equalsIgnoreCase("reload")) {
            // Re-reads both Yaml files; the in-memory multiplier maps stay as they are. There is
            // no return in this branch, so it ends at the final return true.
            instance.config.forceReload();
            instance.messages.forceReload();
            sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("reloaded")));
        } else if (args[0].equalsIgnoreCase("help")) {
            // The sender check at the top already lets only admins and the console get this far,
            // so the else branch here is not reached.
            if (sender.hasPermission("multipliers.admin") || sender instanceof ConsoleCommandSender) {
                instance.messages.getStringList("help-menu").forEach(s -> sender.sendMessage(instance.color(s)));
            } else {
                sender.sendMessage("Please use /multi");
            }
            return true;
        } else {
            sender.sendMessage(instance.color(instance.messages.getString("prefix") + instance.messages.getString("usage")));
            return true;
        }
        return true;
    }

    /**
     * Gives suggestions only for a command named booster at the first argument. Everywhere else it
     * returns null, and Bukkit then falls back to its default completion of online player names.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        if (cmd.getName().equalsIgnoreCase("booster")) {
            if (args.length == 1) {
                return Arrays.asList("create", "delete", "list", "reload");
            }
        }

        return null;
    }
}
