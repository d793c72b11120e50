/*
 * A Bukkit chat plugin that runs every chat message through four listeners and changes its state
 * from commands. The command handler and the listeners share three things: a global open/closed
 * flag, a set of players who hid chat from themselves, and a set of names in an anti-spam
 * cooldown. The concurrent sets let the async chat thread and the main thread use them at the same
 * time. A message may be cancelled for a global mute, a banned word or a cooldown, and muted
 * players are dropped from every message's recipients. Message texts come from config fields read
 * when the instance is built.
 */
package me.zalderia.mutechat;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class main
  extends JavaPlugin
  implements Listener
{
  /**
   * Players who ran /mutechat. They stop receiving chat but can still send it, and stay here until
   * they run the command again.
   */
  Set<Player> mutedPlayers = ConcurrentHashMap.newKeySet();
  
  /**
   * Names of players whose anti-spam cooldown is running. Each entry is removed by the delayed
   * task scheduled in SpamChat.
   */
  Set<String> spam = ConcurrentHashMap.newKeySet();
  /**
   * These config texts are read when the plugin object is constructed. Each one is sent after
   * Prefix, with '&' colour codes translated.
   */
  public String Prefix = getConfig().getString("Prefix");
  public String Permission = getConfig().getString("Permission");
  public String ChatEnabled = getConfig().getString("ChatEnabled");
  public String ChatDisabled = getConfig().getString("ChatDisabled");
  public String ClearGlobalChatMessage = getConfig().getString("ClearGlobalChatMessage");
  public String ClearPlayerChatMessage = getConfig().getString("ClearPlayerChatMessage");
  public String GlobalMuteMessage = getConfig().getString("GlobalMuteMessage");
  public String GlobalMuteEnabled = getConfig().getString("GlobalMuteEnabled");
  public String GlobalMuteDisabled = getConfig().getString("GlobalMuteDisabled");
  public String BannedWordMessage = getConfig().getString("BannedWordMessage");
  public String AntiSpamMessage = getConfig().getString("AntiSpamMessage");
  /**
   * True means chat is open, and /muteglobalchat flips it.
   */
  private boolean globalChat = true;
  
  public void onEnable()
  {
    // copyDefaults merges the bundled defaults into the loaded config, and saveConfig writes the
    // result to disk, so keys missing from an existing file get filled in.
    getConfig().options().copyDefaults(true);
    saveConfig();
    // Registers this instance as the listener, so the four @EventHandler methods receive chat
    // events.
    Bukkit.getServer().getPluginManager().registerEvents(this, this);
    Bukkit.getConsoleSender().sendMessage("§7[§dMuteChat§7] §bYou are running version §e1.10");
    Bukkit.getConsoleSender().sendMessage("§7[§dMuteChat§7] §bBy §e" + getDescription().getAuthors());
    Bukkit.getConsoleSender().sendMessage("§7[§dMuteChat§7] §bSponsored by §aPickle Hosting");
    Bukkit.getConsoleSender().sendMessage("§7[§dMuteChat§7] §bUse code §c'Sample' §bfor 15% off each month");
    Bukkit.getConsoleSender().sendMessage("§7[§dMuteChat§7] §bFully Loaded");
  }
  

/**
 * While chat is closed, cancels every message except those from holders of mutechat.bypass and
 * tells the sender why. No chat handler sets ignoreCancelled, so the others still run on a message
 * this one cancels.
 */
@EventHandler
public void GlobalMute(AsyncPlayerChatEvent gm) {
	if (globalChat) {
	    return;
	}
	if (gm.getPlayer().hasPermission("mutechat.bypass")) {
	    return;
	}
	gm.setCancelled(true);
	gm.getPlayer().sendMessage(
	ChatColor.translateAlternateColorCodes('&', Prefix + GlobalMuteMessage));
	}
	
	@EventHandler
	public void playerchat (AsyncPlayerChatEvent e) {    
		// Splits on single spaces and compares each token exactly, so "Bad" or "bad," won't match
		// "bad". The banned list is read from config for every message, and a message with two
		// banned words sends the notice twice.
		for (String word : e.getMessage().split(" ")) {        
			if (getConfig().getStringList("BannedWords").contains(word)) {            
				e.setCancelled(true);            
				e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + BannedWordMessage));
			}
		}    
	}
  
  @EventHandler
  public void onPlayerChat(AsyncPlayerChatEvent e)
  {
    // Removing muted players from the recipient set hides this message from them. This is done per
    // message, so an unmuted player sees chat again from the next message.
    e.getRecipients().removeAll(this.mutedPlayers);
  }
  
  @EventHandler
