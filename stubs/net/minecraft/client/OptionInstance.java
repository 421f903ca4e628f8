// Stand-in für Minecraft 26.x (net.minecraft.client.OptionInstance): ein Optionswert, der seinen Zustand hält.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initial) {
        this.caption = caption;
        this.value = initial;
    }

    public T get() { return value; }
    /**
     * Stores any value unchecked; Minecraft validates the value and runs the option's change
     * callback.
     */
    public void set(T value) { this.value = value; }
    public String caption() { return caption; }
}
