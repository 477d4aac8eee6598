/*
 * Schedules the plugin's repeating tasks on the shared maps in Multiplier: a countdown that
 * expires temporary multipliers, and a periodic save of the permanent multipliers to the database.
 */
package me.oblatra.multipliers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class Tasks {

    private Multiplier instance;

    public Tasks(Multiplier plugin) {
        this.instance = plugin;
    }

    /**
     * Starts two repeating tasks: one counts down temporary multipliers on the main thread, which
     * also changes them, the other saves permanent ones asynchronously.
     */
    public void run() {

        // Counts down the remaining seconds of online players' temporary multipliers, dropping expired ones
        instance.getServer().getScheduler().runTaskTimer(instance, () -> {

            // Starts after 100 ticks and repeats every 20 ticks. It loops over copies of each
            // level's entries, so the put and remove calls below can change the live maps without
            // a ConcurrentModificationException.
            for (Map.Entry<UUID, HashMap<String, HashMap<Double, Long>>> playerEntry : new ArrayList<>(instance.tempMultipliers.entrySet())) {
                // Time runs down only for online players, so temporary multipliers stay frozen
                // while their owner is offline.
                if (Bukkit.getPlayer(playerEntry.getKey()) != null) {
                    if (playerEntry.getValue().size() > 0) {
                        for (Map.Entry<String, HashMap<Double, Long>> typeEntry : new ArrayList<>(playerEntry.getValue().entrySet())) {
                            if (typeEntry.getValue().size() > 0) {
                                for (Map.Entry<Double, Long> amountEntry : new ArrayList<>(typeEntry.getValue().entrySet())) {
                                    // An entry is removed one run after it reaches zero: 2 seconds
                                    // left becomes 1, then 0, and the entry is removed on the
                                    // third run.
                                    if (amountEntry.getValue() > 0) {
                                        instance.tempMultipliers.get(playerEntry.getKey()).get(typeEntry.getKey()).put(amountEntry.getKey(), amountEntry.getValue() - 1);
                                    } else {
                                        instance.tempMultipliers.get(playerEntry.getKey()).get(typeEntry.getKey()).remove(amountEntry.getKey());
                                    }
                                }

                            }
                        }
                    }
                }
            }

        }, 100L, 20L);

        // Periodically saves permanent multipliers to the database
        instance.getServer().getScheduler().runTaskTimerAsynchronously(instance, () -> {
            // First save after 3600 ticks, then every 6000 ticks, which is about five minutes at
            // 20 ticks per second.
            for(UUID uuid: instance.permMultipliers.keySet()){
                for(String type:instance.permMultipliers.get(uuid).keySet()){
                    instance.database.setPermMultiplier(uuid,type,instance.permMultipliers.get(uuid).get(type));
                }
            }
        },3600L,6000L);
    }
}
