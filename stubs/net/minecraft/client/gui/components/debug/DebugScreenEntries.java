// Stand-in für Minecraft 26.x (DebugScreenEntries): Ids der F3-Einträge, die die Mod schaltet.
package net.minecraft.client.gui.components.debug;

import net.minecraft.resources.Identifier;

public final class DebugScreenEntries {
    private DebugScreenEntries() {}

    public static final Identifier ENTITY_HITBOXES = Identifier.fromNamespaceAndPath("minecraft", "entity_hitboxes");
}
