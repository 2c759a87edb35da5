package dev.brabevia.trollaclite;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * TrollAC Lite – the free edition of TrollAC.
 *
 * It integrates with GrimAC through its public event API, keeps a simple
 * per-player score from Grim flags and reacts with a random troll from the
 * configured pool, or a configured punish command after repeated trolls.
 */
public final class TrollACLite extends JavaPlugin {

    /**
     * Per-player detection state. onFlag reads and writes it under this object's own monitor.
     */
    private static final class Score {
        double value;
        long updated = System.currentTimeMillis();
        long lastTroll;
        int trolls;                 // how often this player has been trolled
        boolean punished;
        final Map<String, Long> lastCheck = new HashMap<>();
    }

    /**
     * A concurrent map plus a per-Score lock keeps flags consistent whatever thread delivers them.
     * Entries are never removed, so a score survives a rejoin for the rest of the server run.
     */
    private final Map<UUID, Score> scores = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private LiteTrolls trolls;
    private Upgrade upgrade;

    /** Per-check cooldown so one noisy check can't spam-escalate. */
    private static final long LITE_CHECK_INTERVAL_MS = 3000L;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        trolls = new LiteTrolls(this);
        getServer().getPluginManager().registerEvents(trolls, this);

        upgrade = new Upgrade(this);
        getServer().getPluginManager().registerEvents(upgrade, this);

