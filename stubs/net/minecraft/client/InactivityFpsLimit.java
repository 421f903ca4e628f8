// Stand-in für Minecraft 26.x (net.minecraft.client.InactivityFpsLimit): FPS-Drossel bei Inaktivität.
package net.minecraft.client;

public enum InactivityFpsLimit { MINIMIZED, AFK }
