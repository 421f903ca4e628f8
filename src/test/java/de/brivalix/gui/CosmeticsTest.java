/*
 * Drives the cosmetics tab through the menu and checks what a player renderer submits for worn
 * cosmetics. The GUI tests browse, try on, equip, search, unequip all, colour items and spin the
 * preview, checking both GlowConfig and the saved JSON after each step. For rendering, woven
 * builds a real renderer from the AvatarRendererMixin bytes so its handlers can be called
 * directly. submitted lists each rendered part's render type and texture, so the expected layers
 * can be matched against text.
 */
package de.brivalix.gui;

import static de.brivalix.gui.Drive.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.TestHost;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.cosmetic.Colorizer;
import de.brivalix.gclient.cosmetic.CosmeticLayer;
import de.brivalix.gclient.cosmetic.CosmeticType;
import de.brivalix.gclient.cosmetic.Cosmetics;
import de.brivalix.gclient.gui.PreviewSpin;
import de.brivalix.gclient.mixin.AvatarRendererMixin;
import de.brivalix.gclient.mixin.InventoryEntityMixin;
import de.brivalix.gclient.mixin.LivingEntityRendererAccessor;

import java.lang.invoke.MethodHandles;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cosmetics-Reiter und das Zeichnen der Cosmetics am eigenen Spieler. */
class CosmeticsTest {

    /**
     * Screen position of the search field, looked up on first use and reused afterwards without
     * another search.
     */
    private static int[] box;

    /** In die Cosmetics-Suche tippen ("" leert sie). */
    private static void search(String s) {
        if (box == null) box = find("Cosmetics suchen ...");
        type(box, s);
    }

    @Test
    void browseTryOnEquipCategoriesSearchAndUnequipAll() throws Exception {
        TestHost.boot();
        menu();
        click("Cosmetics");
        click("Hüte");
        has("Cowboyhut", "!Glow-Cape");
        int[] hat = find("Cowboyhut");
        hover(hat);
        assertSame(Cosmetics.get("hat_cowboy"), Cosmetics.tryOn);
        has("ANPROBE");
        click("Mods");
        assertNull(Cosmetics.tryOn);
        click("Cosmetics");
        hover(hat);
        assertNotNull(Cosmetics.tryOn);
        // Once press(41) has run, the try-on preview must be gone.
        press(41);
        assertNull(Cosmetics.tryOn);

        menu(); // Reiter und Kategorie bleiben
        // Each click with button 1 on the same tile toggles it: the first equips the hat and the
        // second takes it off again, and the saved JSON follows each change.
        click(hat[0], hat[1], 1);
        assertEquals("hat_cowboy", GlowConfig.equippedId(CosmeticType.HAT));
        assertEquals("hat_cowboy", json().getAsJsonObject("cosmetics").get("HAT").getAsString());
        click(hat[0], hat[1], 1);
        assertNull(GlowConfig.equippedId(CosmeticType.HAT));
        assertFalse(json().getAsJsonObject("cosmetics").has("HAT"));

        search("frost");
        has("Frostaura", "!Cowboyhut");
        click("Frostaura");
        assertEquals("aura_frost", GlowConfig.equippedId(CosmeticType.AURA));
        search("capes"); // Suche auch über den Kategorienamen
        has("Galaxie-Cape", "!Frostaura");
        search("");
        has("Frostaura", "!Galaxie-Cape"); // Kategorie Auren

        // Alle ablegen: erst der zweite Klick binnen 3 s
        click("Alle ablegen");
        has("Wirklich alle ablegen?");
        assertEquals("aura_frost", GlowConfig.equippedId(CosmeticType.AURA));
        // Waiting past the three-second window lets the first prompt expire, so the next click
        // only asks again. The aura stays equipped until the prompt itself is clicked.
        Thread.sleep(3100);
        frame();
        click("Alle ablegen");
        assertNotNull(GlowConfig.equippedId(CosmeticType.AURA));
        click("Wirklich alle ablegen?");
        assertTrue(GlowConfig.equipped.isEmpty());
        assertEquals(0, json().getAsJsonObject("cosmetics").size());
        has("Nichts ausgerüstet");
        press(41);
    }

    private static com.google.gson.JsonObject colors() throws Exception { return json().getAsJsonObject("cosmeticColors"); }

