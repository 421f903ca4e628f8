/*
 * Fixed set of emotes, each pairing a German label for menus with how long it plays in game ticks.
 * byName maps a constant's identifier back to its entry by scanning values() in declaration order.
 */
package de.brivalix.gclient.emote;

/** Emotes mit Anzeigename und Dauer in Ticks. */
public enum Emote {
	WINKEN("Winken", 60), JUBELN("Jubeln", 60), TANZEN("Tanzen", 120), VERBEUGEN("Verbeugen", 50),
	KLATSCHEN("Klatschen", 60), FACEPALM("Facepalm", 50), SALUTIEREN("Salutieren", 50),
	ZOMBIE("Zombie", 80), DAB("Dab", 40), HINSETZEN("Hinsetzen", 200),
	JA("Ja (Nicken)", 40), NEIN("Nein", 40), SCHULTERZUCKEN("Schulterzucken", 40),
	NACHDENKEN("Nachdenken", 80), ARME_VERSCHRAENKT("Arme verschränkt", 100),
	MUSKELN("Muskeln", 60), HERZ("Herz", 60), HAMPELMANN("Hampelmann", 80),
	FLOSS("Floss", 100), ROBOTER("Roboter", 100), WEINEN("Weinen", 80),
	KOMM_HER("Komm her", 60), LUFTGITARRE("Luftgitarre", 100), ZEIGEN("Zeigen", 50),
	SALTO("Rückwärtssalto", 26), LIEGESTUETZE("Liegestütze", 140), KOPFDREHUNG("Kopfdrehung", 100),
	PIROUETTE("Pirouette", 50), SCHLAFEN("Schlafen", 200), OHNMACHT("Ohnmacht", 90),
	SCHWEBEN("Meditieren", 160), MOONWALK("Moonwalk", 120), WURM("Wurm", 120),
	T_POSE("T-Pose", 60), SCHLAGZEUG("Schlagzeug", 100), ENERGIEBALL("Energieball", 70),
	SIEGER("Siegerpose", 60), HUEFTSCHWUNG("Hüftschwung", 120), ZAUBERN("Zaubern", 80),
	STRECKEN("Strecken", 60);

	public final String displayName;
	/**
	 * Counted as 50 ms ticks by the emote timing code, so HINSETZEN at 200 lasts 10 seconds.
	 */
	public final int durationTicks;

	Emote(String displayName, int durationTicks) {
		this.displayName = displayName;
		this.durationTicks = durationTicks;
	}

	public static Emote byName(String name) {
		// Matches the identifier such as SCHWEBEN, not its label Meditieren; an unknown or null
		// name yields null.
		for (Emote e : values()) if (e.name().equals(name)) return e;
		return null;
	}
}
