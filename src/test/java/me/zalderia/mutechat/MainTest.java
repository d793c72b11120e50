/*
 * Drives the MuteChat plug-in end to end through ConsoleServer: each test feeds console-style
 * lines to handle and compares the printed output. A new server is built before each test over a
 * fresh temporary plugins folder, so the plug-in is enabled anew with no saved config. All output
 * goes to one byte buffer, which run clears before each batch of lines. Expected plug-in replies
 * are built by said from the packaged config.yml, so the tests follow its texts rather than any
 * copy the plug-in writes.
 */
package me.zalderia.mutechat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleServer;

class MainTest {
  /**
   * Built from the packaged resource, so the expectations always follow the shipped messages, even
   * in the test that edits the written config.
   */
  static final FileConfiguration DEFAULTS = new FileConfiguration(MainTest.class.getResourceAsStream("/config.yml"), new File(""));
  @TempDir Path plugins;
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  ConsoleServer server;

  @BeforeEach
  void start() throws Exception {
    // The constructor enables the plug-in, so the enable output is already in bytes before any
    // call to run.
    server = new ConsoleServer(plugins.toFile(), new PrintStream(bytes, true, UTF_8));
  }

  String run(String... lines) {
    // Clears the buffer so each run returns only the output of its own lines.
    bytes.reset();
    for (String line : lines) server.handle(line);
    return bytes.toString(UTF_8);
  }

  static String said(String to, String key) {
    // Matches Sender.sendMessage, which prints "[name] " plus the message and a newline;
    // said("alice", "Permission") gives "[alice] " plus the coloured Prefix and Permission texts.
    return "[" + to + "] " + ChatColor.translateAlternateColorCodes('&', DEFAULTS.getString("Prefix") + DEFAULTS.getString(key)) + "\n";
  }

  @Test
  void enablePrintsBannerAndWritesConfig() throws IOException {
    assertTrue(bytes.toString(UTF_8).contains("§bBy §e[Zalderia]\n"));
    assertTrue(Files.readString(plugins.resolve("MuteChat/config.yml")).contains("AntiSpamTime: 3"));
  }

  @Test
  void bannedWordReachesNobodyWhileOtherHandlersRun() {
    run("join alice", "join bob");
    // The sender alone gets the warning and bob receives nothing.
    assertEquals(said("alice", "BannedWordMessage"), run("alice a badword"));
    // The refused message still started alice's anti-spam wait, so other chat handlers ran on it.
    assertEquals(said("alice", "AntiSpamMessage"), run("alice hi"));
    // Recipients come in join order because the server keeps players in a LinkedHashMap.
    assertEquals("[alice] <bob> hi\n[bob] <bob> hi\n", run("bob hi"));
  }

  @Test
  void globalMuteStopsChatExceptBypass() {
    // The anti-spam bypass lets alice repeat "hi" without being stopped by the spam check.
    run("join alice mutechat.antispam.bypass", "join vip mutechat.bypass");
    // The console holds every permission, and the first toggle mutes chat.
    assertEquals(said("console", "GlobalMuteDisabled"), run("/muteglobalchat"));
    assertEquals(said("alice", "GlobalMuteMessage"), run("alice hi"));
    assertTrue(run("vip hi").contains("[alice] <vip> hi"));
    assertEquals(said("console", "GlobalMuteEnabled"), run("/muteglobalchat"));
    assertTrue(run("alice hi").contains("[vip] <alice> hi"));
  }

  @Test
  void muteChatTogglesWhatAPlayerReceives() {
    run("join alice mutechat.use", "join bob mutechat.antispam.bypass");
    assertEquals(said("alice", "ChatDisabled"), run("alice /mutechat"));
    // With alice's receiving switched off, bob's line reaches only bob.
    assertEquals("[bob] <bob> hi\n", run("bob hi"));
    assertEquals(said("alice", "ChatEnabled"), run("alice /mutechat"));
    assertTrue(run("bob hi").contains("[alice] <bob> hi"));
    // From the console this command prints nothing at all.
    assertEquals("", run("/mutechat"));
  }

  @Test
  void antiSpamHoldsMessagesForItsTicks() {
    run("join alice", "join vip mutechat.antispam.bypass", "alice one");
    // After 59 of the ticks following "alice one", she is still held back.
    server.tick(59);
    assertEquals(said("alice", "AntiSpamMessage"), run("alice two"));
    // The 60th tick ends the wait, so her next line is delivered.
    server.tick(1);
    assertTrue(run("alice three").contains("[vip] <alice> three"));
    // The bypass lets two quick lines from vip both go through.
    assertTrue(run("vip one", "vip two").contains("[alice] <vip> two"));
  }

  @Test
  void reloadReadsTheEditedConfig() throws IOException {
    // The edited file holds only BannedWords, so its list replaces the default one once the config
    // is reloaded.
    Files.writeString(plugins.resolve("MuteChat/config.yml"), "BannedWords: [newword]");
    assertTrue(run("join alice mutechat.antispam.bypass", "/mutechatreload", "alice newword").endsWith(said("alice", "BannedWordMessage")));
    // After the reload, badword is no longer in the list.
    assertTrue(run("alice badword").contains("<alice> badword"));
  }

  @Test
  void helpListsSixCommands() {
    // Seven printed lines in all; the test name counts six of them as commands.
    assertEquals(7, run("/mutechathelp").lines().count());
  }

  @Test
  void versionComesFromPluginYml() {
    assertTrue(run("/mutechatversion").contains("MuteChat §b1.10"));
  }

  @Test
  void clearChatClearsEveryone() {
    run("join alice");
    // Expects 150 empty broadcasts, each reaching alice before the console, followed by the
    // confirmation sent to the console only.
    assertEquals("[alice] \n[console] \n".repeat(150) + said("console", "ClearGlobalChatMessage"), run("/clearchat"));
  }

  @Test
  void clearPlayerChatClearsOnlyTheSender() {
    run("join alice mutechat.clearplayerchat", "join bob");
    // Bob is online but gets none of the 150 blank lines.
    assertEquals("[alice] \n".repeat(150) + said("alice", "ClearPlayerChatMessage"), run("alice /clearplayerchat"));
  }

  @Test
  void commandsRefusePlayersWithoutPermission() {
    run("join alice");
    // Alice holds no permissions, so each of these commands must answer with the Permission text.
    for (String command : new String[] {"mutechatreload", "clearchat", "clearplayerchat", "muteglobalchat", "mutechat"})
      assertEquals(said("alice", "Permission"), run("alice /" + command));
  }
}
