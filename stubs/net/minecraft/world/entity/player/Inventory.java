// Stand-in für Minecraft 26.x (net.minecraft.world.entity.player.Inventory): 36 Plätze + Rüstung (36-39) + Zweithand (40), gewählter Hotbar-Platz.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public ItemStack getSelectedItem() { return items[selected]; }

    /** Legt den Stapel in den ersten freien der 36 Plätze; false, wenn alles voll ist. */
    public boolean add(ItemStack stack) {
        // Unlike Minecraft, this never merges into a partly filled stack of the same item and
        // stores the given stack itself with its count unchanged.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items[i].isEmpty()) { items[i] = stack; return true; }
        }
        return false;
    }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Inventarplatz eines Ausrüstungsplatzes, -1 wenn keiner. */
    public int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> SLOT_OFFHAND;
            default -> -1;
        };
    }
}
