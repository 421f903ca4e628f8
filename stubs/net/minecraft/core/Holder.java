// Stand-in für Minecraft 26.x (net.minecraft.core.Holder): hält einen Wert, optional mit Registry-Schlüssel; nur die Member, die die Mod aufruft.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** Registrierter Name ("ns:pfad") oder eine Beschreibung bei unregistrierten Werten. */
    String getRegisteredName();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override public String getRegisteredName() { return "[unregistered " + value + "]"; }
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public String getRegisteredName() { return key.identifier().toString(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
