package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: repeating tasks on other threads, those of the main thread
 * holding the server's lock. A tick lasts 50 ms unless the system property standin.tick.ms sets
 * another length.
 */
public class BukkitScheduler {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    /** Runs the task after delay ticks, then every period ticks, until {@link #shutdown()}. */
    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        long tick = Long.getLong("standin.tick.ms", 50);
        executor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.WARNING, "A task of " + plugin.getName() + " failed", e);
            }
        }, delay * tick, period * tick, TimeUnit.MILLISECONDS);
    }

    /** As above, but on the main thread: never while the server runs a console line. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        runTaskTimerAsynchronously(plugin, () -> {
            synchronized (plugin.getServer()) {
                task.run();
            }
        }, delay, period);
    }

    public void shutdown() throws InterruptedException {
        executor.shutdownNow();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }
}
