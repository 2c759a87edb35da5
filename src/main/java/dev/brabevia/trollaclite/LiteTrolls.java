/*
 * Runs short timed pranks on a player using the Bukkit API. start() first clears whatever is
 * running on that player, then applies a one-off action, a potion effect or a scheduled task.
 * Per-player state lives in two maps: freeze anchors, which onMove reads, and the scheduled task
 * being tracked. stop() clears both maps and is called on quit, when the freeze timer ends and
 * when a repeating task finishes. stop() does not remove potion effects that have already been
 * applied.
 */
package dev.brabevia.trollaclite;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * The small set of "Lite" trolls available in the free edition.
 *
 * All of these are implemented with plain Bukkit API. Effect names are
 * resolved at runtime, trying each alternative name in turn, so renamed
 * potion types (JUMP -> JUMP_BOOST, etc.) still work.
 */
final class LiteTrolls implements Listener {

    /** All trolls the Lite edition can actually run. */
    static final List<String> ALL = Arrays.asList(
            "freeze", "launch", "slow", "blind", "nausea", "spin",
            "lightning", "fake_crash", "weakness", "fatigue", "moon_jump", "fake_ban");

    private final TrollACLite plugin;
    /**
     * Holds the location captured when the freeze began; only X, Y and Z are enforced.
     */
    private final Map<UUID, Location> frozen = new HashMap<>();
    /**
     * Holds at most one task per player, because put replaces the earlier entry.
     */
    private final Map<UUID, BukkitTask> tasks = new HashMap<>();

    LiteTrolls(TrollACLite plugin) {
        this.plugin = plugin;
    }

    /** Starts a troll. Returns an error message, or null on success. */
    String start(Player p, String troll, int seconds) {
        // The duration is clamped to at least one second and converted at 20 ticks per second: 0
        // gives 20 ticks, 15 gives 300.
        int ticks = Math.max(1, seconds) * 20;
        // Without this, a replaced task would keep running untracked and could not be cancelled.
        // It also means an unknown troll name still ends the current troll.
        stop(p);
        switch (troll) {
            case "freeze":
                frozen.put(p.getUniqueId(), p.getLocation());
                p.sendMessage("§bYou are frozen.");
                schedule(p, ticks, null);
                return null;
            case "launch":
                p.setVelocity(new Vector(0, 3.0, 0));
                return null;
            case "slow":
                // Amplifiers are zero-based, so 3 gives level IV. Alternative names are tried in
                // order.
                return effect(p, ticks, 3, "SLOWNESS", "SLOW");
            case "blind":
                return effect(p, ticks, 0, "BLINDNESS");
            case "nausea":
                return effect(p, ticks, 1, "NAUSEA", "CONFUSION");
            case "spin": {
                // The counter is a one-element array because the lambda can only capture
                // effectively final locals.
                int[] t = {0};
                tasks.put(p.getUniqueId(), Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    // The task runs every 2 ticks. With 400 ticks, runs t=0..199 each turn the
                    // player 30 degrees (200 turns, about 16.7 full spins), and t=200 calls
                    // stop(), which cancels this same task.
                    if (!p.isOnline() || (t[0]++ * 2) >= ticks) { stop(p); return; }
                    Location l = p.getLocation();
                    l.setYaw(l.getYaw() + 30f);
                    p.teleport(l);
                }, 1L, 2L));
                return null;
            }
            case "lightning": {
                int[] t = {0}; // strike count; each strike covers 40 ticks of the duration
                tasks.put(p.getUniqueId(), Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    // With 400 ticks, 10 visual-only strikes land at random offsets within 2
                    // blocks on X and Z, and the 11th run stops the task.
                    if (!p.isOnline() || (t[0]++ * 40) >= ticks) { stop(p); return; }
                    p.getWorld().strikeLightningEffect(p.getLocation()
                            .add(Math.random() * 4 - 2, 0, Math.random() * 4 - 2));
                }, 1L, 40L));
                return null;
            }
            case "weakness":
                return effect(p, ticks, 1, "WEAKNESS");
            case "fatigue":
                return effect(p, ticks, 2, "MINING_FATIGUE", "SLOW_DIGGING");
            case "moon_jump":
                return effect(p, ticks, 4, "JUMP_BOOST", "JUMP");
            case "fake_ban":
                p.kickPlayer("§cYou are permanently banned from this server.\n\n"
                        + "§7Reason: §fCheating\n§8(not really - TrollAC Lite)");
                return null;
            case "fake_crash":
                p.kickPlayer("Internal Exception: java.net.SocketException: Connection reset");
                return null;
            default:
                return "Unknown troll. Available: " + ALL;
        }
    }

    /**
     * The first name that resolves wins, since getByName returns null for unknown names. Passing
     * true as the force flag replaces an existing effect of the same type.
     */
    private String effect(Player p, int ticks, int amp, String... names) {
        PotionEffectType type = null;
        for (String n : names) {
            type = PotionEffectType.getByName(n);
            if (type != null) break;
        }
        if (type == null) return "Effect not available on this server version";
        p.addPotionEffect(new PotionEffect(type, ticks, amp), true);
        return null;
    }

    private void schedule(Player p, int ticks, Runnable after) {
        // A one-shot task whose stop() call removes the player's freeze anchor and task entry when
        // the duration ends.
        tasks.put(p.getUniqueId(), Bukkit.getScheduler().runTaskLater(plugin, () -> {
            stop(p);
            if (after != null) after.run();
        }, ticks));
    }

    /**
     * When nothing is active, both removals simply find no entry.
     */
    void stop(Player p) {
        frozen.remove(p.getUniqueId());
        BukkitTask t = tasks.remove(p.getUniqueId());
        if (t != null) t.cancel();
    }

    void stopAll() {
        for (BukkitTask t : tasks.values()) t.cancel();
        tasks.clear();
        frozen.clear();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        Location anchor = frozen.get(e.getPlayer().getUniqueId());
        if (anchor == null) return;
        Location to = e.getTo();
        // Only position is compared, so turning the head is still allowed. The reset location
        // clones the anchor, so the stored anchor is never modified, and carries the new yaw and
        // pitch.
        if (to.getX() != anchor.getX() || to.getY() != anchor.getY() || to.getZ() != anchor.getZ()) {
            Location back = anchor.clone();
            back.setYaw(to.getYaw());
            back.setPitch(to.getPitch());
            e.setTo(back);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Clears state on disconnect. The repeating tasks also stop themselves once isOnline turns
        // false.
        stop(e.getPlayer());
    }
}
