package de.brivalix.gclient.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.gclient.compat.Compat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;

/**
 * Ein eigenes 3D-Cosmetic. Trägt sein Modell selbst (Builder des vanilla ModelPart: Boxen
 * mit Textur-UV), ankert am Spielerkörper und lässt sich optional einfärben.
 */
public class Cosmetic {

    /**
     * MULTI is set only by multi(); LEGS draws the one part on both legs.
     */
    public enum Anchor { HEAD, BODY, LEGS, RIGHT_ARM, LEFT_ARM, ROOT, MULTI }

    /** Limb-Schlüssel für MULTI-Modelle, in der Reihenfolge der Spielerglieder. */
    public static final String[] LIMBS = {"head", "body", "rarm", "larm", "rleg", "lleg"};
    /**
     * NORMAL = normale Textur · GLOW = volle Helligkeit · SHIMMER = leuchtende Textur
     * · SWIRL = wandernde Energie · SKIN = durchscheinend mit der Skin-Textur des Spielers.
     */
    public enum Look { NORMAL, GLOW, SHIMMER, SWIRL, SKIN }

    /** Die Seltenheit mit ihrer ARGB-Farbe. */
    public enum Rarity {
        GEWOEHNLICH(0xFF9AA0AA),
        SELTEN(0xFF4FA8FF),
        EPISCH(0xFFB25CFF),
        LEGENDAER(0xFFFFB02E);

        public final int color;
        Rarity(int argb) { this.color = argb; }
    }

    public final String id;
    public final String name;
    public final CosmeticType type;
    public final Rarity rarity;
    public final Identifier texture;
    public final Identifier icon;   // GUI-Vorschau

    private Anchor anchor = Anchor.HEAD;
    private Look look = Look.NORMAL;
    private int texW = 64, texH = 64;
    private Consumer<PartDefinition> builder;
    private Map<String, Consumer<PartDefinition>> limbBuilders;
    private BiConsumer<ModelPart, AvatarRenderState> animator;
    private ModelPart part;                     // gebackenes ModelPart
    private Map<String, ModelPart> limbParts;   // gebackene Teile im MULTI-Modus
    private float placeX, placeY, placeZ, placeScale = 1f; // Feinanpassung: Modell am Slot verschieben/skalieren

