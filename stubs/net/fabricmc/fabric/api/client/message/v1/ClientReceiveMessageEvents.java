// Stand-in für Fabric API (ClientReceiveMessageEvents): GAME hält die Handler für Spiel-/Systemnachrichten;
// der Host ruft sie mit der Nachricht und dem Actionbar-Schalter (handlers()).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<Game> GAME = new Event<>();

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