    @Test
    void colourBarOnlyForColourableEquippedAndSetsColour() throws Exception {
        TestHost.boot();
        // A mutable map, because equipping later writes into it. Only the default cape is worn, so
        // the colour bar must not appear for it.
        GlowConfig.equipped = new java.util.HashMap<>(java.util.Map.of("CAPE", "cape_anim_glow")); // nur das Standard-Cape
        menu();
        click("Cosmetics");
        click("Capes");
        has("!Farbe für");
        click("Flügel");
        has("!Farbe für");
        click("Fledermaus-");
        String bar = "Farbe für: Fledermausflügel";
        // Undoes the label centring of three pixels per character and three vertically to get the
        // bar's top-left corner. The 27 characters give x = centre − 81, and the palette and hue
        // strip are reached from there by fixed offsets.
        int x = find(bar)[0] - bar.length() * 3, y = find(bar)[1] - 3;
        click(x + 37, y + 12, 1); // erste Palettenfarbe
        assertEquals(0xE53935, GlowConfig.color("wings_bat"));
        // Saved colours are six lowercase hex digits with no prefix.
        assertEquals("e53935", colors().get("wings_bat").getAsString());
        click(x, y + 27, 1); // Farbton ganz links: Rot
        assertEquals("f22424", colors().get("wings_bat").getAsString());
        click("Original");
        // -1 stands for the uncoloured original, and the saved entry is removed rather than
        // written.
        assertEquals(-1, GlowConfig.color("wings_bat"));
        assertFalse(colors().has("wings_bat"));
        search("fleder");
        has("!Farbe für");
        press(41);
    }

    @Test
    void previewDragSpinsAndRightClickResets() throws Exception {
        TestHost.boot();
        Object[] seen = new Object[2]; // Pose der Figur, und wie der Mixin-Handler sie dreht
        onEntity = q -> { seen[0] = q; seen[1] = call(InventoryEntityMixin.class, null, "gg$spin", q); };
        menu();
        click("Cosmetics");
        // Dragging 10 pixels to the right yields 22 degrees, and only degrees changes, since yaw
        // stays 0.
        drag(238, 200, 248, 200);
        assertEquals(22f, PreviewSpin.degrees, 1e-3);
        has("Rechtsklick: zurück");
        // While turned, the mixin handler returns a different pose from the one drawn; after the
        // reset both are equal again.
        assertNotEquals(seen[0], seen[1]); // gedreht gezeichnet
        assertEquals(0f, PreviewSpin.yaw);
        click(238, 200, 3);
        assertEquals(0f, PreviewSpin.degrees);
        has("Ziehen zum Drehen");
        assertEquals(seen[0], seen[1]);
        // Clears the hook so later tests draw without recording poses.
        onEntity = q -> {};
        press(41);
    }

    /** Ziel des Mixins: ein AvatarRenderer mit dem Invoker aus LivingEntityRendererAccessor. */
    static class Target extends AvatarRenderer implements LivingEntityRendererAccessor {
        Target() { super(new EntityRendererProvider.Context(), false); }
        /**
         * Implements the accessor's invoker by forwarding to the protected addLayer; the raw cast
         * bridges the mismatched generic types.
         */
        @Override public boolean brivalix$addLayer(RenderLayer<?, ?> l) { return addLayer((RenderLayer) l); }
    }

    /** AvatarRendererMixin mit Target als Oberklasse (wie gewebt): die Handler laufen auf einem Renderer. */
    private static AvatarRenderer woven() throws Exception {
        // Copies the mixin's bytes under a new name in this test's package, which
        // Lookup.defineClass requires of the lookup class's package.
        ClassNode n = new ClassNode();
        new ClassReader(AvatarRendererMixin.class.getResourceAsStream("AvatarRendererMixin.class")).accept(
                new ClassRemapper(n, new SimpleRemapper(Type.getInternalName(AvatarRendererMixin.class), "de/brivalix/gui/Woven")), 0);
        // Target becomes the superclass, and ACC_PUBLIC replaces every other class flag, so the
        // class can be instantiated even if the mixin is abstract.
        n.superName = Type.getInternalName(Target.class);
        n.access = Opcodes.ACC_PUBLIC;
        // Calls owned by Object, such as the constructor's super call, are redirected so they
        // chain into Target.
        for (MethodNode m : n.methods)
            for (var i : m.instructions)
                if (i instanceof MethodInsnNode c && c.owner.equals("java/lang/Object")) c.owner = n.superName;
        // Flags 0 recompute neither frames nor maxima, so the values already present in the
        // mixin's bytes are kept.
        ClassWriter w = new ClassWriter(0);
        n.accept(w);
        Class<?> c = MethodHandles.lookup().defineClass(w.toByteArray());
        AvatarRenderer r = (AvatarRenderer) c.getDeclaredConstructor().newInstance();
        // Runs the constructor handler as the woven mixin would, which appends the cosmetic layer
        // that is checked as the last layer below.
        call(c, r, "brivalix$addLayer", new EntityRendererProvider.Context(), false, new CallbackInfo("<init>", false));
        return r;
    }

    /** Was der Renderer mit seinen Schichten einreicht: Render-Typ und Textur je Teil. */
    private static String submitted(AvatarRenderer r, AvatarRenderState st) {
        SubmitNodeCollector col = new SubmitNodeCollector();
        // Submits into a fresh collector, so the result holds only this render's parts, one "type
        // path" line each.
        r.submit(st, new PoseStack(), col, 0xF000F0);
        StringBuilder b = new StringBuilder();
        for (var p : col.parts) {
            TestHost.bundled(p.renderType().texture());
            b.append(p.renderType().name()).append(' ').append(p.renderType().texture().getPath()).append('\n');
        }
        return b.toString();
    }

