// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's ticks, 20 to a second. */
public class BukkitScheduler {

    private static class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long tick;

    /** Runs the task on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.put(nextId++, new Task(task, tick + 1, 0));
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(nextId, new Task(task, tick + Math.max(1, delay), Math.max(1, period)));
        return nextId++;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /** Advances one tick and runs the tasks that are due; a task added meanwhile waits. */
    public void tick() {
        tick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            if (tasks.get(entry.getKey()) != task || task.next > tick) continue;
            if (task.period == 0) tasks.remove(entry.getKey());
            else task.next = tick + task.period;
            task.runnable.run();
        }
    }
}
