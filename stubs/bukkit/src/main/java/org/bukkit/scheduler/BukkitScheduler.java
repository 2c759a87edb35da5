// Stands in for the Bukkit server API: runs plugin tasks on the main thread, counted in server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }
    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /** A period of 0 runs the task once; a delay below one tick waits for the next tick. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The plugin is never checked, unlike Bukkit, which throws for a null or disabled plugin.
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        tick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.due > tick) continue;
            t.task.run();
            if (t.period > 0) t.due = tick + t.period; else t.cancel();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
