/*
 * Boots the sign plugin: it prepares the sign and utility files, starts the animation counter, and
 * then refreshes every sign on a repeating background timer. It also opens the BungeeCord outgoing
 * channel and registers the sign listener and four commands. On shutdown it stops both the timer
 * and any Bukkit scheduler tasks.
 */
package net.pelnovia.signsystem.main;

import java.util.Timer;
import java.util.TimerTask;

import net.pelnovia.signsystem.commands.CreateGroupCommand;
import net.pelnovia.signsystem.commands.CreateSignCommand;
import net.pelnovia.signsystem.commands.DeleteGroupCommand;
import net.pelnovia.signsystem.commands.ToggleMaintenanceCommand;
import net.pelnovia.signsystem.listeners.SignListener;
import net.pelnovia.signsystem.utils.AnimationManager;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{

    /**
     * A java.util.Timer runs its tasks on its own thread, outside the Bukkit scheduler.
     */
    Timer t;

    public void onEnable()
    {
        // The file setup finishes before the timer is scheduled, so the first refresh comes after
        // it.
        SignUtils.setupFiles();
        Utils.setupFiles();
        AnimationManager.startAnimationCount();
        t = new Timer();
        t.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                SignUtils.updateAllSigns();
            }
        }, 500, 500);
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        Bukkit.getPluginManager().registerEvents(new SignListener(), this);
        getCommand("createsign").setExecutor(new CreateSignCommand());
        getCommand("creategroup").setExecutor(new CreateGroupCommand());
        getCommand("deletegroup").setExecutor(new DeleteGroupCommand());
        getCommand("togglemaintenance").setExecutor(new ToggleMaintenanceCommand());
        Utils.sendConsole("§7Plugin-State§8: §aENABLED");
    }

    @Override
    public void onDisable()
    {
        // Bukkit's cancelTasks does not reach this Timer, so it needs its own cancel.
        t.cancel();
        Bukkit.getScheduler().cancelTasks(this);
        Utils.sendConsole("§7Plugin-State§8: §cDISABLED");
    }
}
