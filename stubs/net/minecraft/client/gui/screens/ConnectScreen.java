// Stand-in für Minecraft 26.x (net.minecraft.client.gui.screens.ConnectScreen): verbindet nicht, öffnet
// nur sich selbst mit Ziel (address, server), damit Host/Test sehen, wohin verbunden werden sollte.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    public final Screen parent;
    public final ServerAddress address;
    public final ServerData server;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData server) {
        super(Component.literal("Verbinden"));
        this.parent = parent;
        this.address = address;
        this.server = server;
    }

    public static void startConnecting(Screen parent, Minecraft mc, ServerAddress address, ServerData server,
                                       boolean quickPlay, TransferState transfer) {
        mc.gui.setScreen(new ConnectScreen(parent, address, server));
    }
}
