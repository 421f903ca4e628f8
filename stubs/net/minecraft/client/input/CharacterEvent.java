// Stand-in für Minecraft 26.x (net.minecraft.client.input.CharacterEvent): ein getipptes Zeichen.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) { this(codepoint, 0); }
}
