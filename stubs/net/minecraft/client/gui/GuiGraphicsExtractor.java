// Stand-in für Minecraft 26.x (net.minecraft.client.gui.GuiGraphicsExtractor): zeichnet nichts, hält
// aber jeden gezeichneten Text in Reihenfolge (drawn) und jede gezeichnete Textur (textures), zählt
// Füllflächen und führt die 2D-Pose (JOML Matrix3x2fStack) und den Scissor-Stapel.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionfc;
import org.joml.Vector3fc;

public class GuiGraphicsExtractor {
    /** Host: alle gezeichneten Texte (auch Tooltips) in Reihenfolge. */
    public final List<String> drawn = new ArrayList<>();
    /** Host: Anzahl der Füllflächen, Items, Texturen und Entity-Vorschauen. */
    public int fills, items, blits, entities;
    /** Host: alle gezeichneten Texturen (je einmal, in Reihenfolge). */
    public final Set<Identifier> textures = new LinkedHashSet<>();
    private final int guiWidth, guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Mit der GUI-Größe des Fensters. */
    public GuiGraphicsExtractor() {
        this(Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int color) { fills++; }
    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) { fills++; }
    public void outline(int x, int y, int w, int h, int color) { fills += 4; }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { drawn.add(text); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { drawn.add(text.getString()); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text, x, y, color, true); }
    public void centeredText(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); }

    public void item(ItemStack stack, int x, int y) { items++; }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int w, int h, int uWidth, int vHeight, int texW, int texH) { blits++; textures.add(texture); }
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int w, int h, int texW, int texH) { blits++; textures.add(texture); }

    /**
     * Coordinates are pushed as given, with no pose transform and no intersection with the current
     * top, unlike the game's scissor stack.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) { scissors.push(new int[] {x0, y0, x1, y1}); }
    /**
     * An unmatched call quietly does nothing here, while the game's scissor stack throws
     * IllegalStateException when it is empty.
     */
    public void disableScissor() { scissors.poll(); }

    /**
     * The game draws tooltips deferred, at the end of the frame. Here the text is added to drawn
     * at call time, so its place follows the call order.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) { drawn.add(text.getString()); }

    public void entity(EntityRenderState state, float scale, Vector3fc translation, Quaternionfc rotation,
                       Quaternionfc overrideCameraAngle, int x0, int y0, int x1, int y1) { entities++; }
}
