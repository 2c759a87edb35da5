// Stands in for the Bukkit server API: an online player; what is done to it prints a line naming it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public final class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Set<String> granted;
    private Location location;

    public Player(Server server, String name, Location location, boolean op, Set<String> granted) {
        this.server = server; this.name = name; this.location = location; this.op = op; this.granted = granted;
        // The same name always gets the same id, as on an offline-mode server.
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isOnline() { return server.getPlayer(id) == this; }

    private void say(String what) { System.out.println("[" + name + "] " + what); }

    public void sendMessage(String message) { say("message: " + message); }
    public void setVelocity(Vector v) { say("velocity " + v); }
    public void teleport(Location to) { location = to.clone(); say("teleported to " + to); }

    /**
     * Always answers true and keeps no effect on the player, unlike Bukkit, which applies it.
     */
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        say("effect " + effect);
        return true;
    }

    public void kickPlayer(String reason) {
        say("kicked: " + reason);
        server.quit(this);
    }

    /** Granted nodes, else the default that a loaded plugin.yml declares; an undeclared node is op's. */
    public boolean hasPermission(String node) {
        if (granted.contains(node)) return true;
        String d = server.getPluginManager().getPermissionDefault(node);
        // Only "true" and "op" grant here; a "not op" default, which Bukkit grants to non-ops,
        // grants nobody.
        return d.equals("true") || d.equals("op") && op;
    }

    /** The player walks: a move event from here, then the player stands where the event says. */
    public void move(double x, double y, double z) {
        PlayerMoveEvent e = new PlayerMoveEvent(this, new Location(getWorld(), x, y, z, location.getYaw(), location.getPitch()));
        server.getPluginManager().callEvent(e);
        location = e.getTo().clone();
        say("is at " + location);
    }
}
