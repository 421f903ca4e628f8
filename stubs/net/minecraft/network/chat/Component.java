// Stand-in für Minecraft 26.x (net.minecraft.network.chat.Component): Text mit Stil und Anhängen; getString() liefert den reinen Text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Der ganze Text (eigener Text und alle Anhänge), ohne Formatierung. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
