// Stands in for the Bukkit server API: a player moves; a handler may change where to.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * No from location and no cancelling, unlike Bukkit's.
 */
public final class PlayerMoveEvent extends PlayerEvent {
    private Location to;

    public PlayerMoveEvent(Player player, Location to) {
        super(player);
        this.to = to;
    }

    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
}