        // Hook into GrimAC on the first tick, after all plugins have loaded,
        // so GrimAC has had the chance to register its API service.
        getServer().getScheduler().runTask(this, () -> new GrimHook(this, this::onFlag).hook());
        getLogger().info("TrollAC Lite enabled on " + Bukkit.getVersion() + ".");
        upgrade.banner();
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before creating it.
        if (trolls != null) trolls.stopAll();
    }

    // ------------------------------------------------------------------
    // Detection (Lite)
    // ------------------------------------------------------------------

    /**
     * Checks Lite ignores entirely. Matched as prefixes of the check name,
     * lower-cased and with spaces removed.
     */
    private static final String[] IGNORED_CHECK_PREFIXES = {
            "badpackets", "post", "crash", "exploit", "packetorder",
            "invalid", "chat", "sign", "vehicle",
    };

    private static boolean isIgnoredCheck(String check) {
        // For example, "Bad Packets A" becomes "badpacketsa" and matches "badpackets". Any name
        // starting with a listed prefix is ignored.
        String c = check.toLowerCase(Locale.ROOT).replace(" ", "");
        for (String p : IGNORED_CHECK_PREFIXES) {
            if (c.startsWith(p)) return true;
        }
        return false;
    }

    private void onFlag(UUID uuid, String name, String check) {
        long now = System.currentTimeMillis();
        Score s = scores.computeIfAbsent(uuid, k -> new Score());
        boolean troll = false;
        boolean punish = false;
        synchronized (s) {
            // Noise reduction: drop ignored checks before they can touch the
            // score, and throttle repeats of the same check.
            if (isIgnoredCheck(check)) {
                upgrade.ignoredCheck(name, check);
                return;
            }
            // The cooldown is per player and per exact check name. A repeat within 3 s is dropped
            // before it touches decay or score, and only accepted flags move lastCheck.
            Long last = s.lastCheck.get(check);
            if (last != null && now - last < LITE_CHECK_INTERVAL_MS) return;
            s.lastCheck.put(check, now);

            // Single, simple decay rate (no per-check tuning in Lite).
            s.value = Math.max(0, s.value - (now - s.updated) / 1000.0
                    * getConfig().getDouble("decay_per_second", 0.5));
            // Decay is applied lazily since the last accepted flag, and the score never goes below
            // 0. At 0.5 per second a 10 s gap removes 5 points. With the default weight of 3 and
            // no decay, 12 flags pass 35 (36) and 40 reach 120.
            s.updated = now;

            // One flat weight for every flag (no per-check tuning in Lite).
            s.value += getConfig().getDouble("flag_weight", 3.0);

            // Punish only once, after at least two trolls and a gap since the
            // last one, so a single burst can't punish someone outright.
            double punishAt = getConfig().getDouble("punish_at", 120.0);
            // A punish_at of 0 or less disables punishment. When both thresholds are met,
            // punishing wins and no troll is counted. punished is set here, so a player who is
            // offline or exempt when act runs is not punished later this run.
            if (punishAt > 0 && s.value >= punishAt && s.trolls >= 2 && !s.punished
                    && now - s.lastTroll >= 15_000L) {
                s.punished = true;
                punish = true;
            } else if (s.value >= getConfig().getDouble("troll_at", 35.0)
                    && now - s.lastTroll >= getConfig().getLong("troll_cooldown_seconds", 45L) * 1000L) {
                // lastTroll and trolls change only here, so the 15 s punish gap is measured from
                // the latest troll.
                s.lastTroll = now;
                s.trolls++;
                troll = true;
            }
        }
        // Player actions are handed to the main thread. The flags are copied into effectively
        // final locals for the lambda.
        if (!troll && !punish) return;
        boolean doPunish = punish;
        double score = s.value;
        Bukkit.getScheduler().runTask(this, () -> act(uuid, name, check, score, doPunish));
    }

    private void act(UUID uuid, String name, String check, double score, boolean punish) {
        Player p = Bukkit.getPlayer(uuid);
        // Presence and permission are checked at action time, so an exempt player still builds up
        // score.
        if (p == null || p.hasPermission("trollaclite.bypass")) return; // offline/exempt

        if (punish) {
            String cmd = getConfig().getString("punish_command", "");
            // An empty command skips the punishment, but punished stays set.
            if (cmd == null || cmd.trim().isEmpty()) return;
            getLogger().warning("Punishing " + name + " (" + check + ", score " + (int) score + ")");
            // %player% and %check% are replaced as plain text, and the command runs as the
            // console.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    cmd.replace("%player%", name).replace("%check%", check));
            upgrade.afterAction();
        } else {
            List<String> pool = getConfig().getStringList("auto_trolls");
            if (pool.isEmpty()) return;
            // Entries are lower-cased to match troll names. An unknown entry makes start return an
            // error, and then nothing is logged.
            String t = pool.get(random.nextInt(pool.size())).toLowerCase(Locale.ROOT);
            String err = trolls.start(p, t, getConfig().getInt("troll_duration_seconds", 20));
            if (err == null) {
                getLogger().info("Trolling " + name + " with " + t + " (" + check + ", score " + (int) score + ")");
                upgrade.afterAction();
            }
        }
    }

    // ------------------------------------------------------------------
    // Command
    // ------------------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments shows the help text.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("upgrade") || sub.equals("full")) {
            upgrade.show(sender);
            return true;
        }
        if (sub.equals("list")) {
            sender.sendMessage("Trolls: " + LiteTrolls.ALL);
            sender.sendMessage("§7The full TrollAC has 95 trolls: §6/trollaclite upgrade");
            return true;
        }
        if (sub.equals("reload")) {
            reloadConfig();
            sender.sendMessage("TrollAC Lite config reloaded.");
            return true;
        }
        // Anything other than a complete "troll <player> <troll>" falls through to stop, score or
        // the help text.
        if (!sub.equals("troll") || args.length < 3) {
            if (sub.equals("stop") && args.length >= 2) {
                Player p = Bukkit.getPlayer(args[1]);
                if (p == null) {
                    sender.sendMessage("Player not online.");
                } else {
                    trolls.stop(p);
                    sender.sendMessage("Stopped trolls on " + p.getName());
                }
                return true;
            }
            if (sub.equals("score") && args.length >= 2) {
                Player p = Bukkit.getPlayer(args[1]);
                if (p == null) {
                    sender.sendMessage("Player not online.");
                } else {
                    Score s = scores.get(p.getUniqueId());
                    sender.sendMessage(p.getName() + ": score "
                            + (s == null ? 0 : (int) s.value) + ", trolls "
                            + (s == null ? 0 : s.trolls));
                }
                return true;
            }
            sender.sendMessage("/trollaclite troll <player> <troll> [seconds] | stop <player> | score <player> | list | reload | upgrade");
            upgrade.helpLine(sender);
            return true;
        }
        Player p = Bukkit.getPlayer(args[1]);
        if (p == null) {
            sender.sendMessage("Player not online.");
            return true;
        }
        int secs = 20;
        if (args.length >= 4) {
            // Seconds are clamped to 1..600, and a value that is not a number keeps the default of
            // 20.
            try { secs = Math.max(1, Math.min(600, Integer.parseInt(args[3]))); }
            catch (NumberFormatException ignored) { }
        }
        String err = trolls.start(p, args[2].toLowerCase(Locale.ROOT), secs);
        sender.sendMessage(err == null ? "Started " + args[2] + " on " + p.getName()
                + " for " + secs + "s." : err);
        return true;
    }
}
