// Stand-in für Minecraft 26.x (net.minecraft.client.CloudStatus): Wolken-Einstellung.
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
