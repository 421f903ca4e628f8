// Stand-in für Fabric Loader (net.fabricmc.api.ClientModInitializer): der Client-Einstiegspunkt.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
