// Stand-in für Minecraft 26.x (net.minecraft.core.HolderLookup): nur der Typ Provider für die Welterzeugung.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
