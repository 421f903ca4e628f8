package de.brivalix.gclient.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;

import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.module.ModuleManager;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Render-Layer, der die getragenen Cosmetics eines Spielers zeichnet (Cape und 3D-Modelle).
 */
public class CosmeticLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Draw order of the model slots; CAPE is handled on its own.
     */
    private static final CosmeticType[] MODEL_TYPES = {
        CosmeticType.SUIT, CosmeticType.OVERLAY, CosmeticType.HAT,
        CosmeticType.FACE, CosmeticType.BANDANA, CosmeticType.BACK,
        CosmeticType.WINGS,
        CosmeticType.SHIELD, CosmeticType.ACCESSORY, CosmeticType.SHOES,
        CosmeticType.AURA, CosmeticType.PET, CosmeticType.BUDDY,
    };
    // Einmalig loggen statt jedes Frame (Log-Spam wäre teurer als der Fehler).
    private static boolean loggedError;

    public CosmeticLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    public static boolean isLocal(int entityId) {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.getId() == entityId;
    }

    /**
     * Liefert, welches Cosmetic diese Figur je Typ sichtbar trägt — oder null, wenn
     * für sie keine Cosmetics angezeigt werden.
     */
    public static Function<CosmeticType, Cosmetic> resolver(AvatarRenderState st) {
        // The own player is shown when the module is on or a try-on is active.
        if (isLocal(st.id))
            return (ModuleManager.clientOn("Eigene Cosmetics anzeigen") || Cosmetics.tryOn != null)
                ? Cosmetics::worn : null;
        if (ModuleManager.clientOn("Cosmetics anderer Spieler anzeigen")) {
            UUID id = CosmeticSync.uuidOf(st.id);
            // Without a known UUID nothing is shown for remote players.
            return id == null ? null : (t -> CosmeticSync.remote(id, t));
        }
        return null;
    }

    /** Nach der richtigen Quelle fragen (eigene → eigene Konfiguration, fremde → Sync-Cache). */
    private static int colorOf(AvatarRenderState st, CosmeticType t, Cosmetic c) {
        // -1 means no colour, which submit leaves untinted.
        if (isLocal(st.id)) return GlowConfig.color(c.id);
        UUID id = CosmeticSync.uuidOf(st.id);
        return id == null ? -1 : CosmeticSync.remoteColor(id, t);
    }

    @Override
    public void submit(PoseStack ps, SubmitNodeCollector collector, int light,
                       AvatarRenderState st, float yRot, float xRot) {
        try {
            if (st.isInvisible) return; // Tarnung schluckt auch selbst getragene Cosmetics

            Function<CosmeticType, Cosmetic> get = resolver(st);
            if (get == null) return;

            boolean local = isLocal(st.id);
            // Cape: beim eigenen Spieler nur, wenn "Cape anzeigen" an ist.
            Cosmetic cape = get.apply(CosmeticType.CAPE);
            // Spectators never show a cape.
            if (cape != null && !st.isSpectator
                && (!local || ModuleManager.clientOn("Cape anzeigen")))
                WavyCape.submit(getParentModel(), ps, collector, light, st,
                    cape.currentTexture(), ModuleManager.client().v("Cape-Wind"));

            boolean helmet = st.headEquipment != null && !st.headEquipment.isEmpty();
            boolean glider = WavyCape.hasGlider(st);
            boolean hideUnderHelmet = helmet && ModuleManager.clientOn("Cosmetics bei Helm ausblenden");
            // Ein BACK-Modell bestimmt den Versatz des SHIELD-Slots.
            Cosmetic back = get.apply(CosmeticType.BACK);

            for (CosmeticType t : MODEL_TYPES) {
                // Kopf-Cosmetics unter einem Helm bei Bedarf verbergen.
                if (hideUnderHelmet && (t == CosmeticType.HAT
                    || t == CosmeticType.FACE || t == CosmeticType.BANDANA)) continue;
                if (glider && (t == CosmeticType.BACK || t == CosmeticType.WINGS
                    || t == CosmeticType.SHIELD)) continue; // Gleiter belegt den Rücken
                Cosmetic c = get.apply(t);
                if (c == null || !c.hasModel()) continue;
                // Always written, 2.6 px or 0, because a value from the last player would
                // otherwise stay on the shared instance.
                if (t == CosmeticType.SHIELD) // hinter ein vorhandenes BACK-Modell versetzen
                    c.extraBackOffset = (back != null && back.hasModel()) ? 2.6f : 0f;
                // Die Farbe beim jeweiligen Träger nachschlagen.
                c.submit(getParentModel(), ps, collector, light, st, colorOf(st, t, c));
            }
        } catch (Throwable t) {
            // NIE die Weltsicht crashen wegen Cosmetic-Zeug.
            if (!loggedError) {
                // Static and never reset: only the first failure is ever logged, later ones are
                // swallowed.
                loggedError = true;
                System.err.println("[BrivaLix] Cosmetic-Rendering fehlgeschlagen: " + t);
                t.printStackTrace();
            }
        }
    }
}
