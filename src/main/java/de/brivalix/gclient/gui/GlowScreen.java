/*
 * Builds and runs the client's main in-game menu: a centred panel with tabs for modules,
 * cosmetics, emotes, friends and options, painted by hand each frame. extractRenderState lays out
 * the frame, clears hits and calls the draw method of the active tab; each draw method paints its
 * view and registers click rectangles with callbacks in hits, so the mouse handlers mostly forward
 * the pointer position. The layout fields px, py, pw and ph come from init and are read by every
 * draw method. scroll and maxScroll are shared by the scrolling views and re-clamped by whichever
 * one draws. Static fields keep the tab, filter, cosmetic category and friend-list scroll across
 * reopenings, and destructive actions use timestamps that arm a second click for three seconds.
 */
package de.brivalix.gclient.gui;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.Colorizer;
import de.brivalix.gclient.cosmetic.Cosmetic;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.cosmetic.Cosmetics;
import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;
import de.brivalix.gclient.friends.Friends;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.ChatOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.SkinCustomizationScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Hauptmenü des Clients mit Reitern für Mods, Cosmetics, Emotes, Freunde
 * und Optionen.
 */
public class GlowScreen extends Screen {

    /** Version aus den Mod-Metadaten. */
    private static final String VERSION = FabricLoader.getInstance()
            .getModContainer("brivalix")
            .map(c -> c.getMetadata().getVersion().getFriendlyString()
                    .replaceAll("\\+.*$", "")) // ohne Build-Anhang nach "+"
            .orElse("?");

    /**
     * The declaration order is the order of the header tabs from left to right, and the number of
     * constants feeds the tab-width calculation in extractRenderState.
     */
    public enum Tab { MODS, COSMETICS, EMOTES, FREUNDE, EINSTELLUNGEN }
    /**
     * The declaration order is the order of the filter pills, both when drawMods draws them and
     * when init measures them to place the search box.
     */
    private enum Filter { ALLE, HUD, FUNKTION, PERFORMANCE, AKTIV }

    /** Aktueller Reiter, bleibt beim erneuten Öffnen erhalten. */
    public static Tab tab = Tab.MODS;
    /**
     * Static like tab, so the chosen filter survives closing and reopening; showPerformance
     * overwrites it from outside.
     */
    private static Filter filter = Filter.ALLE;
    /** Position und Breite des Suchfelds, für seinen Hintergrund. */
    private int searchX, searchBoxW;

    /**
     * Switches the mods grid to the PERFORMANCE filter, or back to ALLE; tab and scroll are left
     * untouched.
     */
    public static void showPerformance(boolean on) {
        filter = on ? Filter.PERFORMANCE : Filter.ALLE;
    }
    /**
     * init measures these same strings, so changing a label moves the search box as well as the
     * pill.
     */
    private static String filterLabel(Filter f) {
        return switch (f) {
            case HUD -> "HUD";
            case FUNKTION -> "Funktionen";
            case PERFORMANCE -> "FPS";
            case AKTIV -> "Aktiv";
            default -> "Alle";
        };
    }
    /** Welche Kategorie im Cosmetics-Reiter gewählt ist. */
    private static CosmeticType cosType = CosmeticType.CAPE;

    /** Wählt die Cosmetic-Kategorie vor. */
    public static void selectCosmeticType(CosmeticType t) { cosType = t; }

    /**
     * Rectangles for the current frame: emptied at the start of extractRenderState, filled by the
     * draw methods, then read by mouseClicked through hits.click.
     */
    private final UI.Hits hits = new UI.Hits();

    private EditBox search;
    private Module options; // Mod, dessen Optionen gerade offen sind
    /**
     * Vertical offset in pixels shared by the mods grid, the setting lists, the cosmetics library
     * and the emote grid; each view clamps it to 0..maxScroll when drawing, because mouseScrolled
     * changes it without a limit.
     */
    private double scroll;
    /**
     * Recomputed by whichever view is drawing; drawScrollbar draws nothing while it is 0.
     */
    private int maxScroll;
    /**
     * Millisecond deadline: a reset click before it performs the reset, and any other click moves
     * it three seconds ahead.
     */
    private long resetArmedUntil; // Alles-zurücksetzen braucht zwei Klicks
    /**
     * Set 1.5 s ahead when EmoteManager.toggleWheel refuses an emote; until then drawEmotes shows
     * its warning text in red.
     */
    private long wheelFullUntil; // bis dahin zeigt der Emotes-Reiter „Rad ist voll“

    /** Seit wann das Fenster aufgeht — für das kurze Einfliegen. */
    private final long openedAt = System.currentTimeMillis();

    /**
     * Panel rectangle, computed in init from the screen size and used by every draw and hit
     * calculation.
     */
    private int px, py, pw, ph;

    public GlowScreen() {
        super(Component.literal("Glow Client"));
    }

    /** Öffnet direkt die Optionen eines Mods. */
    public GlowScreen(Module openOptions) {
        // Chaining to this() keeps the title. Forcing the MODS tab is required because drawOptions
        // is only reached from the MODS branch of extractRenderState.
        this();
        tab = Tab.MODS;
        options = openOptions;
    }

    /** Pfad zum Symbol unter textures/gui/icons. */
    public static Identifier iconOf(String name) {
        // drawMods and drawOptions pass the module id here, so a module's icon is looked up under
        // a file named after its id.
        return Identifier.fromNamespaceAndPath("brivalix",
                "textures/gui/icons/" + name + ".png");
    }

    /**
     * An exhaustive switch over the four rarities with no default, so a new rarity without a label
     * fails to compile.
     */
    private static String rarityName(Cosmetic.Rarity r) {
        return switch (r) {
            case GEWOEHNLICH -> "Gewöhnlich";
            case SELTEN -> "Selten";
            case EPISCH -> "Episch";
            case LEGENDAER -> "Legendär";
        };
    }

    @Override
    protected void init() {
        // The panel is at most 520 by 310 and keeps a 10-pixel margin on small screens. For
        // example, a screen 400 wide gives pw 380 and px 10.
        pw = Math.min(520, width - 20);
        ph = Math.min(310, height - 20);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // init runs again on every resize and rebuilds each EditBox; the typed text is read from
        // the old box first and written back below, so it survives.
        String old = search == null ? "" : search.getValue();
        // Das Suchfeld sitzt rechts — aber nie so weit links, dass es die
        // Filter überschreibt.
        int pillsEnd = px + 10;
        // Adds each pill's width with the same 16 padding and 5 gap that drawMods uses, starting
        // at the same px + 10. pillsEnd therefore ends up just past the last pill and its gap.
        for (Filter f : Filter.values())
            pillsEnd += UI.spacedWidth(filterLabel(f)) + 16 + 5;
        // Normally the box takes the right 146 pixels of the panel; if the pills reach further, it
        // starts two pixels after them instead.
        searchX = Math.max(pillsEnd + 2, px + pw - 146);
        // The width never drops below 50, even when that pushes the box past the panel's right
        // edge.
        int searchW = Math.max(50, px + pw - 10 - searchX);
        searchBoxW = searchW;
        // The text field is inset by 6 pixels and has no border; its rounded background is drawn
        // in extractRenderState from searchX and searchBoxW.
        search = new EditBox(font, searchX + 6, py + 40, searchW - 8, 12,
                Component.literal("Suche"));
        search.setBordered(false);
        search.setHint(Component.literal("Suchen..."));
        search.setMaxLength(32);
        search.setValue(old);
        // Any edit sends scroll back to 0, so the filtered list is shown from its top.
        search.setResponder(s -> scroll = 0);
        // The same visibility rule is applied again every frame in extractRenderState.
        search.visible = tab == Tab.MODS && options == null;
        addRenderableWidget(search);

        // Cosmetics durchsuchen — über dem Raster rechts.
        String oldCos = cosSearch == null ? "" : cosSearch.getValue();
        // Repeats the x arithmetic of drawCosmetics: a 122-wide preview at px + 10, a 6-pixel gap,
        // the category column of categoryWidth(), and another 6-pixel gap. The box therefore sits
        // inside the 14-high background that drawCosmetics paints above the library.
        int crx = px + 10 + 122 + 6 + categoryWidth() + 6;
        // Runs up to 14 pixels from the panel's right edge, the same as rw in drawCosmetics.
        int crw = (px + pw - 14) - crx;
        cosSearch = new EditBox(font, crx + 6, py + 38 + 3, crw - 12, 10,
                Component.literal("Cosmetics suchen"));
        cosSearch.setBordered(false);
        cosSearch.setHint(Component.literal("Cosmetics suchen ..."));
        cosSearch.setMaxLength(32);
        cosSearch.setValue(oldCos);
        cosSearch.setResponder(s -> scroll = 0);
        cosSearch.visible = tab == Tab.COSMETICS;
        addRenderableWidget(cosSearch);

        // Freunde-Leiste
        int ftop = py + 38;
        // Mirrors lx, lw, rx and rw in drawFriends, so the two boxes land inside the shapes that
        // method paints.
        int flx = px + 10, flw = 172;
        int frx = flx + flw + 8, frw = (px + pw - 10) - frx;
        int fbottom = py + ph - 30;
        String oldAdd = addBox == null ? "" : addBox.getValue();
        String oldMsg = msgBox == null ? "" : msgBox.getValue();
        // The field leaves 32 pixels of the column free on the right, where drawFriends places the
        // plus button that calls sendRequest.
        addBox = new EditBox(font, flx + 5, ftop + 4, flw - 32, 10,
                Component.literal("Freund"));
        addBox.setBordered(false);
        addBox.setHint(Component.literal("Spielername ..."));
        addBox.setMaxLength(16);
        addBox.setValue(oldAdd);
        addBox.visible = tab == Tab.FREUNDE;
        addRenderableWidget(addBox);
        // Sits in the chat pane's input strip. It starts hidden and only becomes visible when
        // drawFriends finds an open chat.
        msgBox = new EditBox(font, frx + 11, fbottom - 16, frw - 70, 10,
                Component.literal("Nachricht"));
        msgBox.setBordered(false);
        msgBox.setHint(Component.literal("Nachricht schreiben ..."));
        msgBox.setMaxLength(240);
        msgBox.setValue(oldMsg);
        msgBox.visible = false;
        addRenderableWidget(msgBox);
    }

