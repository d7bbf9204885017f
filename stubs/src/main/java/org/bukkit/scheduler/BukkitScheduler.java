// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /** Runs the task on the server's main thread after the given ticks (20 a second). */
    int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
