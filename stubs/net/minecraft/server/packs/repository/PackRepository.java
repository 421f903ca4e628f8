// Stand-in für Minecraft 26.x (net.minecraft.server.packs.repository.PackRepository): hält die ausgewählten Pakete (vom Host gefüllt).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

public class PackRepository {
    /** Ausgewählte Pakete in Reihenfolge; Host und Tests fügen hier ein. */
    public final List<Pack> selected = new ArrayList<>(List.of(new Pack("vanilla", Component.literal("Default"))));

    public Collection<Pack> getSelectedPacks() { return selected; }
}
