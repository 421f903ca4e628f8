// Stand-in für Minecraft 26.x (net.minecraft.client.gui.components.AbstractWidget): Lage, Sichtbarkeit
// und Fokus eines Bedienelements; Eingaben tun im Grundfall nichts.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    public boolean visible = true;
    public boolean active = true;
    protected Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return visible && active && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {}
    /**
     * Any mouse button inside the bounds counts here, with no click sound, unlike the game's
     * widget.
     */
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) { return isMouseOver(e.x(), e.y()); }
    public boolean keyPressed(KeyEvent e) { return false; }
    public boolean charTyped(CharacterEvent e) { return false; }
}
