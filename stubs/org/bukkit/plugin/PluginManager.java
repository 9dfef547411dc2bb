// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every method of listener marked with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);
}
