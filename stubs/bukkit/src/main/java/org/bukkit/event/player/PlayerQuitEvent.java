// Stands in for the Bukkit server API: a player leaves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerQuitEvent extends PlayerEvent {
    /**
     * No quit message, unlike Bukkit.
     */
    public PlayerQuitEvent(Player player) { super(player); }
}
