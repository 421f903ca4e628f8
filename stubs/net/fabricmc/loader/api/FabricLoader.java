// Stand-in für Fabric Loader (net.fabricmc.loader.api.FabricLoader): Konfig-Ordner aus der
// System-Property fabric.configDir (Standard "config"); geladen ist jede Mod mit einer fabric.mod.json
// im Klassenpfad (mit ihrer Version) und jede, die der Host in loadedMods einträgt.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** Host: Ids der als geladen geltenden Mods. */
    public final Set<String> loadedMods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return Path.of(System.getProperty("fabric.configDir", "config")); }

    /**
     * True when the host listed the id or a fabric.mod.json on the class path declares it; the
     * real loader only knows the mods it resolved at launch.
     */
    public boolean isModLoaded(String id) { return loadedMods.contains(id) || versionOf(id) != null; }

    public Optional<ModContainer> getModContainer(String id) {
        if (!isModLoaded(id)) return Optional.empty();
        String version = versionOf(id) != null ? versionOf(id) : "0.0.0";
        ModMetadata meta = new ModMetadata() {
            @Override public String getId() { return id; }
            @Override public Version getVersion() { return () -> version; }
        };
        return Optional.of(() -> meta);
    }

    /**
     * Rereads every fabric.mod.json on the class path on each call, and any failure yields null.
     */
    private static String versionOf(String id) {
        try {
            Enumeration<URL> all = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (all.hasMoreElements()) {
                try (InputStreamReader r = new InputStreamReader(all.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    if (o.has("id") && id.equals(o.get("id").getAsString()) && o.has("version"))
                        return o.get("version").getAsString();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
