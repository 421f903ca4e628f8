// Stand-in für Minecraft 26.x (Wert der Option preferredGraphicsBackend): das gewünschte Grafik-Backend.
package net.minecraft.client;

public enum PreferredGraphicsBackend { DEFAULT, OPENGL, VULKAN }
