// Stand-in für Minecraft 26.x (net.minecraft.world.entity.EquipmentSlot): Ausrüstungsplätze.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE
}
