// Stand-in für Minecraft 26.x (TextureManager): hält registrierte Texturen nach Id.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    public final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /**
     * Unknown ids give null here; Minecraft loads and registers a new texture.
     */
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }
}
