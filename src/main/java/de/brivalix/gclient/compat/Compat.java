/*
 * Single place for game calls tied to the target version: screen and HUD access, chat, input,
 * model-part submission, screenshots, test-world creation and player-face drawing all go through
 * these static helpers. Every method reads state from Minecraft.getInstance() at call time; the
 * only state kept here is a face-profile cache keyed by player UUID. The HUD-hidden setter reaches
 * a private field by reflection and passes any failure to the caller.
 */
package de.brivalix.gclient.compat;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * Dünne Kompatibilitätsschicht über Minecraft-Versionen hinweg.
 *
 * Ziel: versionsspezifische Aufrufe leben NUR in dieser Schicht. Der restliche
 * Client ruft nur diese Helfer – so ändert sich bei einem MC-Update nur diese
 * Klasse, nicht der ganze Client.
 */
public final class Compat {
    /** Spielversion, für die genau DIESER Code gebaut ist. Beim Update anpassen. */
    public static final String MC = "26.3";

    private Compat() {}

    // --- model part: feste Vanilla-UVs ---
    private static final UvMapping IDENTITY_UV = new UvMapping() {
        @Override public float getU(float u) { return u; }
        @Override public float getV(float v) { return v; }
    };

    public static void submitPart(SubmitNodeCollector collector, ModelPart part, PoseStack poseStack,
                                  RenderType renderType, int light, int overlay) {
        collector.submitModelPart(part, poseStack, renderType, light, overlay, IDENTITY_UV);
    }

    // --- input: Tastenstatus ---
    public static boolean isKeyDown(int key) {
        return InputConstants.isKeyDown(key);
    }

    // --- screens ---
    public static Screen optionsScreen(Screen parent, Options options) {
        return new OptionsScreen(parent, options);
    }

    // --- GUI-Zustand ---
    public static Screen screen() {
        // Returns null when no screen is open; callers in the client test for null to mean "in
        // game".
        return Minecraft.getInstance().gui.screen();
    }

    public static void setScreen(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    public static ChatComponent chat() {
        return Minecraft.getInstance().gui.hud.getChat();
    }

    public static boolean hudHidden() {
        return Minecraft.getInstance().gui.hud.isHidden();
    }

    /**
     * Reads the field named isHidden declared on the HUD object's runtime class itself, not on a
     * superclass; if it is missing or inaccessible, the reflection exception is thrown to the
     * caller.
     */
    public static void setHudHidden(boolean hidden) throws Exception {
        Field f = Minecraft.getInstance().gui.hud.getClass().getDeclaredField("isHidden");
        f.setAccessible(true);
        f.setBoolean(Minecraft.getInstance().gui.hud, hidden);
    }

    // --- renderer ---
    public static String graphicsBackend() {
        // String.valueOf turns a null option value into the text "null" instead of throwing.
        return String.valueOf(Minecraft.getInstance().options.preferredGraphicsBackend().get());
    }

    public static void screenshot() {
        Screenshot.grab(Minecraft.getInstance(), false);
    }

    // --- world ---
    public static void createTestWorld(String name) {
        Minecraft mc = Minecraft.getInstance();
        LevelSettings settings = new LevelSettings(
                name, GameType.CREATIVE,
                LevelSettings.DifficultySettings.DEFAULT, true,
                WorldDataConfiguration.DEFAULT);
        mc.createWorldOpenFlows().createFreshLevel(name, settings,
                WorldOptions.defaultWithRandomSeed(),
                WorldPresets::createNormalWorldDimensions, screen());
    }

    // --- player faces / skins: stabile Render-Helfer ---
    private static final Map<UUID, ResolvableProfile> FACES =
            new ConcurrentHashMap<>();

    /**
     * computeIfAbsent creates the profile only on the first draw for that UUID.
     */
    public static void face(GuiGraphicsExtractor g, UUID id, int x, int y, int size) {
        PlayerFaceExtractor.extractRenderState(g,
                FACES.computeIfAbsent(id, ResolvableProfile::createUnresolved),
                x, y, size);
    }
}
