// Stands in for the Bukkit server API: hands an event to a listener.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface EventExecutor {
    /**
     * Bukkit's throws EventException.
     */
    void execute(Listener listener, Event event) throws Exception;
}
