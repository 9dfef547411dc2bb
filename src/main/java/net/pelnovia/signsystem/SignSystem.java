/*
 * Plugin entry point that builds the shared helpers once and exposes them through a static
 * instance and getters, which the command executors read via getInstance(). onEnable then starts a
 * java.util.Timer that refreshes every sign and steps the animation, and it registers the
 * listeners and commands. onDisable stops the timer.
 */
package net.pelnovia.signsystem;

import java.util.Timer;
import java.util.TimerTask;

import net.pelnovia.signsystem.commands.CreateGroupCommand;
import net.pelnovia.signsystem.commands.CreateSignCommand;
import net.pelnovia.signsystem.commands.DeleteGroupCommand;
import net.pelnovia.signsystem.commands.ToggleMaintenanceCommand;
import net.pelnovia.signsystem.listeners.BlockBreakListener;
import net.pelnovia.signsystem.listeners.PlayerInteractListener;
import net.pelnovia.signsystem.listeners.PlayerMoveListener;
import net.pelnovia.signsystem.listeners.SignChangeListener;
import net.pelnovia.signsystem.utils.AnimationManager;
import net.pelnovia.signsystem.utils.FileUtils;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SignSystem extends JavaPlugin {

    private static SignSystem instance;
    private SignUtils signUtils;
    private Utils utils;
    private FileUtils fileUtils;
    private AnimationManager animationManager;
    private Timer t;

    public static SignSystem getInstance() {
        return instance;
    }

    public void onEnable() {
        // Assigned first, so getInstance() already returns this plugin by the time the listeners
        // and commands registered below run.
        instance = this;
        signUtils = new SignUtils();
        utils = new Utils();
        fileUtils = new FileUtils();
        animationManager = new AnimationManager();

        // Measured in server ticks. A missing key reads as 0, and Timer.schedule throws
        // IllegalArgumentException for a period of zero or less, so the value must be positive.
        int delay = fileUtils.getConfig().getInt("Settings.UpdateDelayInTicks");
        // A delay of 20 ticks gives a first run after 1000 ms and then one run every 1000 ms.
        t = new Timer();
        // one tick is 50 milliseconds
        t.schedule(new TimerTask() {
            // Runs on the Timer's own thread rather than through the Bukkit scheduler. Signs are
            // redrawn before the frame advances, so each refresh shows the frame set by the
            // previous run.
            public void run() {
                signUtils.updateAllSigns();
                animationManager.updateAnimationCount();
            }
        }, delay * 50, delay * 50);

        // Bukkit only delivers plugin messages on channels registered as outgoing, and this
        // registers the BungeeCord channel.
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new SignChangeListener(), this);
        pluginManager.registerEvents(new PlayerInteractListener(), this);
        pluginManager.registerEvents(new PlayerMoveListener(), this);
        pluginManager.registerEvents(new BlockBreakListener(), this);

        getCommand("createsign").setExecutor(new CreateSignCommand());
        getCommand("creategroup").setExecutor(new CreateGroupCommand());
        getCommand("deletegroup").setExecutor(new DeleteGroupCommand());
        getCommand("togglemaintenance").setExecutor(new ToggleMaintenanceCommand());

        utils.sendConsole("§eThe plugin was enabled§7!");
    }

    public void onDisable() {
        // The Timer is not a Bukkit task, so cancelTasks below cannot stop it and it has to be
        // cancelled separately.
        t.cancel();
        Bukkit.getScheduler().cancelTasks(this);
        utils.sendConsole("§cThe plugin is was disabled§7!");
    }

    public SignUtils getSignUtils() {
        return signUtils;
    }

    public Utils getUtils() {
        return utils;
    }

    public FileUtils getFileUtils() {
        return fileUtils;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }
}
