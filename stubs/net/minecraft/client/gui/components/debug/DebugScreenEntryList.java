// Stand-in für Minecraft 26.x (DebugScreenEntryList, Feld Minecraft.debugEntries): hält, ob das
// F3-Overlay sichtbar ist (Feld overlayVisible, vom Host gesetzt) und den Status je Eintrag.
package net.minecraft.client.gui.components.debug;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class DebugScreenEntryList {
    public boolean overlayVisible;
    public final Map<Identifier, DebugScreenEntryStatus> statuses = new HashMap<>();

    public boolean isOverlayVisible() { return overlayVisible; }

    public void setStatus(Identifier entry, DebugScreenEntryStatus status) { statuses.put(entry, status); }

    public DebugScreenEntryStatus getStatus(Identifier entry) {
        return statuses.getOrDefault(entry, DebugScreenEntryStatus.NEVER);
    }
}
