// Stands in for the GrimAC plugin: offers its API as a service and raises flags typed at the console.
package ac.grim.grimac;

import java.util.Arrays;

import ac.grim.grimac.api.Check;
import ac.grim.grimac.api.GrimAbstractAPI;
import ac.grim.grimac.api.event.EventBus;
import ac.grim.grimac.api.event.events.FlagEvent;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class GrimACStandIn extends JavaPlugin implements GrimAbstractAPI {
    private final EventBus bus = new EventBus();

    @Override
    public void onEnable() {
        // Started with -Dgrimac.api=legacy, no service is offered, so only the Bukkit event reaches listeners.
        if (!"legacy".equals(System.getProperty("grimac.api"))) {
            getServer().getServicesManager().register(GrimAbstractAPI.class, this, this);
        }
    }

    public EventBus getEventBus() { return bus; }

    /** grimac flag PLAYER CHECK...: one flag, posted on the bus and fired as the Bukkit event. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equals("flag")) {
            sender.sendMessage("Usage: grimac flag PLAYER CHECK");
            return true;
        }
        Player player = getServer().getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage("Player not online.");
            return true;
        }
        Check check = new Check(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
        bus.post(new FlagEvent(player, check));
        getServer().getPluginManager().callEvent(new ac.grim.grimac.api.events.FlagEvent(player, check));
        return true;
    }
}
