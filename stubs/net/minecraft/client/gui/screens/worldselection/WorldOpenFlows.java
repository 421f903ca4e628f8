// Stand-in für Minecraft 26.x (WorldOpenFlows): legt statt einer echten Welt einen Einzelspieler-Server,
// eine Verbindung, eine ClientLevel und einen LocalPlayer an, setzt mc.level / mc.player und schließt den Bildschirm.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void createFreshLevel(String name, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        // All arguments are ignored here; the game builds and starts a new world from them.
        minecraft.singleplayerServer = new IntegratedServer();
        minecraft.connection = new ClientPacketListener();
        ClientLevel level = new ClientLevel();
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level);
        minecraft.gui.setScreen(null);
    }
}
