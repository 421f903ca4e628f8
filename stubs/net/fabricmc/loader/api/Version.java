// Stand-in für Fabric Loader (net.fabricmc.loader.api.Version): eine Mod-Version als Text.
package net.fabricmc.loader.api;

@FunctionalInterface
public interface Version {
    String getFriendlyString();
}
