/*
 * Builds and persists the plugin's setup.yml configuration, holding settings, chat messages and
 * sign line templates in one YamlConfiguration. The constructor makes sure the folder and file
 * exist, loads the file, registers every default key, then saves so that missing keys are written
 * out. Because saving also pushes the colour-translated prefix into the plugin's utils object,
 * SignSystem.getInstance().getUtils() must already return a usable object before this class is
 * constructed. Other code reads values through getConfigString or the raw getConfig.
 */
package net.pelnovia.signsystem.utils;

import java.io.File;
import java.io.IOException;

import net.pelnovia.signsystem.SignSystem;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns a single loaded YamlConfiguration tied to one file; each instance reloads from disk, so two
 * instances hold separate in-memory copies.
 */
public class FileUtils {

    /**
     * Relative path, so it resolves against the process working directory, not against the plugin
     * jar location.
     */
    private File directory = new File("plugins/SignSystem/");
    private File file = new File(directory,"setup.yml");
    /**
     * Assigned in the constructor, so saveFile and the getters depend on construction having
     * finished.
     */
    private YamlConfiguration cfg;

    public FileUtils() {
        // mkdir creates only this last folder level, not any missing parents.
        if(!directory.exists())
            this.directory.mkdir();

        if(!file.exists())
            try {
                // A failure here is only printed; construction continues and the load below still
                // runs.
                this.file.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        // Values already in the file are kept; the addDefault calls below only fill keys that are
        // absent.
        this.cfg = YamlConfiguration.loadConfiguration(file);
        //Settings
        cfg.addDefault("Settings.BlockVelocity", true);
        cfg.addDefault("Settings.UpdateBlock", true);
        // A count of server ticks, as the key name states; a plain integer with no range check in
        // this class.
        cfg.addDefault("Settings.UpdateDelayInTicks", 10);
        cfg.addDefault("Settings.InteractDelayInSeconds", 3);

        // Stored as an integer default of zero; nothing in this class reads it.
        cfg.addDefault("Settings.ConnectDelay", 0);

        cfg.addDefault("Settings.RemoveGroupNameFromServerName", true);
        //Messages
        cfg.addDefault("Messages.Prefix", "&8┃ &3SignSystem &7× ");
        // Messages use & as the colour marker, turned into real colour codes only when read
        // through getConfigString or when the prefix is set in saveFile.
        cfg.addDefault("Messages.NoPerm","&cYou don't have permission to perform this command&7!");
        cfg.addDefault("Messages.NotPlayer", "&cOnly players can perform this command&7!");
        cfg.addDefault("Messages.ServerOffline", "&cThis server is currently offline&7!");
        // Placeholders such as %serverName% stay literal here; this class performs no
        // substitution.
        cfg.addDefault("Messages.ConnectingToServer", "&eConnecting to &a%serverName%&7...");
        cfg.addDefault("Messages.ServerFull", "&cThe server is full&7. &cYou have to buy a rank to join the server&7. &ashop.YourServer.net");
        cfg.addDefault("Messages.SignCreated", "&eThe sign was created&7!");
        cfg.addDefault("Messages.SignDeleted", "&cThe sign was deleted&7!");
        cfg.addDefault("Messages.PleaseLookAtASign", "&cYou have to look at a sign&7!");
        cfg.addDefault("Messages.SignAlreadyExists", "&cThere is already a sign registered at this location&7, &cdestroy it before you move on&7!");
        // %delay% is a placeholder for the wait time, separate from the InteractDelayInSeconds
        // setting above.
        cfg.addDefault("Messages.DelayNotComplete", "&cPlease wait &a%delay% seconds &cbefore using a sign again&7");
        cfg.addDefault("Messages.GroupCreated", "&eThe group &a%group% &ewas created&7!");
        cfg.addDefault("Messages.GroupDeleted", "&cThe group &a%group% &cwas deleted&7!");
        cfg.addDefault("Messages.GroupDoesAlreadyExist", "&cThe group &a%group% &cdoes already exist&7!");
        cfg.addDefault("Messages.GroupDoesNotExist", "&cThe group &a%group% &cdoes not exist&7!");
        cfg.addDefault("Messages.MaintenanceActivated", "&eThe group &a%group% &eis now in maintenance&7!");
        cfg.addDefault("Messages.MaintenanceDeactivated", "&cThe group &a%group% &cis not in maintenance any more&7!");
        cfg.addDefault("Messages.ServerIsInMaintenance", "&cThis server is currently in maintenance&7!");
        cfg.addDefault("Messages.NoPermissionToJoinServer", "&cYou do not have permission to join this server&7!");
        //Sign
        cfg.addDefault("Sign.Status.Online", "&aLobby");
        // Full and Online share the word Lobby and differ only in colour code, &6 against &a.
        cfg.addDefault("Sign.Status.Offline", "&cOffline");
        cfg.addDefault("Sign.Status.Full", "&6Lobby");
        cfg.addDefault("Sign.Status.Maintenance", "&cMaintenance");

        // Loading frames are numbered 1 to 9 and each has Line1 to Line4, mapping to the four
        // lines of a sign.
        cfg.addDefault("Sign.Loading.1.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.1.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.1.Line3", "");
        // Line4 carries the animation: frame n holds n dots, so frame 1 has one dot and frame 9
        // has nine.
        cfg.addDefault("Sign.Loading.1.Line4", "•");

        cfg.addDefault("Sign.Loading.2.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.2.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.2.Line3", "");
        cfg.addDefault("Sign.Loading.2.Line4", "••");

        cfg.addDefault("Sign.Loading.3.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.3.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.3.Line3", "");
        cfg.addDefault("Sign.Loading.3.Line4", "•••");

        cfg.addDefault("Sign.Loading.4.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.4.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.4.Line3", "");
        cfg.addDefault("Sign.Loading.4.Line4", "••••");

        cfg.addDefault("Sign.Loading.5.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.5.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.5.Line3", "");
        cfg.addDefault("Sign.Loading.5.Line4", "•••••");

        cfg.addDefault("Sign.Loading.6.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.6.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.6.Line3", "");
        cfg.addDefault("Sign.Loading.6.Line4", "••••••");

        cfg.addDefault("Sign.Loading.7.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.7.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.7.Line3", "");
        cfg.addDefault("Sign.Loading.7.Line4", "•••••••");

        cfg.addDefault("Sign.Loading.8.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.8.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.8.Line3", "");
        cfg.addDefault("Sign.Loading.8.Line4", "••••••••");

        cfg.addDefault("Sign.Loading.9.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Loading.9.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Loading.9.Line3", "");
        cfg.addDefault("Sign.Loading.9.Line4", "•••••••••");

        // Started frames 1 to 9 are identical by default; they can be edited one by one in the
        // file to animate.
        cfg.addDefault("Sign.Started.1.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.1.Line2", "[%serverStatus%&r]");
        // Line3 shows %motd%, unlike the Loading and Maintenance templates, whose Line3 is empty.
        cfg.addDefault("Sign.Started.1.Line3", "%motd%");
        cfg.addDefault("Sign.Started.1.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.2.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.2.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.2.Line3", "%motd%");
        cfg.addDefault("Sign.Started.2.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.3.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.3.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.3.Line3", "%motd%");
        cfg.addDefault("Sign.Started.3.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.4.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.4.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.4.Line3", "%motd%");
        cfg.addDefault("Sign.Started.4.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.5.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.5.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.5.Line3", "%motd%");
        cfg.addDefault("Sign.Started.5.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.6.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.6.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.6.Line3", "%motd%");
        cfg.addDefault("Sign.Started.6.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.7.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.7.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.7.Line3", "%motd%");
        cfg.addDefault("Sign.Started.7.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.8.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.8.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.8.Line3", "%motd%");
        cfg.addDefault("Sign.Started.8.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Started.9.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Started.9.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Started.9.Line3", "%motd%");
        cfg.addDefault("Sign.Started.9.Line4", "%onlinePlayers%/%maxPlayers%");

        // Maintenance frames keep the player count on Line4 but leave Line3 blank.
        cfg.addDefault("Sign.Maintenance.1.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.1.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.1.Line3", "");
        cfg.addDefault("Sign.Maintenance.1.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.2.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.2.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.2.Line3", "");
        cfg.addDefault("Sign.Maintenance.2.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.3.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.3.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.3.Line3", "");
        cfg.addDefault("Sign.Maintenance.3.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.4.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.4.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.4.Line3", "");
        cfg.addDefault("Sign.Maintenance.4.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.5.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.5.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.5.Line3", "");
        cfg.addDefault("Sign.Maintenance.5.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.6.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.6.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.6.Line3", "");
        cfg.addDefault("Sign.Maintenance.6.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.7.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.7.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.7.Line3", "");
        cfg.addDefault("Sign.Maintenance.7.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.8.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.8.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.8.Line3", "");
        cfg.addDefault("Sign.Maintenance.8.Line4", "%onlinePlayers%/%maxPlayers%");

        cfg.addDefault("Sign.Maintenance.9.Line1", "%group% %serverName%");
        cfg.addDefault("Sign.Maintenance.9.Line2", "[%serverStatus%&r]");
        cfg.addDefault("Sign.Maintenance.9.Line3", "");
        cfg.addDefault("Sign.Maintenance.9.Line4", "%onlinePlayers%/%maxPlayers%");



        //Save
        cfg.options().copyDefaults(true);
        // Must follow copyDefaults(true): that option is what makes the save write the defaults
        // into the file for keys it lacks.
        saveFile();

  }

  /**
   * Writes the current configuration to setup.yml, then refreshes the cached prefix; called at the
   * end of the constructor, so the prefix is set on every construction.
   */
  public void saveFile(){
      try {
          // An IOException is printed and swallowed, so callers get no signal that the write
          // failed; the prefix update below still runs.
          cfg.save(file);
      } catch (IOException e) {

          e.printStackTrace();
      }
      // The prefix is re-read after saving, so an edited Messages.Prefix takes effect on the next
      // save; for example "&3SignSystem" becomes the section sign followed by 3 and then
      // SignSystem.
      SignSystem.getInstance().getUtils().setPrefix(ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.Prefix")));
  }

  /**
   * Returns the value at path with every & colour code translated, e.g. "&cOffline" becomes
   * section sign, c, Offline; with no value and no default at path, getString returns null.
   */
  public String getConfigString(String path){
      return (ChatColor.translateAlternateColorCodes('&', cfg.getString(path)));
  }

  /**
   * Exposes the live object, not a copy; changes made through it reach disk only after saveFile is
   * called.
   */
  public YamlConfiguration getConfig(){
      return cfg;
  }

}
