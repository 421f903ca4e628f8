// Stand-in für Minecraft 26.x (net.minecraft.world.entity.player.Player): Spieler mit Profil, Inventar (auch für Hand/Rüstung),
// Hunger, Spielmodus und Angriffsstärke. Nur die Member, die die Mod aufruft (plus Setter für Host und Tests).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private GameType gameMode = GameType.SURVIVAL;
    private float attackStrength = 1f;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public Component getName() { return Component.literal(gameProfile.name()); }

    public Inventory getInventory() { return inventory; }

    public FoodData getFoodData() { return foodData; }

    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType mode) { gameMode = mode; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    /**
     * Fixed at the standing value; Minecraft lowers eye height when crouching, swimming or
     * gliding.
     */
    @Override public float getEyeHeight() { return 1.62f; }

    /** 1 = voll aufgeladen. */
    public float getAttackStrengthScale(float partialTick) { return attackStrength; }
    /**
     * getAttackStrengthScale ignores partialTick and returns this stored value, whereas Minecraft
     * computes it from the ticks since the last swing.
     */
    public void setAttackStrengthScale(float v) { attackStrength = v; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        int i = inventory.slotOf(slot);
        return i >= 0 ? inventory.getItem(i) : super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int i = inventory.slotOf(slot);
        if (i >= 0) inventory.setItem(i, stack);
        else super.setItemSlot(slot, stack);
    }
}
