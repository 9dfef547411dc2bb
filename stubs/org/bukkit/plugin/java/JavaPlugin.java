// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The base of a plugin's main class; the server creates one of each. */
public abstract class JavaPlugin implements Plugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();

    protected JavaPlugin() {
        synchronized (PLUGINS) {
            PLUGINS.put(getClass(), this);
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        synchronized (PLUGINS) {
            // A class never constructed gives null here, where Bukkit throws.
            return clazz.cast(PLUGINS.get(clazz));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** A command that this plugin's plugin.yml lists, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = Bukkit.getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
