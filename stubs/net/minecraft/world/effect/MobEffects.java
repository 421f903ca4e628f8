// Stand-in für Minecraft 26.x (net.minecraft.world.effect.MobEffects): einige registrierte Trankeffekte.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only thirteen of Minecraft's effects exist here.
 */
public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> SPEED = reg("speed", "Speed", 0x33EBFF);
    public static final Holder<MobEffect> SLOWNESS = reg("slowness", "Slowness", 0x8BAFE0);
    public static final Holder<MobEffect> HASTE = reg("haste", "Haste", 0xD9C043);
    public static final Holder<MobEffect> STRENGTH = reg("strength", "Strength", 0xFFC700);
    public static final Holder<MobEffect> JUMP_BOOST = reg("jump_boost", "Jump Boost", 0xFDFF84);
    public static final Holder<MobEffect> REGENERATION = reg("regeneration", "Regeneration", 0xCD5CAB);
    public static final Holder<MobEffect> RESISTANCE = reg("resistance", "Resistance", 0x9146F0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = reg("fire_resistance", "Fire Resistance", 0xFF9900);
    public static final Holder<MobEffect> WATER_BREATHING = reg("water_breathing", "Water Breathing", 0x98DAC0);
    public static final Holder<MobEffect> INVISIBILITY = reg("invisibility", "Invisibility", 0xF6F6F6);
    public static final Holder<MobEffect> NIGHT_VISION = reg("night_vision", "Night Vision", 0xC2FF66);
    public static final Holder<MobEffect> POISON = reg("poison", "Poison", 0x87A363);
    public static final Holder<MobEffect> ABSORPTION = reg("absorption", "Absorption", 0x2552A5);

    private static Holder<MobEffect> reg(String id, String name, int color) {
        // Names are literal English, and the stub MobEffect shows them as they are; Minecraft's
        // effects show a translated name.
        return BuiltInRegistries.MOB_EFFECT.register(Identifier.withDefaultNamespace(id), new MobEffect(name, color));
    }
}
