package de.brivalix.gclient.cosmetic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.brivalix.gclient.compat.Compat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;

/**
 * Wehender Umhang: ein Stapel waagerechter Platten an der Rueckenplatte des Modells,
 * pro Segment ein Winkelversatz. Die Bewegung wird aus den Animationswerten des
 * Spielers (capeLean, capeFlap) nachgebaut.
 */
public final class WavyCape {

    private static final int SEGMENTS = 16;

    private WavyCape() {}

    private static ModelPart root;
    private static final ModelPart[] SEG = new ModelPart[SEGMENTS];

    private static void build() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parent = mesh.getRoot();
        for (int i = 0; i < SEGMENTS; i++) {
            // Each segment is a child of the previous one, so rotations add up down the chain. The
            // offset 1 equals the box height.
            parent = parent.addOrReplaceChild("s" + i,
                    CubeListBuilder.create()
                            .texOffs(0, i).addBox(-5.0F, 0.0F, -1.0F, 10.0F, 1.0F, 1.0F),
                    // jedes Segment haengt direkt unter dem vorherigen
                    PartPose.offset(0.0F, i == 0 ? 0.0F : 1.0F, 0.0F));
        }
        // On the 64x32 texture, segment i reads its strip from row i (texOffs(0, i)).
        root = LayerDefinition.create(mesh, 64, 32).bakeRoot();
        ModelPart p = root;
        for (int i = 0; i < SEGMENTS; i++) {
            p = p.getChild("s" + i);
            SEG[i] = p;
        }
    }

    private static final class State {
        long lastNanos;
        long seen;
        float smoothBase = 6f; // geglaetteter Grundwinkel
        float smoothMove;
        float phase, phase2, phase3; // wandernde Wellenphasen
    }

    /**
     * Keyed by avatar id, this is a plain HashMap touched only inside submit.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    /** Ob der Spieler ein Elytra oder ein anderes Gleit-Item auf der Brust traegt. */
    public static boolean hasGlider(AvatarRenderState avatar) {
        ItemStack chest = avatar.chestEquipment;
        return chest != null && !chest.isEmpty()
                && (chest.is(Items.ELYTRA) || chest.has(DataComponents.GLIDER));
    }

    /** @param wind 0 Aus, 1 Schwach, 2 Normal, 3 Stark - skaliert nur die Wellenhoehe,
     *              der sinkende Mantel (capeFlap) bleibt immer sichtbar */
    public static void submit(PlayerModel model, PoseStack poseStack, SubmitNodeCollector collector,
                              int light, AvatarRenderState avatar, Identifier texture, int wind) {
        // Mit Gleiter oder im Gleitflug nichts zeichnen
        if (hasGlider(avatar) || avatar.isFallFlying) return;
        if (root == null) build();

        long nowMs = System.currentTimeMillis();
        State state = STATES.computeIfAbsent(avatar.id, k -> new State());
        state.seen = nowMs;
        // Stale entries are pruned only above 64 states, dropping those unseen for 30 s.
        if (STATES.size() > 64) STATES.values().removeIf(st -> nowMs - st.seen > 30_000);

        long now = System.nanoTime();
        // The first frame assumes 16 ms. dt is capped at 0.1 s so a stall cannot jump the
        // smoothing.
        float dt = state.lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - state.lastNanos) / 1_000_000_000f);
        state.lastNanos = now;

        // Example: capeLean 30 and capeFlap 10 give a move of 0.5 and a base of 6+15+10 = 31
        // degrees, capped at 65.
        float targetMove = Math.min(1.0f, Math.max(0.0f, avatar.capeLean / 60.0f));
        float targetBase = Math.min(65.0f, 6.0f + avatar.capeLean / 2.0f + avatar.capeFlap);

        // Stoff hat Traegheit: Grundwinkel und Bewegung folgen dem Ziel geglaettet, beim
        // Anheben schneller als beim Absinken. Beim Absinken schwingt der Mantel etwas nach
        float rise = targetBase > state.smoothBase ? 7.0f : 3.2f;
        // Exponential smoothing with fraction 1-exp(-rate*dt) is frame-rate independent. At dt
        // 0.016 and rate 7 it covers about 10.6 % per frame.
        state.smoothBase += (targetBase - state.smoothBase) * (1.0f - (float) Math.exp(-rise * dt));
        state.smoothMove += (targetMove - state.smoothMove)
                * (1.0f - (float) Math.exp(-(targetMove > state.smoothMove ? 5.0f : 2.2f) * dt));
        // The wobble applies only while the smoothed angle is above target, i.e. sinking. It runs
        // at 9 rad/s with at most 6 degrees, 0.35 per degree of drop.
        float drop = Math.max(0.0f, state.smoothBase - targetBase);
        float base = state.smoothBase + (float) Math.sin(now / 1e9 * 9.0) * Math.min(6.0f, drop * 0.35f);
        float move = state.smoothMove;

        // Wind-Staerke nur fuer die Wellen, der sinkende Mantel (capeFlap) bleibt immer sichtbar
        float strength = switch (wind) {
            case 0 -> 0f;    // Aus = komplett ruhig
            case 1 -> 0.55f; // Schwach
            case 3 -> 1.6f;  // Stark
            default -> 1.0f; // Normal
        };

        // Die Wellen laufen immer weiter, auch im Stehen; mit der Bewegung schneller.
        float speed = 0.18f + 0.22f * move;
        float dp = dt * 20.0f * speed;        // Hauptwelle
        float dp2 = dt * 20.0f * speed * 2.3f; // schnellere Ueberlagerung
        float dp3 = dt * 20.0f * speed * 0.7f; // langsame Drehung
        // The modulo keeps the phases bounded so they do not grow forever.
        state.phase = (state.phase + dp) % 6283.1855f;
        state.phase2 = (state.phase2 + dp2) % 6283.1855f;
        state.phase3 = (state.phase3 + dp3) % 6283.1855f;

        for (int i = 0; i < SEGMENTS; i++) {
            ModelPart s = SEG[i];
            // Parts are shared by all players, so each pose is reset before being set again.
            s.resetPose();
            if (i == 0) continue; // Hals bleibt an der Schulter
            // k runs from 0 at the neck to 1 at the tip, e.g. i=15 gives 1.
            float k = i / (float) (SEGMENTS - 1);
            // Grundwelle, zur Spitze groesser, plus eine feinere Ueberlagerung beim Laufen
            float wave = (float) Math.sin(state.phase - i * 0.55f) * (0.035f + 0.070f * move) * (0.4f + k);
            float fine = (float) Math.sin(state.phase2 - i * 1.10f) * 0.018f * move * k;
            // leichte Neigung im Stehen, zur Spitze staerker
            float sink = 0.020f * k * (1.0f - move);
            float zwave = (float) Math.sin(state.phase3 - i * 0.35f) * 0.012f * strength * k;
            // beim Laufen haengt die Spitze etwas nach
            float flap = 0.035f * move * k;
            // strength scales wave, fine and sink but not flap, so with wind 0 only the walking
            // lag remains.
            s.xRot = -(wave + fine + sink) * strength + flap;
            s.zRot = zwave;
        }

        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        model.body.translateAndRotate(poseStack);
        poseStack.translate(0.0F, 0.0F, 0.125F);
        if (avatar.chestEquipment != null && !avatar.chestEquipment.isEmpty()) {
            // Platz fuer den Brustpanzer
            poseStack.translate(0.0F, -0.053125F, 0.06875F);
        }
        // Order is X lean, then Z sway, then Y; the 180 degree turn makes the cape face backwards.
        poseStack.mulPose(new Matrix4f()
                .rotate(Axis.XP.rotationDegrees(base))
                .rotate(Axis.ZP.rotationDegrees(avatar.capeLean2 / 2.0F))
                .rotate(Axis.YP.rotationDegrees(180.0F - avatar.capeLean2 / 2.0F)));
        Compat.submitPart(collector, root, poseStack,
                RenderTypes.entitySolid(texture), light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
