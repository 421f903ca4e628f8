// Stand-in für Fabric API (net.fabricmc.fabric.api.event.Event): hält die registrierten Handler
// in Reihenfolge; der Host geht handlers() durch und ruft sie auf.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T handler) { handlers.add(handler); }

    /** Host: alle registrierten Handler in Reihenfolge. */
    public List<T> handlers() { return handlers; }
}
