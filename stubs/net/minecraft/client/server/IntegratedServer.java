// Stand-in für Minecraft 26.x (IntegratedServer): Einzelspieler-Server ohne Welt; execute führt sofort
// aus, Befehle landen in getCommands().performed.
package net.minecraft.client.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class IntegratedServer {
    private final Commands commands = new Commands();

    public void execute(Runnable task) { task.run(); }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack("Server"); }
}
