/*
 * Lets the camera turn freely while the player keeps its own facing. tick reads the key and the
 * module settings and calls start or stop when the wanted state changes. While active is set, turn
 * feeds mouse movement into yaw and pitch, and stop puts back the camera type that start saved.
 */
package de.brivalix.gclient.module;

import de.brivalix.gclient.BrivaLixClient;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/** Freelook: Kamera frei drehen, ohne die Blickrichtung des Spielers zu ändern; Taste halten oder umschalten. */
public final class Freelook {
    private Freelook() {}

    public static boolean active;
    public static boolean testHold;     // hält Freelook ohne Tastendruck aktiv
    public static float yaw, pitch;     // Kamerawinkel
    /**
     * The latch for toggle mode; stop clears it, so the next toggle starts from off.
     */
    private static boolean toggled;
    private static CameraType before;

    public static void tick(Minecraft mc) {
        Module m = ModuleManager.get("freelook");
        if (m == null || !m.enabled || mc.player == null) { stop(mc); return; }
        // All queued clicks are drained each tick, and in toggle mode two clicks in one tick
        // cancel out.
        while (BrivaLixClient.FREELOOK_KEY.consumeClick()) {
            if (m.v("Modus") == 1) toggled = !toggled;  // nur Toggle-Modus
        }
        // Hold mode follows the key state; testHold keeps freelook on in either mode.
        boolean want = (m.v("Modus") == 1 ? toggled : BrivaLixClient.FREELOOK_KEY.isDown()) || testHold;
        if (want && !active) start(mc, m);
        else if (!want && active) stop(mc);
    }

    private static void start(Minecraft mc, Module m) {
        active = true;
        // The camera starts at the player's current angles, so entering freelook causes no jump.
        yaw = mc.player.getYRot();
        pitch = mc.player.getXRot();
        before = mc.options.getCameraType();
        // Kamera 2 keeps the current view, 1 switches to the front view, and any other value
        // switches to the rear view.
        if (m.v("Kamera") != 2) {
            mc.options.setCameraType(m.v("Kamera") == 1 ? CameraType.THIRD_PERSON_FRONT : CameraType.THIRD_PERSON_BACK);
        }
    }

    public static void stop(Minecraft mc) {
        if (!active) return;
        active = false;
        toggled = false;
        if (before != null) mc.options.setCameraType(before);
    }

    /** Maus-Bewegung im Freelook: Kamera statt Spielerblick drehen. @return true = schlucken. */
    public static boolean turn(double dx, double dy) {
        if (!active) return false;
        Module m = ModuleManager.get("freelook");
        float inv = m.on("Invertieren") ? -1 : 1;
        // Movement is scaled by 0.15, so dx 100 turns yaw by 15. Pitch is clamped to -90..90, and
        // only pitch uses the invert flag.
        yaw += (float) dx * 0.15f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) dy * 0.15f * inv));
        return true;
    }
}
