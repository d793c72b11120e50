// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;

/**
 * Lacks Bukkit's setMessage and setFormat.
 */
public class AsyncPlayerChatEvent {
  private final Player player;
  private final String message;
  private final Set<Player> recipients;
  private boolean cancelled;

  /**
   * Drops async; Bukkit reports it through isAsynchronous.
   */
  public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
    this.player = who;
    this.message = message;
    this.recipients = players;
  }

  public Player getPlayer() { return player; }
  public String getMessage() { return message; }
  public Set<Player> getRecipients() { return recipients; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
