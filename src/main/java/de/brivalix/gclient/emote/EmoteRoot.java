package de.brivalix.gclient.emote;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Matrix4f;

/**
 * Ganzkörperbewegungen für Emotes: Anheben, Verschieben und Drehen des ganzen
 * Spielermodells per Matrix, mit dem Ein-/Ausblenden des Emotes skaliert.
 */
public final class EmoteRoot {
	private EmoteRoot() {}

	/** Normalisiert einen Winkel auf -180..180 Grad. */
	private static float wrap(float deg) {
		// Java's % keeps the sign, so the value is in -360..360 before being folded into
		// -180..180.
		deg %= 360f;
		if (deg > 180) deg -= 360;
		if (deg < -180) deg += 360;
		return deg;
	}

	public static void apply(PoseStack ps) {
		Emote e = EmoteManager.active();
		if (e == null) return;
		float t = EmoteManager.time();
		float blend = EmoteManager.blend();

		float rise = 0, slideZ = 0;
		float yaw = 0, pitch = 0, roll = 0, pivotY = 0;

		switch (e) {
			case SCHLAFEN -> { // in 0,5 s hinlegen (90 Grad), leichtes Atmen
				pitch = 90 * Math.min(1, t * 2);
				pivotY = 0;
				rise = 0.12f + (float) Math.sin(t * 2) * 0.01f;
			}
			case OHNMACHT -> { // 0,5 s wanken, zum Boden fallen (90 Grad), kurz nachfedern
				// d runs from 0 to 1 between 0.5 s and 0.95 s. The bounce starts at 0.95 s and its
				// amplitude reaches zero 0.5 s later.
				float d = t < 0.5f ? 0 : Math.min(1f, (t - 0.5f) / 0.45f);
				float fall = d * d; // beschleunigt im freien Fall
				float bounce = d >= 1 ? (float) Math.sin((t - 0.95f) * 18) * Math.max(0, 3 - (t - 0.95f) * 6) : 0;
				pitch = 90 * fall + bounce;
				rise = 0.12f * fall;
				roll = (float) Math.sin(t * 20) * 3 * (1 - d) * Math.min(1f, t * 2);
			}
			case SALTO -> { // ein voller Rückwärtssalto in 1,15 s
				float p = Math.min(1f, t / 1.15f);
				// Smoothstep easing makes the flip start and end slowly. The rise peaks at 1.1
				// halfway through.
				float eased = p * p * (3 - 2 * p);
				rise = (float) Math.sin(p * Math.PI) * 1.1f;
				pitch = 360 * eased;
				pivotY = 0.9f; // Drehpunkt etwa in Körpermitte
			}
			case LIEGESTUETZE -> { // Liegestütz-Position mit Auf- und Abbewegung
				float p = (float) (Math.sin(t * 4.5) + 1) / 2;
				pitch = -(78 - 14 * p);
				pivotY = 0;
				rise = 0.05f;
			}
			case KOPFDREHUNG -> { // Körper kippt auf den Kopf und dreht sich dabei immer schneller
				float p = Math.min(1f, t * 2f);
				pitch = 180 * p;
				pivotY = 0.98f;
				yaw = t * t * 140 + t * 280;
			}
			case PIROUETTE -> { // eine 360-Grad-Drehung mit weichem Anlauf und Abklingen
				// x is clamped to 1 after 2.4 s, so the yaw holds its final value from then on.
				float x = Math.min(t, 2.4f) / 2.4f; // 2,4 Sekunden für die Drehung
				yaw = (float) (1 - Math.cos(x * Math.PI)) * 360;
				rise = (float) Math.abs(Math.sin(t * 2.6)) * 0.08f;
			}
			case SCHWEBEN -> { // langsam aufsteigen und in der Luft schweben
				rise = 0.5f * Math.min(1f, t * 0.8f) + (float) Math.sin(t * 2.4) * 0.07f * Math.min(1f, t);
				yaw = (float) Math.sin(t * 0.8) * 8;
			}
			case MOONWALK -> { // gleitet über den Boden hin und her
				// s runs from -0.7 to 0.7 every 2 s, so slideZ sweeps from 0.35 to -0.35 and back.
				float s = (float) (t * 0.7 % 1.4) - 0.7f;
				slideZ = Math.abs(s) - 0.35f;
				rise = (float) Math.abs(Math.sin(t * 6)) * 0.03f;
			}
			case WURM -> { // flach am Boden, wellenförmiges Anheben
				pitch = -88;
				pivotY = 0;
				rise = 0.12f + (float) Math.max(0, Math.sin(t * 6)) * 0.18f;
				slideZ = (float) Math.sin(t * 6 - 1.2) * 0.06f;
			}
			case HUEFTSCHWUNG -> { // seitlicher Hüftschwung
				roll = (float) Math.sin(t * 5) * 6;
				pivotY = 0.8f;
				slideZ = 0;
			}
			// The sine is positive only during the first 0.65 s, which gives one hop. Clamping t
			// at 1.3 s keeps the body down afterwards.
			case SIEGER -> rise = (float) Math.max(0, Math.sin(Math.min(t, 1.3f) * Math.PI / 0.65f)) * 0.45f;
			// Returning here leaves the pose stack untouched.
			default -> { return; } // übrige Emotes: keine Ganzkörperbewegung
		}

		// Wrapping before blending makes a fade scale the short way round. SALTO's final 360
		// becomes 0, so the finished flip does not blend back through a full turn.
		yaw = wrap(yaw);
		pitch = wrap(pitch);
		if (blend < 1f) {
			rise *= blend;
			slideZ *= blend;
			yaw *= blend;
			pitch *= blend;
			roll *= blend;
		}

		ps.translate(0, rise, slideZ);
		if (yaw != 0) ps.mulPose(new Matrix4f().rotate(Axis.YP.rotationDegrees(yaw)));
		if (pitch != 0 || roll != 0) {
			// Moving to pivotY, rotating and moving back turns the body about that height instead
			// of about the feet.
			ps.translate(0, pivotY, 0);
			ps.mulPose(new Matrix4f()
					.rotate(Axis.XP.rotationDegrees(pitch))
					.rotate(Axis.ZP.rotationDegrees(roll)));
			ps.translate(0, -pivotY, 0);
		}
	}

}
