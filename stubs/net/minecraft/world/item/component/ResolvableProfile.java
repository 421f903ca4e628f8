// Stand-in für Minecraft 26.x (net.minecraft.world.item.component.ResolvableProfile): noch nicht aufgelöstes Spielerprofil (UUID oder Name).
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public final class ResolvableProfile {
    private final UUID id;
    private final String name;

    private ResolvableProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ResolvableProfile createUnresolved(UUID id) { return new ResolvableProfile(id, null); }

    public static ResolvableProfile createUnresolved(String name) { return new ResolvableProfile(null, name); }

    public Optional<UUID> id() { return Optional.ofNullable(id); }

    public Optional<String> name() { return Optional.ofNullable(name); }
}
