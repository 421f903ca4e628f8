/*
 * Client entry point that registers the mod's key bindings, loads module and config state, and
 * hooks into the client tick, entity attacks and the HUD. Each client tick first drains the menu,
 * emote and waypoint key presses, then ticks modules, emotes, cosmetic sync and friends in that
 * order. The HUD gets one extra layer drawn last, and the vanilla crosshair slot is routed through
 * the crosshair module whenever that module is on.
 */
package de.brivalix.gclient;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.CosmeticSync;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.emote.EmoteWheelScreen;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.gui.GlowScreen;
import de.brivalix.gclient.module.HudRenderer;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.VanillaHud;
import de.brivalix.gclient.module.Waypoints;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;

public class BrivaLixClient implements ClientModInitializer {
    public static final String MOD_ID = "brivalix";

    /**
     * Assigned once in onInitializeClient and read by the tick handler and elsewhere; they are
     * null until initialization has run.
     */
    public static KeyMapping MENU_KEY;
    public static KeyMapping EMOTE_KEY;
    public static KeyMapping ZOOM_KEY;
    public static KeyMapping WAYPOINT_KEY;
    public static KeyMapping FREELOOK_KEY;

    @Override
    public void onInitializeClient() {
        KeyMapping.Category cat = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        // Key codes are passed unchanged to KeyMapping and act only as the defaults that the
        // player can rebind.
        MENU_KEY     = reg("key.brivalix.menu",      229, cat);
        EMOTE_KEY    = reg("key.brivalix.emote",     5, cat);
        ZOOM_KEY     = reg("key.brivalix.zoom",      6, cat);
        WAYPOINT_KEY = reg("key.brivalix.waypoint",  17, cat);
        FREELOOK_KEY = reg("key.brivalix.freelook",  226, cat);

        // Modules must exist before GlowConfig.load, because load looks each saved module up by
        // name and skips any it cannot find, so swapping these calls would drop the saved module
        // state.
        ModuleManager.init();
        GlowConfig.load();
        SelfTest.init();

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Without a player no key presses are consumed and nothing ticks, so presses made on
            // the title screen stay queued until a player exists.
            if (mc.player == null) return;
            // Each loop drains every queued click; the menu opens even over another screen, while
            // the emote wheel and auto-waypoint below act only when no screen is open.
            while (MENU_KEY.consumeClick()) {
                Compat.setScreen(new GlowScreen());
            }
            while (EMOTE_KEY.consumeClick()) {
                if (Compat.screen() == null) Compat.setScreen(new EmoteWheelScreen());
            }
            while (WAYPOINT_KEY.consumeClick()) {
                if (Compat.screen() == null) Waypoints.addAuto(mc);
            }
            ModuleManager.tick(mc);
            EmoteManager.tick(mc);
            CosmeticSync.tick(mc);
            Friends.tick(mc);
        });
        // Only the client-side call is forwarded to the modules, and PASS lets the attack continue
        // normally.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide()) ModuleManager.onAttack(Minecraft.getInstance(), entity);
            return InteractionResult.PASS;
        });

        // Eigenes HUD einklinken.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "hud"),
                (graphics, deltaTracker) -> HudRenderer.render(graphics));

        // Ist unser Crosshair-Modul an, ersetzt es das Vanilla-Crosshair direkt im
        // Render-Slot. Sonst bleibt Vanilla unverändert.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (graphics, deltaTracker) -> {
            // When the module is off, the original vanilla element draws; when it is on, vanilla
            // is never drawn, even in third person with the F5 option off.
            if (ModuleManager.on("crosshair")) {
                Minecraft m = Minecraft.getInstance();
                if (m.options.getCameraType().isFirstPerson() || ModuleManager.get("crosshair").on("In F5 anzeigen")) {
                    HudRenderer.crosshair(graphics, m.getWindow().getGuiScaledWidth(), m.getWindow().getGuiScaledHeight());
                }
            } else {
                original.extractRenderState(graphics, deltaTracker); // Vanilla unverändert zeichnen
            }
        });

        // Runs after all other HUD registrations.
        VanillaHud.register();
    }

    /**
     * Builds the mapping in the shared category and registers it through Fabric, returning the
     * registered instance.
     */
    private static KeyMapping reg(String name, int key, KeyMapping.Category cat) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(name, key, cat));
    }
}
