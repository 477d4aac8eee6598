/*
 * On every player join, calls the database's createPlayer and then fetchMultipliersUser for the
 * player's UUID. Multiplier runs the same pair for players already online when it enables.
 */
package me.oblatra.multipliers;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Listeners implements Listener {
    private Multiplier instance;

    public Listeners(Multiplier plugin) {
        this.instance = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (instance.permMultipliers.containsKey(event.getPlayer().getUniqueId())) {
        }
        instance.database.createPlayer(event.getPlayer().getUniqueId());
        instance.database.fetchMultipliersUser(event.getPlayer().getUniqueId());


    }

}
