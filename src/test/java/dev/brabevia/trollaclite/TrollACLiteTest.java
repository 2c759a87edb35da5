/*
 * Drives the plugin end to end through console lines on the Bukkit Server from the stubs folder.
 * Each test starts a fresh server in a temporary folder, captures everything printed to
 * System.out, and asserts on that text and on player positions. The server builds plugins from the
 * plugin.yml files the class loader finds, so a custom loader can hide one plugin, and scheduled
 * work runs only when the test calls tick. The run, ticks and flag helpers reset the capture
 * first, so each returns only its own step's output. restart keeps the same folder, so a config
 * written under one start is read by the next.
 */
package dev.brabevia.trollaclite;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin and the GrimAC stand-in on the stand-in server, loaded from this class path as the server loads jars. */
final class TrollACLiteTest {
    /**
     * JUnit gives each test a new empty folder; the plugins' data folders, such as
     * TrollACLite/config.yml, are made under it.
     */
    @TempDir
    File dir;
    /**
     * Kept so restore can put the real stdout back after start swaps it.
     */
    private final PrintStream stdout = System.out;
    /**
     * Everything the server, players and plugins print lands here; each helper resets it before
     * its step.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private String startup;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each println reach the buffer at once, so a helper reads it right after
        // the call.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // startup keeps only what construction and the first tick printed, not Steve's join.
        startup = restart(getClass().getClassLoader());
    }

    /** Starts a server on the plugins that loader sees, runs the first tick, where GrimHook hooks, and lets Steve join. */
    private String restart(ClassLoader loader) throws Exception {
        // Reset first, so the returned text holds none of the output of an earlier server in the
        // same test.
        out.reset();
        // Constructing a Server replaces Bukkit's static server, so steveX and Bukkit.getPlayer
        // see this one; earlier players are gone, but the data folder and its config.yml stay.
        server = new Server(dir, loader);
        // The text is read after this tick, so it includes what the first tick logs, such as the
        // hook messages the hook tests look for.
        server.tick();
        String said = out.toString(StandardCharsets.UTF_8);
        // Steve joins after the text is taken, so the join line stays out of it.
        run("join Steve");
        return said;
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /** Runs a console line, as typed, and returns what it printed. */
    private String run(String line) {
        out.reset();
        // The console sender answers through System.out, so the plugin's replies land in out.
        server.dispatchCommand(server.getConsoleSender(), line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs n scheduler ticks and returns what they printed; 20 ticks stand for one second, as the
     * freeze and potion tests show.
     */
    private String ticks(int n) {
        out.reset();
        for (int i = 0; i < n; i++) server.tick();
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A GrimAC flag typed at the console, then the tick that runs what it set off. */
    private String flag(String player, String check) {
        // run's text is already a String when ticks resets the buffer, so both parts survive in
        // the result.
        return run("grimac flag " + player + " " + check) + ticks(1);
    }

    /** Replaces config.yml with these lines and reloads it; keys left out take the code's defaults. */
    private void configure(String yaml) throws IOException {
        // The path is the data folder the server made from the plugin's name under dir.
        Files.writeString(dir.toPath().resolve("TrollACLite/config.yml"), yaml);
        run("trollaclite reload");
    }

    /**
     * Goes through Bukkit's static server, which the latest restart set; it throws a
     * NullPointerException if Steve is offline.
     */
    private static double steveX() {
        return Bukkit.getPlayer("Steve").getLocation().getX();
    }

    @Test
    void enableWritesConfigAndLogsBanner() {
        // The file exists right after start, before any configure call, so enabling wrote it.
        assertTrue(new File(dir, "TrollACLite/config.yml").isFile());
        // The version text is Server.getVersion's fixed string.
        assertTrue(startup.contains("[INFO] [TrollACLite] TrollAC Lite enabled on stand-in server 1.0."));
        assertTrue(startup.contains("TrollAC Lite is running. Want the full anti-cheat?"));
    }

    @Test
    void freezePullsMovesBackUntilItsSecondsEnd() {
        assertTrue(run("trollaclite troll Steve freeze 2").contains("Started freeze on Steve for 2s."));
        run("move Steve 5 64 5");
        // Steve joined at 0 64 0, so x 0 means a move handler set the event's target back.
        assertEquals(0, steveX());
        // Two seconds at 20 ticks a second is 40 ticks: after 39 ticks the move is still pulled
        // back, and the 40th ends the freeze, so x reaches 5.
        ticks(39);
        run("move Steve 5 64 5");
        assertEquals(0, steveX());
        ticks(1);
        run("move Steve 5 64 5");
        assertEquals(5, steveX());
    }

    @Test
    void potionAndKickTrollsHitThePlayer() {
        // No seconds given, and the effect lasts 400 ticks, that is 20 seconds.
        assertTrue(run("trollaclite troll Steve slow").contains("[Steve] effect SLOWNESS amplifier 3 for 400 ticks"));
        assertTrue(run("trollaclite troll Steve fake_crash").contains("[Steve] kicked: Internal Exception"));
        // The kick goes through Server.quit, which drops Steve from the player map, so the lookup
        // gives null.
        assertNull(Bukkit.getPlayer("Steve"));
    }

    @Test
    void trollAnswersErrorsAndClampsSeconds() {
        assertTrue(run("trollaclite troll Steve dance").contains("Unknown troll. Available: [freeze, launch"));
        assertTrue(run("trollaclite troll Nobody slow").contains("Player not online."));
        // 9999 seconds comes out as 12000 ticks, that is 600 seconds; 0 is raised to 1 second; a
        // word that is not a number gets the 20 second default.
        assertTrue(run("trollaclite troll Steve blind 9999").contains("for 12000 ticks"));
        assertTrue(run("trollaclite troll Steve blind 0").contains("Started blind on Steve for 1s."));
        assertTrue(run("trollaclite troll Steve blind soon").contains("Started blind on Steve for 20s."));
    }

    @Test
    void stopEndsTheTroll() {
        run("trollaclite troll Steve freeze 10");
        assertTrue(run("trollaclite stop Steve").contains("Stopped trolls on Steve"));
        run("move Steve 5 64 5");
        // After stop the move lands, so the freeze no longer pulls Steve back.
        assertEquals(5, steveX());
        assertTrue(run("trollaclite stop Nobody").contains("Player not online."));
    }

    @Test
    void scoreShowsScoreAndTrolls() {
        assertTrue(run("trollaclite score Steve").contains("Steve: score 0, trolls 0"));
        assertTrue(run("trollaclite score Nobody").contains("Player not online."));
    }

    @Test
    void listShowsEveryTroll() {
        // Compares with ALL's own toString, so the assertion holds whatever trolls ALL lists.
        assertTrue(run("trollaclite list").contains("Trolls: " + LiteTrolls.ALL));
    }

    @Test
    void reloadTakesUpChangedHintsSettingForHelp() throws Exception {
        // The bare command prints help; with the shipped config the upgrade hint is on.
        assertTrue(run("trollaclite").contains("§7Need more? §6/trollaclite upgrade"));
        Path config = dir.toPath().resolve("TrollACLite/config.yml");
        // Edits the shipped file in place rather than calling configure, so every other key keeps
        // its shipped value.
        Files.writeString(config, Files.readString(config).replace("upgrade_hints: true", "upgrade_hints: false"));
        assertTrue(run("trollaclite reload").contains("TrollAC Lite config reloaded."));
        String help = run("trollaclite help");
        assertTrue(help.contains("/trollaclite troll <player> <troll> [seconds] | stop <player>"));
        assertFalse(help.contains("Need more?"));
    }

    @Test
    void upgradeListsFeaturesAndWhereToGetThem() {
        String shown = run("trollaclite upgrade");
        assertTrue(shown.contains("§6§lTrollAC (full) §7vs §eLite"));
        assertTrue(shown.contains("§7Get it: §b(see the TrollAC website)"));
    }

    @Test
    void adminJoinNoteAfter100TicksOncePerRun() {
        // op lets Admin pass any node whose default is op.
        run("join Admin op");
        assertFalse(ticks(99).contains("[Admin]"));
        // The note comes on exactly the 100th tick, five seconds after the join, and goes only to
        // the op.
        String note = ticks(1);
        assertTrue(note.contains("[Admin] message: §8[§6TrollAC Lite§8] §7You're running the lite edition."));
        assertFalse(note.contains("[Steve]"));
        run("quit Admin");
        run("join Admin op");
        // A second join in the same server run gets no note, so it is shown once per run, not once
        // per join.
        assertFalse(ticks(100).contains("[Admin]"));
    }

    @Test
    void quitEndsARunningTroll() {
        run("trollaclite troll Steve freeze 10");
        run("quit Steve");
        run("join Steve");
        run("move Steve 5 64 5");
        // The rejoined Steve moves freely, so quitting dropped the 10 second freeze.
        assertEquals(5, steveX());
    }

    @Test
    void hooksThroughEventBusAndCountsEachFlagOnce() {
        // startup comes from start, with no grimac.api property set, so the event bus path is the
        // one taken.
        assertTrue(startup.contains("[INFO] [TrollACLite] Hooked into GrimAC (event bus API)."));
        flag("Steve", "Reach A");
        // One Reach A flag raises the score to 3 without a troll.
        assertTrue(run("trollaclite score Steve").contains("Steve: score 3, trolls 0"));
    }

    @Test
    void hooksThroughLegacyEventWhenNoServiceIsOffered() throws Exception {
        // Set only around restart, where plugins are built and enabled, and cleared in finally so
        // no later test sees it.
        System.setProperty("grimac.api", "legacy");
        try {
            assertTrue(restart(getClass().getClassLoader()).contains("[INFO] [TrollACLite] Hooked into GrimAC (legacy Bukkit event API)."));
        } finally {
            System.clearProperty("grimac.api");
        }
        flag("Steve", "Reach A");
        assertTrue(run("trollaclite score Steve").contains("Steve: score 3, trolls 0"));
    }

    @Test
    void withoutGrimACWarnsAndCommandsStillWork() throws Exception {
        // Hides the GrimAC stand-in's plugin.yml, so the server loads this plugin alone.
        ClassLoader alone = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                List<URL> found = Collections.list(getParent().getResources(name));
                // Matched by the URL of the stubs' grimac module, whose resources sit under that
                // path.
                found.removeIf(u -> u.toString().contains("/stubs/grimac/"));
                return Collections.enumeration(found);
            }
        };
        assertTrue(restart(alone).contains("[WARNING] [TrollACLite] GrimAC is not installed"));
        assertTrue(run("trollaclite score Steve").contains("Steve: score 0, trolls 0"));
    }

    @Test
    void scoreAddsWeightDropsRepeatsAndIgnoresNoisyChecks() throws Exception {
        // Decay is off, so the score is only the sum of the flags' weights.
        configure("decay_per_second: 0\n");
        flag("Steve", "Reach A");
        flag("Steve", "Reach A");
        flag("Steve", "Reach B");
        assertTrue(flag("Steve", "BadPacketsA").contains("GrimAC flagged Steve for BadPacketsA, which Lite ignores."));
        assertFalse(flag("Steve", "Bad Packets B").contains("which Lite ignores"));
        // Reach A adds 3, the repeated Reach A adds nothing, Reach B adds 3, and neither
        // BadPacketsA nor Bad Packets B raises it, so the total is 6.
        assertTrue(run("trollaclite score Steve").contains("Steve: score 6, trolls 0"));
    }

    @Test
    void trollsAtTrollAtThenWaitsOutTheCooldown() throws Exception {
        // With troll_at 6, Reach A reaches 3 and nothing happens; Reach B reaches 6 and trolls
        // with slow; Reach C reaches 9, but the 60 second cooldown blocks a second troll, so
        // trolls stays 1.
        configure("decay_per_second: 0\ntroll_at: 6\ntroll_cooldown_seconds: 60\nauto_trolls: [slow]\n");
        assertFalse(flag("Steve", "Reach A").contains("[Steve]"));
        String trolled = flag("Steve", "Reach B");
        assertTrue(trolled.contains("[Steve] effect SLOWNESS"));
        assertTrue(trolled.contains("[INFO] [TrollACLite] Trolling Steve with slow (Reach B, score 6)"));
        assertFalse(flag("Steve", "Reach C").contains("[Steve]"));
        assertTrue(run("trollaclite score Steve").contains("Steve: score 9, trolls 1"));
    }

    @Test
    void punishesOnceAfterTwoTrollsAndFifteenSecondsButNeverBypass() throws Exception {
        // With troll_at 3 and no cooldown, each of Steve's first three flags trolls; scores run 3,
        // 6, 9, and none of them punishes, though each passes punish_at.
        configure("decay_per_second: 0\ntroll_at: 3\ntroll_cooldown_seconds: 0\npunish_at: 3\n"
                + "punish_command: \"ban %player% Cheating (%check%)\"\nauto_trolls: [slow]\n");
        // Alex holds trollaclite.bypass by name; everything Alex's flags print is gathered and
        // must never mention Alex.
        run("join Alex trollaclite.bypass");
        StringBuilder alex = new StringBuilder();
        for (String check : List.of("Reach A", "Reach B", "Reach C")) {
            String said = flag("Steve", check);
            assertTrue(said.contains("[Steve] effect SLOWNESS"));
            assertFalse(said.contains("Punishing"));
            alex.append(flag("Alex", check));
        }
        // Waits 15 seconds of real time, not ticks, before the fourth flag.
        Thread.sleep(15_000);
        String punished = flag("Steve", "Reach D");
        assertTrue(punished.contains("[WARNING] [TrollACLite] Punishing Steve (Reach D, score 12)"));
        // The kick reason is the words after the name in punish_command, with %check% filled in;
        // the server's ban line kicks with them.
        assertTrue(punished.contains("[Steve] kicked: Cheating (Reach D)"));
        alex.append(flag("Alex", "Reach D"));
        assertFalse(alex.toString().contains("Alex"));
        run("join Steve");
        // The ban only kicked, so Steve can rejoin, and a further flag does not punish him again.
        assertFalse(flag("Steve", "Reach E").contains("Punishing"));
    }
}
