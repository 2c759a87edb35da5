// Stands in for the GrimAC plugin: a flag, as posted on its event bus.
package ac.grim.grimac.api.event.events;

import ac.grim.grimac.api.Check;
import org.bukkit.entity.Player;

public final class FlagEvent {
    private final Player user;
    private final Check check;

    public FlagEvent(Player user, Check check) { this.user = user; this.check = check; }

    public Player getUser() { return user; }
    public Check getCheck() { return check; }
}
