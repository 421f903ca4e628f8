package de.brivalix.gclient.cosmetic;

import de.brivalix.gclient.config.GlowConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Katalog aller Cosmetics und die Abfragen darauf: nach id, nach Typ, ausgerüstet
 * (aus GlowConfig) und sichtbar getragen (mit Anprobe).
 */
public final class Cosmetics {
    /**
     * The catalogue is filled once in the static block; there are no instances.
     */
    private Cosmetics() {}

    /**
     * A later add with an existing id replaces the entry here, but both objects stay in BY_TYPE.
     */
    private static final Map<String, Cosmetic> BY_ID = new HashMap<>();
    /**
     * Each list keeps the order of the add calls below, which is the catalogue order that of()
     * returns.
     */
    private static final Map<CosmeticType, List<Cosmetic>> BY_TYPE = new EnumMap<>(CosmeticType.class);

    /** Cosmetic unter dem Cursor im Cosmetics-Reiter; die eigene Figur probiert es an. */
    public static Cosmetic tryOn;

    static {
        // Animierte Capes (Frames unter capes/<id>_N.png). cape_anim_glow ist Standard und Ersatz.
        add(new Cosmetic("cape_anim_glow", "Glow-Cape", CosmeticType.CAPE, Cosmetic.Rarity.GEWOEHNLICH)
                .animated(4, 8));
        add(new Cosmetic("cape_anim_cherry", "Kirschblüten-Cape", CosmeticType.CAPE, Cosmetic.Rarity.SELTEN)
                .animated(4, 8));
        add(new Cosmetic("cape_anim_royal", "Königs-Cape", CosmeticType.CAPE, Cosmetic.Rarity.EPISCH)
                .animated(4, 8));
        add(new Cosmetic("cape_anim_neon", "Neon-Cape", CosmeticType.CAPE, Cosmetic.Rarity.SELTEN)
                .animated(4, 8));
        add(new Cosmetic("cape_anim_fire", "Feuer-Cape", CosmeticType.CAPE, Cosmetic.Rarity.EPISCH)
                .animated(4, 8));
        add(new Cosmetic("cape_anim_galaxy", "Galaxie-Cape", CosmeticType.CAPE, Cosmetic.Rarity.LEGENDAER)
                .animated(4, 8));

        // Flügel am Rücken: je Seite eine flache Platte.
        add(new Cosmetic("wings_phoenix", "Phönixflügel", CosmeticType.WINGS, Cosmetic.Rarity.LEGENDAER)
                .model(Cosmetic.Anchor.BODY, 64, 32, Cosmetics::wings));
        add(new Cosmetic("wings_angel", "Engelsflügel", CosmeticType.WINGS, Cosmetic.Rarity.EPISCH)
                .model(Cosmetic.Anchor.BODY, 64, 32, Cosmetics::wings));
        add(new Cosmetic("wings_bat", "Fledermausflügel", CosmeticType.WINGS, Cosmetic.Rarity.SELTEN)
                .model(Cosmetic.Anchor.BODY, 64, 32, Cosmetics::wings));

        // Hüte über dem Kopf (Kopfoberkante bei y = -8).
        add(new Cosmetic("hat_cowboy", "Cowboyhut", CosmeticType.HAT, Cosmetic.Rarity.SELTEN)
                .model(Cosmetic.Anchor.HEAD, 64, 32, b -> {
                    // Brim and crown share the offset y = -9: the brim box spans -9..-8 and sits
                    // right on the head top at -8, and the crown spans -13..-9 and sits on the
                    // brim.
                    b.addOrReplaceChild("brim", CubeListBuilder.create()
                                    .texOffs(0, 0).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 1.0F, 12.0F),
                            PartPose.offset(0.0F, -9.0F, 0.0F));
                    b.addOrReplaceChild("crown", CubeListBuilder.create()
                                    .texOffs(0, 13).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 4.0F, 8.0F),
                            PartPose.offset(0.0F, -9.0F, 0.0F));
                }));
        // The ring spans y -11..-10, which leaves a two-unit gap above the head top at -8.
        add(new Cosmetic("hat_halo", "Heiligenschein", CosmeticType.HAT, Cosmetic.Rarity.EPISCH)
                .model(Cosmetic.Anchor.HEAD, 64, 32, b -> b.addOrReplaceChild("ring", CubeListBuilder.create()
                                .texOffs(0, 0).addBox(-4.0F, 0.0F, -4.0F, 8.0F, 1.0F, 8.0F),
                        PartPose.offset(0.0F, -11.0F, 0.0F))));

        // Begleiter neben den Füßen (Boden bei y = 24).
        add(new Cosmetic("pet_fox", "Fuchs", CosmeticType.PET, Cosmetic.Rarity.SELTEN)
                .model(Cosmetic.Anchor.ROOT, 64, 32, b -> {
                    // The body box is 4 high at offset 20, so it spans 20..24 and rests on the
                    // ground at 24; x = 10 places it beside the player.
                    b.addOrReplaceChild("body", CubeListBuilder.create()
                                    .texOffs(0, 0).addBox(-2.0F, 0.0F, -3.5F, 4.0F, 4.0F, 7.0F),
                            PartPose.offset(10.0F, 20.0F, 0.0F));
                    // The head spans y 18..22 and z -7.5..-3.5, in front of the body's front face
                    // at z = -3.5.
                    b.addOrReplaceChild("head", CubeListBuilder.create()
                                    .texOffs(0, 11).addBox(-2.5F, 0.0F, -4.0F, 5.0F, 4.0F, 4.0F),
                            PartPose.offset(10.0F, 18.0F, -3.5F));
                }));

        // Aura: flacher Ring am Boden.
        add(new Cosmetic("aura_frost", "Frostaura", CosmeticType.AURA, Cosmetic.Rarity.EPISCH)
                .model(Cosmetic.Anchor.ROOT, 64, 32, b -> b.addOrReplaceChild("ring", CubeListBuilder.create()
                                .texOffs(0, 0).addBox(-7.0F, 0.0F, -7.0F, 14.0F, 1.0F, 14.0F),
                        PartPose.offset(0.0F, 23.0F, 0.0F))));
    }

    /**
     * Every cosmetic must be added here, or neither get() nor of() will find it.
     */
    private static void add(Cosmetic c) {
        BY_ID.put(c.id, c);
        BY_TYPE.computeIfAbsent(c.type, t -> new ArrayList<>()).add(c);
    }

    /** Zwei Flügelplatten hinter dem Rücken (Rückenfläche bei z = 2). */
    private static void wings(PartDefinition b) {
        // The plates span x -11..-1 and 1..11 and start at z 2.5, half a unit behind the back. A
        // 10 × 12 × 1 box uses 2 × (10 + 1) = 22 texture columns, so the left plate's u = 24 does
        // not overlap the right one.
        b.addOrReplaceChild("right", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-10.0F, 0.0F, 0.0F, 10.0F, 12.0F, 1.0F),
                PartPose.offset(-1.0F, 1.0F, 2.5F));
        b.addOrReplaceChild("left", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(0.0F, 0.0F, 0.0F, 10.0F, 12.0F, 1.0F),
                PartPose.offset(1.0F, 1.0F, 2.5F));
    }

    /** Cosmetic zur id; null bei null oder unbekannter id. */
    public static Cosmetic get(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /** Alle Cosmetics eines Typs in Katalog-Reihenfolge (nie null). */
    public static List<Cosmetic> of(CosmeticType type) {
        List<Cosmetic> l = BY_TYPE.get(type);
        // Callers get a read-only view, so the catalogue cannot be changed through it. A type with
        // no entries gives an empty list.
        return l == null ? List.of() : Collections.unmodifiableList(l);
    }

    /** Das ausgerüstete Cosmetic des Typs laut GlowConfig, ohne Anprobe; sonst null. */
    public static Cosmetic equipped(CosmeticType type) {
        // The type check turns an id stored under another type's slot into null.
        Cosmetic c = get(GlowConfig.equippedId(type));
        return c != null && c.type == type ? c : null;
    }

    /** Was die eigene Figur sichtbar trägt: die Anprobe, wenn ihr Typ passt, sonst das Ausgerüstete. */
    public static Cosmetic worn(CosmeticType type) {
        // tryOn is read once, so the null check and the returned value see the same object even if
        // the field changes in between.
        Cosmetic t = tryOn;
        return t != null && t.type == type ? t : equipped(type);
    }
}
