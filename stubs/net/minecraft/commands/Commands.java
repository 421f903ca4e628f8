// Stand-in für Minecraft 26.x (net.minecraft.commands.Commands): führt nichts aus, merkt sich jeden
// Befehl (ohne führenden Schrägstrich) in Reihenfolge.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Commands {
    /** Host: alle ausgeführten Befehle. */
    public final List<String> performed = new CopyOnWriteArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performed.add(command.startsWith("/") ? command.substring(1) : command);
    }
}
