// Stand-in of the server API's scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    private final Runnable runnable;
    private final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(final Plugin owner, final Runnable runnable, final long nextTick, final long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Package-private here; Bukkit's isCancelled is public.
     */
    boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task once; a task without a period is done after it. */
    void run() {
        if (period > 0) {
            nextTick += period;
        } else {
            cancelled = true;
        }
        runnable.run();
    }
}
