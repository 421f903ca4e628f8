/*
 * Poses the local player's humanoid model for the active emote after the vanilla animation has
 * run. The injected method reads the emote, its elapsed time t and the blend factor b from
 * EmoteManager. For each case it works out target angles, many of them oscillating with a sine of
 * t, and eases limbs toward them through rot and mix. For values eased this way, a b of 0 keeps
 * the vanilla pose and a b of 1 gives the full emote. Some cases instead add to an angle or
 * overwrite it scaled by b, and lean and shift move whole groups of parts by changing their pivot
 * offsets.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.emote.Emote;
import de.brivalix.gclient.emote.EmoteManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * These shadowed parts are the model's own limbs, so every write below changes the pose that
     * gets rendered this frame.
     */
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart rightLeg;
    @Shadow @Final public ModelPart leftLeg;
    @Shadow @Final public ModelPart body;
    @Shadow @Final public ModelPart head;

    /**
     * The method is injected at TAIL, so vanilla setupAnim has already posed every part, and that
     * pose is the starting value that mix blends away from.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void brivalix$emote(HumanoidRenderState state, CallbackInfo ci) {
        Emote e = EmoteManager.active();
        // With no active emote the vanilla pose is left untouched.
        if (e == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Only the render state of the local player's own avatar is changed. Other humanoids,
        // other players, and the case where no player exists all return here.
        if (mc.player == null || !(state instanceof AvatarRenderState avatarState) || avatarState.id != mc.player.getId()) {
            return;
        }
        float t = EmoteManager.time();
        float b = EmoteManager.blend();
        // TANZEN and ZOMBIE share this oscillator. Other cases build their own sine from t with a
        // different frequency.
        float s = (float) Math.sin(t * 8f);
        switch (e) {
            case WINKEN -> {
                rot(rightArm, rad(-160), 0f, (float) Math.sin(t * 10f) * 0.5f, b);
                head.zRot += (float) Math.sin(t * 5f) * 0.06f * b;
            }
            case JUBELN -> {
                float up = rad(-165) + (float) Math.sin(t * 12f) * 0.15f;
                rot(rightArm, up, 0f, -0.35f, b);
                rot(leftArm, up, 0f, 0.35f, b);
                head.xRot = mix(head.xRot, -0.25f, b);
            }
            case TANZEN -> {
                // These body and head angles are assigned outright rather than mixed, so at b of 0
                // they become 0 instead of keeping their vanilla value.
                body.yRot = s * 0.4f * b;
                head.zRot = s * 0.2f * b;
                rot(rightArm, rad(-90) + s, 0f, 0f, b);
                rot(leftArm, rad(-90) - s, 0f, 0f, b);
                rightLeg.xRot = mix(rightLeg.xRot, s * 0.4f, b);
                leftLeg.xRot = mix(leftLeg.xRot, -s * 0.4f, b);
            }
            case VERBEUGEN -> {
                // k rises from 0 to 1 during the first 0.4 of t, holds until t is 1.6, then falls
                // back to 0 by t of 2.0. At t of 0.2 and at t of 1.8 it is 0.5.
                float k = Math.min(t * 2.5f, 1f);
                if (t > 1.6f) k = Math.max(0f, 1f - (t - 1.6f) * 2.5f);
                // The bow tilts torso, head and arms together through lean. The extra arm rotation
                // is added on top of that tilt.
                lean(rad(55) * k * b);
                rightArm.xRot += rad(-15) * k * b;
                leftArm.xRot += rad(-15) * k * b;
                rightArm.zRot = mix(rightArm.zRot, 0.05f, b);
                leftArm.zRot = mix(leftArm.zRot, -0.05f, b);
            }
            case KLATSCHEN -> {
                float clap = (float) Math.abs(Math.sin(t * 14f)) * 0.4f;
                rot(rightArm, rad(-75), -0.5f + clap, 0f, b);
                rot(leftArm, rad(-75), 0.5f - clap, 0f, b);
            }
            case FACEPALM -> {
                rot(rightArm, rad(-134), -0.78f, 0f, b);
                head.xRot = mix(head.xRot, 0.12f, b);
                head.yRot = mix(head.yRot, (float) Math.sin(t * 6f) * 0.12f, b);
            }
            case SALUTIEREN -> {
                rot(rightArm, rad(-148), -0.41f, 0f, b);
                head.xRot = mix(head.xRot, -0.05f, b);
            }
            case ZOMBIE -> {
                rot(rightArm, rad(-90) + s * 0.05f, 0f, 0f, b);
                rot(leftArm, rad(-90) - s * 0.05f, 0f, 0f, b);
                head.zRot = mix(head.zRot, 0.25f, b);
                body.yRot = (float) Math.sin(t * 2f) * 0.15f * b;
            }
            case DAB -> {
                head.xRot = mix(head.xRot, 0.5f, b);
                head.yRot = mix(head.yRot, 0.6f, b);
                rot(rightArm, rad(-120), 0.9f, 0f, b);
                rot(leftArm, rad(-110), 0.2f, -1.3f, b);
            }
            case HINSETZEN -> {
                // Every part moves by 10 on y, which lowers the whole figure. The legs are then
                // turned to -90 degrees so they point forward as if seated.
                shift(10f * b);
                rot(rightLeg, rad(-90), 0.12f, 0f, b);
                rot(leftLeg, rad(-90), -0.12f, 0f, b);
                rot(rightArm, rad(-25), 0f, 0.15f, b);
                rot(leftArm, rad(-25), 0f, -0.15f, b);
                head.xRot += (float) Math.sin(t * 1.5) * 0.05f * b;
            }
            case JA -> head.xRot = mix(head.xRot, 0.1f + (float) Math.sin(t * 12f) * 0.35f, b);
            case NEIN -> head.yRot = mix(head.yRot, (float) Math.sin(t * 12f) * 0.55f, b);
            case SCHULTERZUCKEN -> {
                // up follows half a sine wave. It goes from 0 at t of 0 to 1 at t of 0.8 and back
                // to 0 at t of 1.6, then stays there because t is clamped. Max keeps it from going
                // negative. At its peak the right arm's zRot target is 0.6.
                float up = (float) Math.max(0, Math.sin(Math.min(t, 1.6f) * Math.PI / 1.6f));
                rot(rightArm, rad(-25), 0f, 0.5f * up + 0.1f, b);
                rot(leftArm, rad(-25), 0f, -0.5f * up - 0.1f, b);
                rightArm.y -= 1.5f * up * b;
                leftArm.y -= 1.5f * up * b;
                head.zRot = mix(head.zRot, 0.15f * up, b);
            }
            case NACHDENKEN -> {
                rot(rightArm, rad(-118), -0.85f, 0f, b);
                rot(leftArm, rad(-45), 0.75f, 0f, b);
                head.xRot = mix(head.xRot, 0.15f, b);
                head.yRot = mix(head.yRot, -0.2f + (float) Math.sin(t * 1.5) * 0.08f, b);
            }
            case ARME_VERSCHRAENKT -> {
                rot(rightArm, rad(-70), -0.8f, 0f, b);
                rot(leftArm, rad(-62), 0.8f, 0f, b);
                head.xRot = mix(head.xRot, -0.05f, b);
                head.yRot = mix(head.yRot, (float) Math.sin(t * 1.2) * 0.15f, b);
            }
            case MUSKELN -> {
                float p = 0.85f + (float) Math.sin(t * 7f) * 0.15f;
                rot(rightArm, 0f, 0f, rad(150) * p, b);
                rot(leftArm, 0f, 0f, -rad(150) * p, b);
                body.yRot = (float) Math.sin(t * 3.5) * 0.2f * b;
            }
            case HERZ -> {
                rot(rightArm, rad(-180), 0f, 0.42f, b);
                rot(leftArm, rad(-180), 0f, -0.42f, b);
                head.xRot = mix(head.xRot, -0.1f, b);
                body.zRot = (float) Math.sin(t * 4f) * 0.04f * b;
            }
            case HAMPELMANN -> {
                // The sine is remapped into the range 0 to 1, so p opens and closes arms and legs
                // together. At p of 0 the arms rest at a zRot of plus or minus 0.1.
                float p = (float) (Math.sin(t * 9f) + 1) / 2f;
                rot(rightArm, 0f, 0f, rad(165) * p + 0.1f, b);
                rot(leftArm, 0f, 0f, -rad(165) * p - 0.1f, b);
                rot(rightLeg, 0f, 0f, 0.35f * p, b);
                rot(leftLeg, 0f, 0f, -0.35f * p, b);
                shift(-1.5f * p * b);
            }
            case FLOSS -> {
                // Both arms share the same side value but swing in opposite directions on x, which
                // gives the alternating floss motion.
                double w = t * 9f;
                float side = (float) Math.sin(w) * 0.55f;
                float swing = (float) Math.cos(w) * 0.6f;
                rot(rightArm, swing, 0f, side, b);
                rot(leftArm, -swing, 0f, side, b);
                body.zRot = -side * 0.25f * b;
                rot(rightLeg, 0f, 0f, -side * 0.25f, b);
                rot(leftLeg, 0f, 0f, -side * 0.25f, b);
            }
            case ROBOTER -> {
                // q steps through 0, 1, 2, 3 three times per unit of t. At t of 0.5 q is 1, so the
                // left arm is raised, the head turns to -0.15 and the body to -0.15. On even q the
                // right arm is raised instead.
                int q = (int) (t * 3f) % 4;
                rot(rightArm, q % 2 == 0 ? rad(-90) : 0f, 0f, 0f, b);
                rot(leftArm, q % 2 == 1 ? rad(-90) : 0f, 0f, 0f, b);
                head.yRot = mix(head.yRot, (q - 1.5f) * 0.3f, b);
                body.yRot = (q < 2 ? -0.15f : 0.15f) * b;
            }
            case WEINEN -> {
                float sob = (float) Math.sin(t * 16f) * 0.04f;
                rot(rightArm, rad(-130), -0.7f, 0f, b);
                rot(leftArm, rad(-130), 0.7f, 0f, b);
                head.xRot = mix(head.xRot, 0.35f + sob, b);
                shift(sob * 6f * b);
            }
            case KOMM_HER -> {
                rot(rightArm, rad(-80) + (float) Math.sin(t * 10f) * 0.35f, -0.2f, 0f, b);
                head.zRot = mix(head.zRot, -0.1f, b);
            }
            case LUFTGITARRE -> {
                rot(leftArm, rad(-60), 0.55f, 0f, b);
                rot(rightArm, rad(-35) + (float) Math.sin(t * 18f) * 0.35f, -0.6f, 0f, b);
                head.xRot = mix(head.xRot, (float) Math.sin(t * 9f) * 0.22f + 0.1f, b);
                body.yRot = 0.25f * b;
            }
            case ZEIGEN -> {
                rot(rightArm, rad(-90) + (float) Math.sin(t * 6f) * 0.04f, 0.05f, 0f, b);
                head.yRot = mix(head.yRot, 0.05f, b);
            }
            case SALTO -> {
                // k reaches 1 at t of 1.15. tuck stays 0 until k passes 0.1, peaks at 1 when k is
                // 0.5 (t of about 0.58), and returns to 0 when k is 0.9. At the peak the arms ease
                // from -170 to -70 degrees and the legs to -100 degrees.
                float k = Math.min(1f, t / 1.15f);
                float tuck = (float) Math.sin(Math.min(1f, Math.max(0f, (k - 0.1f) / 0.8f)) * Math.PI);
                rot(rightArm, rad(-170) * (1 - tuck) + rad(-70) * tuck, 0f, 0.15f, b);
                rot(leftArm, rad(-170) * (1 - tuck) + rad(-70) * tuck, 0f, -0.15f, b);
                rot(rightLeg, rad(-100) * tuck, 0f, 0.05f, b);
                rot(leftLeg, rad(-100) * tuck, 0f, -0.05f, b);
                head.xRot = mix(head.xRot, 0.4f * tuck, b);
            }
            case LIEGESTUETZE -> {
                float push = (float) (Math.sin(t * 4.5) + 1) / 2f;
                // The arm angle sweeps between -78 degrees with push at 0 and -64 degrees with
                // push at 1.
                float arm = rad(-(78 - 14 * push));
                rot(rightArm, arm, 0f, 0.1f, b);
                rot(leftArm, arm, 0f, -0.1f, b);
                rot(rightLeg, 0f, 0f, 0.02f, b);
                rot(leftLeg, 0f, 0f, -0.02f, b);
                head.xRot = mix(head.xRot, -0.9f, b);
                head.yRot = mix(head.yRot, 0f, b);
            }
            case KOPFDREHUNG -> {
                rot(rightLeg, 0f, 0f, 0.55f, b);
                rot(leftLeg, 0f, 0f, -0.55f, b);
                rot(rightArm, rad(-180), 0f, -0.25f, b);
                rot(leftArm, rad(-180), 0f, 0.25f, b);
                head.xRot = mix(head.xRot, 0f, b);
                head.yRot = mix(head.yRot, 0f, b);
            }
            case PIROUETTE -> {
                rot(rightArm, rad(-172), 0f, -0.3f, b);
                rot(leftArm, rad(-172), 0f, 0.3f, b);
                rot(leftLeg, rad(-40), 0f, -0.25f, b);
                head.xRot = mix(head.xRot, -0.15f, b);
            }
            case SCHLAFEN -> {
                float breath = (float) Math.sin(t * 2f) * 0.03f;
                rot(rightArm, 0f, 0f, 0.08f + breath, b);
                rot(leftArm, 0f, 0f, -0.08f - breath, b);
                rot(rightLeg, 0f, 0f, 0.05f, b);
                rot(leftLeg, 0f, 0f, -0.05f, b);
                head.xRot = mix(head.xRot, 0f, b);
                head.yRot = mix(head.yRot, 0.35f, b);
            }
            case OHNMACHT -> {
                // k stays 0 for the first 0.5 of t, then ramps to 1 by t of 0.95. The arm wobble
                // is scaled by 1 minus k, so it dies out as the figure slumps.
                float k = t < 0.5f ? 0f : Math.min(1f, (t - 0.5f) / 0.45f);
                float wobble = (float) Math.sin(t * 20f) * 0.25f * (1f - k);
                rot(rightArm, rad(-20) + wobble, 0f, 0.2f + 0.5f * k, b);
                rot(leftArm, rad(-20) - wobble, 0f, -0.2f - 0.5f * k, b);
                rot(rightLeg, 0f, 0f, 0.15f * k, b);
                rot(leftLeg, 0f, 0f, -0.15f * k, b);
                head.xRot = mix(head.xRot, -0.3f * k, b);
                head.yRot = mix(head.yRot, 0.4f * k, b);
            }
            case SCHWEBEN -> {
                shift(10f * b);
                rot(rightLeg, rad(-88), 0.75f, 0.1f, b);
                rot(leftLeg, rad(-88), -0.75f, -0.1f, b);
                rot(rightArm, rad(-38), -0.2f, 0.35f, b);
                rot(leftArm, rad(-38), 0.2f, -0.35f, b);
                head.xRot = mix(head.xRot, 0.12f, b);
                head.yRot = mix(head.yRot, 0f, b);
            }
            case MOONWALK -> {
                float step = (float) Math.sin(t * 6f);
                rot(rightLeg, step * 0.35f, 0f, 0f, b);
                rot(leftLeg, -step * 0.35f, 0f, 0f, b);
                // Each leg is lifted only during its own positive half of the step wave. The other
                // half adds nothing, because max clamps the negative part to 0.
                rightLeg.y += Math.max(0, step) * -1.2f * b;
                leftLeg.y += Math.max(0, -step) * -1.2f * b;
                rot(rightArm, -step * 0.4f, 0f, 0.1f, b);
                rot(leftArm, rad(-100), 0f, -0.1f, b);
                body.xRot = mix(body.xRot, -0.08f, b);
                head.xRot = mix(head.xRot, 0.1f, b);
            }
            case WURM -> {
                float w = (float) Math.sin(t * 6f);
                rot(rightArm, rad(-180), 0f, -0.1f, b);
                rot(leftArm, rad(-180), 0f, 0.1f, b);
                rot(rightLeg, -0.35f * Math.max(0, -w), 0f, 0f, b);
                rot(leftLeg, -0.35f * Math.max(0, -w), 0f, 0f, b);
                head.xRot = mix(head.xRot, -0.8f + 0.3f * w, b);
            }
            case T_POSE -> {
                float j = (float) Math.sin(t * 30f) * 0.01f;
                rot(rightArm, 0f, 0f, rad(90) + j, b);
                rot(leftArm, 0f, 0f, -rad(90) - j, b);
                head.xRot = mix(head.xRot, 0f, b);
                head.yRot = mix(head.yRot, 0f, b);
            }
            case SCHLAGZEUG -> {
                // l is r shifted by pi, which makes it equal to minus r, so the sticks always move
                // in opposite directions.
                float r = (float) Math.sin(t * 22f), l = (float) Math.sin(t * 22f + Math.PI);
                rot(rightArm, rad(-55) + r * 0.35f, -0.35f, 0f, b);
                rot(leftArm, rad(-55) + l * 0.35f, 0.35f, 0f, b);
                head.xRot = mix(head.xRot, 0.15f + (float) Math.abs(Math.sin(t * 11f)) * 0.2f, b);
                rightLeg.xRot = mix(rightLeg.xRot, (float) Math.max(0, Math.sin(t * 11f)) * -0.3f, b);
            }
            case ENERGIEBALL -> {
                float charge = Math.min(1f, t / 1.6f);
                // shot stays 0 through the charge phase and then reaches 1 about 0.17 after t of
                // 1.6. At t of 1.7, shot is 0.6 and ax is about -69 degrees, between -35 and -92.
                float shot = Math.min(1f, Math.max(0f, (t - 1.6f) * 6f));
                float shake = (float) Math.sin(t * 40f) * 0.03f * charge * (1f - shot);
                float ax = rad(-35) * (1 - shot) + rad(-92) * shot;
                float ay = 0.9f * (1 - shot) + 0.15f * shot;
                rot(rightArm, ax + shake, -ay, 0f, b);
                // While shot is 0 the left arm's yRot target is -0.2 times ay. As soon as shot
                // turns positive it flips to plus ay.
                rot(leftArm, ax - shake, ay * (shot > 0 ? 1f : -0.2f), 0f, b);
                body.yRot = mix(body.yRot, 0.5f * (1 - shot), b);
                rot(rightLeg, rad(-20), 0f, 0.15f, b);
                rot(leftLeg, rad(15), 0f, -0.15f, b);
            }
            case SIEGER -> {
                rot(rightArm, rad(-175) + (float) Math.sin(t * 9f) * 0.06f, 0f, -0.1f, b);
                rot(leftArm, rad(-15), 0f, -0.55f, b);
                head.xRot = mix(head.xRot, -0.3f, b);
            }
            case HUEFTSCHWUNG -> {
                float w = (float) Math.sin(t * 5f);
                body.yRot = mix(body.yRot, w * 0.25f, b);
                rot(rightArm, rad(-60) + w * 0.3f, -0.4f, 0.2f, b);
                rot(leftArm, rad(-60) - w * 0.3f, 0.4f, -0.2f, b);
                rot(rightLeg, 0f, 0f, 0.1f + w * 0.08f, b);
                rot(leftLeg, 0f, 0f, -0.1f + w * 0.08f, b);
                head.zRot = mix(head.zRot, -w * 0.12f, b);
            }
            case ZAUBERN -> {
                double c = t * 7f;
                rot(rightArm, rad(-115) + (float) Math.sin(c) * 0.25f, -0.3f + (float) Math.cos(c) * 0.25f, 0f, b);
                rot(leftArm, rad(-45), 0.4f, 0f, b);
                head.xRot = mix(head.xRot, -0.15f, b);
            }
            case STRECKEN -> {
                // k is half a sine wave over 3 units of t, peaking at t of 1.5 and held at 0 once
                // t reaches 3. It scales the stretch and the upward shift together.
                float k = (float) Math.sin(Math.min(t, 3f) / 3f * Math.PI);
                rot(rightArm, rad(-175) * k, 0f, -0.15f * k, b);
                rot(leftArm, rad(-175) * k, 0f, 0.15f * k, b);
                head.xRot = mix(head.xRot, -0.35f * k, b);
                body.xRot = mix(body.xRot, -0.08f * k, b);
                shift(-0.8f * k * b);
            }
        }
    }

    /** Kippt Torso, Kopf und Arme um den Winkel a nach vorn (Kopf mit 80 % der Rotation). */
    private void lean(float a) {
        // Parts are tilted as if around a hinge 12 units below the body and head pivots, which is
        // 10 units below the arm pivots, so they swing forward rather than spinning in place. For
        // a of 55 degrees, dy is about 5.1 and dz about -9.8. The head turns by only 80 percent of
        // a but moves the same distance as the body.
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        float dy = 12f * (1f - c), dz = -12f * s;
        body.xRot += a; body.y += dy; body.z += dz;
        head.xRot += a * 0.8f; head.y += dy; head.z += dz;
        float ay = dy + 2f * (c - 1f), az = dz + 2f * s;
        rightArm.xRot += a; rightArm.y += ay; rightArm.z += az;
        leftArm.xRot += a; leftArm.y += ay; leftArm.z += az;
    }

    /** Verschiebt den gesamten Koerper um dy. */
    private void shift(float dy) {
        // All six parts move, so the figure shifts as a whole with no joint gaps. Positive dy
        // lowers it and negative dy raises it.
        body.y += dy; head.y += dy;
        rightArm.y += dy; leftArm.y += dy;
        rightLeg.y += dy; leftLeg.y += dy;
    }

    /** Blendet die Glied-Rotation um den Anteil b zum Ziel. */
    private static void rot(ModelPart p, float x, float y, float z, float b) {
        // Each axis is eased on its own from the part's current angle. With b below 1, part of the
        // earlier pose, vanilla or otherwise, remains.
        p.xRot = mix(p.xRot, x, b);
        p.yRot = mix(p.yRot, y, b);
        p.zRot = mix(p.zRot, z, b);
    }

    /**
     * Linear interpolation: b of 0 returns a, and b of 1 returns g. For example, mix(0.2, 1.0,
     * 0.5) gives 0.6.
     */
    private static float mix(float a, float g, float b) { return a + (g - a) * b; }

    private static float rad(double d) { return (float) Math.toRadians(d); }
}