    @Test
    void layerDrawsWornModelsAndCapeHonouringSettingsAndMixinSwapsCape() throws Exception {
        TestHost.boot();
        AvatarRenderer r = woven();
        assertInstanceOf(CosmeticLayer.class, r.layers.get(r.layers.size() - 1));
        AvatarRenderState st = r.createRenderState();
        r.extractRenderState((Avatar) MC.player, st, 0f);
        GlowConfig.equipped.clear();
        GlowConfig.equip(CosmeticType.CAPE, "cape_anim_glow");
        GlowConfig.equip(CosmeticType.HAT, "hat_halo");
        GlowConfig.equip(CosmeticType.WINGS, "wings_bat");
        GlowConfig.setColor("wings_bat", 0x336699);

        String parts = submitted(r, st);
        // Expected order is cape, hat, then wings. The cape texture ends in one frame digit, and
        // the wings use a dynamic texture named after the item, its colour and a number.
        assertTrue(parts.matches("entity_solid textures/cosmetics/capes/cape_anim_glow_\\d\\.png\n"
                + "entity_cutout textures/cosmetics/models/hat_halo\\.png\nentity_cutout dyn/wings_bat_336699_\\d+\n"), parts);
        // Colorizer: die Pixel der Flügeltextur tragen die gewählte Farbe
        Identifier dyn = Identifier.fromNamespaceAndPath("brivalix", parts.substring(parts.indexOf("dyn/")).trim());
        DynamicTexture tex = (DynamicTexture) MC.getTextureManager().getTexture(dyn);
        // The sampled pixel carries the chosen colour at full alpha.
        assertEquals(0xFF336699, tex.getPixels().getPixel(3, 3));
        // über 400 Farben: der Cache gibt die alten erst im nächsten Tick frei, die neu eingefärbte bleibt
        Identifier base = Identifier.fromNamespaceAndPath("brivalix", "textures/cosmetics/models/wings_bat.png");
        for (int c = 0; c <= 400; c++) Colorizer.tinted("wings_bat", base, c, false);
        // The colour in use is still submitted under the same texture name after the flood.
        assertTrue(submitted(r, st).contains(dyn.getPath()));
        TestHost.tick(1);
        assertNotNull(MC.getTextureManager().getTexture(dyn));
        GlowConfig.setColor("wings_bat", -1);

        // With a helmet worn, the hat is still drawn until the option is switched on. Toggling
        // twice restores the option for later steps.
        st.headEquipment = new ItemStack(Items.DIAMOND_HELMET);
        assertTrue(submitted(r, st).contains("hat_halo"));
        toggleOption("Cosmetics bei Helm ausblenden");
        assertFalse(submitted(r, st).contains("hat_halo"));
        toggleOption("Cosmetics bei Helm ausblenden");
        st.headEquipment = ItemStack.EMPTY;

        // Cape-Tausch am Renderer (Mixin-Handler) und „Cape anzeigen“
        CallbackInfo ci = new CallbackInfo("extractRenderState", false);
        Identifier steve = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
        PlayerSkin skin = new PlayerSkin(new ClientAsset.ResourceTexture(steve, steve), null, null, PlayerModelType.WIDE, true);
        st.skin = skin;
        // With the glow cape equipped, the handler swaps the skin's cape for the animated glow
        // cape and sets showCape to false.
        call(r.getClass(), r, "brivalix$cape", MC.player, st, 0f, ci);
        assertFalse(st.showCape);
        assertTrue(st.skin.cape().texturePath().getPath().startsWith("textures/cosmetics/capes/cape_anim_glow_"));
        toggleOption("Cape anzeigen");
        st.skin = skin;
        st.showCape = true;
        // With "Cape anzeigen" toggled, the handler leaves both the skin and showCape as they
        // were, and the layer submits no cape part.
        call(r.getClass(), r, "brivalix$cape", MC.player, st, 0f, ci);
        assertSame(skin, st.skin);
        assertTrue(st.showCape);
        assertFalse(submitted(r, st).contains("capes/"));
        toggleOption("Cape anzeigen");

        // Eigene Cosmetics aus: nichts, außer bei der Anprobe im Menü
        toggleOption("Eigene Cosmetics anzeigen");
        // With own cosmetics off, nothing at all is submitted.
        assertEquals("", submitted(r, st));
        menu();
        click("Cosmetics");
        click("Hüte");
        hover(find("Cowboyhut"));
        // Trying an item on in the menu still draws it even though own cosmetics are off.
        assertTrue(submitted(r, st).contains("entity_cutout textures/cosmetics/models/hat_cowboy.png"));
        press(41);
        toggleOption("Eigene Cosmetics anzeigen");
    }
}
