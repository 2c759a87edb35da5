package dev.brabevia.trollaclite;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Low-pressure pitch for the full TrollAC.
 *
 * A feature list, a console banner, occasional console tips and a quiet
 * note shown to admins who join. Controlled by the upgrade_hints setting
 * (the /trollaclite upgrade listing is always available).
 */
final class Upgrade implements Listener {

    /** Full-TrollAC features. */
    private static final String[] FEATURES = {
            "95 trolls, picked to match the cheat (Lite: 12, random)",
            "Uses EVERY GrimAC check, weighted by type (Lite: movement/combat only, slower)",
            "PC scanner + live anti-cheat: finds Vape, Meteor, injected agents while they play",
            "Neural network that learns closet cheating (aim assist, reach, autoclick)",
            "Honeypots: invisible baits for KillAura, reach, ESP, X-ray, CrystalAura",
            "X-ray detection + Paper anti-xray setup",
            "Web dashboard with live detections and account-wide bans",
            "GrimAC installed and updated automatically",
            "100% Free.",
    };

    /** Rotating console tips, one every few actions. */
    private static final String[] TIPS = {
            "Full TrollAC would have matched this troll to the cheat type.",
            "Full TrollAC can make this player pass a PC scan before playing on.",
            "Full TrollAC's neural network catches cheaters that Grim alone misses.",
            "Full TrollAC shows this on a web dashboard and can ban across all your servers.",
            "Full TrollAC has 83 more trolls (tnt_scare, herobrine, shame_board, fake_void...).",
    };

    private final TrollACLite plugin;
    /**
     * Admins already told during this run. This is kept in memory only, so it resets on restart.
     */
    private final Set<UUID> told = new HashSet<>();
    private long lastIgnoredHint;
    private int actions;

    Upgrade(TrollACLite plugin) {
        this.plugin = plugin;
    }

    /**
     * Read on every call, so a config reload takes effect at once.
     */
    private boolean on() {
        return plugin.getConfig().getBoolean("upgrade_hints", true);
    }

    /** The full-TrollAC website, read from plugin.yml's website field. */
    String url() {
        String w = plugin.getDescription().getWebsite();
        // Falls back to fixed text when plugin.yml has no website or only whitespace.
        return w == null || w.trim().isEmpty() ? "(see the TrollAC website)" : w.trim();
    }

    /** Banner on startup. */
    void banner() {
        if (!on()) return;
        plugin.getLogger().info("+------------------------------------------------------------+");
        plugin.getLogger().info("|  TrollAC Lite is running. Want the full anti-cheat?        |");
        for (String f : FEATURES) plugin.getLogger().info("|  + " + f);
        plugin.getLogger().info("|  Get TrollAC: " + url());
        plugin.getLogger().info("+------------------------------------------------------------+");
    }

    /** Detailed in-game listing for /trollaclite upgrade. */
    void show(CommandSender to) {
        to.sendMessage("§6§lTrollAC (full) §7vs §eLite");
        for (String f : FEATURES) to.sendMessage(" §a+ §f" + f);
        to.sendMessage("§7Get it: §b" + url());
    }

    /** One quiet line under the command help, only when hints are on. */
    void helpLine(CommandSender to) {
        if (on()) to.sendMessage("§7Need more? §6/trollaclite upgrade §7- 95 trolls, PC scanner, live anti-cheat, dashboard.");
    }

    /** Tell admins once per server run that this is the Lite edition. */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // told.add returns false for a repeat, so each admin gets the note once per run. Players
        // without the permission are never recorded.
        if (!on() || !p.hasPermission("trollaclite.admin") || !told.add(p.getUniqueId())) return;
        // The 100 tick delay is 5 s, and the player may have left by then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!p.isOnline()) return;
            p.sendMessage("§8[§6TrollAC Lite§8] §7You're running the lite edition.");
            p.sendMessage("§7The full TrollAC adds a §fPC scanner§7, §flive anti-cheat§7, §fneural network§7, §fhoneypots§7 and §f95 trolls§7.");
            p.sendMessage("§7See §6/trollaclite upgrade §7or §b" + url());
        }, 100L);
    }

    // ---- occasional console nudges at the moments an upgrade would matter ----

    /** A troll or punishment just fired; every fifth time, log a tip. */
    void afterAction() {
        // Actions are counted only while hints are on, and a tip is logged on the 5th, 10th and
        // later multiples. The index starts at TIPS[1]: 5 gives 1, 10 gives 2 and 25 gives 0.
        if (!on() || ++actions % 5 != 0) return;
        plugin.getLogger().info("Tip: " + TIPS[(actions / 5) % TIPS.length] + " " + url());
    }

    /** Grim flagged a check Lite ignores. */
    void ignoredCheck(String player, String check) {
        long now = System.currentTimeMillis();
        // One timestamp covers all players and checks, so at most one hint per hour is logged
        // across the server. While hints are off the timestamp is not updated.
        if (!on() || now - lastIgnoredHint < 3_600_000L) return; // at most hourly
        lastIgnoredHint = now;
        plugin.getLogger().info("GrimAC flagged " + player + " for " + check
                + ", which Lite ignores. Full TrollAC uses every Grim check: " + url());
    }
}
