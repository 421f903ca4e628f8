// Stand-in für Minecraft 26.x (net.minecraft.world.level.block.Block): Blockart mit Name, Kartenfarbe und Art (Luft, flüssig, fest).
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block implements ItemLike {
    private final Identifier id;
    private final String displayName;
    private final MapColor mapColor;
    private final boolean air, liquid, solid;
    private final BlockState defaultState;
    /** Wird von BlockItem gesetzt. */
    public Item item;

    public Block(Identifier id, String displayName, MapColor mapColor, boolean air, boolean liquid, boolean solid) {
        this.id = id;
        this.displayName = displayName;
        this.mapColor = mapColor;
        this.air = air;
        this.liquid = liquid;
        this.solid = solid;
        this.defaultState = new BlockState(this);
    }

    public Identifier id() { return id; }
    /**
     * A literal English name here, whereas Minecraft gives a translatable block name.
     */
    public Component getName() { return Component.literal(displayName); }
    public MapColor defaultMapColor() { return mapColor; }
    public boolean isAir() { return air; }
    public boolean isLiquid() { return liquid; }
    public boolean isSolid() { return solid; }
    public BlockState defaultBlockState() { return defaultState; }

    @Override public Item asItem() {
        Item air = Items.AIR; // lädt die Items, damit BlockItems ihren Block kennen
        return item != null ? item : air;
    }

    @Override public String toString() { return "Block{" + id + "}"; }
}
