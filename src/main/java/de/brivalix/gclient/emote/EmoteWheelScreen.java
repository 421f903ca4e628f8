/*
 * Radial emote picker that copies the wheel list when it is built, using the default selection if
 * the list is empty. Each frame, extractRenderState finds the slice under the cursor, paints the
 * ring row by row through span, labels the slices and then polls the emote key. Once the key is
 * up, it plays the chosen emote, if any, and closes. Hit testing and colouring both go through
 * segment, so the highlighted slice is the one that plays.
 */
package de.brivalix.gclient.emote;

import de.brivalix.gclient.BrivaLixClient;
import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.gui.UI;
import de.brivalix.gclient.module.ModuleManager;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Radialmenü: Taste halten und die Maus in Richtung des gewünschten Emotes bewegen,
 * Loslassen spielt es ab. In der Mitte losgelassen bricht ab.
 */
public class EmoteWheelScreen extends Screen {
	/** Emotes des Rads; bei leerem Rad die Standardauswahl von {@link EmoteManager}. */
	private final Emote[] emotes = EmoteManager.wheel.isEmpty() ? EmoteManager.DEFAULT_WHEEL.toArray(new Emote[0])
			: EmoteManager.wheel.toArray(new Emote[0]);

	private static final int R_OUT = 92, R_IN = 34;
	private int selected = -1;
	private final long openedAt = System.currentTimeMillis();

	public EmoteWheelScreen() {
		super(Component.literal("Emotes"));
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
		g.fill(0, 0, width, height, 0x40000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		int cx = width / 2, cy = height / 2;
		double dx = mx - cx, dy = my - cy;
		// Never zero, since an empty wheel is replaced by the defaults, so seg stays finite.
		int n = emotes.length;
		double seg = (Math.PI * 2) / n;
		selected = Math.hypot(dx, dy) < R_IN ? -1 : segment((int) dx, (int) dy, n, seg);

		// Einblend-Animation über 120 ms
		float open = Math.min(1f, (System.currentTimeMillis() - openedAt) / 120f);
		int rOut;
		switch (ModuleManager.client().v("Emote-Rad Größe")) {
			case 0 -> rOut = 70;
			case 2 -> rOut = 120;
			default -> rOut = R_OUT;
		}
		// Integer math: ten emotes at 92 give 92*10/8 = 115.
		if (n > 8) rOut = rOut * n / 8; // Rad wächst bei mehr als 8 Emotes
		// Goes from 0.85 to 1 over 120 ms; at 60 ms the scale is 0.925, so 115 becomes 106.
		float scale = 0.85f + 0.15f * open;
		rOut = (int) (rOut * scale);

		// Ringscheibe zeilenweise zeichnen
		for (int y = -rOut; y <= rOut; y++) {
			int xOut = (int) Math.sqrt(rOut * rOut - y * y);
			int xIn = Math.abs(y) < R_IN ? (int) Math.sqrt(R_IN * R_IN - y * y) : -1;
			if (xIn < 0) span(g, cx - xOut, cx + xOut, cy + y, n, seg);
			else {
				span(g, cx - xOut, cx - xIn, cy + y, n, seg);
				span(g, cx + xIn, cx + xOut, cy + y, n, seg);
			}
		}

		// Beschriftungen auf der Ringmitte
		for (int i = 0; i < n; i++) {
			// Starts at the top like segment, so label i sits at the centre of slice i.
			double ang = -Math.PI / 2 + i * seg;
			int tx = cx + (int) (Math.cos(ang) * ((R_IN + rOut) / 2));
			int ty = cy + (int) (Math.sin(ang) * ((R_IN + rOut) / 2));
			// The width budget is the arc length at mid radius, cut to 95% and at least 36 px.
			String label = fit(emotes[i].displayName, (int) Math.max(36, seg * ((R_IN + rOut) / 2) * 0.95));
			UI.centered(g, label, tx, ty - 4, i == selected ? 0xFF14070F : 0xFFFFFFFF);
		}
		String mid = selected >= 0 ? emotes[selected].displayName : "Abbrechen";
		UI.centered(g, mid, cx, cy - 4, selected >= 0 ? UI.ACCENT : 0xFF8B8AA3);
		UI.centered(g, "Taste loslassen zum Abspielen", cx, cy + rOut + 12, 0xFF8B8AA3);

		// Beim Loslassen der Taste auswählen und schließen
		int key = KeyMappingHelper.getBoundKeyOf(BrivaLixClient.EMOTE_KEY).getValue();
		// Release is polled while drawing, so the choice is taken on the first frame after the key
		// is released.
		if (!Compat.isKeyDown(key)) {
			if (selected >= 0) EmoteManager.play(emotes[selected]);
			onClose();
		}
	}

	/** Zeichnet eine horizontale Zeile, abschnittsweise nach Segment eingefärbt. */
	private void span(GuiGraphicsExtractor g, int x1, int x2, int y, int n, double seg) {
		int cx = width / 2, cy = height / 2;
		int start = x1, last = segment(x1 - cx, y - cy, n, seg);
		for (int x = x1 + 1; x <= x2; x++) {
			int s2 = segment(x - cx, y - cy, n, seg);
			if (s2 != last || x == x2) {
				g.fill(start, y, x, y + 1, last == selected ? 0xE0FF3DBE : 0xC0101018);
				start = x;
				last = s2;
			}
		}
	}

	private String fit(String text, int maxW) {
		if (font.width(text) <= maxW) return text;
		String s = text;
		while (s.length() > 3 && font.width(s + ".") > maxW) s = s.substring(0, s.length() - 1);
		return s + ".";
	}

	private static int segment(int dx, int dy, int n, double seg) {
		// Screen y points down, so angles run clockwise; a quarter turn puts zero at the top, and
		// half a slice centres slice 0 there. With n = 4, a cursor straight right gives 1.5
		// slices, so slice 1.
		double a = Math.atan2(dy, dx) + Math.PI / 2 + seg / 2;
		// Java's % keeps the sign of a negative angle, so this folds it into 0..2π.
		a = ((a % (Math.PI * 2)) + (Math.PI * 2)) % (Math.PI * 2);
		return (int) (a / seg) % n;
	}
}
