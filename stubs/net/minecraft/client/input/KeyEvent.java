// Stand-in für Minecraft 26.x (net.minecraft.client.input.KeyEvent): Tastendruck; key ist der
// SDL/USB-HID-Scancode (Enter 40, Escape 41, Rücktaste 42).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) { this(key, key, 0); }
}
