// Stand-in for the Bukkit API: runs plug-in tasks after a number of server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(Runnable runnable, long dueTick) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Returns nothing; Bukkit returns a BukkitTask that can cancel it.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        tasks.add(new Task(runnable, currentTick + delay));
    }

    /** Advances the server by one tick and runs the tasks due by then. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) {
            if (task.dueTick() <= currentTick) {
                due.add(task);
            }
        }
        tasks.removeAll(due);
        due.forEach(task -> task.runnable().run());
    }
}
