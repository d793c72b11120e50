// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
  GREEN('a'), LIGHT_PURPLE('d'), AQUA('b'), GRAY('7');

  private final char code;

  ChatColor(char code) { this.code = code; }

  @Override
  public String toString() { return "§" + code; }

  public static String translateAlternateColorCodes(char altColorChar, String text) {
    // Keeps the code letter's case; Bukkit lowercases it.
    return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "§");
  }
}
