/*
 * Drives the emote wheel, EmoteManager playback, the two pose mixin handlers and the Emotes tab
 * through the shared Drive helpers on a booted TestHost client. Each test boots first, then feeds
 * key states, mouse frames and clicks, and reads EmoteManager's static fields (current, wheel,
 * preview, ticksLeft) directly. Because that state is static and options are saved to the config,
 * tests stop the running emote with EmoteManager.stop and flip toggled options back. The pose
 * handlers are private mixin methods, so they are called reflectively with hand-built render
 * states and a baked player model.
 */
package de.brivalix.gui;

import static de.brivalix.gui.Drive.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.TestHost;
import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.emote.EmoteWheelScreen;
import de.brivalix.gclient.mixin.AvatarRendererMixin;
import de.brivalix.gclient.mixin.HumanoidModelMixin;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Emote-Rad (Taste B), EmoteManager, Pose-Handler und Emotes-Reiter. */
class EmoteTest {

    /** Emote-Taste halten, Maus um (dx, dy) von der Mitte, loslassen. */
    private static void wheel(int dx, int dy) {
        // Holding the emote key for one tick opens the wheel; the assertion must pass before the
        // mouse frame, since the selection comes from the pointer position drawn while the key is
        // still down.
        KeyMapping.set(5, true);
        TestHost.tick(1);
        assertInstanceOf(EmoteWheelScreen.class, screen());
        frame(427 + dx, 240 + dy);
        // The screen is checked only after one more frame following the release, which is where
        // the chosen slot is applied and the wheel closes.
        KeyMapping.set(5, false);
        frame();
        assertNull(screen());
    }

    @Test
    void wheelSelectsByDirectionAndPlaysOnRelease() {
        TestHost.boot();
        KeyMapping.set(5, true);
        TestHost.tick(1);
        // Offsets of 60 from the centre 427,240 pick slots clockwise from the top: up gives the
        // first, right the third and down the fifth of eight, so each slot covers 45°.
        frame(427, 240 - 60); // oben: erstes Emote
        has("Winken\nTaste loslassen");
        frame(427 + 60, 240); // rechts: drittes von acht
        has("Tanzen\nTaste loslassen");
        // An offset of (10, 10) is only about 14 px from the centre, close enough that releasing
        // plays nothing; (0, 70) points straight down and plays wheel index 4.
        wheel(10, 10); // nahe der Mitte: nichts
        assertNull(EmoteManager.current);
        wheel(0, 70); // unten: fünftes
        assertEquals(EmoteManager.wheel.get(4), EmoteManager.current);
        // Stops the emote so later tests start with no current emote.
        EmoteManager.stop(MC);
    }

    @Test
    void playCameraCountdownMovementCancelAndRestore() throws Exception {
        TestHost.boot();
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
        // Playing switches the camera to THIRD_PERSON_FRONT; ticksLeft counts down once per tick,
        // so 60 minus 10 ticks leaves 50.
        wheel(0, -60); // Winken, 60 Ticks
        assertEquals(Emote.WINKEN, EmoteManager.current);
        assertEquals(CameraType.THIRD_PERSON_FRONT, MC.options.getCameraType());
        TestHost.tick(10);
        assertEquals(50, EmoteManager.ticksLeft);
        // With cancel-on-movement on, one tick of W cuts the countdown to the 4-tick fade, leaving
        // 3; three more ticks end the emote and first-person returns.
        KeyMapping.set(26, true); // W: Bewegung bricht ab (4 Ticks Ausblenden)
        TestHost.tick(1);
        assertEquals(3, EmoteManager.ticksLeft);
        TestHost.tick(3);
        KeyMapping.set(26, false);
        assertNull(EmoteManager.current);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());

