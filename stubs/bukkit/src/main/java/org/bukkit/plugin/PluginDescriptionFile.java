// Stands in for the Bukkit server API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * No check that name, main and version exist, which Bukkit requires.
     */
    public PluginDescriptionFile(URL pluginYml) throws IOException {
        try (InputStream in = pluginYml.openStream()) {
            yaml = new Yaml().load(in);
        }
    }

    public String getName() { return (String) yaml.get("name"); }
    public String getWebsite() { return (String) yaml.get("website"); }
    public String getMain() { return (String) yaml.get("main"); }
    public Map<String, Object> getCommands() { return section("commands"); }
    public Map<String, Object> getPermissions() { return section("permissions"); }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String key) { return (Map<String, Object>) yaml.getOrDefault(key, Map.of()); }
}
