// Stand-in für Minecraft 26.x (net.minecraft.world.entity.LivingEntity): Leben, Absorption, Trankeffekte (Map), Ausrüstung je Slot,
// Gegenstand-Benutzen und Körper-/Kopfdrehung; einfache Felder und Setter. Nur die Member, die die Mod aufruft.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20f, maxHealth = 20f, absorption;
    public int hurtTime;
    public float yBodyRot;
    public float yHeadRot;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean usingItem;
    private int ticksUsingItem;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    // --- Leben ---
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0f, Math.min(maxHealth, h)); }
    public float getMaxHealth() { return maxHealth; }
    public void setMaxHealth(float m) { maxHealth = m; if (health > m) health = m; }
    public float getAbsorptionAmount() { return absorption; }
    /**
     * Only negatives are clamped; Minecraft also caps absorption at the entity's maximum
     * absorption.
     */
    public void setAbsorptionAmount(float a) { absorption = Math.max(0f, a); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    @Override public boolean isPickable() { return !isRemoved(); }

    // --- Drehung ---
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }

    // --- Effekte ---
    public boolean addEffect(MobEffectInstance e) {
        // Always replaces any existing instance and returns true; Minecraft can refuse an effect
        // and merges a new instance into an existing one.
        effects.put(e.getEffect(), e);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

    // --- Ausrüstung ---
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        ItemStack s = equipment.get(slot);
        return s != null ? s : ItemStack.EMPTY;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    // --- Benutzen ---
    public boolean isUsingItem() { return usingItem; }
    public int getTicksUsingItem() { return usingItem ? ticksUsingItem : 0; }
    /**
     * The hand is not checked; Minecraft starts use only if that hand holds an item and no item is
     * already in use.
     */
    public void startUsingItem(InteractionHand hand) { usingItem = true; ticksUsingItem = 0; }
    public void stopUsingItem() { usingItem = false; ticksUsingItem = 0; }
    /** Host: setzt, wie lange schon benutzt wird. */
    public void setTicksUsingItem(int t) { ticksUsingItem = t; }

    /** Host: ein Tick zählt Treffer-Zeit, Benutzdauer und Effektdauern weiter. */
    @Override public void tick() {
        if (hurtTime > 0) hurtTime--;
        if (usingItem) ticksUsingItem++;
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (!e.tick()) effects.remove(e.getEffect());
        }
    }
}
