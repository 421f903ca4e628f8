// Stand-in für Minecraft 26.x (net.minecraft.core.MappedRegistry): einfache Registry auf einer LinkedHashMap.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registers at any time and lets a duplicate id replace the entry; Minecraft rejects
     * duplicates and registering after freezing.
     */
    public Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, id);
        return ref;
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override public T getValue(Identifier id) {
        Holder.Reference<T> r = byId.get(id);
        return r == null ? null : r.value();
    }

    @Override public Identifier getKey(T value) { return byValue.get(value); }

    @Override public Set<Identifier> keySet() { return byId.keySet(); }

    @Override public Iterator<T> iterator() { return byValue.keySet().iterator(); }
}
