/*
 * Bridges flag events from the anti-cheat plugin into a FlagSink, resolving every plugin type by
 * reflection. hook() first checks that the plugin is loaded, then tries the service-registered
 * event bus and, if that returns false or throws, registers a Bukkit event executor for the older
 * event class. Both routes feed onFlag, which reads the user, check, UUID and names through call()
 * and passes them to the sink. Any failure while reading is logged at fine level and that flag is
 * dropped.
 */
package dev.brabevia.trollaclite;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Connects to GrimAC's flag events and feeds them into the TrollAC Lite
 * score engine through a {@link FlagSink}.
 *
 * All GrimAC types are resolved reflectively so this file never needs the
 * GrimAC artifact at compile time and won't crash if it's missing.
 */
final class GrimHook {

    /** Receives every flag the grim bridge forwards. */
    interface FlagSink {
        /**
         * Called once per forwarded flag, with values exactly as the event objects return them.
         */
        void flag(UUID uuid, String playerName, String checkName);
    }

    private final TrollACLite plugin;
    private final FlagSink sink;

    GrimHook(TrollACLite plugin, FlagSink sink) {
        this.plugin = plugin;
        this.sink = sink;
    }

    /**
     * Returns true as soon as one route subscribes, and false when the plugin is absent or both
     * routes fail. Catching Throwable lets linkage errors from a mismatched API fall through to
     * the next route instead of aborting.
     */
    boolean hook() {
        if (Bukkit.getPluginManager().getPlugin("GrimAC") == null) {
            plugin.getLogger().warning("GrimAC is not installed – no automatic detection. "
                    + "Get it at https://modrinth.com/plugin/grimac");
            return false;
        }

        // Preferred: the GrimAC event-bus API (ac.grim.grimac.api), obtained
        // through the Bukkit services manager.
        try {
            if (hookEventBus()) {
                return true;
            }
        } catch (Throwable t) {
            plugin.getLogger().fine("Event bus hook failed: " + t);
        }

        // Fallback: the legacy Bukkit FlagEvent.
        try {
            if (hookBukkitEvent()) {
                return true;
            }
        } catch (Throwable t) {
            plugin.getLogger().fine("Bukkit event hook failed: " + t);
        }

        plugin.getLogger().severe("Could not hook into this GrimAC version.");
        return false;
    }

    private boolean hookEventBus() throws Exception {
        Class<?> apiClass = Class.forName("ac.grim.grimac.api.GrimAbstractAPI");
        RegisteredServiceProvider<?> rsp =
                Bukkit.getServicesManager().getRegistration(apiClass);
        // No registered provider means the event bus route reports false, so the Bukkit event
        // route is tried instead.
        if (rsp == null) return false;
        Object api = rsp.getProvider();
        Object bus = apiClass.getMethod("getEventBus").invoke(api);

        Class<?> flagEvent = Class.forName("ac.grim.grimac.api.event.events.FlagEvent");
        Class<?> listenerIface = Class.forName("ac.grim.grimac.api.event.GrimEventListener");

        // A dynamic proxy stands in for the listener interface, which cannot be implemented
        // without the API at compile time. The Object methods are answered explicitly because the
        // proxy routes them through this handler as well, and returning null for hashCode or
        // equals would throw on unboxing.
        Object listener = Proxy.newProxyInstance(
                plugin.getClass().getClassLoader(),
                new Class[] { listenerIface },
                (proxy, m, args) -> {
                    if ("handle".equals(m.getName()) && args != null && args.length == 1) {
                        onFlag(args[0]);
                        return null;
                    }
                    if ("hashCode".equals(m.getName())) return System.identityHashCode(proxy);
                    if ("equals".equals(m.getName())) return proxy == args[0];
                    if ("toString".equals(m.getName())) return "TrollACLiteListener";
                    return null;
                });

        // getMethod matches exact parameter types, so a bus whose subscribe has a different
        // signature throws NoSuchMethodException, and hook() moves on to the fallback.
        Method subscribe = bus.getClass().getMethod(
                "subscribe", Object.class, Class.class, listenerIface);
        subscribe.invoke(bus, plugin, flagEvent, listener);
        plugin.getLogger().info("Hooked into GrimAC (event bus API).");
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean hookBukkitEvent() throws Exception {
        Class<? extends Event> flagEvent = (Class<? extends Event>)
                Class.forName("ac.grim.grimac.api.events.FlagEvent");
        // An empty Listener is enough because the executor lambda does the work. MONITOR priority
        // with ignoreCancelled=true forwards only flags that are still uncancelled after the other
        // listeners have run.
        Bukkit.getPluginManager().registerEvent(flagEvent, new Listener() {},
                EventPriority.MONITOR, (listener, event) -> {
                    if (flagEvent.isInstance(event)) onFlag(event);
                }, plugin, true);
        plugin.getLogger().info("Hooked into GrimAC (legacy Bukkit event API).");
        return true;
    }

    // ------------------------------------------------------------------
    // Single flag entry point shared by both hooks.
    // ------------------------------------------------------------------

    private void onFlag(Object event) {
        try {
            // getUser is tried first and getPlayer second. The user object must return a UUID from
            // getUniqueId, otherwise the cast throws and the catch below drops the flag.
            Object user = call(event, "getUser", "getPlayer");
            Object check = call(event, "getCheck");
            UUID uuid = (UUID) call(user, "getUniqueId");
            // String.valueOf turns a null name into the text "null" rather than failing.
            String name = String.valueOf(call(user, "getName"));
            String checkName = String.valueOf(call(check, "getCheckName"));
            sink.flag(uuid, name, checkName);
        } catch (Throwable t) {
            plugin.getLogger().fine("Could not read Grim flag: " + t);
        }
    }

    /** Invokes the first method that exists on target among the given names. */
    private static Object call(Object target, String... names) throws Exception {
        for (String n : names) {
            try {
                // getMethod finds only public methods. setAccessible lets a public method declared
                // on a non-public implementation class be invoked.
                Method m = target.getClass().getMethod(n);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        // Every name failed, and the exception reports the first name tried.
        throw new NoSuchMethodException(names[0]);
    }
}
