// Stand-in für Minecraft 26.x (net.minecraft.client.gui.components.EditBox): Textfeld, das seinen
// Wert hält; getippte Zeichen hängen an, Rücktaste (42) löscht, der Responder hört jede Änderung.
// Gezeichnet wird der Wert (oder der Hinweis) als Text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; if (value.length() > maxLength) setValue(value); }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setValue(String v) {
        String n = v == null ? "" : v.length() > maxLength ? v.substring(0, maxLength) : v;
        if (n.equals(value)) return;
        value = n;
        if (responder != null) responder.accept(value);
    }

    @Override public boolean charTyped(CharacterEvent e) {
        if (!visible || !isFocused()) return false;
        // This appends at the end. The game's box inserts at the cursor and drops characters not
        // allowed in chat.
        setValue(value + new String(Character.toChars(e.codepoint())));
        return true;
    }

    @Override public boolean keyPressed(KeyEvent e) {
        if (!visible || !isFocused()) return false;
        if (e.key() == 42 && !value.isEmpty()) { setValue(value.substring(0, value.length() - 1)); return true; }
        return false;
    }

    /**
     * bordered is ignored here, while the game draws the frame and cursor.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        if (!visible) return;
        if (!value.isEmpty()) g.text(font, value, x, y, 0xFFE0E0E0, true);
        else if (hint != null && !isFocused()) g.text(font, hint, x, y, 0xFF707070, true);
    }
}
