// Stand-in für Fabric API (HudElementRegistry): hält die HUD-Elemente in Zeichenreihenfolge. Die
// Vanilla-Plätze sind vorbelegt (ein Vanilla-Element zeichnet nichts, vermerkt aber seine Id in
// VANILLA_DRAWN und seine Pose in VANILLA_POSE); replaceElement setzt den Ersatz in denselben Platz und reicht das Original hinein.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    /** Host: Elemente in Zeichenreihenfolge (Id → aktuelles Element). */
    public static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();
    /** Host: Ids der Vanilla-Originale, die seit dem letzten clear() gezeichnet wurden. */
    public static final List<Identifier> VANILLA_DRAWN = new ArrayList<>();
    /** Host: die 2D-Pose, mit der ein Vanilla-Original zuletzt gezeichnet wurde (Id → Kopie der Matrix). */
    public static final Map<Identifier, org.joml.Matrix3x2f> VANILLA_POSE = new LinkedHashMap<>();

    static {
        // Vanilla slots draw nothing in this stub; in Fabric they run the game's own HUD
        // rendering.
        for (Identifier id : VanillaHudElements.ALL) ELEMENTS.put(id, (g, d) -> {
            VANILLA_DRAWN.add(id);
            VANILLA_POSE.put(id, new org.joml.Matrix3x2f(g.pose()));
        });
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.remove(id);
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.getOrDefault(id, (g, d) -> VANILLA_DRAWN.add(id));
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** Host: alle Elemente der Reihe nach zeichnen. */
    public static void extractAll(GuiGraphicsExtractor g, DeltaTracker delta) {
        for (HudElement e : new ArrayList<>(ELEMENTS.values())) e.extractRenderState(g, delta);
    }
}
