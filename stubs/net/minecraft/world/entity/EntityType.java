// Stand-in für Minecraft 26.x (net.minecraft.world.entity.EntityType): Entity-Art mit Name, Kategorie und Maßen; einige Konstanten.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    /**
     * Every constant is typed EntityType<Entity>, where Minecraft uses the concrete class such as
     * Player or Zombie.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", "Player", MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<Entity> ITEM = new EntityType<>("item", "Item", MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<Entity> ARMOR_STAND = new EntityType<>("armor_stand", "Armor Stand", MobCategory.MISC, 0.5f, 1.975f);
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie", "Zombie", MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Entity> SKELETON = new EntityType<>("skeleton", "Skeleton", MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<Entity> CREEPER = new EntityType<>("creeper", "Creeper", MobCategory.MONSTER, 0.6f, 1.7f);
    public static final EntityType<Entity> COW = new EntityType<>("cow", "Cow", MobCategory.CREATURE, 0.9f, 1.4f);
    public static final EntityType<Entity> PIG = new EntityType<>("pig", "Pig", MobCategory.CREATURE, 0.9f, 0.9f);
    public static final EntityType<Entity> SHEEP = new EntityType<>("sheep", "Sheep", MobCategory.CREATURE, 0.9f, 1.3f);
    public static final EntityType<Entity> SQUID = new EntityType<>("squid", "Squid", MobCategory.WATER_CREATURE, 0.8f, 0.8f);
    public static final EntityType<Entity> COD = new EntityType<>("cod", "Cod", MobCategory.WATER_AMBIENT, 0.5f, 0.3f);
    public static final EntityType<Entity> BAT = new EntityType<>("bat", "Bat", MobCategory.AMBIENT, 0.5f, 0.9f);
    public static final EntityType<Entity> AXOLOTL = new EntityType<>("axolotl", "Axolotl", MobCategory.AXOLOTLS, 0.75f, 0.42f);
    public static final EntityType<Entity> GLOW_SQUID = new EntityType<>("glow_squid", "Glow Squid", MobCategory.UNDERGROUND_WATER_CREATURE, 0.8f, 0.8f);

    private final Identifier id;
    private final String displayName;
    private final MobCategory category;
    private final float width, height;

    public EntityType(String path, String displayName, MobCategory category, float width, float height) {
        this.id = Identifier.withDefaultNamespace(path);
        this.displayName = displayName;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    public MobCategory getCategory() { return category; }
    /**
     * Gives a literal English name; Minecraft returns a translatable component for the type's key,
     * so the shown text depends on the language.
     */
    public Component getDescription() { return Component.literal(displayName); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override public String toString() { return id.toString(); }
}
