package de.brivalix.gclient.emote;

import de.brivalix.gclient.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/** Emote-Zustand, dauerhaftes Emote-Rad und Vorschau für das Einstellungsmenü. */
public class EmoteManager {
	/** Maximale Anzahl Emotes im Rad. */
	public static final int WHEEL_MAX = 10;

	/** Vorauswahl des Emote-Rads. */
	public static final List<Emote> DEFAULT_WHEEL = List.of(
			Emote.WINKEN, Emote.JUBELN, Emote.TANZEN, Emote.VERBEUGEN,
			Emote.FACEPALM, Emote.DAB, Emote.HINSETZEN, Emote.FLOSS);

	public static List<Emote> wheel = new ArrayList<>(DEFAULT_WHEEL);

	public static Emote current;
	public static int ticksLeft;
	private static CameraType previousCamera;
	private static long startMs;
	public static Emote preview;
	private static long previewStart;
	private static final long PREVIEW_PAUSE_MS = 700;

	/** Fügt ein Emote zum Rad hinzu oder entfernt es. false, wenn das Rad voll ist. */
	public static boolean toggleWheel(Emote e) {
		if (wheel.remove(e)) return true;
		if (wheel.size() >= WHEEL_MAX) return false;
		wheel.add(e);
		return true;
	}

	public static void play(Emote e) {
		Minecraft mc = Minecraft.getInstance();
		// Only the first emote of a chain records the camera, so switching emotes mid-play still
		// restores the view from before the first one.
		if (current == null) previousCamera = mc.options.getCameraType();
		current = e;
		ticksLeft = e.durationTicks;
		startMs = System.currentTimeMillis();
		if (ModuleManager.clientOn("Kamera beim Emote (F5)"))
			mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
	}

	public static void tick(Minecraft mc) {
		if (current == null) return;
		Options o = mc.options;
		boolean moving = o.keyUp.isDown() || o.keyDown.isDown() || o.keyLeft.isDown()
				|| o.keyRight.isDown() || o.keyJump.isDown();
		// Cutting to at most 4 ticks instead of stopping at once lets blend() fade out over those
		// last ticks.
		if (moving && ModuleManager.clientOn("Bei Bewegung abbrechen")) ticksLeft = Math.min(ticksLeft, 4);
		// Decrementing before the check makes an emote last exactly durationTicks ticks.
		if (--ticksLeft <= 0) stop(mc);
	}

	public static void stop(Minecraft mc) {
		current = null;
		if (previousCamera != null) mc.options.setCameraType(previousCamera);
	}

	public static void setPreview(Emote e) {
		if (e != preview) {
			preview = e;
			// The loop restarts only when the previewed emote changes, so calling this every frame
			// does not reset it.
			previewStart = System.currentTimeMillis();
		}
	}

	/** Das gerade angezeigte Emote (echt oder Vorschau). */
	public static Emote active() {
		return current != null ? current : preview;
	}

	/** Länge einer Vorschau-Schleife inkl. kurzer Pause zwischen den Wiederholungen. */
	private static long previewCycle() {
		// Ticks are 50 ms, so a 60-tick emote loops every 3000 + 700 = 3700 ms.
		return preview.durationTicks * 50L + PREVIEW_PAUSE_MS;
	}

	/** Sekunden seit Start; Vorschau spielt in einer Schleife. */
	public static float time() {
		if (current != null) return (System.currentTimeMillis() - startMs) / 1000f;
		if (preview != null) return ((System.currentTimeMillis() - previewStart) % previewCycle()) / 1000f;
		return 0;
	}

	/** 0..1-Fade: kurzes Einblenden und Ausblenden. */
	public static float blend() {
		if (current != null) {
			// Fades in over 0.2 s, since t * 5 reaches 1 there, and fades out over the final 4
			// ticks.
			float in = Math.min(1f, time() * 5f);
			float out = Math.min(1f, ticksLeft / 4f);
			return Math.min(in, out);
		}
		if (preview != null) {
			float t = time();
			float dur = preview.durationTicks / 20f;
			// Times past the duration fall in the 700 ms pause, so nothing is shown.
			if (t > dur) return 0; // Schleifen-Pause
			return Math.min(Math.min(1f, t * 5f), Math.min(1f, (dur - t) * 5f));
		}
		return 0;
	}
}
