// Stand-in für Minecraft 26.x (net.minecraft.util.Unit): Platzhalterwert für Komponenten ohne Inhalt.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
