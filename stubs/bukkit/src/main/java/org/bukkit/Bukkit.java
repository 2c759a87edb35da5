// Stands in for the Bukkit server API: static access to the running server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static String getVersion() { return server.getVersion(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    /**
     * Exact, case-insensitive match only; Bukkit's getPlayer(String) also falls back to an online
     * name starting with it.
     */
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
}