public void SpamChat(AsyncPlayerChatEvent e) {
	        final Player player = e.getPlayer();

	        // config value is in seconds, the scheduler expects ticks
	        long Time = (getConfig().getLong("AntiSpamTime"));
	        // For example, an AntiSpamTime of 3 gives 60 ticks, about three seconds at 20 ticks
	        // per second.
	        Time = Time * 20;

	        // The else below pairs with the inner if. Bypass holders skip the whole check, a
	        // player's first message starts the cooldown, and any message sent while the name is
	        // still in the set is cancelled.
	        if (!player.hasPermission("mutechat.antispam.bypass"))
	        if (!this.spam.contains(player.getName()))
	        {
	            this.spam.add(player.getName());

	            // The removal task runs on the main thread after Time ticks. The message that
	            // started the cooldown is not blocked.
	            getServer().getScheduler().scheduleSyncDelayedTask(this,
	                    new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            main.this.spam.remove(player.getName());
	                        }
	                    }, Time);
	        } else {
	            e.setCancelled(true);
	            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
	                    Prefix + AntiSpamMessage));
	        }
	    }
  
  /**
   * The first five commands are matched on the registered command name and the last two on the
   * typed label, so an alias only works for the first group.
   */
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
    if (command.getName().equalsIgnoreCase("mutechatreload"))
    {
      if (!sender.hasPermission("mutechat.reload"))
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + Permission));
        return true;
      }
      reloadConfig();
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.GREEN + "Config Reloaded"));
      return true;
    }
    if (command.getName().equalsIgnoreCase("mutechathelp"))
    {
      // Help, version, clearchat and clearplayerchat each reload the config from disk before
      // replying.
      reloadConfig();
      sender.sendMessage(ChatColor.LIGHT_PURPLE + "Mute Chat Help");
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/mutechat " + ChatColor.GRAY + "Mutes your chat"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/mutechatreload " + ChatColor.GRAY + "Reload the config"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/mutechatversion " + ChatColor.GRAY + "Sees your current version"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/clearchat " + ChatColor.GRAY + "Clears global chat"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/clearplayerchat " + ChatColor.GRAY + "Clears player chat"));
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "/muteglobalchat " + ChatColor.GRAY + "Mute global chat"));
      return true;
    }
    if (command.getName().equalsIgnoreCase("mutechatversion"))
    {
      reloadConfig();
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatColor.AQUA + "You are running MuteChat " + ChatColor.AQUA + getDescription().getVersion()));
      return true;
    }
    if (command.getName().equalsIgnoreCase("clearchat"))
    {
      reloadConfig();
      if (!sender.hasPermission("mutechat.clearglobalchat"))
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + Permission));
        return true;
      }
      // Broadcasting 150 blank lines pushes earlier messages off every client's visible chat.
      for (int i = 0; i < 150; i++) {
        Bukkit.broadcastMessage("");
      }
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ClearGlobalChatMessage));
      return true;
    }
    if (command.getName().equalsIgnoreCase("clearplayerchat"))
    {
      reloadConfig();
      if (!sender.hasPermission("mutechat.clearplayerchat"))
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + Permission));
        return true;
      }
      // Here the blank lines go only to the sender, so only their own view is cleared.
      for (int i = 0; i < 150; i++) {
        sender.sendMessage("");
      }
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ClearPlayerChatMessage));
      return true;
    }
    if (label.equalsIgnoreCase("muteglobalchat"))
    {
      if (!sender.hasPermission("mutechat.global"))
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + Permission));
        return true;
      }
      // Running it once closes chat and running it again reopens it. The reply is chosen from the
      // new value.
      this.globalChat = (!this.globalChat);
      if (this.globalChat)
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + GlobalMuteEnabled));
        return true;
      }
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + GlobalMuteDisabled));
      return true;
    }
    if (label.equalsIgnoreCase("mutechat"))
    {
      // only players can mute their own chat
      if (!(sender instanceof Player)) {
        // The console and other non-player senders get no reply.
        return true;
      }
      Player p = (Player)sender;
      if (!sender.hasPermission("mutechat.use"))
      {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + Permission));
        return true;
      }
      // Acts as a toggle: a muted player is removed from the set and told chat is enabled again.
      if (this.mutedPlayers.contains(p))
      {
        this.mutedPlayers.remove(p);
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatEnabled));
        return true;
      }
      this.mutedPlayers.add(p);
      sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Prefix + ChatDisabled));
      return true;
    }
    // Commands not matched above fall through to the JavaPlugin default handler.
    return super.onCommand(sender, command, label, args);
  }
}
