// Stands in for the Bukkit server API: a plugin's config.yml, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class FileConfiguration {
    /**
     * Top-level keys only: a dotted path is looked up as one key here, while Bukkit walks nested
     * sections along the dots.
     */
    private final Map<String, Object> values = new HashMap<>();

    /** An absent file reads as empty, so every getter gives its default. */
    public FileConfiguration(File file) {
        if (!file.exists()) return;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> read = new Yaml().load(in);
            if (read != null) values.putAll(read);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }
    public long getLong(String path, long def) { return values.get(path) instanceof Number n ? n.longValue() : def; }
    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }

    public String getString(String path, String def) {
        Object v = values.get(path);
        return v == null ? def : String.valueOf(v);
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (values.get(path) instanceof List<?> list) for (Object o : list) out.add(String.valueOf(o));
        return out;
    }
}
