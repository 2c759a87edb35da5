// Stands in for the GrimAC plugin: a flag, as its legacy Bukkit event.
package ac.grim.grimac.api.events;

import ac.grim.grimac.api.Check;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Lacks getHandlerList, which real Bukkit events must declare.
 */
public final class FlagEvent extends PlayerEvent {
    private final Check check;

    public FlagEvent(Player player, Check check) { super(player); this.check = check; }

    public Check getCheck() { return check; }
}
