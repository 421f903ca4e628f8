// Stand-in für Minecraft 26.x (net.minecraft.client.Options): Tastenbelegungen (SDL-Scancodes,
// Maus 1 = links, 3 = rechts) und Optionswerte, die ihren Zustand halten; save() zählt nur mit.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Starts from fixed defaults; vanilla's Options is built with the game and its directory and loads
 * options.txt.
 */
public class Options {
    /**
     * Only movement, attack and use exist here; vanilla also defines inventory, chat, hotbar-slot
     * and other keys and gathers all of them in keyMappings.
     */
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);

    public boolean smoothCamera;
    public boolean pauseOnLostFocus = true;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** Host: wie oft save() gerufen wurde. */
    public int saveCount;

    private final OptionInstance<Boolean> toggleCrouch = new OptionInstance<>("options.key.toggleCrouch", false);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("options.entityShadows", true);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("options.renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>("options.biomeBlendRadius", 2);
    private final OptionInstance<Boolean> vignette = new OptionInstance<>("options.vignette", true);
    private final OptionInstance<Double> chunkSectionFadeInTime = new OptionInstance<>("options.chunkFade", 0.75);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("options.entityDistanceScaling", 1.0);
    private final OptionInstance<Boolean> cutoutLeaves = new OptionInstance<>("options.cutoutLeaves", true);
    private final OptionInstance<Boolean> improvedTransparency = new OptionInstance<>("options.improvedTransparency", false);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("options.ao", true);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("options.simulationDistance", 12);
    /**
     * Setting an option runs no update callback here; in vanilla, for example, changing vsync
     * updates the window.
     */
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("options.vsync", true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("options.framerateLimit", 120);
    private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>("options.mipmapLevels", 4);
    private final OptionInstance<InactivityFpsLimit> inactivityFpsLimit = new OptionInstance<>("options.inactivityFpsLimit", InactivityFpsLimit.AFK);
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>("options.chat.visibility", ChatVisiblity.FULL);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<PreferredGraphicsBackend> preferredGraphicsBackend = new OptionInstance<>("options.graphicsBackend", PreferredGraphicsBackend.DEFAULT);

    public OptionInstance<Boolean> toggleCrouch() { return toggleCrouch; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Boolean> entityShadows() { return entityShadows; }
    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }
    public OptionInstance<Boolean> vignette() { return vignette; }
    public OptionInstance<Double> chunkSectionFadeInTime() { return chunkSectionFadeInTime; }
    public OptionInstance<Double> entityDistanceScaling() { return entityDistanceScaling; }
    public OptionInstance<Boolean> cutoutLeaves() { return cutoutLeaves; }
    public OptionInstance<Boolean> improvedTransparency() { return improvedTransparency; }
    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> simulationDistance() { return simulationDistance; }
    public OptionInstance<Boolean> enableVsync() { return enableVsync; }
    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
    public OptionInstance<Integer> mipmapLevels() { return mipmapLevels; }
    public OptionInstance<InactivityFpsLimit> inactivityFpsLimit() { return inactivityFpsLimit; }
    public OptionInstance<ChatVisiblity> chatVisibility() { return chatVisibility; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<PreferredGraphicsBackend> preferredGraphicsBackend() { return preferredGraphicsBackend; }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { this.cameraType = type; }

    /**
     * Only counts calls; vanilla writes every option to options.txt.
     */
    public void save() { saveCount++; }
}
