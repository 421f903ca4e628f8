/*
 * Calls the entity culling, block-entity distance and particle limit mixin handlers with
 * hand-built objects in a booted world. Each call gets a callback or return value preset as
 * vanilla would, and the test reads what the handler leaves in it under various module settings.
 * Ticks are run between checks so the Performance counters show the culled and dropped totals.
 */
package de.brivalix.hooks;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import de.brivalix.TestHost;
import de.brivalix.gclient.mixin.BlockEntityCullingMixin;
import de.brivalix.gclient.mixin.EntityCullingMixin;
import de.brivalix.gclient.mixin.ParticleLimitMixin;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;
import de.brivalix.gclient.module.Performance;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import org.junit.jupiter.api.Test;

/** Entity-Culling, Block-Entity-Distanz und Partikel-Limit über die neuen Mixin-Handler. */
class PerformanceHooksTest {
    /**
     * The culling test boots the player at 0.5, 64, 0.5.
     */
    static final double CX = 0.5, CY = 65.6, CZ = 0.5; // Kamera an den Augen des Spielers

    /** Was EntityRenderDispatcher.shouldRender nach dem Mixin liefert, wenn Vanilla "zeichnen" sagt. */
    static boolean drawn(Entity e) {
        // Vanilla's answer is preset to true; the handler may only turn it to false.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldRender", true, true);
        Hooks.call(EntityCullingMixin.class, "brivalix$cullEntity", e, null, CX, CY, CZ, cir);
        return cir.getReturnValueZ();
    }

    @Test
    void entityCullingFollowsSettings() {
        Minecraft mc = TestHost.boot(0.5, 64, 0.5);
        // The stone wall at x 10, y 60–75, z -5..5 blocks the line from the camera to the zombie
        // at x 20.5.
        mc.level.fill(10, 60, -5, 10, 75, 5, Blocks.STONE.defaultBlockState()); // Wand zwischen Kamera und x = 20
        TestHost.tick(20);
        Mob behind = new Mob(EntityType.ZOMBIE, mc.level);
        behind.setPos(20.5, 64, 0.5);
        Mob far = new Mob(EntityType.COW, mc.level);
        far.setPos(0.5, 64, 40.5);
        ItemEntity item = new ItemEntity(mc.level, -20.5, 64, 0.5, ItemStack.EMPTY);
        AbstractClientPlayer other = new AbstractClientPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Alex"));
        other.setPos(20.5, 64, 2.5);
        Module m = ModuleManager.get("entityculling");
        assertTrue(m.enabled);

        // Standard: hinter der Wand weg, Spieler nie; ohne Distanzgrenze bleibt alles Sichtbare
        assertFalse(drawn(behind));
        assertTrue(drawn(other));
        assertTrue(drawn(far));
        assertTrue(drawn(item));
        m.s("Spieler nie ausblenden").value = 0;
        assertFalse(drawn(other));
        m.s("Hinter Wänden ausblenden").value = 0;
        assertTrue(drawn(behind));
        assertTrue(drawn(other));
        // 32 blocks culls the cow 40 away, 16 the item 21 away, while the zombie at 20 stays.
        m.s("Mob-Distanz").value = 1;  // 32 Blöcke
        m.s("Item-Distanz").value = 1; // 16 Blöcke
        assertFalse(drawn(far));
        assertFalse(drawn(item));
        assertTrue(drawn(behind));     // 20 Blöcke
        // The four false results (zombie, Alex, cow, item) show as 4 after the ticks; the later
        // run with the module off shows 0.
        TestHost.tick(20);
        assertEquals(4, Performance.culledEntities);

        // Vanilla sagt schon "nicht zeichnen": bleibt so; Modul aus: nichts wird ausgeblendet
        CallbackInfoReturnable<Boolean> no = new CallbackInfoReturnable<>("shouldRender", true, false);
        // A false from vanilla stays false even for an entity the settings would allow.
        Hooks.call(EntityCullingMixin.class, "brivalix$cullEntity", far, null, CX, CY, CZ, no);
        assertFalse(no.getReturnValueZ());
        m.s("Hinter Wänden ausblenden").value = 1;
        m.enabled = false;
        assertTrue(drawn(behind));
        assertTrue(drawn(far));
        assertTrue(drawn(item));
        TestHost.tick(20);
        assertEquals(0, Performance.culledEntities);
    }

    @Test
    void blockEntityDistance() {
        Minecraft mc = TestHost.boot();
        // The block entity sits about 29.5 blocks away: drawn with the module off and at 48,
        // hidden at 24.
        BlockEntityRenderer<BlockEntity> renderer = new BlockEntityRenderDispatcher().renderer;
        BlockEntity chest = new BlockEntity(new BlockPos(30, 64, 0), Blocks.STONE.defaultBlockState());
        Vec3 cam = new Vec3(CX, CY, CZ);
        Module m = ModuleManager.get("blockentities");
        assertFalse(m.enabled);
        assertEquals(true, Hooks.call(BlockEntityCullingMixin.class, "brivalix$cullBlockEntity", renderer, chest, cam));
        m.enabled = true; // Standard 48 Blöcke
        assertEquals(true, Hooks.call(BlockEntityCullingMixin.class, "brivalix$cullBlockEntity", renderer, chest, cam));
        m.s("Distanz").value = 1; // 24 Blöcke
        assertEquals(false, Hooks.call(BlockEntityCullingMixin.class, "brivalix$cullBlockEntity", renderer, chest, cam));
        BlockEntityRenderer<BlockEntity> never = new BlockEntityRenderer<>() {
            @Override public boolean shouldRender(BlockEntity be, Vec3 c) { return false; }
        };
        // A near block entity is drawn by the default renderer, but a renderer whose own
        // shouldRender is false still wins.
        BlockEntity near = new BlockEntity(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState());
        assertEquals(true, Hooks.call(BlockEntityCullingMixin.class, "brivalix$cullBlockEntity", renderer, near, cam));
        assertEquals(false, Hooks.call(BlockEntityCullingMixin.class, "brivalix$cullBlockEntity", never, near, cam));
    }

    /** Wie viele von n Partikeln ParticleEngine.add nach dem Mixin behält. */
    static int kept(int n) {
        // Each particle gets a fresh cancellable CallbackInfo; it is kept when the handler does
        // not cancel it.
        int k = 0;
        for (int i = 0; i < n; i++) {
            CallbackInfo ci = new CallbackInfo("add", true);
            Hooks.call(ParticleLimitMixin.class, "brivalix$dropParticle", null, ci);
            if (!ci.isCancelled()) k++;
        }
        return k;
    }

    @Test
    void particleLimit() {
        TestHost.boot();
        TestHost.tick(20);
        Module m = ModuleManager.get("particles");
        assertTrue(m.enabled);
        // With a budget of 50 per tick, 60 keep 50 and 5 more in the same tick keep none; one tick
        // restores the budget.
        m.s("Max. pro Tick").value = 1; // 50
        assertEquals(50, kept(60));
        assertEquals(0, kept(5));
        TestHost.tick(1);               // neues Tick-Budget
        assertEquals(50, kept(50));
        // After 1 + 19 ticks the counter shows 15: the 10 over budget out of 60 plus the 5
        // refused; with amount "Keine" nothing is kept.
        m.s("Partikel-Menge").value = 4; // Keine
        TestHost.tick(19);
        assertEquals(15, Performance.droppedParticles);
        assertEquals(0, kept(10));
        // Disabled, the limit is off and all 500 are kept.
        m.enabled = false;
        assertEquals(500, kept(500));
    }
}