        // With both options off the camera stays first-person and W is ignored: after 10 moving
        // ticks 50 remain, and the remaining 50 ticks finish the emote.
        toggleOption("Bei Bewegung abbrechen");
        toggleOption("Kamera beim Emote (F5)");
        wheel(0, -60);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
        KeyMapping.set(26, true);
        TestHost.tick(10);
        KeyMapping.set(26, false);
        assertEquals(50, EmoteManager.ticksLeft);
        TestHost.tick(50);
        assertNull(EmoteManager.current);
        // Flipping both options again restores the defaults the other tests expect.
        toggleOption("Bei Bewegung abbrechen");
        toggleOption("Kamera beim Emote (F5)");
    }

    /** Ganzkörper-Pose über den Handler in AvatarRendererMixin. */
    private static Matrix4f root(AvatarRenderState st) {
        // A fresh PoseStack starts at identity, so any translation in the returned matrix comes
        // from the handler alone.
        PoseStack ps = new PoseStack();
        // An empty anonymous subclass supplies the instance the reflective call needs; the
        // trailing 0f, 1f and null fill the handler's remaining parameters.
        call(AvatarRendererMixin.class, new AvatarRendererMixin() {}, "brivalix$emoteRoot", st, ps, 0f, 1f, null);
        return ps.last();
    }

    @Test
    void poseHandlersMoveOnlyTheLocalPlayer() throws Exception {
        TestHost.boot();
        // The baked 64×64 model supplies real limb parts; they are copied onto the mixin's limb
        // fields so the handler writes rotations into model.rightArm, which the assertions read.
        PlayerModel model = new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(), 64, 64).bakeRoot(), false);
        HumanoidModelMixin limbs = new HumanoidModelMixin() {};
        limbs.head = model.head; limbs.body = model.body;
        limbs.rightArm = model.rightArm; limbs.leftArm = model.leftArm;
        limbs.rightLeg = model.rightLeg; limbs.leftLeg = model.leftLeg;
        // Only the id distinguishes the two states: me carries the local player's id, other the
        // next id, which must stay untouched.
        AvatarRenderState me = new AvatarRenderState(), other = new AvatarRenderState();
        me.id = MC.player.getId();
        other.id = me.id + 1;

        // After 400 ms of SCHWEBEN the root pose rises: m31 is the y translation, so more than 0.1
        // means lifted, while other stays identity.
        EmoteManager.play(Emote.SCHWEBEN); // Ganzkörper: aufsteigen
        Thread.sleep(400);
        assertEquals(new Matrix4f(), root(other));
        assertTrue(root(me).m31() > 0.1f, root(me).toString());
        // A swimming state gets no full-body motion; swimAmount is reset so the later WINKEN
        // checks see a normal state.
        me.swimAmount = 1;
        assertEquals(new Matrix4f(), root(me));
        me.swimAmount = 0;

        // WINKEN only poses limbs: other's right arm keeps xRot 0, mine is raised to about -160°
        // (within 0.05 rad), and the root stays identity.
        EmoteManager.play(Emote.WINKEN); // Arm hoch, keine Ganzkörperbewegung
        Thread.sleep(300);
        CallbackInfo ci = new CallbackInfo("setupAnim", false);
        call(HumanoidModelMixin.class, limbs, "brivalix$emote", other, ci);
        assertEquals(0f, model.rightArm.xRot);
        call(HumanoidModelMixin.class, limbs, "brivalix$emote", me, ci);
        assertEquals(Math.toRadians(-160), model.rightArm.xRot, 0.05);
        assertEquals(new Matrix4f(), root(me));
        EmoteManager.stop(MC);
    }

    @Test
    void emotesTabPreviewPlayWheelFullResetAndOrderSaved() throws Exception {
        TestHost.boot();
        menu();
        click("Emotes");
        // Resetting first makes the wheel start at DEFAULT_WHEEL whatever earlier tests left;
        // hovering takes two frames, and the hovered card becomes EmoteManager.preview.
        click("Zurücksetzen");
        hover(find("Zombie")); // Maus über der Karte: Vorschau
        assertEquals(Emote.ZOMBIE, EmoteManager.preview);
        has("Zombie\nKlick = abspielen");

        // The default wheel holds eight, so Klatschen makes 9 and Salutieren 10, the cap; Zombie
        // is refused, which is why it is missing from the list checked below.
        for (String e : new String[] {"Klatschen", "Salutier…", "Zombie"}) click(findAfter(e, "Rad"));
        assertEquals(10, EmoteManager.wheel.size());
        has("Emote-Rad ist voll (max. 10)");
        // The "#1" marker after Winken removes it and the rest shift up; the order is saved at
        // once, compared after stripping spaces and quotes so List.toString matches the JSON
        // array.
        click(findAfter("Winken", "#1")); // Winken raus
        assertEquals("[JUBELN, TANZEN, VERBEUGEN, FACEPALM, DAB, HINSETZEN, FLOSS, KLATSCHEN, SALUTIEREN]",
                EmoteManager.wheel.toString());
        assertEquals(EmoteManager.wheel.toString().replace(" ", ""),
                json().get("emoteWheel").toString().replace("\"", ""));

        // Reset restores DEFAULT_WHEEL and writes it to the config as well.
        click("Zurücksetzen");
        assertEquals(EmoteManager.DEFAULT_WHEEL, EmoteManager.wheel);
        assertEquals(EmoteManager.wheel.toString().replace(" ", ""),
                json().get("emoteWheel").toString().replace("\"", ""));

        // Clicking the card itself, not one of its buttons, closes the menu, plays that emote and
        // clears the preview.
        click("Nein"); // Karte: Menü zu, Emote läuft
        assertNull(screen());
        assertEquals(Emote.NEIN, EmoteManager.current);
        assertNull(EmoteManager.preview);
        EmoteManager.stop(MC);
    }
}
