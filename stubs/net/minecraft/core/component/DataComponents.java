// Stand-in für Minecraft 26.x (net.minecraft.core.component.DataComponents): die Komponenten-Schlüssel, die die Mod nennt.
package net.minecraft.core.component;

import net.minecraft.util.Unit;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Unit> GLIDER = new DataComponentType<>("glider");
}
