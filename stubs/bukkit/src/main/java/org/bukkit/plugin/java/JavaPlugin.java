// Stands in for the Bukkit server API: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private URL pluginYml;
    private File configFile;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, URL pluginYml, File dataFolder) {
        this.server = server;
        this.description = description;
        this.pluginYml = pluginYml;
        configFile = new File(dataFolder, "config.yml");
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord r) { System.out.println("[" + r.getLevel() + "] [" + getName() + "] " + r.getMessage()); }
        };
    }

    public void onEnable() { }
    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public PluginDescriptionFile getDescription() { return description; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Copies config.yml out of the plugin's jar, beside its plugin.yml, unless the data folder has one. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = new URL(pluginYml, "config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the data-folder file alone; Bukkit also sets the jar's config.yml as defaults, so a
     * key missing from the file falls back there.
     */
    public void reloadConfig() { config = new FileConfiguration(configFile); }
}
