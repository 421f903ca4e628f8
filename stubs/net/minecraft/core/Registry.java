// Stand-in für Minecraft 26.x (net.minecraft.core.Registry): Nachschlagen registrierter Werte per Identifier; nur was gebraucht wird.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public interface Registry<T> extends Iterable<T> {
    Optional<Holder.Reference<T>> get(Identifier id);

    T getValue(Identifier id);

    Identifier getKey(T value);

    Set<Identifier> keySet();
}
