// Stand-in für Fabric Loader (ModMetadata): Id und Version einer Mod.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();
    Version getVersion();
}
