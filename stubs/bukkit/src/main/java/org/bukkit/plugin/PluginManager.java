// Stands in for the Bukkit server API: the loaded plugins, their permission defaults and event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Class<?> type, Listener listener, EventPriority priority, EventExecutor executor) { }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void add(JavaPlugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
        plugin.getDescription().getPermissions().forEach((node, spec) -> {
            if (spec instanceof Map<?, ?> m && m.get("default") != null) permissionDefaults.put(node, String.valueOf(m.get("default")));
        });
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public Collection<JavaPlugin> getPlugins() { return plugins.values(); }

    /** "true", "false" or "op", as a loaded plugin.yml declares it; an undeclared node is op's. */
    public String getPermissionDefault(String node) { return permissionDefaults.getOrDefault(node, "op"); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Public methods only; Bukkit also registers non-public handler methods that the
        // listener's class declares.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null) continue;
            m.setAccessible(true);
            // A handler with no parameter, or one whose parameter is not an Event, throws here;
            // Bukkit logs such a method and skips it.
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, h.priority(),
                    (l, e) -> m.invoke(l, e), plugin, h.ignoreCancelled());
        }
    }

    /** No event here can be cancelled, so ignoreCancelled never skips a handler. */
    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, JavaPlugin plugin, boolean ignoreCancelled) {
        handlers.add(new Handler(type, listener, priority, executor));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.type().isInstance(event)) continue;
            try {
                h.executor().execute(h.listener(), event);
            } catch (Exception e) {
                System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + h.listener());
                e.printStackTrace(System.out);
            }
        }
    }
}
