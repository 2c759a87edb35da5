// Stands in for the GrimAC plugin: its event bus, which hands each event to the listeners of its class.
package ac.grim.grimac.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {
    private final Map<Class<?>, List<GrimEventListener>> listeners = new HashMap<>();

    public void subscribe(Object owner, Class<?> eventClass, GrimEventListener listener) {
        listeners.computeIfAbsent(eventClass, k -> new ArrayList<>()).add(listener);
    }

    public void post(Object event) {
        for (GrimEventListener l : listeners.getOrDefault(event.getClass(), List.of())) l.handle(event);
    }
}
