// Stand-in für Minecraft 26.x (net.minecraft.client.gui.screens.Screen): Grundklasse der Bildschirme.
// init(Minecraft, w, h) setzt Größe, Minecraft und Font und ruft init(); die Eingabe-Methoden geben
// Klicks, Tasten und Zeichen an die Bedienelemente weiter; Escape (41) schließt.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        widgets.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Host: die Bedienelemente des Bildschirms. */
    public List<AbstractWidget> children() { return widgets; }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {}

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        for (AbstractWidget w : widgets) w.extractRenderState(g, mx, my, partialTick);
    }

    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        for (AbstractWidget w : widgets) {
            if (w.isMouseOver(e.x(), e.y()) && w.mouseClicked(e, doubleClick)) {
                setFocused(w);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    /**
     * Release and drag reach no widget here, while the game's screen forwards them to the focused
     * child.
     */
    public boolean mouseReleased(MouseButtonEvent e) { return false; }
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return false; }
    /**
     * Scrolling reaches no widget here; the game's screen passes it to the child under the mouse.
     */
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) { return false; }

    /**
     * Tab and arrow keys move no focus here, unlike the game's screen.
     */
    public boolean keyPressed(KeyEvent e) {
        if (e.key() == 41 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(e);
    }

    public boolean keyReleased(KeyEvent e) { return false; }

    public boolean charTyped(CharacterEvent e) { return focused != null && focused.charTyped(e); }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }

    public void removed() {}

    public boolean isPauseScreen() { return true; }
}
