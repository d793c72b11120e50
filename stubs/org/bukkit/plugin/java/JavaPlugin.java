// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
  private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
  /**
   * Needs Bukkit.setServer called before construction, because the folder is read from the server
   * in this initializer.
   */
  private final File configFile = new File(Bukkit.getServer().getPluginsFolder(), description.getName() + "/config.yml");
  private FileConfiguration config;

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  public void reloadConfig() { config = new FileConfiguration(getClass().getResourceAsStream("/config.yml"), configFile); }
  /**
   * Save failures throw here; Bukkit logs them instead.
   */
  public void saveConfig() { getConfig().save(configFile); }
  public PluginDescriptionFile getDescription() { return description; }
  public Server getServer() { return Bukkit.getServer(); }
  public void onEnable() {}
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
