// Stand-in für Minecraft 26.x (DebugScreenEntryStatus): Sichtbarkeit eines F3-Eintrags.
package net.minecraft.client.gui.components.debug;

public enum DebugScreenEntryStatus { ALWAYS_ON, IN_OVERLAY, NEVER }
