// Stands in for the GrimAC plugin: its API, offered through Bukkit's services manager.
package ac.grim.grimac.api;

import ac.grim.grimac.api.event.EventBus;

/**
 * Only the event bus is offered, unlike GrimAC's API, which has more methods.
 */
public interface GrimAbstractAPI {
    EventBus getEventBus();
}