    /** Wie weit das Fenster noch unten steht — fliegt in den ersten 150 ms
     *  ein paar Pixel hoch. */
    private float slide() {
        // With the menu animation switched off, the offset is 0 from the first frame.
        if (!ModuleManager.clientOn("Menü-Animation")) return 0;
        // For example, 75 ms after opening t is 0.5 and the panel is drawn 6 pixels low; from 150
        // ms on the offset is 0.
        float t = Math.min(1f, (System.currentTimeMillis() - openedAt) / 150f);
        return (1 - t) * 12f;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Hintergrund je nach Einstellung: abgedunkelt, deckend oder der
        // normale Hintergrund mit Abdunklung.
        switch (ModuleManager.client().v("Menü-Hintergrund")) {
            // Value 0 and any unlisted value give translucent dims of different strength, 2 gives
            // an opaque fill, and 3 draws the game's own background under a lighter dim.
            case 0 -> g.fill(0, 0, width, height, 0x90000000);
            case 2 -> g.fill(0, 0, width, height, 0xFF0A0A12);
            case 3 -> { super.extractBackground(g, mx, my, delta); g.fill(0, 0, width, height, 0x60000000); }
            default -> g.fill(0, 0, width, height, 0xD0000000);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        UI.applyAccent();
        // Emptied before anything is drawn. Only the active view re-adds its rectangles, so
        // rectangles from a tab that is no longer shown cannot be clicked.
        hits.clear();
        // Visibility follows the tab every frame, because tab can change from click callbacks and
        // from the static setters between frames.
        search.visible = tab == Tab.MODS && options == null;
        if (cosSearch != null) cosSearch.visible = tab == Tab.COSMETICS;
        // Friends.viewing is true only while the friends tab is shown; onClose and removed reset
        // it to false.
        Friends.viewing = tab == Tab.FREUNDE;
        addBox.visible = tab == Tab.FREUNDE && Friends.enabled();
        // Only hidden here; drawFriends shows it again while a chat is open.
        if (tab != Tab.FREUNDE) msgBox.visible = false;
        // Mauskoordinaten an die Einflug-Verschiebung anpassen.
        int sl = (int) slide();
        // The pose is translated down by sl, so subtracting sl from my gives the pointer in the
        // coordinates in which the panel is drawn and its rectangles are registered.
        my -= sl;
        g.pose().pushMatrix();
        g.pose().translate(0, sl);

        // Schatten und Rand, damit das Fenster vom Spiel abhebt.
        UI.shadow(g, px, py, pw, ph);
        UI.round(g, px, py, pw, ph, 0xFF0E0E16);
        // Kopfleiste mit leichtem Verlauf.
        g.fillGradient(px + 1, py + 1, px + pw - 1, py + 34, 0xFF16151F, 0xFF0E0E16);
        UI.border(g, px, py, pw, ph, 0xFF25243A);
        // Akzent: feine Linie in Pink→Lila
        UI.hGradient(g, px + 1, py, pw - 2, 1, UI.ACCENT, UI.PURPLE);

        // Reiterbreite: passt sie mit vollem Logo nicht, wird nur „GLOW“
        // gezeigt.
        int n = Tab.values().length;
        int logoFull = font.width("GLOW CLIENT") + 20;
        int logoShort = font.width("GLOW") + 18;
        // For example, if the full logo needed 80 pixels, tabW = min(76, (520 - 80 - 30) / 5 - 3)
        // = 76. Below 62 the short logo frees space and the width is computed again.
        int tabW = Math.min(76, (pw - logoFull - 30) / n - 3);
        boolean shortLogo = tabW < 62;
        if (shortLogo) tabW = Math.min(76, (pw - logoShort - 30) / n - 3);
        // Logo zweifarbig: GLOW im Akzent, CLIENT grau.
        UI.text(g, "GLOW", px + 12, py + 12, UI.ACCENT);
        if (!shortLogo)
            UI.text(g, "CLIENT", px + 16 + font.width("GLOW"), py + 12, 0xFF8B8AA3);

        // Reiter rechtsbündig vor dem Schließen-Knopf.
        int tx = (px + pw - 30) - n * (tabW + 3);
        // tx starts at the right edge, less 30 for the close button and less every tab with its
        // 3-pixel gap, so the last tab ends just before the close button.
        for (Tab t : Tab.values()) {
            // Only the FREUNDE label uses this count, capped at 99.
            int unreadF = Friends.unreadTotal();
            String label = switch (t) {
                case MODS -> "Mods";
                case COSMETICS -> "Cosmetics";
                case EMOTES -> "Emotes";
                // Zahl mitzeigen, solange noch nicht alles gelesen ist
                case FREUNDE -> unreadF > 0 ? "Freunde " + Math.min(99, unreadF) : "Freunde";
                case EINSTELLUNGEN -> "Optionen";
            };
            // Switching tabs also closes any open module options and resets scroll, because the
            // next view uses the same scroll field.
            UI.pill(g, hits, label, tx, py + 8, tabW, 16, tab == t, mx, my, () -> {
                UI.click();
                tab = t;
                options = null;
                scroll = 0;
            });
            tx += tabW + 3;
        }

        // Schließen
        boolean hx = UI.over(mx, my, px + pw - 24, py + 8, 16, 16);
        UI.round(g, px + pw - 24, py + 8, 16, 16, hx ? 0xFFC8323C : 0xFF1D1C29);
        UI.centered(g, "×", px + pw - 16, py + 12, hx ? 0xFFF2F1F8 : 0xFF8B8AA3);
        // onClose also saves the config and clears the previews before closing.
        hits.add(px + pw - 24, py + 8, 16, 16, this::onClose);

        g.fill(px + 8, py + 30, px + pw - 8, py + 31, 0xFF1C1B2A);

        // EmoteManager's preview and the cosmetic try-on are cleared whenever their tab is not
        // shown, so neither stays set after leaving it.
        if (tab != Tab.EMOTES) EmoteManager.setPreview(null);
        if (tab != Tab.COSMETICS) { Cosmetics.tryOn = null; lastHover = null; }
        // Only the active view's draw method runs, so only its rectangles exist in this frame.
        switch (tab) {
            case MODS -> {
                if (options != null) drawOptions(g, mx, my);
                else drawMods(g, mx, my);
            }
            case COSMETICS -> drawCosmetics(g, mx, my);
            case EMOTES -> drawEmotes(g, mx, my);
            case FREUNDE -> drawFriends(g, mx, my);
            case EINSTELLUNGEN -> drawSettings(g, mx, my);
        }

        // Fußleiste: HUD-Editor und Version.
        UI.button(g, hits, "HUD bearbeiten", px + 10, py + ph - 24, 110, 16,
                UI.lerp(0xFF0E0E16, UI.ACCENT, 0.22f), UI.lerp(0xFF0E0E16, UI.ACCENT, 0.4f),
                mx, my, () -> Compat.setScreen(new HudEditorScreen(this)));
        String ver = "v" + VERSION;
        UI.text(g, ver, px + pw - 6 - font.width(ver), py + ph - 19, 0xFF8B8AA3);

        // Painted after the tab content, from the geometry stored in init.
        if (search.visible)
            UI.round(g, searchX, py + 36, searchBoxW, 18, 0xFF1D1C29);

        // Widgets ohne Verschiebung und mit den echten Mauskoordinaten zeichnen.
        g.pose().popMatrix();
        // my gets sl added back, so the widgets, which are drawn outside the translation, receive
        // the real pointer position.
        super.extractRenderState(g, mx, my + sl, delta);
    }

    // --- Mods: Kacheln wie ein Laden, Suche, Filter -----------------------

    private void drawMods(GuiGraphicsExtractor g, int mx, int my) {
        // Filter: Alle | HUD | Funktionen | FPS | Aktiv
        int fx = px + 10;
        // These positions repeat the width sum that init uses to place the search box, so the two
        // must change together.
        for (Filter f : Filter.values()) {
            String label = filterLabel(f);
            int w = UI.spacedWidth(label) + 16;
            UI.pill(g, hits, label, fx, py + 37, w, 16,
                    filter == f, mx, my, () -> {
                        UI.click();
                        filter = f;
                        scroll = 0;
                    });
            fx += w + 5;
        }

        // Lower-cased with the default locale; name and description are lower-cased the same way
        // before the substring test.
        String q = search.getValue().toLowerCase();
        List<Module> list = new ArrayList<>();
        for (Module m : ModuleManager.all()) {
            // SYSTEM modules never appear in the grid, whatever the filter or query.
            if (m.category == Module.Category.SYSTEM) continue;
            if (filter == Filter.HUD && !m.isHud()) continue;
            if (filter == Filter.FUNKTION && m.category != Module.Category.FUNKTION) continue;
            if (filter == Filter.PERFORMANCE && m.category != Module.Category.PERFORMANCE) continue;
            if (filter == Filter.AKTIV && !m.enabled) continue;
            // An empty query keeps every module; otherwise a match in either the name or the
            // description keeps it.
            if (!q.isEmpty() && !m.name.toLowerCase().contains(q)
                    && !m.description.toLowerCase().contains(q)) continue;
            list.add(m);
        }

        int top = py + 60;
        int bottom = py + ph - 30;
        int left = px + 10;
        int areaW = pw - 24;

        // Raster: mindestens 2 Spalten, mehr in breiteren Fenstern
        int gap = 6;
        // For example, pw 520 gives areaW 496, cols = max(2, 502 / 116) = 4, and cw = (496 - 18) /
        // 4 = 119. A narrow panel still gets two columns.
        int cols = Math.max(2, (areaW + gap) / 116);
        int cw = (areaW - gap * (cols - 1)) / cols;
        int chh = 96;
        // Ceiling division: 10 modules in 4 columns make 3 rows.
        int rows = (list.size() + cols - 1) / cols;
        // Nie negativ: passt alles, gibt es nichts zu scrollen.
        maxScroll = Math.max(0, rows * (chh + gap) - gap - (bottom - top));
        // With ph 310 the visible band is 220 high; 3 rows need 3 * 102 - 6 = 300, so maxScroll is
        // 80. scroll is clamped here because mouseScrolled leaves it unclamped.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Rectangles are only registered while the pointer is inside the clipped band, so tiles
        // scrolled out of view cannot be clicked through the header or the footer.
        boolean inArea = my >= top && my < bottom;
        g.enableScissor(left, top, left + areaW, bottom);

        for (int i = 0; i < list.size(); i++) {
            Module m = list.get(i);
            int x = left + (i % cols) * (cw + gap);
            int y = top + (i / cols) * (chh + gap) - (int) scroll;
            // Tiles wholly outside the band are skipped; tiles that are partly visible are drawn
            // and clipped by the scissor.
            if (y + chh < top || y > bottom) continue;
            boolean hov = inArea && UI.over(mx, my, x, y, cw, chh);

            UI.round(g, x, y, cw, chh, hov ? 0xFF1F1E2C : 0xFF171722);
            // Leichter Akzent-Verlauf oben, solange der Mod an ist.
            if (m.enabled)
                g.fillGradient(x + 1, y + 1, x + cw - 1, y + 40,
                        UI.lerp(0xFF171722, UI.ACCENT, 0.10f),
                        hov ? 0xFF1F1E2C : 0xFF171722);
            UI.border(g, x, y, cw, chh, m.enabled ? UI.lerp(0xFF25243A, UI.ACCENT, 0.35f) : 0xFF25243A);

            // Symbol zur Sache
            int tile = 30;
            int tx0 = x + cw / 2 - tile / 2;
            int ty0 = y + 8;
            UI.round(g, tx0, ty0, tile, tile, m.enabled ? UI.lerp(0xFF1D1C29, UI.ACCENT, 0.12f) : 0xFF1D1C29);
            UI.icon(g, iconOf(m.id), tx0 + 4, ty0 + 4, 22, 32);

            // Name + kurze Art
            String nm = font.width(m.name) > cw - 10
                    ? font.plainSubstrByWidth(m.name, cw - 14) + "…" : m.name;
            // A name wider than cw - 10 is cut to cw - 14 before the ellipsis is added, which
            // leaves room for the ellipsis itself.
            UI.centered(g, nm, x + cw / 2, y + 45, m.enabled ? 0xFFF2F1F8 : 0xFFB4B3C6);
            // HUD modules are labelled HUD whatever their category; other modules show FPS for
            // PERFORMANCE and Funktion otherwise.
            String cat = m.isHud() ? "HUD"
                    : m.category == Module.Category.PERFORMANCE ? "FPS" : "Funktion";
            UI.centered(g, cat, x + cw / 2, y + 56, 0xFF8B8AA3);

            // Trennlinie
            g.fill(x + 6, y + chh - 24, x + cw - 6, y + chh - 23, 0xFF22212F);

            // Untere Leiste: links Optionen, rechts der Schalter
            int fy = y + chh - 17;
            String opt = "⚙ Optionen";
            boolean ho = inArea && UI.over(mx, my, x + 4, fy - 4, font.width(opt) + 8, 16);
            UI.text(g, opt, x + 8, fy, ho ? UI.ACCENT : 0xFFB4B3C6);
            // On the next frame this module's options replace the grid, starting from the top.
            if (inArea) hits.add(x + 4, fy - 4, font.width(opt) + 8, 16, () -> {
                UI.click();
                options = m;
                scroll = 0;
            });

            int sx0 = x + cw - 30;
            boolean ht = inArea && UI.over(mx, my, sx0 - 4, fy - 4, 30, 16);
            UI.toggle(g, sx0, fy - 1, m.enabled, ht);
            // Each toggle is written with GlowConfig.save at once.
            if (inArea) hits.add(sx0 - 4, fy - 4, 30, 16, () -> {
                UI.click();
                m.enabled = !m.enabled;
                GlowConfig.save();
            });
        }
        g.disableScissor();

        if (list.isEmpty())
            UI.centered(g, "Keine Mods gefunden", px + pw / 2, top + 30, 0xFF8B8AA3);

        // Placed three pixels right of the grid; it draws nothing when maxScroll is 0.
        drawScrollbar(g, left + areaW + 3, top, bottom);
    }

    /**
     * Counts the settings whose action is null and skips the action entries.
     */
    private static int countOptions(Module m) {
        int n = 0;
        for (Module.Setting s : m.settings.values()) if (s.action == null) n++;
        return n;
    }

    private void drawScrollbar(GuiGraphicsExtractor g, int x, int top, int bottom) {
        // With nothing to scroll no bar is drawn; the check also keeps the division by maxScroll
        // below away from zero.
        if (maxScroll <= 0) return;
        int h = bottom - top;
        // The thumb length is proportional to the visible share of the content, with a minimum of
        // 20. With h 220 and maxScroll 80: 220 * 220 / 300 = 161.
        int bar = Math.max(20, h * h / (h + maxScroll));
        // After the caller's clamp, scroll / maxScroll lies in 0..1, so the thumb travels from top
        // down to bottom - bar. At scroll 40 in the example above it sits 29 pixels down.
        int y = top + (int) ((h - bar) * (scroll / maxScroll));
        g.fill(x, top, x + 2, bottom, 0x40FFFFFF);
        g.fill(x, y, x + 2, y + bar, UI.ACCENT);
    }

    // --- Optionen eines Mods ----------------------------------------------

    private void drawOptions(GuiGraphicsExtractor g, int mx, int my) {
        // extractRenderState only calls this method while options is non-null.
        Module m = options;

        // Back clears options, so the next frame draws the grid again from the top.
        UI.button(g, hits, "< Zurück", px + 10, py + 37, 74, 16, 0xFF1D1C29, 0xFF292838,
                mx, my, () -> { options = null; scroll = 0; });

        UI.icon(g, iconOf(m.id), px + 94, py + 36, 18, 32);
        // Beschreibung bis vor den Schalter kürzen.
        int tw = 96;
        // The enable box is 96 wide and sits 14 pixels from the right edge. room is the space
        // between the text start at px + 118 and that box, less a 6-pixel gap.
        int tx = px + pw - 14 - tw;
        int room = tx - (px + 118) - 6;
        UI.text(g, m.name, px + 118, py + 37, 0xFFF2F1F8);
        // Only a description wider than room is cut, so that the text plus "..." fits.
        String desc = font.width(m.description) > room
                ? font.plainSubstrByWidth(m.description, room - font.width("..."))
                    + "..." : m.description;
        UI.text(g, desc, px + 118, py + 47, 0xFF8B8AA3);

        boolean ht = UI.over(mx, my, tx, py + 37, tw, 16);
        UI.round(g, tx, py + 37, tw, 16, ht ? 0xFF292838 : 0xFF1D1C29);
        UI.text(g, m.enabled ? "Aktiviert" : "Deaktiviert", tx + 8, py + 41,
                m.enabled ? 0xFFF2F1F8 : 0xFF8B8AA3);
        UI.toggle(g, tx + tw - 28, py + 39, m.enabled, ht);
        // The whole 96-wide box is one target for the toggle, not just the switch graphic.
        hits.add(tx, py + 37, tw, 16, () -> {
            UI.click();
            m.enabled = !m.enabled;
            GlowConfig.save();
        });

        // Fills the panel below the header down to the footer and shares scroll with the other
        // views.
        drawSettingList(g, mx, my, m, px + 10, py + 62, pw - 24, py + ph - 30);
    }

    /** Scrollbare, mit Abschnitten gegliederte Einstellungsliste. */
    private void drawSettingList(GuiGraphicsExtractor g, int mx, int my, Module m,
                                 int left, int top, int w, int bottom) {
        int rowH = 22;
        int secH = 16;
        // Gesamthöhe für die Scrollgrenze.
        int total = 0;
        // A header is counted whenever a setting's section differs from the last non-null section.
        // A setting without a section neither adds a header nor resets sec, so it stays under the
        // header before it.
        String sec = null;
        // This first pass only measures. It must use the same header and row heights as the
        // drawing pass below, or maxScroll will not match what is drawn.
        for (Module.Setting s : m.settings.values()) {
            if (s.section != null && !s.section.equals(sec)) {
                total += secH;
                sec = s.section;
            }
            // For example, two settings in section A followed by one in B give 16 + 25 + 25 + 16 +
            // 25 = 107.
            total += rowH + 3;
        }
        // In the options view the band is ph - 92 high (218 for ph 310); shorter content leaves
        // maxScroll at 0.
        maxScroll = Math.max(0, total - (bottom - top));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        boolean inArea = my >= top && my < bottom;
        g.enableScissor(left, top, left + w, bottom);
        int y = top - (int) scroll;
        // Reset so the drawing pass detects the same section changes as the measuring pass.
        sec = null;
        for (Module.Setting s : m.settings.values()) {
            if (s.section != null && !s.section.equals(sec)) {
                sec = s.section;
                // Headers outside the band are not drawn, but y still advances, so later rows keep
                // their positions.
                if (y + secH > top && y < bottom) {
                    UI.text(g, sec.toUpperCase(), left + 2, y + 4,
                            UI.lerp(UI.ACCENT, 0xFFFFFFFF, 0.25f));
                    // Trennstrich bis zum Rand
                    g.fill(left + 4 + font.width(sec.toUpperCase()) + 4, y + 8,
                            left + w, y + 9, 0xFF1F1E2D);
                }
                y += secH;
            }
            // Rows partly in view are drawn and clipped; hidden rows are skipped but still advance
            // y.
            if (y + rowH > top && y < bottom)
                drawSettingRow(g, mx, my, inArea, s, left, y, w, rowH);
            y += rowH + 3;
        }
        g.disableScissor();
        drawScrollbar(g, left + w + 3, top, bottom);
    }

    private void drawSettingRow(GuiGraphicsExtractor g, int mx, int my, boolean inArea,
                                Module.Setting s, int left, int y, int w, int rowH) {
        boolean rowHov = inArea && UI.over(mx, my, left, y, w, rowH);
        UI.round(g, left, y, w, rowH, rowHov ? 0xFF1F1E2C : 0xFF171722);
        // Settings with an action are drawn as a centred button; a click runs the action and then
        // saves, and none of the value widgets below are drawn.
        if (s.action != null) {
            UI.round(g, left, y, w, rowH, rowHov ? 0xFF1F1E2C : 0xFF171722);
            UI.centered(g, s.name, left + w / 2, y + 7, rowHov ? UI.ACCENT : 0xFFF2F1F8);
            if (inArea) hits.add(left, y, w, rowH, () -> { UI.click(); s.action.run(); GlowConfig.save(); });
            return;
        }
        // current() gives the displayed value; its spaced width sizes the box below.
        String cur = s.current();
            // The box is at least 70 wide, or the text plus 26 for the arrows, but never more than
            // half the row. For example, a value 40 pixels wide in a 300-wide row gets 70.
            int bw = Math.min(w / 2, Math.max(70, UI.spacedWidth(cur) + 26));
            int bx = left + w - 6 - bw;
            // Nicht ins Wahlfeld laufen: Vorschaufarbe und Rand abziehen
            int room = bx - left - 14 - (s.options == ModuleManager.COLORS ? 16 : 0);
            // Setting names wider than room are cut with "..." so they stop before the value box.
            String name = font.width(s.name) > room
                    ? font.plainSubstrByWidth(s.name, room - font.width("...")) + "..." : s.name;
            UI.text(g, name, left + 10, y + 7, 0xFFF2F1F8);
            // Passt der Wert nicht zwischen die Pfeile: auf 11 Zeichen kürzen.
            if (UI.spacedWidth(cur) > bw - 22) cur = cur.length() > 12 ? cur.substring(0, 11) + "." : cur;
            // Only values longer than 12 characters are shortened, to their first 11 plus a dot.
            // The hover test covers the whole value box.
            boolean hov = inArea && UI.over(mx, my, bx, y + 3, bw, 16);
            // Toggle settings show a switch and an An/Aus label instead of the arrow box; both
            // kinds share the click registration below.
            if (s.isToggle()) {
                // Ein/Aus-Einstellungen als Schalter
                UI.toggle(g, bx + bw - 24, y + 5, s.on(), hov);
                UI.text(g, s.on() ? "An" : "Aus", bx + bw - 30 - font.width(s.on() ? "An" : "Aus"),
                        y + 7, s.on() ? 0xFFCFCEDC : 0xFF8B8AA3);
            } else {
                // Wahlfeld mit Mittelpunkt: linke Hälfte zurück, rechte weiter
            UI.round(g, bx, y + 3, bw, 16, hov ? 0xFF292838 : 0xFF1D1C29);
            UI.border(g, bx, y + 3, bw, 16, hov ? UI.lerp(0xFF25243A, UI.ACCENT, 0.5f) : 0xFF25243A);
            UI.spaced(g, cur, bx + bw / 2, y + 7, 0xFFF2F1F8);
            // Pfeil der Hälfte unter der Maus hervorheben
            boolean leftHalf = hov && mx < bx + bw / 2;
            // leftHalf compares the pointer with the box centre, and only the arrow on the hovered
            // half is highlighted.
            UI.text(g, "‹", bx + 5, y + 7, hov && leftHalf ? UI.ACCENT : 0xFF8B8AA3);
            UI.text(g, "›", bx + bw - 9, y + 7, hov && !leftHalf ? UI.ACCENT : 0xFF8B8AA3);
            // Colour settings get a 10-pixel swatch left of the box, which is why room was reduced
            // by 16 above.
            if (s.options == ModuleManager.COLORS)
                g.fill(bx - 14, y + 6, bx - 4, y + 16, ModuleManager.colorOf(s.value));
        }
        // Every kind gets one entry over the whole box, whose first callback calls next() and
        // whose second calls prev(). Choice boxes add a further entry over the left half, with
        // prev() in both callbacks.
        if (inArea) {
            hits.add(bx, y + 3, bw, 16, () -> { UI.click(); s.next(); GlowConfig.save(); },
                    () -> { UI.click(); s.prev(); GlowConfig.save(); });
            if (!s.isToggle()) {
                hits.add(bx, y + 3, bw / 2, 16,
                        () -> { UI.click(); s.prev(); GlowConfig.save(); },
                        () -> { UI.click(); s.prev(); GlowConfig.save(); });
            }
        }
    }

    // --- Optionen: allgemeine Schalter + Sprung in die Minecraft-Optionen --

    private void drawSettings(GuiGraphicsExtractor g, int mx, int my) {
        int top = py + 38;
        int bottom = py + ph - 30;
        int rw = 150;
        // The vanilla column is 150 wide and sits 12 pixels from the edge; the client's own
        // setting list fills the space left of it, less 22 pixels.
        int rx = px + pw - 12 - rw;

        // Links: allgemeine Glow-Optionen
        drawSettingList(g, mx, my, ModuleManager.client(), px + 10, top,
                rx - px - 22, bottom);

        // Rechts: Wege in die Vanilla-Optionen.
        UI.text(g, "MINECRAFT", rx, top + 2, UI.ACCENT);

        // Knopfhöhe so, dass zehn Knöpfe in die verfügbare Höhe passen.
        int gap = 3;
        int y = top + 14;
        int avail = bottom - y - 24; // 24 px bleiben für Abstand + „GLOW CLIENT”
        // For example, with ph 310 the column is 242 high, avail = 242 - 14 - 24 = 204, and 204 /
        // 10 - 3 = 17, the upper limit. Small panels bottom out at 11.
        int bh = Math.max(11, Math.min(17, avail / 10 - gap));
        // menu returns the button's bottom edge, so each call stacks the next button gap pixels
        // lower.
        y = menu(g, mx, my, "Alle Optionen", rx, y, rw, bh,
                () -> Compat.optionsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Video / Grafik", rx, y, rw, bh,
                () -> new VideoSettingsScreen(this, minecraft, minecraft.options)) + gap;
        y = menu(g, mx, my, "Musik & Sound", rx, y, rw, bh,
                () -> new SoundOptionsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Steuerung", rx, y, rw, bh,
                () -> new ControlsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Tastenbelegung", rx, y, rw, bh,
                () -> new KeyBindsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Skin-Anpassung", rx, y, rw, bh,
                () -> new SkinCustomizationScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Chat", rx, y, rw, bh,
                () -> new ChatOptionsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Barrierefreiheit", rx, y, rw, bh,
                () -> new AccessibilityOptionsScreen(this, minecraft.options)) + gap;
        y = menu(g, mx, my, "Sprache", rx, y, rw, bh,
                () -> new LanguageSelectScreen(this, minecraft.options,
                        minecraft.getLanguageManager())) + gap;

        // Glow Client selbst: Alles auf Anfang — zwei Klicks für Sicherheit.
        y += 3;
        UI.text(g, "GLOW CLIENT", rx, y, UI.ACCENT);
        y += 10;
        // armed only picks the label and colour. The click handler reads the clock again, so the
        // action depends on the moment of the click.
        boolean armed = System.currentTimeMillis() < resetArmedUntil;
        UI.button(g, hits, armed ? "Wirklich? Nochmal" : "Alles zurücksetzen",
                rx, y, rw, bh, armed ? 0xFFE0434D : 0xFFC8323C, 0xFFE0434D, mx, my, () -> {
                    if (System.currentTimeMillis() < resetArmedUntil) {
                        // Every module, SYSTEM ones included, has its settings reset and its
                        // enabled flag restored, followed by a single save.
                        for (Module m : ModuleManager.all()) { m.resetAll(); m.enabled = m.defaultEnabled; }
                        GlowConfig.save();
                        resetArmedUntil = 0;
                    } else resetArmedUntil = System.currentTimeMillis() + 3000;
                });
    }

    /** Zeichnet einen Menüknopf und gibt seine Unterkante zurück. */
    private int menu(GuiGraphicsExtractor g, int mx, int my, String label,
                     int x, int y, int w, int h, java.util.function.Supplier<Screen> screen) {
        // The Supplier creates the target screen only when the button is clicked; the vanilla
        // screens receive this screen as their first constructor argument.
        UI.button(g, hits, label, x, y, w, h, 0xFF1D1C29, 0xFF292838,
                mx, my, () -> Compat.setScreen(screen.get()));
        return y + h;
    }

    // --- Cosmetics: dein Teil + echte Vorschau + Bibliothek ---------------

    private void drawCosmetics(GuiGraphicsExtractor g, int mx, int my) {
        // lastHover is set at the end of the previous frame, so the try-on worn by the preview
        // model trails the pointer by one frame. extractRenderState clears both while another tab
        // is active.
        int lw = 122;
        int lx = px + 10;
        int top = py + 38;
        int bottom = py + ph - 30;

        // Im eigenen Spiegel anprobieren, was unter dem Cursor liegt.
        Cosmetics.tryOn = lastHover;

        // Vorschau-Hintergrund mit Verlauf.
        UI.round(g, lx, top, lw, bottom - top, 0xFF0C0C14);
        g.fillGradient(lx + 1, top + 1, lx + lw - 1, bottom - 1, 0xFF1E1438, 0xFF0B0B13);
        UI.border(g, lx, top, lw, bottom - top, 0xFF25243A);

        // Ausgerüstete Cosmetics; sie erscheinen unten als Chips, ein Klick
        // legt sie ab.
        List<Cosmetic> worn = new ArrayList<>();
        // Collects at most one item per type, in CosmeticType order.
        for (CosmeticType t : CosmeticType.values()) {
            Cosmetic c = Cosmetics.equipped(t);
            if (c != null) worn.add(c);
        }
        int equippedCount = worn.size();

        // Chip-Reihen unter der Figur
        int chip = 16;
        // Chips are 16 wide with 2-pixel gaps inside lw - 8: (122 - 8 + 2) / 18 = 6 per row, and
        // never fewer than one.
        int perRow = Math.max(1, (lw - 8 + 2) / (chip + 2));
        int chipRows = (equippedCount + perRow - 1) / perRow;
        // For example, 7 equipped items need 2 rows, so the chips start 20 + 36 = 56 pixels above
        // bottom, and the preview area ends 10 pixels above them.
        int chipsTop = bottom - 20 - chipRows * (chip + 2);
        // Without a player no model is drawn, but the chips and the unequip control still are.
        if (minecraft.player != null) {
            // Bereich der Vorschau-Figur, auch zum Drehen.
            PreviewSpin.x0 = lx + 4;
            // PreviewSpin's bounds are rewritten every frame from this layout, so they follow
            // resizes and changes in the number of chip rows.
            PreviewSpin.y0 = top + 14;
            PreviewSpin.x1 = lx + lw - 4;
            PreviewSpin.y1 = chipsTop - 10;
            // spun is also true while dragging from 0, and mouseDragged never leaves degrees at
            // exactly 0. A turned model is therefore aimed at its own centre instead of at the
            // pointer.
            boolean spun = PreviewSpin.dragging || PreviewSpin.degrees != 0;
            int cxp = (PreviewSpin.x0 + PreviewSpin.x1) / 2;
            int cyp = (PreviewSpin.y0 + PreviewSpin.y1) / 2;
            // Skalierung nach verfügbarer Höhe.
            int scale = Math.max(30, Math.min(64, (PreviewSpin.y1 - PreviewSpin.y0) * 10 / 22));
            // Ein Sockel unter den Füßen.
            int feet = cyp + (scale * 9 / 10);
            // For example, an area 200 high gives scale min(64, 200 * 10 / 22 = 90) = 64, and the
            // feet line sits 57 pixels below the centre. Two layered ellipses form the floor under
            // the model.
            ellipse(g, cxp, feet, 40, 8, (UI.ACCENT & 0xFFFFFF) | 0x30000000);
            ellipse(g, cxp, feet, 26, 5, 0x70000000);
            // Drehung nur für diese Zeichnung setzen, danach zurücksetzen.
            PreviewSpin.yaw = (float) Math.toRadians(PreviewSpin.degrees);
            // Resetting yaw in finally keeps the rotation limited to this one draw, even if the
            // draw throws.
            try {
                InventoryScreen.extractEntityInInventoryFollowsMouse(g,
                        PreviewSpin.x0, PreviewSpin.y0, PreviewSpin.x1, PreviewSpin.y1,
                        scale, 0.0625f, spun ? cxp : mx, spun ? cyp : my, minecraft.player);
            } finally { PreviewSpin.yaw = 0; }
            if (Cosmetics.tryOn != null)
                UI.spaced(g, "ANPROBE", lx + lw / 2, top + 4, UI.ACCENT);
            else if (PreviewSpin.inside(mx, my) && !PreviewSpin.dragging)
                UI.centered(g, PreviewSpin.degrees != 0 ? "Rechtsklick: zurück" : "Ziehen zum Drehen",
                        lx + lw / 2, top + 4, 0xFF6A6A86);
        }
        // Ausgerüstet: Chips in zentrierten Reihen
        Cosmetic chipHover = null;
        for (int i = 0; i < equippedCount; i++) {
            Cosmetic c = worn.get(i);
            int row = i / perRow;
            // inRow is the number of chips in this row: full rows hold perRow and the last holds
            // the remainder, so every row is centred on its own width.
            int inRow = Math.min(perRow, equippedCount - row * perRow);
            int rowW = inRow * (chip + 2) - 2;
            int x = lx + (lw - rowW) / 2 + (i % perRow) * (chip + 2);
            int y = chipsTop + row * (chip + 2);
            boolean h = UI.over(mx, my, x, y, chip, chip);
            UI.round(g, x, y, chip, chip, h ? 0xFF1F1E2C : 0xFF171722);
            UI.border(g, x, y, chip, chip, h ? 0xFFC8323C : c.rarity.color);
            // Animated cosmetics draw a region of their current texture frame instead of a static
            // icon.
            if (c.isAnimated())
                g.blit(RenderPipelines.GUI_TEXTURED, c.currentTexture(),
                        x + 4, y + 1, 4, 4, 9, 14, 40, 64, 256, 128);
            else
                UI.icon(g, c.icon, x + 1, y + 1, 14, 48);
            if (h) {
                chipHover = c;
                UI.text(g, "×", x + chip - 5, y - 1, 0xFFC8323C);
            }
            // A chip click passes its type and id to GlowConfig.equip, the same call the library
            // cards use.
            hits.add(x, y, chip, chip, () -> {
                UI.click();
                GlowConfig.equip(c.type, c.id);
            });
        }
        if (equippedCount == 0)
            UI.centered(g, "Nichts ausgerüstet", lx + lw / 2, bottom - 30, 0xFF8B8AA3);
        if (chipHover != null)
            g.setTooltipForNextFrame(font, Component.literal(
                            chipHover.type.displayName + ": " + chipHover.name + " – Klicken zum Ablegen"),
                    mx, my);
        // Alle ablegen braucht zwei Klicks.
        boolean armed = System.currentTimeMillis() < unequipArmedUntil;
        boolean hr = UI.over(mx, my, lx + 6, bottom - 17, lw - 12, 12);
        // The unequip-all control only exists while something is equipped.
        if (equippedCount > 0) {
            UI.centered(g, armed ? "Wirklich alle ablegen?" : "Alle ablegen",
                    lx + lw / 2, bottom - 15, armed ? 0xFFC8323C : (hr ? 0xFFE0434D : 0xFF8A5A66));
            hits.add(lx + 6, bottom - 17, lw - 12, 12, () -> {
                UI.click();
                // The first click only arms for three seconds. A second click in time removes
                // every type's entry from GlowConfig.equipped and saves once.
                if (System.currentTimeMillis() >= unequipArmedUntil) {
                    unequipArmedUntil = System.currentTimeMillis() + 3000;
                    return;
                }
                unequipArmedUntil = 0;
                for (CosmeticType t : CosmeticType.values()) GlowConfig.equipped.remove(t.name());
                GlowConfig.save();
            });
        }

        // Mitte: Kategorien, in Gruppen.
        int sx = lx + lw + 6;
        // The same width that init uses to place the cosmetic search box.
        int sw = categoryWidth();
        int rowsTotal = 0;
        // With the groups below: 3 + 6 + 2 + 3 = 14 category rows.
        for (CosmeticType[] grp : COS_GROUPS) rowsTotal += grp.length;
        int avail = bottom - top;
        // Große Überschriften, wenn alles hineinpasst, sonst kompakte.
        int headH = COS_GROUPS.length * 12 + rowsTotal * 10 <= avail + 3 ? 12 : 9;
        // For example, with ph 310 avail is 242. Since 4 * 12 + 14 * 10 = 188 fits, headers are 12
        // high, and rows are (242 - 48 + 3) / 14 = 14 high, within the 10..15 clamp.
        int rowH = Math.max(10, Math.min(15,
                (avail - COS_GROUPS.length * headH + (headH == 12 ? 3 : 0)) / rowsTotal));
        // Large headers start 3 pixels above top and add those 3 back when drawn, which is why 3
        // was added to the height available for rows.
        int cy = headH == 12 ? top - 3 : top - 1;
        // A non-empty search overrides the category: no row is marked as selected, and the library
        // lists matches from every type.
        boolean searching = !cosSearchText().isEmpty();
        for (int gi = 0; gi < COS_GROUPS.length; gi++) {
            String head = COS_GROUP_NAMES[gi].toUpperCase(java.util.Locale.ROOT);
            int hy = headH == 12 ? cy + 3 : cy + 1;
            UI.text(g, head, sx + 2, hy, 0xFF7A7A9A);
            g.fill(sx + 6 + font.width(head), hy + 4, sx + sw, hy + 5, 0xFF26263A);
            cy += headH;
            for (CosmeticType t : COS_GROUPS[gi]) {
                int y = cy;
                boolean sel = cosType == t && !searching;
                boolean hov = UI.over(mx, my, sx, y, sw, rowH - 1);
                UI.round(g, sx, y, sw, rowH - 1,
                        sel ? UI.lerp(0xFF0E0E16, UI.ACCENT, 0.18f) : (hov ? 0xFF292838 : 0xFF171722));
                if (sel) g.fill(sx, y + 1, sx + 2, y + rowH - 2, UI.ACCENT);
                // Symbol der Kategorie, falls vorhanden
                Identifier ti = typeIcon(t);
                // Icons are left out of rows shorter than 11 pixels.
                if (ti != null && rowH >= 11)
                    UI.icon(g, ti, sx + 3, y + (rowH - 1 - 9) / 2, 9, 48);
                UI.text(g, t.displayName, sx + 15, y + (rowH - 9) / 2, sel ? 0xFFF2F1F8 : 0xFFCFCEDC);
                // Punkt: in dieser Kategorie ist etwas ausgerüstet
                if (Cosmetics.equipped(t) != null)
                    g.fill(sx + sw - 7, y + rowH / 2 - 2, sx + sw - 4, y + rowH / 2 + 1, UI.ACCENT);
                // Picking a category resets scroll and clears the search, so the library shows
                // that category again.
                hits.add(sx, y, sw, rowH - 1, () -> {
                    UI.click();
                    cosType = t;
                    scroll = 0;
                    if (cosSearch != null) cosSearch.setValue("");
                });
                cy += rowH;
            }
        }

        // Bibliothek: Klick legt an bzw. ab.
        int rx = sx + sw + 6;
        int rw = (px + pw - 14) - rx;
        // Hintergrund des Suchfelds; die Suche geht über alle Kategorien.
        UI.round(g, rx, top, rw, 14, 0xFF1D1C29);
        int gridTop = top + 18;

        // The equipped item of the selected category decides whether the colour bar appears.
        Cosmetic current = Cosmetics.equipped(cosType);
        // Farbleiste nur außerhalb der Suche.
        boolean colorBar = !searching && current != null && current.colorable();
        // The bar reserves the bottom 42 pixels, and the grid ends above it.
        int gridBottom = colorBar ? bottom - 42 : bottom;
        if (colorBar) drawColorBar(g, mx, my, current, rx, gridBottom + 4, rw);

        // Beim Suchen das ganze Sortiment, sonst nur die gewählte Kategorie
        List<Cosmetic> list;
        // An item matches if its own name or its type's display name contains the query, compared
        // in lower case with the root locale.
        if (searching) {
            String q = cosSearchText().toLowerCase(java.util.Locale.ROOT);
            list = new ArrayList<>();
            for (CosmeticType t : CosmeticType.values())
                for (Cosmetic c : Cosmetics.of(t))
                    if (c.name.toLowerCase(java.util.Locale.ROOT).contains(q)
                            || t.displayName.toLowerCase(java.util.Locale.ROOT).contains(q))
                        list.add(c);
        } else {
            list = Cosmetics.of(cosType);
        }

        // Raster mit gleich breiten Karten; lange Namen auf zwei Zeilen.
        int gap = 5;
        // For example, a library 250 wide gives cols = max(2, 255 / 78) = 3 and cw = (250 - 10) /
        // 3 = 80.
        int cols = Math.max(2, (rw + gap) / 78);
        int cw = (rw - gap * (cols - 1)) / cols;
        int chh = 82;
        int rows = (list.size() + cols - 1) / cols;
        // The same clamping scheme as the mods grid, measured against the band above the colour
        // bar.
        maxScroll = Math.max(0, rows * (chh + gap) - gap - (gridBottom - gridTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // mx >= rx keeps the preview and the category columns on the left from counting as
        // hovering over the grid.
        boolean inArea = my >= gridTop && my < gridBottom && mx >= rx;
        g.enableScissor(rx, gridTop, rx + rw, gridBottom);

        Cosmetic hovered = null;
        boolean hoverDot = false;
        for (int i = 0; i < list.size(); i++) {
            Cosmetic c = list.get(i);
            int x = rx + (i % cols) * (cw + gap);
            int y = gridTop + (i / cols) * (chh + gap) - (int) scroll;
            if (y + chh < gridTop || y > gridBottom) continue;
            boolean hov = inArea && UI.over(mx, my, x, y, cw, chh);
            // Compared with the stored id for the card's own type, which matters while search
            // mixes types.
            boolean isEq = c.id.equals(GlowConfig.equippedId(c.type));
            if (hov) {
                hovered = c;
                // hoverDot is true only on colourable cards, while the pointer is over the
                // 10-pixel area around the dot; it selects the colouring tooltip.
                hoverDot = c.colorable() && UI.over(mx, my, x + 3, y + 3, 10, 10);
            }
            // The rarity colour without its alpha, so the glow and the gradient can add their own
            // alpha bytes.
            int rc = c.rarity.color & 0xFFFFFF;
            boolean glow = c.rarity == Cosmetic.Rarity.EPISCH || c.rarity == Cosmetic.Rarity.LEGENDAER;

            // Episches und Legendäres leuchtet unterm Rand, damit es vom
            // Gewöhnlichen nicht nur an der Linie zu unterscheiden ist.
            if (glow) {
                UI.border(g, x - 2, y - 2, cw + 4, chh + 4, 0x22000000 | rc);
                UI.border(g, x - 1, y - 1, cw + 2, chh + 2, 0x55000000 | rc);
            }
            UI.round(g, x, y, cw, chh, hov ? 0xFF1F1E2C : 0xFF171722);
            // Common items get no top gradient; epic and legendary ones start with a stronger
            // alpha than the others.
            if (c.rarity != Cosmetic.Rarity.GEWOEHNLICH)
                g.fillGradient(x + 1, y + 1, x + cw - 1, y + 30,
                        (glow ? 0x38 : 0x1E) << 24 | rc, rc);
            // Standfläche, auf der das Motiv schwebt.
            ellipse(g, x + cw / 2, y + 45, 20, 4, 0x50000000);
            UI.border(g, x, y, cw, chh, isEq ? UI.ACCENT : (glow ? 0xAA000000 | rc : 0xFF25243A));
            g.fill(x + 1, y + chh - 3, x + cw - 1, y + chh - 1, c.rarity.color); // Seltenheit unten

            if (c.isAnimated()) {
                g.blit(RenderPipelines.GUI_TEXTURED, c.currentTexture(),
                        x + cw / 2 - 13, y + 5, 4, 4, 26, 42, 40, 64, 256, 128);
                // Kennzeichnung für animierte Cosmetics.
                UI.round(g, x + cw - 30, y + 4, 26, 10, UI.ACCENT);
                UI.centered(g, "LIVE", x + cw - 17, y + 5, 0xFFF2F1F8);
            } else {
                UI.icon(g, c.icon, x + cw / 2 - 21, y + 4, 42, 48);
            }

            // Farbpunkt für färbbare Cosmetics; ohne eigene Farbe zweifarbig.
            if (c.colorable()) {
                // A negative value means no own colour; the Original button in drawColorBar stores
                // -1.
                int col = GlowConfig.color(c.id);
                UI.round(g, x + 4, y + 4, 8, 8, col >= 0 ? 0xFF000000 | col : 0xFF3A3A55);
                if (col < 0) {
                    g.fill(x + 5, y + 7, x + 8, y + 9, 0xFFFF5A5A);
                    g.fill(x + 8, y + 7, x + 11, y + 9, 0xFF5AB4FF);
                }
            }
            // twoLines returns one or two strings; a single line sits 5 pixels lower so that it
            // stays centred in the name area.
            String[] lines = twoLines(c.name, cw - 6);
            if (lines.length == 1) {
                UI.centered(g, lines[0], x + cw / 2, y + 52, 0xFFF2F1F8);
            } else {
                UI.centered(g, lines[0], x + cw / 2, y + 47, 0xFFF2F1F8);
                UI.centered(g, lines[1], x + cw / 2, y + 57, 0xFFF2F1F8);
            }
            int ry = y + 68;
            if (isEq)
                UI.spaced(g, "Aktiv", x + cw / 2, ry, UI.ACCENT);
            else
                UI.centered(g, searching ? c.type.displayName : rarityName(c.rarity),
                        x + cw / 2, ry, searching ? 0xFF8B8AA3 : c.rarity.color);

            // While searching, the category also switches to the clicked item's type, so once the
            // search is cleared the selection and the colour bar follow that item.
            if (inArea) hits.add(x, y, cw, chh, () -> {
                UI.click();
                GlowConfig.equip(c.type, c.id);
                // Beim Suchen zur Kategorie des gewählten Cosmetics wechseln.
                if (searching) cosType = c.type;
            });
        }
        // Ausblenden an den Rändern, wenn dort noch mehr kommt.
        if (scroll < maxScroll)
            g.fillGradient(rx, gridBottom - 16, rx + rw, gridBottom, 0x000E0E16, 0xFF0E0E16);
        // The fades are painted before the scissor is removed, so they stay inside the grid; each
        // appears only while more content lies in its direction.
        if (scroll > 0)
            g.fillGradient(rx, gridTop, rx + rw, gridTop + 10, 0xFF0E0E16, 0x000E0E16);

        g.disableScissor();
        // Kept for the next frame, where drawCosmetics hands it to Cosmetics.tryOn.
        lastHover = hovered;
        drawScrollbar(g, rx + rw + 3, gridTop, gridBottom);

        if (list.isEmpty())
            UI.centered(g, searching ? "Nichts gefunden für „" + cosSearchText() + "“"
                            : "Hier gibt es noch nichts", rx + rw / 2, gridTop + 30, 0xFF8B8AA3);

        if (hovered != null) {
            // Über dem Farbpunkt erklärt der Tooltip das Färben.
            String tip;
            if (hoverDot) {
                tip = "Färbbar: ausrüsten, dann unten eine Farbe wählen";
            } else {
                tip = hovered.name
                        + " – " + (hovered.id.equals(GlowConfig.equippedId(hovered.type))
                                ? "Klicken zum Ablegen" : "Klicken zum Ausrüsten")
                        + (hovered.colorable() ? " · Farbe änderbar" : "");
            }
            g.setTooltipForNextFrame(font, Component.literal(tip), mx, my);
        }
    }

    /** Gruppen der Kategorienliste. */
    private static final String[] COS_GROUP_NAMES =
            {"Kopf", "Körper", "Extras", "Begleiter"};
    /**
     * Index-aligned with COS_GROUP_NAMES. A CosmeticType missing from every group gets no row,
     * although categoryWidth still measures all types.
     */
    private static final CosmeticType[][] COS_GROUPS = {
        {CosmeticType.HAT, CosmeticType.FACE, CosmeticType.BANDANA},
        {CosmeticType.CAPE, CosmeticType.WINGS, CosmeticType.BACK, CosmeticType.SHIELD,
         CosmeticType.SUIT, CosmeticType.OVERLAY},
        {CosmeticType.ACCESSORY, CosmeticType.SHOES},
        {CosmeticType.PET, CosmeticType.BUDDY, CosmeticType.AURA}};

    /**
     * The widest category name plus 31 pixels. drawCosmetics uses it for its column layout and
     * init uses it to place the cosmetic search box.
     */
    private int categoryWidth() {
        int sw = 0;
        for (CosmeticType t : CosmeticType.values()) sw = Math.max(sw, font.width(t.displayName));
        return sw + 31;
    }

    /** Symbol einer Kategorie: das erste nicht animierte Cosmetic mit Symbol.
     *  Ohne Treffer bleibt die Zeile ohne Symbol. */
    private static final java.util.Map<CosmeticType, Identifier> TYPE_ICONS = new java.util.EnumMap<>(CosmeticType.class);
    /**
     * computeIfAbsent stores nothing when the function returns null, so a type without a static
     * icon is searched again on every call.
     */
    private static Identifier typeIcon(CosmeticType t) {
        return TYPE_ICONS.computeIfAbsent(t, k -> {
            for (Cosmetic c : Cosmetics.of(k))
                if (!c.isAnimated() && c.icon != null) return c.icon;
            return null;
        });
    }

    /** Eine gefüllte Ellipse (die Cosmetics-Stehfläche) — weich zu den Rändern
     *  hin verblassend. */
    private static void ellipse(GuiGraphicsExtractor g, int cx, int cy, int rx, int ry, int argb) {
        // Alpha and RGB are split so that each scanline can scale the alpha while keeping the
        // colour.
        int a0 = argb >>> 24, rgb = argb & 0xFFFFFF;
        for (int dy = -ry; dy <= ry; dy++) {
            // f is 1 on the centre row and 0 at the rim. For rx 40 and ry 8, the row dy = 4 has f
            // 0.75, a half-width of round(40 * 0.866) = 35, and its alpha scaled by 0.84.
            float f = 1f - (float) (dy * dy) / (ry * ry);
            int hw = Math.round(rx * (float) Math.sqrt(Math.max(0, f)));
            // The top and bottom rows have width 0 and are skipped. With ry 0 the division gives
            // NaN, which rounds to 0, so nothing is drawn.
            if (hw <= 0) continue;
            // Zum oberen und unteren Rand hin durchsichtiger.
            int a = Math.round(a0 * (0.35f + 0.65f * f));
            g.fill(cx - hw, cy + dy, cx + hw, cy + dy + 1, (a << 24) | rgb);
        }
    }

    /** Wortendungen, an denen lange Namen getrennt werden dürfen. */
    private static final String[] NAME_PARTS = {
        "fl\u00fcgel", "stiefel", "schuhe", "m\u00fctze", "schild", "brille", "krone",
        "\u00e4rmel", "kette", "klingen", "helm", "hut", "anzug", "schwanz", "panzer",
        "h\u00f6rner", "ohren", "kranz", "spirale", "wirbel", "ring", "wolke", "feld",
        "sterne", "kreis"};

    /**
     * All three are created anew in every init, which carries their text over.
     */
    private EditBox addBox, msgBox, cosSearch;
    /**
     * Static, so the friend list keeps its position across reopening; it is clamped against
     * friendMaxScroll after each draw.
     */
    private static double friendScroll;
    /**
     * Content height minus visible height of the friend list from the last frame; mouseScrolled
     * clamps against it.
     */
    private int friendMaxScroll;
    /**
     * Like removeArmedUntil, the next two fields each hold the deadline of a three-second window
     * for a second click.
     */
    private long removeArmedUntil;
    private long reportArmedUntil;
    private long blockArmedUntil;
    /**
     * Whether the report and block menu is open; the flag is kept when another friend's chat is
     * opened.
     */
    private boolean moreOpen;

    /**
     * Trimmed, so a query of only spaces counts as no search.
     */
    private String cosSearchText() {
        return cosSearch == null ? "" : cosSearch.getValue().trim();
    }

    // --- Kacheln: zwei Zeilen, mit Mittelstrich ---------------------------

    /** Lange Namen auf zwei Zeilen: am Leerzeichen oder Bindestrich, sonst an
     *  einer bekannten Wortendung, sonst hart getrennt. */
    private String[] twoLines(String s, int maxW) {
        if (font.width(s) <= maxW) return new String[] {s};
        // Letztes Leerzeichen oder letzter Bindestrich, bei dem die erste
        // Zeile noch passt.
        int cut = -1;
        // Scans from the end, so it finds the rightmost space or hyphen whose left part still
        // fits. A hyphen stays on the first line, while a space is dropped.
        for (int i = s.length() - 1; i > 0; i--) {
            char ch = s.charAt(i);
            if ((ch == ' ' || ch == '-')
                    && font.width(s.substring(0, ch == '-' ? i + 1 : i)) <= maxW) {
                cut = i; break;
            }
        }
        String a, b;
        if (cut < 0) {
            // Eine bekannte Wortendung suchen, die wirklich am Ende sitzt.
            String lower = s.toLowerCase(java.util.Locale.ROOT);
            int split = -1;
            for (String suf : NAME_PARTS) {
                int i = lower.lastIndexOf(suf);
                // The ending must close the name and leave more than two letters in front. For
                // example, Engelsflügel splits into "Engels-" and "flügel".
                if (i > 2 && i + suf.length() == lower.length()
                        && font.width(s.substring(0, i) + "-") <= maxW) {
                    split = i; break;
                }
            }
            if (split > 0) {
                a = s.substring(0, split) + "-";
                b = s.substring(split);
            } else {
                // Hard break: the first line takes as much as fits beside a hyphen, and the rest,
                // however long, goes to line two to be cut below.
                a = font.plainSubstrByWidth(s, maxW - font.width("-"));
                b = s.substring(a.length());
                a = a + "-";
            }
        } else {
            // trim removes stray spaces next to the break.
            a = s.substring(0, s.charAt(cut) == '-' ? cut + 1 : cut).trim();
            b = s.substring(cut + 1).trim();
        }
        // Zweite Zeile notfalls kürzen.
        if (font.width(b) > maxW)
            b = font.plainSubstrByWidth(b, maxW - font.width("…")) + "…";
        // Each branch builds a first line that fits; only the second line can receive an ellipsis.
        return new String[] {a, b};
    }

    // --- Farbe: Leiste unter dem Raster für das ausgerüstete Cosmetic -----

    private void drawColorBar(GuiGraphicsExtractor g, int mx, int my, Cosmetic c,
                              int x, int y, int w) {
        // 38 high, which fits inside the 42 pixels that drawCosmetics reserved above the bottom.
        UI.round(g, x, y, w, 38, 0xFF171722);
        UI.border(g, x, y, w, 38, 0xFF25243A);
        int cur = GlowConfig.color(c.id);
        String title = "Farbe für: " + c.name;
        UI.text(g, font.width(title) > w - 12
                ? font.plainSubstrByWidth(title, w - 16) + "…" : title, x + 6, y + 3, 0xFF8B8AA3);

        y += 10;
        // „Original“ setzt die eigene Farbe zurück.
        int ow = font.width("Original") + 10;
        int ox = x + w - ow - 4;
        boolean ho = UI.over(mx, my, ox, y + 2, ow, 12);
        UI.round(g, ox, y + 2, ow, 12, cur < 0 ? UI.ACCENT : (ho ? 0xFF292838 : 0xFF1D1C29));
        UI.centered(g, "Original", ox + ow / 2, y + 4, cur < 0 ? 0xFF14070F : 0xFFF2F1F8);
        // Stores -1; the cards and this bar treat a negative colour as no own colour and highlight
        // Original.
        hits.add(ox, y + 2, ow, 12, () -> { UI.click(); GlowConfig.setColor(c.id, -1); });

        // Vordefinierte Farben, maximal bis zum Originalfeld
        int px0 = x + 6 + font.width("Farbe") + 6;
        int avail = ox - 4 - px0;
        int n = Colorizer.PALETTE.length;
        // Shares the free width among all palette entries with 2-pixel gaps, clamped to 3..11
        // pixels per swatch.
        int sz = Math.max(3, Math.min(11, (avail - (n - 1) * 2) / n));
        while (n > 4 && n * (sz + 2) - 2 > avail) n--;
        // If even the smallest swatches overflow, trailing palette entries were dropped by the
        // loop above, but at least 4 stay.
        for (int i = 0; i < n; i++) {
            int col = Colorizer.PALETTE[i];
            int sx = px0 + i * (sz + 2);
            // A swatch counts as selected only when the stored colour equals it exactly.
            boolean sel = (cur == col);
            boolean hov = UI.over(mx, my, sx, y + 3, sz, sz);
            // Rahmen: Akzent für die gewählte Farbe, weiß beim Hover.
            if (sel || hov) g.fill(sx - 1, y + 2, sx + sz + 1, y + 4 + sz,
                    sel ? UI.ACCENT : 0xFFFFFFFF);
            g.fill(sx, y + 3, sx + sz, y + 3 + sz, 0xFF000000 | col);
            hits.add(sx, y + 3, sz, sz, () -> { UI.click(); GlowConfig.setColor(c.id, col); });
        }

        // Farbverlauf durch alle Töne; ein Klick wählt den Ton an der
        // Mausposition.
        int hx = x + 6, hw = w - 12, hy = y + 18;
        // One 1-pixel column per hue step across hw, with saturation 0.85 and value 0.95.
        for (int i = 0; i < hw; i++)
            g.fill(hx + i, hy, hx + i + 1, hy + 8,
                    0xFF000000 | hsv((float) i / hw, 0.85f, 0.95f));
        UI.border(g, hx - 1, hy - 1, hw + 2, 10, 0xFF25243A);
        // While hovering, a white marker is drawn at the pointer's x.
        if (UI.over(mx, my, hx, hy - 1, hw, 10))
            g.fill(mx, hy - 2, mx + 1, hy + 10, 0xFFFFFFFF);
        hits.add(hx, hy - 1, hw, 10, () -> {
            // Reads the pointer's x at click time instead of using the frame's mx; only x is
            // needed, and the vertical slide does not change it. The hue is clamped to 0..1.
            double mxNow = minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
            float h = (float) Math.max(0, Math.min(1, (mxNow - hx) / hw));
            UI.click();
            // Uses the same saturation and value as the strip, so the stored colour matches the
            // one under the marker.
            GlowConfig.setColor(c.id, hsv(h, 0.85f, 0.95f));
        });
    }

    /** HSV → 0xRRGGBB, damit das Rad im ganzen Spektrum leuchtet. */
    private static int hsv(float h, float s, float v) {
        // f is the hue sector in 0..6. h = 1 wraps to 0 through % 6, so both ends of the strip are
        // red.
        float f = (h * 6) % 6, x = v * s * (1 - Math.abs(f % 2 - 1)), c = v * s, m = v - c;
        float r, g, b;
        // For example, h 0.5, s 0.85 and v 0.95 give f 3, c = x = 0.8075 and m 0.1425, and case 3
        // yields r 36, g 242, b 242.
        switch ((int) f) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        // The rounded channels are packed as 0xRRGGBB without alpha; the callers OR in 0xFF000000.
        return (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
    }

    // --- Freunde: Anfragen, Liste, Chat -----------------------------------

    /** Verbindet mit dem Server, auf dem der Freund spielt; eine laufende
     *  Welt wird vorher verlassen. */
    private void joinServer(String ip) {
        ServerAddress addr = ServerAddress.parseString(ip);
        ServerData data = new ServerData(ip, ip, ServerData.Type.OTHER);
        // Connection target whose parent is a new TitleScreen.
        JoinMultiplayerScreen screen = new JoinMultiplayerScreen(new TitleScreen());
        // In a singleplayer world the integrated server is saved and stopped first; on a server
        // the client disconnects to the multiplayer list. Outside a world the connection starts
        // right away.
        if (minecraft.level != null) {
            if (minecraft.hasSingleplayerServer())
                minecraft.disconnectWithSavingScreen();
            else
                minecraft.disconnect(screen, false);
        }
        ConnectScreen.startConnecting(screen, minecraft, addr, data, false, null);
    }

    /**
     * Does nothing without an open chat or with blank text; otherwise the text goes to
     * Friends.send and the box is cleared.
     */
    private void sendMessage() {
        String to = Friends.openChat;
        if (to == null || msgBox == null || msgBox.getValue().isBlank()) return;
        Friends.send(to, msgBox.getValue());
        msgBox.setValue("");
    }

    /**
     * Blank names are ignored; otherwise the name goes to Friends.request and the field is
     * cleared.
     */
    private void sendRequest() {
        if (addBox == null || addBox.getValue().isBlank()) return;
        Friends.request(addBox.getValue());
        addBox.setValue("");
    }

    private void drawFriends(GuiGraphicsExtractor g, int mx, int my) {
        int top = py + 38;
        int bottom = py + ph - 30;
        int lx = px + 10, lw = 172;

        // With the friend system off only the hint is drawn and no rectangles are registered;
        // extractRenderState has already hidden addBox.
        if (!Friends.enabled()) {
            UI.centered(g, "Das Freunde-System ist ausgeschaltet.", px + pw / 2, top + 40, 0xFF8B8AA3);
            UI.centered(g, "Optionen → Freunde → Freunde-System", px + pw / 2, top + 54, 0xFF8B8AA3);
            return;
        }

        // Hintergrund des Namensfelds und Plus-Knopf zum Anfragen.
        UI.round(g, lx, top, lw - 24, 16, 0xFF1D1C29);
        boolean ha = UI.over(mx, my, lx + lw - 21, top, 21, 16);
        UI.round(g, lx + lw - 21, top, 21, 16, ha ? UI.lerp(UI.ACCENT, 0xFFFFFFFF, 0.2f) : UI.ACCENT);
        UI.centered(g, "+", lx + lw - 10, top + 4, 0xFF14070F);
        hits.add(lx + lw - 21, top, 21, 16, () -> { UI.click(); sendRequest(); });

        // The status line appears only while its text is non-empty and its deadline has not
        // passed, pushing the list 10 pixels down.
        boolean showStatus = !Friends.status.isEmpty()
                && System.currentTimeMillis() < Friends.statusUntil;
        int listTop = top + (showStatus ? 32 : 22);
        if (showStatus)
            UI.text(g, trim(Friends.status, lw), lx, top + 20, UI.ACCENT);

        // Liste
        UI.round(g, lx, listTop, lw, bottom - listTop, 0xFF0C0C14);
        UI.border(g, lx, listTop, lw, bottom - listTop, 0xFF25243A);
        boolean inList = UI.over(mx, my, lx, listTop, lw, bottom - listTop);
        // Die Liste scrollt für sich.
        g.enableScissor(lx + 1, listTop + 1, lx + lw - 1, bottom - 1);
        // friendScroll shifts the content; start records the shifted top so that the content
        // height can be measured after drawing.
        int y = listTop + 4 - (int) friendScroll;
        int start = y;

        if (!Friends.connected() && !Friends.ready) {
            UI.centered(g, "Verbinde mit chat.example …", lx + lw / 2, y + 10, 0xFF8B8AA3);
            y += 24;
        }

        // Eingehende Anfragen
        List<Friends.Person> in = Friends.incoming;
        if (!in.isEmpty()) {
            UI.text(g, "ANFRAGEN (" + in.size() + ")", lx + 6, y, UI.ACCENT);
            y += 12;
            for (Friends.Person p : in) {
                UI.text(g, trim(p.name(), lw - 60), lx + 8, y + 4, 0xFFF2F1F8);
                // Annehmen / Ablehnen
                int bx = lx + lw - 46;
                boolean hy = inList && UI.over(mx, my, bx, y, 19, 15);
                boolean hn = inList && UI.over(mx, my, bx + 22, y, 19, 15);
                UI.round(g, bx, y, 19, 15, hy ? 0xFF27C766 : 0xFF1FAF5A);
                UI.centered(g, "✔", bx + 10, y + 4, 0xFFF2F1F8);
                UI.round(g, bx + 22, y, 19, 15, hn ? 0xFFE0434D : 0xFFC8323C);
                UI.centered(g, "✖", bx + 32, y + 4, 0xFFF2F1F8);
                if (inList) {
                    // respond receives true for the check mark and false for the cross.
                    hits.add(bx, y, 19, 15, () -> { UI.click(); Friends.respond(p.uuid(), true); });
                    hits.add(bx + 22, y, 19, 15, () -> { UI.click(); Friends.respond(p.uuid(), false); });
                }
                y += 18;
            }
            y += 4;
        }
        // Gesendete Anfragen
        List<Friends.Person> out = Friends.outgoing;
        if (!out.isEmpty()) {
            UI.text(g, "GESENDET", lx + 6, y, 0xFF8B8AA3);
            y += 12;
            for (Friends.Person p : out) {
                UI.text(g, trim(p.name(), lw - 70), lx + 8, y + 3, 0xFFC8C8DC);
                UI.text(g, "wartet", lx + lw - 56, y + 3, 0xFF8B8AA3);
                // Zurückziehen ohne rote Umrandung
                boolean hx = inList && UI.over(mx, my, lx + lw - 20, y, 14, 14);
                UI.centered(g, "✖", lx + lw - 13, y + 3, hx ? 0xFFE0434D : 0xFF8B8AA3);
                // Withdrawing an outgoing request uses Friends.remove, the same call as removing a
                // friend.
                if (inList) hits.add(lx + lw - 20, y, 14, 14,
                        () -> { UI.click(); Friends.remove(p.uuid()); });
                y += 15;
            }
            y += 4;
        }

        List<Friends.Friend> fl = Friends.friends;
        // Counted by streaming the friend list once per frame.
        long online = fl.stream().filter(Friends.Friend::online).count();
        UI.text(g, "FREUNDE (" + online + "/" + fl.size() + ")", lx + 6, y, 0xFF8B8AA3);
        y += 12;

        // The empty hint appears only once Friends.ready is set, so it is not shown before the
        // list has arrived.
        if (fl.isEmpty() && Friends.ready) {
            UI.text(g, "Noch keine Freunde.", lx + 8, y + 2, 0xFF8B8AA3);
            UI.text(g, "Name oben eingeben + „+“", lx + 8, y + 13, 0xFF8B8AA3);
            y += 26;
        }
        for (Friends.Friend f : fl) {
            // The friend whose chat is open gets the background and the accent bar.
            boolean sel = f.uuid().equals(Friends.openChat);
            boolean hov = inList && UI.over(mx, my, lx + 3, y, lw - 6, 22);
            if (sel || hov)
                UI.round(g, lx + 3, y, lw - 6, 22, sel ? 0xFF1F1E2C : 0xFF171722);
            if (sel) g.fill(lx + 3, y, lx + 5, y + 22, UI.ACCENT);
            face(g, f.uuid(), lx + 8, y + 3, 16, !f.online());
            // Online-Punkt mit dunklem Rand unten rechts am Kopf.
            g.fill(lx + 19, y + 14, lx + 26, y + 21, 0xFF0C0C14);
            UI.round(g, lx + 20, y + 15, 5, 5, f.online() ? 0xFF27C766 : 0xFF55556A);
            UI.text(g, trim(f.name(), lw - 60), lx + 30, y + 3, f.online() ? 0xFFF2F1F8 : 0xFFB4B4C8);
            String sub = f.online() ? (f.server().isEmpty() ? "Online" : f.server()) : "Offline";
            UI.text(g, trim(sub, lw - 40), lx + 30, y + 12, f.online() ? 0xFF7FD9A0 : 0xFF8B8AA3);

            // Zähler ungelesener Nachrichten
            int un = Friends.unread.getOrDefault(f.uuid(), 0);
            if (un > 0) {
                // Counts above 9 show as 9+, and the badge width follows the text.
                String s = un > 9 ? "9+" : String.valueOf(un);
                int bw = font.width(s) + 6;
                UI.round(g, lx + lw - bw - 8, y + 6, bw, 10, UI.ACCENT);
                UI.centered(g, s, lx + lw - bw / 2 - 8, y + 7, 0xFF14070F);
            }
            // Opening a chat disarms the remove button, so a pending confirmation cannot carry
            // over to the next friend.
            if (inList) hits.add(lx + 3, y, lw - 6, 22, () -> {
                UI.click();
                Friends.open(f.uuid());
                removeArmedUntil = 0;
            });
            y += 24;
        }

        // Gesperrte
        List<Friends.Person> blk = Friends.blocked;
        if (!blk.isEmpty()) {
            y += 4;
            UI.text(g, "GESPERRT", lx + 6, y, 0xFF8B8AA3);
            y += 12;
            for (Friends.Person p : blk) {
                UI.text(g, trim(p.name(), lw - 80), lx + 8, y + 3, 0xFF8A8AA0);
                boolean hu = inList && UI.over(mx, my, lx + lw - 60, y, 54, 13);
                UI.text(g, "Entsperren", lx + lw - 58, y + 3, hu ? 0xFFF2F1F8 : 0xFF8B8AA3);
                if (inList) hits.add(lx + lw - 60, y, 54, 13,
                        () -> { UI.click(); Friends.unblock(p.uuid()); });
                y += 15;
            }
        }
        g.disableScissor();
        // For example, 300 pixels of content in a list 230 high give 300 - 230 + 8 = 78; short
        // lists give 0.
        friendMaxScroll = Math.max(0, (y - start) - (bottom - listTop) + 8);
        friendScroll = Math.max(0, Math.min(friendScroll, friendMaxScroll));

        // --- Gespräch ---------------------------------------------------
        int rx = lx + lw + 8;
        int rw = (px + pw - 10) - rx;
        UI.round(g, rx, top, rw, bottom - top, 0xFF0C0C14);
        UI.border(g, rx, top, rw, bottom - top, 0xFF25243A);

        String open = Friends.openChat;
        // An open chat whose uuid is no longer a friend is closed just below, and the message box
        // is hidden.
        Friends.Friend friend = open == null ? null : Friends.friend(open);
        msgBox.visible = (friend != null);
        if (friend == null) {
            Friends.openChat = null;
            UI.centered(g, "Wähle links einen Freund aus", rx + rw / 2, top + (bottom - top) / 2 - 14, 0xFFF2F1F8);
            UI.centered(g, "Freunde brauchen den Glow Client.", rx + rw / 2, top + (bottom - top) / 2, 0xFF8B8AA3);
            // Kürzere Fassung, wenn die lange nicht passt.
            UI.centered(g, font.width("Chats werden 30 Tage auf chat.example gespeichert.") < rw - 12
                    ? "Chats werden 30 Tage auf chat.example gespeichert."
                    : "Chats werden 30 Tage gespeichert.", rx + rw / 2, top + (bottom - top) / 2 + 22, 0xFF55556A);
            UI.centered(g, "Nachrichten gehen über jeden Server.", rx + rw / 2, top + (bottom - top) / 2 + 11, 0xFF8B8AA3);
            return;
        }

        // Kopf: Name, Status und Entfernen (zwei Klicks).
        face(g, friend.uuid(), rx + 7, top + 5, 14, !friend.online());
        UI.text(g, friend.name(), rx + 26, top + 8, 0xFFF2F1F8);
        String st = friend.online()
                ? (friend.server().isEmpty() ? "Online" : "Spielt auf " + friend.server())
                : "Offline";
        // Der Status steht direkt hinter dem Namen.
        int stX = rx + 28 + font.width(friend.name()) + 4;
        boolean armed = System.currentTimeMillis() < removeArmedUntil;
        String rl = armed ? "Wirklich?" : "Entfernen";
        int rbw = font.width(rl) + 10;
        int rbx = rx + rw - rbw - 6;
        boolean hr = UI.over(mx, my, rbx, top + 5, rbw, 14);
        UI.round(g, rbx, top + 5, rbw, 14, armed ? 0xFFC8323C : (hr ? 0xFF292838 : 0xFF1D1C29));
        UI.centered(g, rl, rbx + rbw / 2, top + 8, armed ? 0xFFF2F1F8 : 0xFF8B8AA3);
        hits.add(rbx, top + 5, rbw, 14, () -> {
            UI.click();
            if (System.currentTimeMillis() < removeArmedUntil) {
                Friends.remove(friend.uuid());
                removeArmedUntil = 0;
            } else removeArmedUntil = System.currentTimeMillis() + 3000;
        });
        // Beitreten, wenn der Freund auf einem gültigen Server spielt und
        // man nicht schon dort ist.
        String fs = friend.server();
        // The fixed status texts Einzelspieler, Im Menü and Online are excluded, and anything else
        // must pass ServerAddress.isValidAddress.
        boolean joinable = friend.online() && !fs.isEmpty()
                && !fs.equals("Einzelspieler") && !fs.equals("Im Menü")
                && !fs.equals("Online")
                && ServerAddress.isValidAddress(fs);
        // here is true when the friend's server string equals the current server's ip, ignoring
        // case; no join button is drawn then.
        boolean here = joinable && minecraft.getCurrentServer() != null
                && fs.equalsIgnoreCase(minecraft.getCurrentServer().ip);
        // Der Status endet vor den Knöpfen.
        int stEnd = rbx - 6;
        if (joinable && !here) {
            int jbw = font.width("Beitreten") + 10;
            int jbx = rbx - jbw - 4;
            stEnd = jbx - 6;
            boolean hj = UI.over(mx, my, jbx, top + 5, jbw, 14);
            UI.round(g, jbx, top + 5, jbw, 14, hj ? 0xFF27C766 : 0xFF1FAF5A);
            UI.centered(g, "Beitreten", jbx + jbw / 2, top + 8, 0xFFF2F1F8);
            hits.add(jbx, top + 5, jbw, 14, () -> { UI.click(); joinServer(fs); });
        }
        // The status is only drawn when more than 20 pixels remain between the name and the
        // buttons.
        if (stEnd - stX > 20)
            UI.text(g, trim(st, stEnd - stX), stX, top + 8,
                    friend.online() ? 0xFF7FD9A0 : 0xFF8B8AA3);
        g.fill(rx + 6, top + 23, rx + rw - 6, top + 24, 0xFF25243A);

        // Drei-Punkte-Menü mit Melden und Sperren.
        int mbx = rx + rw - 22, mby = top + 26;
        boolean hm = UI.over(mx, my, mbx, mby, 16, 10);
        UI.round(g, mbx, mby, 16, 10, moreOpen || hm ? 0xFF292838 : 0xFF1D1C29);
        UI.centered(g, "⋯", mbx + 8, mby + 1,
                moreOpen ? UI.ACCENT : (hm ? 0xFFF2F1F8 : 0xFF8B8AA3));
        // Opening or closing the menu also disarms both pending confirmations.
        hits.add(mbx, mby, 16, 10, () -> {
            UI.click();
            moreOpen = !moreOpen;
            reportArmedUntil = blockArmedUntil = 0;
        });
        // Hinweis zur Speicherdauer, nur wenn er vor den Menüknopf passt.
        String note = font.width("Chat wird 30 Tage auf chat.example gespeichert")
                < mbx - rx - 16
                ? "Chat wird 30 Tage auf chat.example gespeichert"
                : "Chat wird 30 Tage gespeichert";
        if (rx + 8 + font.width(note) < mbx - 8)
            UI.text(g, note, rx + 8, top + 27, 0xFF55556A);

        // Nachrichten, von unten nach oben, wie gewohnt
        int mTop = top + 39;
        int mBottom = bottom - 24;
        // A bubble is at most 70% of the pane wide.
        int maxW = (int) (rw * 0.7);
        List<Friends.Msg> msgs = Friends.chat(friend.uuid());
        g.enableScissor(rx + 1, mTop, rx + rw - 1, mBottom);
        java.time.format.DateTimeFormatter tf = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        int cy = mBottom - 2;
        // Walks from the newest message upwards, stacking bubbles from the bottom with 4-pixel
        // gaps, and stops once the top is passed, so older messages are not drawn at all.
        for (int i = msgs.size() - 1; i >= 0 && cy > mTop; i--, cy -= 4) {
            Friends.Msg m = msgs.get(i);
            boolean mine = m.from().equals(Friends.myUuid);
            List<String> lines = wrap(m.text(), maxW - 10);
            // Each wrapped line is 10 high plus 6 of padding; the bubble is as wide as its widest
            // line plus 10.
            int bh = lines.size() * 10 + 6;
            int bw = 0;
            for (String l : lines) bw = Math.max(bw, font.width(l));
            bw += 10;
            cy -= bh;
            int bx = mine ? rx + rw - 8 - bw : rx + 8;
            UI.round(g, bx, cy, bw, bh,
                    mine ? UI.lerp(UI.ACCENT, 0xFF101018, 0.35f) : 0xFF171722);
            for (int k = 0; k < lines.size(); k++)
                UI.text(g, lines.get(k), bx + 5, cy + 4 + k * 10, 0xFFF2F1F8);
            // Uhrzeit neben der Blase
            String time = java.time.Instant.ofEpochMilli(m.at())
                    .atZone(java.time.ZoneId.systemDefault()).format(tf);
            if (mine) UI.text(g, time, bx - font.width(time) - 4, cy + bh - 9, 0xFF8B8AA3);
            else UI.text(g, time, bx + bw + 4, cy + bh - 9, 0xFF8B8AA3);
        }
        if (msgs.isEmpty())
            UI.centered(g, "Schreib " + friend.name() + " eine Nachricht!",
                    rx + rw / 2, (mTop + mBottom) / 2, 0xFF8B8AA3);
        g.disableScissor();

        // Eingabe
        UI.round(g, rx + 6, bottom - 20, rw - 62, 15, 0xFF1D1C29);
        boolean hs = UI.over(mx, my, rx + rw - 52, bottom - 20, 46, 15);
        UI.round(g, rx + rw - 52, bottom - 20, 46, 15, hs ? UI.lerp(UI.ACCENT, 0xFFFFFFFF, 0.2f) : UI.ACCENT);
        UI.centered(g, "Senden", rx + rw - 29, bottom - 16, 0xFF14070F);
        hits.add(rx + rw - 52, bottom - 20, 46, 15, () -> { UI.click(); sendMessage(); });

        // Das Drei-Punkte-Menü schwebt über dem Chat.
        if (moreOpen) {
            boolean rArmed = System.currentTimeMillis() < reportArmedUntil;
            boolean bArmed = System.currentTimeMillis() < blockArmedUntil;
            String rp = rArmed ? "Wirklich melden?" : "Melden";
            String bl = bArmed ? "Wirklich sperren?" : "Sperren";
            // Sized for the armed labels, so the menu keeps its width when a choice is armed.
            int dw = Math.max(font.width("Wirklich sperren?"),
                    font.width("Wirklich melden?")) + 14;
            // The menu's right edge lines up with the menu button's, and it opens just below it.
            int dx = mbx + 16 - dw, dy = mby + 12;
            UI.round(g, dx, dy, dw, 30, 0xFF15151F);
            UI.border(g, dx, dy, dw, 30, 0xFF25243A);
            boolean h1 = UI.over(mx, my, dx + 1, dy + 1, dw - 2, 14);
            boolean h2 = UI.over(mx, my, dx + 1, dy + 15, dw - 2, 14);
            if (h1) g.fill(dx + 1, dy + 1, dx + dw - 1, dy + 15, 0xFF292838);
            if (h2) g.fill(dx + 1, dy + 15, dx + dw - 1, dy + 29, 0xFF292838);
            UI.text(g, rp, dx + 7, dy + 4, rArmed ? 0xFFC8323C : 0xFFF2F1F8);
            UI.text(g, bl, dx + 7, dy + 18, bArmed ? 0xFFC8323C : 0xFFF2F1F8);
            // Reporting needs a second click within three seconds, then closes the menu.
            hits.add(dx + 1, dy + 1, dw - 2, 14, () -> {
                UI.click();
                if (System.currentTimeMillis() < reportArmedUntil) {
                    Friends.report(friend.uuid(), "Gemeldet aus dem Chat");
                    reportArmedUntil = 0;
                    moreOpen = false;
                } else reportArmedUntil = System.currentTimeMillis() + 3000;
            });
            hits.add(dx + 1, dy + 15, dw - 2, 14, () -> {
                UI.click();
                if (System.currentTimeMillis() < blockArmedUntil) {
                    Friends.block(friend.uuid());
                    blockArmedUntil = 0;
                    moreOpen = false;
                } else blockArmedUntil = System.currentTimeMillis() + 3000;
            });
        }
    }

    // --- Köpfe ------------------------------------------------------------

    private static final java.util.Map<String, net.minecraft.world.item.component.ResolvableProfile> FACES = new java.util.HashMap<>();

    /** Zeichnet den Kopf eines Spielers; klappt das nicht, ein grauer
     *  Platzhalter. */
    private void face(GuiGraphicsExtractor g, String uuid, int x, int y, int size, boolean dim) {
        try {
            // A 32-character uuid without hyphens is regrouped 8-4-4-4-12 with hyphens so that
            // UUID.fromString accepts it; other forms pass through unchanged.
            String u = uuid.length() == 32
                    ? uuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5") : uuid;
            UUID id = UUID.fromString(u);
            // The skin comes from the current server's player list when the player is in it;
            // otherwise Compat.face draws the head.
            net.minecraft.client.multiplayer.ClientPacketListener conn = minecraft.getConnection();
            net.minecraft.client.multiplayer.PlayerInfo info =
                    conn == null ? null : conn.getPlayerInfo(id);
            if (info != null) {
                // Skin aus der Spielerliste des aktuellen Servers.
                net.minecraft.client.gui.components.PlayerFaceExtractor.extractRenderState(g, info.getSkin(), x, y, size);
            } else {
                // Sonst über Compat holen.
                Compat.face(g, id, x, y, size);
            }
            if (dim) g.fill(x, y, x + size, y + size, 0x66000000);
        } catch (Exception e) {
            // Any failure, such as a malformed uuid, draws a plain grey square instead.
            UI.round(g, x, y, size, size, 0xFF3A3A55);
        }
    }

    /** Bricht sehr lange Wörter notfalls hart um, sonst reißt die Bubble. */
    private List<String> wrap(String s, int maxW) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces. Each word wider than maxW is first broken into the longest
        // prefixes that fit.
        for (String w : s.split(" ")) {
            while (font.width(w) > maxW) {
                // Längstes Anfang-Stück, das noch passt
                int n = w.length();
                while (n > 1 && font.width(w.substring(0, n)) > maxW) n--;
                // A pending line is flushed first, so a broken word starts on its own line.
                if (line.length() > 0) { out.add(line.toString()); line.setLength(0); }
                // n stops at 1, so even a single character wider than maxW is emitted and the loop
                // still advances.
                out.add(w.substring(0, n));
                w = w.substring(n);
            }
            String next = line.length() == 0 ? w : line + " " + w;
            // The remainder joins the current line if it fits; otherwise it starts a new one.
            if (font.width(next) > maxW) { out.add(line.toString()); line.setLength(0); line.append(w); }
            else { line.setLength(0); line.append(next); }
        }
        // An empty message still yields one empty line, so its bubble has height.
        if (line.length() > 0 || out.isEmpty()) out.add(line.toString());
        return out;
    }

    // --- Emotes -----------------------------------------------------------

    private void drawEmotes(GuiGraphicsExtractor g, int mx, int my) {
        List<Emote> wheel = EmoteManager.wheel;
        boolean full = System.currentTimeMillis() < wheelFullUntil;
        UI.text(g, full ? "Emote-Rad ist voll (max. 10)"
                        : "Emote-Rad: " + wheel.size() + "/10 · „Rad“ = ins Rad (Taste B)",
                px + 12, py + 40, full ? 0xFFC8323C : 0xFF8B8AA3);

        int bw = UI.spacedWidth("Zurücksetzen") + 14;
        // Replaces the wheel with a copy of DEFAULT_WHEEL, so later wheel changes do not alter the
        // default list.
        UI.button(g, hits, "Zurücksetzen", px + pw - bw - 12, py + 35, bw, 15, 0xFF1D1C29, 0xFF292838,
                mx, my, () -> { UI.click(); EmoteManager.wheel = new ArrayList<>(EmoteManager.DEFAULT_WHEEL); GlowConfig.save(); });

        Emote[] all = Emote.values();
        int top = py + 56;
        int bottom = py + ph - 30;
        int gap = 6;

        // Vorschau des Emotes unter der Maus, links.
        int lw = 120;
        int lx = px + 10;
        UI.round(g, lx, top, lw, bottom - top, 0xFF0C0C14);
        UI.border(g, lx, top, lw, bottom - top, 0xFF25243A);
        // Set from the hovered card at the end of the previous frame; extractRenderState and
        // onClose clear it.
        Emote shown = EmoteManager.preview;
        UI.centered(g, shown != null ? trim(shown.displayName, lw - 10) : "Vorschau",
                lx + lw / 2, top + 6, shown != null ? 0xFFF2F1F8 : 0xFF8B8AA3);

        // Spielerfigur als Vorschau
        if (minecraft.player != null) {
            g.enableScissor(lx + 1, top + 16, lx + lw - 1, bottom - 1);
            // The look-at point is fixed to the right of the centre instead of following the
            // pointer.
            InventoryScreen.extractEntityInInventoryFollowsMouse(g,
                    lx + 4, top + 34, lx + lw - 4, bottom - 26, 42, 0.0625f,
                    lx + lw / 2f + 30, top + (bottom - top) * 0.45f, minecraft.player);
            g.disableScissor();
        }
        UI.centered(g, shown != null ? "Klick = abspielen" : "Maus über ein Emote",
                lx + lw / 2, bottom - 14, 0xFF8B8AA3);

        // Liste nebenan
        int left = lx + lw + 8;
        int areaW = (pw - 24) - lw - 8;
        Emote hoveredEmote = null;

        // For example, pw 520 leaves areaW = 496 - 128 = 368, cols = max(3, 374 / 118) = 3, and cw
        // = (368 - 12) / 3 = 118.
        int cols = Math.max(3, (areaW + gap) / 118);
        int cw = (areaW - gap * (cols - 1)) / cols;
        int chh = 46;
        int rows = (all.length + cols - 1) / cols;
        maxScroll = Math.max(0, rows * (chh + gap) - gap - (bottom - top));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        boolean inArea = my >= top && my < bottom;
        g.enableScissor(left, top, left + areaW, bottom);

        for (int i = 0; i < all.length; i++) {
            Emote e = all[i];
            int x = left + (i % cols) * (cw + gap);
            int y = top + (i / cols) * (chh + gap) - (int) scroll;
            if (y + chh < top || y > bottom) continue;
            // The emote's index in the wheel, or -1 when absent; the button shows slot + 1.
            int slot = wheel.indexOf(e);
            // hov excludes the 34 pixels that hold the wheel button, while hoveredEmote uses the
            // whole card to set the preview after the loop.
            boolean hov = inArea && UI.over(mx, my, x, y, cw - 34, chh);
            if (inArea && UI.over(mx, my, x, y, cw, chh)) hoveredEmote = e;

            UI.round(g, x, y, cw, chh, hov ? 0xFF1F1E2C : 0xFF171722);
            UI.border(g, x, y, cw, chh, slot >= 0 ? UI.lerp(0xFF25243A, UI.ACCENT, 0.6f) : (hov ? UI.ACCENT : 0xFF25243A));

            UI.icon(g, iconOf("emote"), x + 5, y + 14, 18, 32);
            UI.text(g, trim(e.displayName, cw - 62), x + 27, y + 13, 0xFFF2F1F8);
            UI.text(g, String.format("%.1f s", e.durationTicks / 20f), x + 27, y + 26, 0xFF8B8AA3);

            // Clicking the card closes the menu before the emote starts.
            if (inArea) hits.add(x, y, cw - 34, chh, () -> { UI.click(); onClose(); EmoteManager.play(e); });

            // Ins Rad
            int bx = x + cw - 32;
            int by = y + 15;
            boolean hb = inArea && UI.over(mx, my, bx, by, 28, 16);
            UI.round(g, bx, by, 28, 16, slot >= 0 ? (hb ? UI.PURPLE : UI.ACCENT) : (hb ? 0xFF292838 : 0xFF1D1C29));
            UI.centered(g, slot >= 0 ? "#" + (slot + 1) : "Rad", bx + 14, by + 4, 0xFFF2F1F8);
            if (inArea) hits.add(bx, by, 28, 16, () -> {
                UI.click();
                // A false result from toggleWheel shows the full-wheel warning for 1.5 seconds;
                // the config is saved either way.
                if (!EmoteManager.toggleWheel(e)) wheelFullUntil = System.currentTimeMillis() + 1500;
                GlowConfig.save();
            });
        }
        g.disableScissor();
        drawScrollbar(g, left + areaW + 3, top, bottom);

        // Vorschau auf das Emote unter der Maus.
        if (hoveredEmote != null) EmoteManager.setPreview(hoveredEmote);
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits, but keeps at least
     * three characters, so the result can still be wider than maxW.
     */
    private String trim(String s, int maxW) {
        if (font.width(s) <= maxW) return s;
        while (s.length() > 3 && font.width(s + "…") > maxW)
            s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    // --- Eingabe ----------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Widgets such as the edit boxes get the click first.
        if (super.mouseClicked(e, doubleClick)) return true;
        // Mausposition an die Einflug-Verschiebung anpassen.
        double y = e.y() - (int) slide();
        // Auf der Vorschau-Figur: ziehen dreht, die andere Taste setzt zurück.
        if (tab == Tab.COSMETICS && PreviewSpin.inside(e.x(), y)) {
            // On the cosmetics preview, button 1 starts a drag and button 3 resets the rotation;
            // neither reaches the rectangles.
            if (e.button() == 1) { PreviewSpin.dragging = true; return true; }
            if (e.button() == 3) { PreviewSpin.degrees = 0; return true; }
        }
        // Other clicks are tested against this frame's rectangles with the slide-adjusted y; the
        // boolean passed to hits.click separates button 1 from button 3.
        if (e.button() == 1) return hits.click(e.x(), y, false);
        if (e.button() == 3) return hits.click(e.x(), y, true);
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (PreviewSpin.dragging) {
            // Each horizontal pixel of drag turns the model 2.2 degrees, and % keeps the angle
            // within ±360.
            PreviewSpin.degrees = (PreviewSpin.degrees + (float) dx * 2.2f) % 360;
            // Nie genau 0: 0 bedeutet „nicht gedreht“.
            if (Math.abs(PreviewSpin.degrees) < 0.01f) PreviewSpin.degrees = 0.01f;
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Releasing button 1 ends a drag; otherwise the release goes to Screen.
        if (PreviewSpin.dragging && e.button() == 1) { PreviewSpin.dragging = false; return true; }
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The friend list clamps immediately against the last frame's friendMaxScroll. Other views
        // leave scroll unclamped until their next draw. Scroll events are consumed in both cases.
        if (tab == Tab.FREUNDE) { friendScroll = Math.max(0, Math.min(friendMaxScroll,
                friendScroll - sy * 24)); return true; }
        scroll -= sy * 24;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Verschickt den Inhalt des fokussierten Felds — erst die Nachricht,
        // dann die Freundschaftsanfrage, nie beide auf einmal.
        if (tab == Tab.FREUNDE && (e.key() == 40 || e.key() == 88)) {
            // Only for the two key codes tested above, and only with a visible, focused box;
            // otherwise the key goes to Screen as usual.
            if (msgBox.visible && msgBox.isFocused()) { sendMessage(); return true; }
            if (addBox.visible && addBox.isFocused()) { sendRequest(); return true; }
        }
        return super.keyPressed(e);
    }

    @Override
    public void onClose() {
        // removed repeats most of this cleanup, so it also happens when the screen is left without
        // onClose.
        Friends.viewing = false;
        GlowConfig.save();
        EmoteManager.setPreview(null);
        super.onClose();
    }

    @Override
    public void removed() {
        Friends.viewing = false;
        EmoteManager.setPreview(null);
        Cosmetics.tryOn = null;
        lastHover = null;
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the menu.
        return false;
    }

    // --- Zustand des Cosmetics-Reiters ------------------------------------

    private long unequipArmedUntil;
    /** Cosmetic unter dem Cursor; die Vorschau-Figur probiert es an. */
    private Cosmetic lastHover;

}
