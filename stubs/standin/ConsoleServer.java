// Stand-in for a Bukkit server, not the real one: runs the plug-in of plugin.yml on the README's console lines.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
  private final File pluginsFolder;
  private final PrintStream out;
  private final Console console = new Console();
  private final Map<String, Online> online = new LinkedHashMap<>();
  private final List<Listener> listeners = new ArrayList<>();
  private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
  private final JavaPlugin plugin;
  private long ticks;
  private int lastTaskId;

  public ConsoleServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
    this.pluginsFolder = pluginsFolder;
    this.out = out;
    Bukkit.setServer(this);
    String main = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")).getMain();
    plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
    plugin.onEnable();
  }

  public static void main(String[] args) throws Exception {
    ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    ConsoleServer server = thread.submit(() -> new ConsoleServer(new File("plugins"), System.out)).get();
    thread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
    for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
      String line = in.nextLine();
      if (line.equals("stop")) break;
      thread.submit(() -> server.handle(line)).get();
    }
    thread.shutdownNow();
  }

  public void handle(String line) {
    String[] words = line.split(" +", 2);
    if (line.startsWith("/")) command(console, line);
    else if (words[0].equals("join") && words.length == 2) {
      List<String> names = List.of(words[1].split(" +"));
      Online player = new Online();
      player.name = names.get(0);
      player.permissions = names.subList(1, names.size());
      online.put(player.name, player);
    } else if (online.containsKey(words[0]) && words.length == 2) {
      Online player = online.get(words[0]);
      if (words[1].startsWith("/")) command(player, words[1]);
      else chat(player, words[1]);
    } else out.println("Lines: join NAME [PERMISSION ...], NAME TEXT, NAME /COMMAND, /COMMAND, stop");
  }

  private void command(Sender sender, String line) {
    String[] args = line.substring(1).split(" +");
    String label = args[0].toLowerCase();
    // Ignores onCommand's result and any aliases; Bukkit sends the command's usage text when the
    // result is false, and it also accepts aliases.
    if (plugin.getDescription().getCommands().containsKey(label))
      plugin.onCommand(sender, new Command(label) {}, label, Arrays.copyOfRange(args, 1, args.length));
    else sender.sendMessage("Unknown command: /" + label);
  }

  private void chat(Player player, String text) {
    // Fires the event synchronously on the calling thread; Bukkit fires player chat from the chat
    // thread.
    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, text, new LinkedHashSet<>(online.values()));
    for (Listener listener : listeners)
      for (Method method : listener.getClass().getMethods())
        if (method.isAnnotationPresent(EventHandler.class))
          try {
            // Calls every @EventHandler method in registration order, whatever its parameter type
            // or priority; Bukkit dispatches by event type and priority.
            method.invoke(listener, event);
          } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
          }
    if (!event.isCancelled()) for (Player to : event.getRecipients()) to.sendMessage("<" + player.getName() + "> " + text);
  }

  public void tick(long count) {
    while (count-- > 0) {
      ticks++;
      for (Runnable task : List.copyOf(tasks.keySet()))
        if (tasks.get(task) <= ticks) {
          tasks.remove(task);
          task.run();
        }
    }
  }

  public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
    tasks.put(task, ticks + delay);
    return ++lastTaskId;
  }

  public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
  public PluginManager getPluginManager() { return this; }
  public BukkitScheduler getScheduler() { return this; }
  public ConsoleCommandSender getConsoleSender() { return console; }
  public File getPluginsFolder() { return pluginsFolder; }

  public int broadcastMessage(String message) {
    online.values().forEach(player -> player.sendMessage(message));
    console.sendMessage(message);
    return online.size();
  }

  private class Sender implements CommandSender {
    String name = "console";
    List<String> permissions;

    public String getName() { return name; }
    /**
     * Players hold only the nodes they were given; Bukkit also applies the permission defaults
     * from plugin.yml.
     */
    public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }
    public void sendMessage(String message) { out.println("[" + name + "] " + message); }
  }

  private class Online extends Sender implements Player {}

  private class Console extends Sender implements ConsoleCommandSender {}
}
