// Stands in for the GrimAC plugin: a listener on its event bus.
package ac.grim.grimac.api.event;

public interface GrimEventListener {
    void handle(Object event);
}