    public Cosmetic(String id, String name, CosmeticType type, Rarity rarity) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rarity = rarity;
        // Only capes use the capes folder; the icon path does not depend on the type.
        String folder = type == CosmeticType.CAPE ? "capes" : "models";
        this.texture = Identifier.fromNamespaceAndPath("brivalix", "textures/cosmetics/" + folder + "/" + id + ".png");
        this.icon = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/cosmetics/" + id + ".png");
    }

    // ---------- Builder ----------

    /** Modell aus einer vanilla ModelPart-Struktur, am gegebenen Anker. */
    public Cosmetic model(Anchor anchor, int texW, int texH, Consumer<PartDefinition> builder) {
        this.anchor = anchor;
        this.texW = texW;
        this.texH = texH;
        this.builder = builder;
        return this;
    }

    /**
     * MULTI-Modelle: ein Builder pro Limb (Schlüssel aus LIMBS); jedes Limb bekommt
     * eine eigene ModelPart. Beim Zeichnen bekommt jedes Teil die Transform seines
     * vanilla-Gliedes.
     */
    public Cosmetic multi(Map<String, Consumer<PartDefinition>> limbs) {
        this.anchor = Anchor.MULTI;
        // Copy in insertion order; keys that are not in LIMBS are never drawn.
        this.limbBuilders = new LinkedHashMap<>(limbs);
        return this;
    }

    /** Leuchtend: volle Helligkeit (Look GLOW). */
    public Cosmetic emissive() { this.look = Look.GLOW; return this; }

    /** Setzt die Darstellungs-Stufe. */
    public Cosmetic look(Look l) { this.look = l; return this; }

    /**
     * Feinanpassung: verschiebt das ganze Modell im lokalen Koordinatensystem des
     * Ankers (Pixel; 16 px = 1 Block) und skaliert es um den Anker/Ursprung.
     */
    public Cosmetic place(float x, float y, float z, float scale) {
        this.placeX = x; this.placeY = y; this.placeZ = z; this.placeScale = scale;
        return this;
    }

    /** Dauer eines Animations-Frames in ms. */
    private int frameMs = 100;

    /** Animierte Capes: Frames unter capes/&lt;id&gt;_N.png. */
    public Cosmetic animated(int count, int fps) {
        // animated and modelFrames share frames and frameMs, so the last call wins.
        this.frames = new Identifier[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Identifier.fromNamespaceAndPath(
                "brivalix", "textures/cosmetics/capes/" + id + "_" + i + ".png");
        }
        // fps 12 gives 83 ms; the 16 ms floor caps the speed near 60 frames per second.
        this.frameMs = Math.max(16, 1000 / fps);
        return this;
    }

    /** Animierte Modell-Textur: Frames unter models/&lt;id&gt;_N.png. */
    public Cosmetic modelFrames(int count, int fps) {
        this.frames = new Identifier[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Identifier.fromNamespaceAndPath(
                "brivalix", "textures/cosmetics/models/" + id + "_" + i + ".png");
        }
        this.frameMs = Math.max(16, 1000 / fps);
        return this;
    }

    /**
     * Only capes count as animated, but currentTexture cycles frames for models too.
     */
    public boolean isAnimated() { return frames != null && type == CosmeticType.CAPE; }

    /** Das ECHTE 3D-Modell ist mit einer Farbe tönbar — außer bei SKIN (Original-Textur) und ohne Teile. */
    public boolean colorable() { return hasModel() && look != Look.SKIN; }

    /** Die Darstellungs-Stufe (NORMAL/GLOW/SHIMMER/SWIRL/SKIN). */
    public Look look() { return look; }

    /** Aktueller Animations-Frame (sonst die statische Textur). */
    public Identifier currentTexture() {
        if (frames == null) return texture;
        // The frame comes from wall-clock time, so every wearer is in sync. Example: 100 ms and 4
        // frames, at 350 ms it shows frame 3.
        return frames[(int) ((System.currentTimeMillis() / frameMs) % frames.length)];
    }

    private Identifier[] frames;

    /** Optionale Animation: der Callback setzt die Pose des ModelParts VOR dem Zeichnen. */
    public Cosmetic animate(BiConsumer<ModelPart, AvatarRenderState> anim) {
        this.animator = anim;
        return this;
    }

    /** Echte 3D-Modelle haben einen Builder — sonst bleibt nur das 2D-Bild. */
    public boolean hasModel() { return builder != null || limbBuilders != null; }

    // ============================================================
    //  RENDERN
    // ============================================================

    /** "Hat dieser Slot wirklich ein Item an?" (wichtig wegen lediglich leerer Platzhalter-Stacks). */
    private static boolean worn(ItemStack s) { return s != null && !s.isEmpty(); }

    /** Skaliert die Zeichenmatrix um den Punkt (cx, cy) in Pixeln (16 px = 1 Block). */
    private static void centerScale(PoseStack ps, float cx, float cy, float s) {
        // Move there, scale, move back: the point (cx, cy) stays in place; z pivots at 0.
        ps.translate(cx / 16f, cy / 16f, 0f);
        ps.scale(s, s, s);
        ps.translate(-cx / 16f, -cy / 16f, 0f);
    }

    /**
     * Checked once, when the class loads.
     */
    static final boolean SKIN_LAYERS_3D = FabricLoader.getInstance().isModLoaded("skinlayers3d");

    /**
     * Baked on first use and reused for every wearer; needs builder set, so not for MULTI models.
     */
    private ModelPart part() {
        if (part == null) {
            MeshDefinition mesh = new MeshDefinition();
            builder.accept(mesh.getRoot());
            part = LayerDefinition.create(mesh, texW, texH).bakeRoot();
        }
        return part;
    }

    private Map<String, ModelPart> limbParts() {
        if (limbParts == null) {
            Map<String, ModelPart> m = new LinkedHashMap<>();
            limbBuilders.forEach((k, b) -> {
                MeshDefinition mesh = new MeshDefinition();
                b.accept(mesh.getRoot());
                m.put(k, LayerDefinition.create(mesh, texW, texH).bakeRoot());
            });
            limbParts = m;
        }
        return limbParts;
    }

    private RenderType renderType(AvatarRenderState st, Identifier tex) {
        return switch (look) {
            case GLOW -> RenderTypes.entityCutout(tex);
            case SHIMMER -> RenderTypes.eyes(tex);                         // leuchtend
            case SWIRL -> {
                // t grows by 0.012 per tick; the modulo keeps both offsets in 0..1, the second
                // running at 0.7 speed.
                float t = st.ageInTicks * 0.012f;                          // wandernde Energie
                yield RenderTypes.energySwirl(tex, t % 1f, (t * 0.7f) % 1f);
            }
            // Durchscheinend mit der Skin-Textur des Spielers (ohne Skin: eigene Textur).
            case SKIN -> RenderTypes.entityTranslucent(
                st.skin != null ? st.skin.body().texturePath() : tex);
            default -> RenderTypes.entityCutout(tex);
        };
    }

    private static boolean slim(AvatarRenderState st) {
        return st.skin != null && st.skin.model() == PlayerModelType.SLIM;
    }

    /**
     * Schmale (Alex-) Skins: die vanilla-Arme sind dort 3 statt 4 px breit; das Modell
     * wird entsprechend verschmälert und zum Körper hin gerückt.
     */
    private static void slimArm(PoseStack ps, AvatarRenderState st, boolean right) {
        if (!slim(st)) return;
        // The shift comes before the scale, so it is a quarter pixel in unscaled units.
        ps.translate((right ? 0.25f : -0.25f) / 16f, 0f, 0f); // einwärts zum Körper
        ps.scale(0.75f, 1f, 1f);                              // 3 statt 4 px breit
    }

    /** Globale Platzierung am Ankermodell (Feinanpassung — verschieben/skalieren). */
    private void place(PoseStack ps) {
        // Applied last and translated before scaling, so the offset is not scaled by placeScale.
        if (placeX != 0 || placeY != 0 || placeZ != 0) {
            ps.translate(placeX / 16f, placeY / 16f, placeZ / 16f);
        }
        if (placeScale != 1f) ps.scale(placeScale, placeScale, placeScale);
    }

    /** Zeichnet das Modell am Spielermodell in den gegebenen PoseStack, ohne Farbe. */
    public void submit(PlayerModel model, PoseStack ps, SubmitNodeCollector collector,
                       int light, AvatarRenderState st) {
        submit(model, ps, collector, light, st, -1);
    }

    /** Wie oben, mit optionaler Farbe (RGB, negativ = keine), die die Textur einfärbt. */
    public void submit(PlayerModel model, PoseStack ps, SubmitNodeCollector collector,
                       int light, AvatarRenderState st, int color) {
        Identifier tex = currentTexture();
        // Negative colours and non-colourable looks keep the untinted texture.
        if (color >= 0 && this.colorable()) {
            // SHIMMER/SWIRL werden ganz monochrom eingefärbt.
            tex = Colorizer.tinted(id, tex, color, this.look == Look.SHIMMER || this.look == Look.SWIRL);
        }
        RenderType rt = renderType(st, tex);
        // Leuchtende Looks ignorieren das Weltlicht (volle Helligkeit).
        if (look == Look.GLOW || look == Look.SHIMMER) light = 15728880;

        // MULTI: jedes Teil an seinem vanilla-Glied gezeichnet.
        if (anchor == Anchor.MULTI) {
            Map<String, ModelPart> parts = limbParts();
            // Must match the LIMBS order (0 head, 1 body, 2 rarm, 3 larm, 4 rleg, 5 lleg); the
            // index checks below rely on it.
            ModelPart[] bones = {
                model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg
            };
            for (int i = 0; i < LIMBS.length; i++) {
                ModelPart p = parts.get(LIMBS[i]);
                if (p == null) continue;
                // Pose zurücksetzen, dann optional animieren.
                p.getAllParts().forEach(ModelPart::resetPose);
                if (animator != null) animator.accept(p, st);
                ps.pushPose();
                model.root().translateAndRotate(ps);
                bones[i].translateAndRotate(ps);
                // Über getragener Rüstung vergrößern.
                if (i == 0 && worn(st.headEquipment)) ps.scale(1.2f, 1.2f, 1.2f);
                if ((i == 1 || i == 2 || i == 3) && worn(st.chestEquipment)) ps.scale(1.14f, 1.06f, 1.2f);
                if (i >= 4 && (worn(st.legsEquipment) || worn(st.feetEquipment))) ps.scale(1.16f, 1.03f, 1.16f);
                // Index 2 is the right arm.
                if (i == 2 || i == 3) slimArm(ps, st, i == 2);
                if (SKIN_LAYERS_3D) {
                    float sx = i == 2 ? -1f : i == 3 ? 1f : 0f;
                    // Pivots in pixels: head -4, arms 4, body and legs 6, with arms offset
                    // sideways by one pixel.
                    float sy = i == 0 ? -4f : (i == 2 || i == 3) ? 4f : 6f;
                    centerScale(ps, sx, sy, 1.12f);
                }
                place(ps);
                Compat.submitPart(collector, p, ps, rt, light,
                    OverlayTexture.NO_OVERLAY);
                ps.popPose();
            }
            return;
        }

        ModelPart p = part();
        // Pose zurücksetzen, dann optional animieren.
        p.getAllParts().forEach(ModelPart::resetPose);
        if (animator != null) animator.accept(p, st);

        // Beine: links UND rechts (Stulpen, Sporen …).
        if (anchor == Anchor.LEGS) {
            boolean boots = worn(st.feetEquipment);
            // The same part is drawn twice with the same animated pose.
            for (ModelPart leg : new ModelPart[]{model.leftLeg, model.rightLeg}) {
                ps.pushPose();
                model.root().translateAndRotate(ps);
                leg.translateAndRotate(ps);
                if (boots) { // über Stiefeln versetzt und breiter
                    // Moves 0.75/20 of a block, about 0.0375.
                    ps.translate(0f, 0.75f / 20f, 0f);
                    ps.scale(1.22f, 1.04f, 1.22f);
                }
                place(ps);
                Compat.submitPart(collector, p, ps, rt, light,
                    OverlayTexture.NO_OVERLAY);
                ps.popPose();
            }
            return;
        }

        ps.pushPose();
        model.root().translateAndRotate(ps);
        switch (anchor) {
            case HEAD -> {
                model.head.translateAndRotate(ps);
                if (type == CosmeticType.FACE || type == CosmeticType.BANDANA) {
                    // Über die sichtbare Hutschicht bzw. den Helm hinaus skalieren.
                    float s = 1f;
                    if (st.showHat) s = SKIN_LAYERS_3D ? 1.20f : 1.1f;
                    if (worn(st.headEquipment)) s = Math.max(s, 1.22f);
                    if (s != 1f) {
                        // Scales about y = -0.25 block, 4 px up in head space, which is the middle
                        // of the vanilla head box.
                        ps.translate(0f, -0.25f, 0f);
                        ps.scale(s, s, s);
                        ps.translate(0f, 0.25f, 0f);
                    }
                } else if (worn(st.headEquipment)) {
                    ps.scale(1.25f, 1.25f, 1.25f); // über den Helm hinaus
                }
            }
            case BODY -> {
                model.body.translateAndRotate(ps);
                if (worn(st.chestEquipment)) ps.translate(0f, 0f, 0.075f); // Brustrüstung schiebt raus
                // Set by CosmeticLayer right before each draw; given in pixels.
                if (extraBackOffset != 0) ps.translate(0f, 0f, extraBackOffset / 16f); // Ebene frei halten
            }
            case RIGHT_ARM, LEFT_ARM -> {
                boolean right = anchor == Anchor.RIGHT_ARM;
                (right ? model.rightArm : model.leftArm).translateAndRotate(ps);
                if (worn(st.chestEquipment)) ps.scale(1.18f, 1.04f, 1.18f); // über der Brustrüstung
                slimArm(ps, st, right);
                if (SKIN_LAYERS_3D) centerScale(ps, right ? -1f : 1f, 4f, 1.12f); // über die 3D-Skin-Schicht
            }
            default -> {}
        }
        place(ps);
        Compat.submitPart(collector, p, ps, rt, light,
            OverlayTexture.NO_OVERLAY);
        ps.popPose();
    }

    /**
     * Shared by every wearer of this instance, so it must be written again before each draw.
     */
    public float extraBackOffset;
}
