// Stand-in für Minecraft 26.x (net.minecraft.server.Services): trägt nur den Sitzungsdienst,
// den Minecraft.services() liefert.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public record Services(MinecraftSessionService sessionService) {
}
