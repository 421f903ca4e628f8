// Stand-in für Minecraft 26.x (net.minecraft.commands.CommandSourceStack): Absender eines Befehls (nur Name).
package net.minecraft.commands;

public record CommandSourceStack(String name) {
}
