// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's main thread, 20 ticks a second. */
public interface BukkitScheduler {

    /** Runs task on the next tick; may be called from any thread. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs task once on a thread of its own, off the main thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs task on the next tick; the future gives its result, or is cancelled with cancelTasks. */
    <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task);

    void cancelTasks(Plugin plugin);
}
