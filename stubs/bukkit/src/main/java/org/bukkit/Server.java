// Stands in for the Bukkit server API: a server that loads plugins, runs ticks and reads console lines.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println(message); }
        public String getName() { return "CONSOLE"; }
    };
    private boolean running = true;

    /** Loads every plugin.yml that the loader sees, with data folders under folder, and enables them. */
    public Server(File folder, ClassLoader loader) throws Exception {
        Bukkit.server = this;
        for (URL yml : Collections.list(loader.getResources("plugin.yml"))) {
            PluginDescriptionFile d = new PluginDescriptionFile(yml);
            JavaPlugin p = (JavaPlugin) loader.loadClass(d.getMain()).getDeclaredConstructor().newInstance();
            p.init(this, d, yml, new File(folder, d.getName()));
            pluginManager.add(p);
            for (String c : d.getCommands().keySet()) commands.put(c.toLowerCase(Locale.ROOT), p);
        }
        // Every plugin is built before any enables, in the order the loader lists plugin.yml
        // files; Bukkit also orders plugins by depend and softdepend, which is ignored here.
        for (JavaPlugin p : pluginManager.getPlugins()) p.onEnable();
    }

    public static void main(String[] args) throws Exception {
        URL[] jars = new URL[args.length];
        for (int i = 0; i < args.length; i++) jars[i] = new File(args[i]).toURI().toURL();
        Server server = new Server(new File("plugins"), new URLClassLoader(jars));
        System.out.println("Stand-in server running; type a command, or stop.");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) lines.add(in.nextLine());
        });
        reader.setDaemon(true);
        reader.start();
        // 20 ticks a second; console lines run on this thread between ticks.
        while (server.running) {
            Thread.sleep(50);
            try {
                server.tick();
                for (String line; server.running && (line = lines.poll()) != null; ) {
                    if (!line.isBlank()) server.dispatchCommand(server.console, line);
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        System.exit(0);
    }

    public void tick() { scheduler.tick(); }

    /** Runs a console line: a plugin's command, or a host line for what players and the server do. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] a = line.trim().split("\\s+");
        String[] rest = Arrays.copyOfRange(a, 1, a.length);
        JavaPlugin owner = commands.get(a[0].toLowerCase(Locale.ROOT));
        // No permission check and no usage text here; Bukkit checks the command's declared
        // permission first and sends its usage when onCommand returns false.
        if (owner != null) return owner.onCommand(sender, new Command(), a[0], rest);
        switch (a[0]) {
            case "join": {
                boolean op = a.length > 2 && a[2].equals("op");
                Player p = new Player(this, a[1], new Location(world, 0, 64, 0, 0, 0), op,
                        Set.of(Arrays.copyOfRange(a, op ? 3 : 2, a.length)));
                players.put(a[1].toLowerCase(Locale.ROOT), p);
                System.out.println(a[1] + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(p));
                return true;
            }
            case "move":
                getPlayer(a[1]).move(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                return true;
            case "quit":
                quit(getPlayer(a[1]));
                return true;
            case "ban":
                // Only kicks, with the words after the name as reason; the vanilla ban also puts
                // the name on the ban list, so a rejoin would fail there.
                getPlayer(a[1]).kickPlayer(a.length > 2 ? String.join(" ", Arrays.copyOfRange(a, 2, a.length)) : "Banned");
                return true;
            case "stop":
                for (JavaPlugin p : pluginManager.getPlugins()) p.onDisable();
                running = false;
                return true;
            default:
                sender.sendMessage("Unknown command. Host lines: join NAME [op] [PERMISSION...], move NAME X Y Z, quit NAME, ban NAME [REASON], stop");
                return false;
        }
    }

    public void quit(Player p) {
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        System.out.println(p.getName() + " left the game");
        pluginManager.callEvent(new PlayerQuitEvent(p));
    }

    public Player getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public String getVersion() { return "stand-in server 1.0"; }
}
