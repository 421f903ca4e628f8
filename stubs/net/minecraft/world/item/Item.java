// Stand-in für Minecraft 26.x (net.minecraft.world.item.Item): Gegenstandsart mit Name, Haltbarkeit, Stapelgröße und Standard-Komponenten.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Identifier id;
    private final String displayName;
    private final int maxDamage;
    private final int maxStackSize;
    private final Set<DataComponentType<?>> components = new HashSet<>();

    public Item(Identifier id, String displayName, int maxDamage, int maxStackSize) {
        this.id = id;
        this.displayName = displayName;
        this.maxDamage = maxDamage;
        this.maxStackSize = maxStackSize;
    }

    public Identifier id() { return id; }
    /**
     * A literal English name here, whereas Minecraft gives a translatable name.
     */
    public Component getName() { return Component.literal(displayName); }
    public int getMaxDamage() { return maxDamage; }
    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Komponenten, die jeder Stapel dieses Items hat. */
    public Set<DataComponentType<?>> components() { return components; }

    @Override public Item asItem() { return this; }

    @Override public String toString() { return id.toString(); }
}
