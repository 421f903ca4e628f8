// Stand-in für Minecraft 26.x (net.minecraft.core.registries.BuiltInRegistries): Item- und Effekt-Registry, gefüllt von Items/MobEffects.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);

    static {
        // Lädt die Konstanten-Klassen, damit die Registries gefüllt sind.
        Object o = net.minecraft.world.item.Items.AIR;
        o = net.minecraft.world.effect.MobEffects.SPEED;
    }
}
