// Stands in for the Bukkit server API: a scheduled task.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task; this.due = due; this.period = period;
    }

    /**
     * No isCancelled or getTaskId here, unlike Bukkit.
     */
    public void cancel() { cancelled = true; }
}
