// Stand-in für Fabric API (KeyMappingHelper): merkt sich registrierte Tastenbelegungen in Reihenfolge.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    /** Host: alle über die Fabric-API registrierten Belegungen. */
    public static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Adds duplicates; Fabric rejects a binding registered twice.
        REGISTERED.add(mapping);
        return mapping;
    }

    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        return mapping.getKey();
    }
}
