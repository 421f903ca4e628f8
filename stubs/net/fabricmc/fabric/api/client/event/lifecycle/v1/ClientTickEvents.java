// Stand-in für Fabric API (ClientTickEvents): END_CLIENT_TICK hält die Tick-Handler; der Host ruft
// sie am Ende jedes Client-Ticks (z. B. über fireEndTick).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    /** Host: einen Tick-Abschluss an alle Handler melden. */
    public static void fireEndTick(Minecraft client) {
        for (EndTick h : END_CLIENT_TICK.handlers()) h.onEndTick(client);
    }
}
