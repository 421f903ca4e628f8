// Stand-in für Minecraft 26.x (net.minecraft.core.component.DataComponentType): Schlüssel einer Item-Komponente (nur ein Name).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
