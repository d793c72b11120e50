// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
  private final FileConfigurationOptions options = new FileConfigurationOptions();
  private final Map<String, Object> defaults;
  private Map<String, Object> values = Map.of();

  public FileConfiguration(InputStream defaults, File file) {
    this.defaults = new Yaml().load(defaults);
    try (InputStream in = new FileInputStream(file)) {
      values = Objects.requireNonNullElse(new Yaml().load(in), values);
    } catch (IOException missing) {
    }
  }

  public void save(File file) {
    Map<String, Object> all = new LinkedHashMap<>(options.copyDefaults ? defaults : Map.of());
    all.putAll(values);
    file.getParentFile().mkdirs();
    try (Writer out = new FileWriter(file)) {
      new Yaml().dump(all, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Top-level keys only; Bukkit also resolves dotted paths.
   */
  private Object get(String path) { return values.getOrDefault(path, defaults.get(path)); }
  public String getString(String path) { return Objects.toString(get(path), null); }
  /**
   * Null when missing; Bukkit returns an empty list.
   */
  public List<String> getStringList(String path) { return (List<String>) get(path); }
  /**
   * Throws when missing; Bukkit returns 0.
   */
  public long getLong(String path) { return ((Number) get(path)).longValue(); }
  public FileConfigurationOptions options() { return options; }
}
