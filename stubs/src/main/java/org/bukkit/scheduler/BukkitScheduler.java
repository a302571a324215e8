// Stand-in of the server API's scheduler: tasks run on the caller's thread as tick() advances the
// server's ticks (20 to a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(final Plugin plugin, final Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    public BukkitTask runTaskLater(final Plugin plugin, final Runnable task, final long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    /**
     * A period of 0 runs once here; Bukkit treats it as every tick.
     */
    public BukkitTask runTaskTimer(final Plugin plugin, final Runnable task, final long delay, final long period) {
        // A delay below one tick still runs on the next tick, as on the server.
        final BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(final Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    public void tick(final long ticks) {
        for (long count = 0; count < ticks; count++) {
            currentTick++;
            for (final BukkitTask task : List.copyOf(tasks)) {
                if (!task.isCancelled() && task.nextTick <= currentTick) {
                    task.run();
                }
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
