/*
 * Exercises the client's mixin handler methods by calling them directly: call() finds a handler by
 * name through reflection, ci() and ret() supply the CallbackInfo objects those handlers take, and
 * woven() builds a real subclass of the target for handlers that test their own type. Each test
 * flips module settings and checks the cancellation, returned value or changed state. p is booted
 * once when the class loads and shared by all tests.
 */
package de.brivalix.hud;

import static de.brivalix.hud.H.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import de.brivalix.TestHost;
import de.brivalix.gclient.mixin.*;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.Arrays;
import net.minecraft.client.*;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import org.junit.jupiter.api.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.spongepowered.asm.mixin.injection.callback.*;

/** Die Mixin-Jobs über ihre Handler (Mixins werden im Stand-in nicht eingewoben). */
class MixinJobsTest {
    static LocalPlayer p = TestHost.boot().player;

    /** Handler auf self aufrufen (self = Klasse: statisch). */
    static Object call(Object self, String name, Object... args) throws Exception {
        // Searches the class, then each superclass, taking the first declared method with that
        // name; parameter types are not compared, so an overloaded name would pick whichever
        // getDeclaredMethods lists first.
        for (Class<?> c = self instanceof Class<?> k ? k : self.getClass(); c != null; c = c.getSuperclass())
            for (Method x : c.getDeclaredMethods())
                if (x.getName().equals(name)) {
                    // Opens private access before invoking; an exception from the handler arrives
                    // wrapped in InvocationTargetException.
                    x.setAccessible(true);
                    return x.invoke(self instanceof Class ? null : self, args);
                }
        throw new NoSuchMethodException(name);
    }

    static CallbackInfo ci() {
        // Cancellable, so tests can read isCancelled after the handler.
        return new CallbackInfo("t", true);
    }

    /** Handler mit Rückgabewert v; liefert, was er daraus macht. */
    static <T> T ret(Object self, String name, T v, Object... args) throws Exception {
        CallbackInfoReturnable<T> r = new CallbackInfoReturnable<>("t", true, v);
        // The returnable goes last, after the target's arguments, as in the handler signature; the
        // result stays v unless the handler sets a new value.
        Object[] a = Arrays.copyOf(args, args.length + 1);
        a[args.length] = r;
        call(self, name, a);
        return r.getReturnValue();
    }

    /** Wie eingewoben: Mixin-Klasse als Unterklasse ihres Ziels (für Handler, die "this" prüfen). */
    static Object woven(Class<?> mixin, Class<?> target) throws Exception {
        String sup = Type.getInternalName(target);
        ClassWriter w = new ClassWriter(0);
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9, w) {
                @Override public void visit(int ver, int acc, String n, String sig, String s, String[] itf) {
                    // The copy extends the target, and the abstract flag is cleared so it can be
                    // instantiated.
                    super.visit(ver, acc & ~Opcodes.ACC_ABSTRACT, n, sig, sup, itf);
                }

                @Override public MethodVisitor visitMethod(int acc, String n, String d, String sig, String[] ex) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(acc, n, d, sig, ex)) {
                        @Override public void visitMethodInsn(int op, String o, String mn, String md, boolean i) {
                            // super() calls to Object are redirected to the target's constructor
                            // with the same descriptor, so the target needs a matching
                            // constructor, here the no-argument one used below.
                            super.visitMethodInsn(op, mn.equals("<init>") && o.equals("java/lang/Object") ? sup : o, mn, md, i);
                        }
                    };
                }
            }, new SimpleRemapper(Type.getInternalName(mixin), "de/brivalix/hud/Woven" + mixin.getSimpleName())), 0);
        }
        // The class is renamed into this package because Lookup.defineClass only defines classes
        // in the lookup class's own package; ClassWriter(0) keeps the existing frames and stack
        // sizes.
        return MethodHandles.lookup().defineClass(w.toByteArray()).getDeclaredConstructor().newInstance();
    }

    @Test
    void nohurtcamStaerke() throws Exception {
        HurtCamMixin h = new HurtCamMixin() { };
        CameraRenderState cam = new CameraRenderState();
        m("nohurtcam").enabled = true;
        CallbackInfo ci = ci();
        call(h, "brivalix$noHurtCam", cam, new PoseStack(), ci);
        assertTrue(ci.isCancelled()); // Stärke "Aus"
        set("nohurtcam", "Stärke", 2);
        // Strength 2 lets the hurt effect run, only scaled.
        call(h, "brivalix$noHurtCam", cam, new PoseStack(), ci = ci());
        assertFalse(ci.isCancelled());
        assertEquals(5f, call(h, "brivalix$scaleHurt", 10f)); // 50 % des Winkels
    }

    @Test
    void clearweatherNurAufDerClientWelt() throws Exception {
        Object level = woven(ClearWeatherMixin.class, ClientLevel.class);
        assertEquals(0.8f, ret(level, "brivalix$noRain", 0.8f, 1f)); // Modul aus
        m("clearweather").enabled = true;
        // Enabled, rain and thunder strength drop to 0 on an object that is a ClientLevel.
        assertEquals(0f, ret(level, "brivalix$noRain", 0.8f, 1f));
        assertEquals(0f, ret(level, "brivalix$noThunder", 0.6f, 1f));
        assertEquals(0.8f, ret(new ClearWeatherMixin() { }, "brivalix$noRain", 0.8f, 1f)); // keine Client-Welt
    }

    @Test
    void lowfireSenktOderLaesstWeg() throws Exception {
        PoseStack ps = new PoseStack();
        m("lowfire").enabled = true;
        for (int v = 0; v < 3; v++) {
            set("lowfire", "Feuer", v);
            call(LowFireMixin.class, "brivalix$lowFireStart", ps, null, null, ci());
            // Feuer 0, 1, 2 move the fire down by 0.08, 0.16, 0.24, and the end handler brings the
            // stack back to depth 1.
            assertEquals(-0.08f * (v + 1), ps.last().m31(), 1e-6f);
            call(LowFireMixin.class, "brivalix$lowFireEnd", ps, null, null, ci());
            assertEquals(1, ps.depth());
        }
        set("lowfire", "Feuer", 3);
        CallbackInfo ci = ci();
        call(LowFireMixin.class, "brivalix$lowFireStart", ps, null, null, ci);
        // Feuer 3 cancels the fire and leaves the stack at depth 1, so no end call is needed.
        assertTrue(ci.isCancelled());
        assertEquals(1, ps.depth());
    }

    @Test
    void chatVerlaufUeber100() throws Exception {
        ChatHistoryMixin c = new ChatHistoryMixin();
        set("chat", "Gespeicherte Nachrichten", 3);
        assertEquals(100, call(c, "brivalix$history", 100)); // Modul aus
        m("chat").enabled = true;
        // Setting index 3 raises the limit from 100 to 1000 only while chat is enabled.
        assertEquals(1000, call(c, "brivalix$history", 100));
    }

    static boolean shown(Object entity) throws Exception {
        // Starts from false, so the result says whether the handler chose to show the entity's own
        // name tag.
        return ret(new OwnNametagMixin(), "gg$ownName", false, entity, 0.0);
    }

    @Test
    void eigenerNametag() throws Exception {
        Options o = MC.options;
        assertFalse(shown(p)); // Ego-Sicht
        o.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(shown(p));
        set("ownnametag", "Beim Schleichen ausblenden", 1);
        p.setShiftKeyDown(true);
        // With the sneak setting on, sneaking hides the tag even in third person.
        assertFalse(shown(p));
        p.setShiftKeyDown(false);
        o.setCameraType(CameraType.FIRST_PERSON);

        AvatarRenderState st = new AvatarRenderState();
        st.nameTag = p.getDisplayName();
        set("ownnametag", "Farbe", 9); // Rot
        set("ownnametag", "Fett", 1);
        set("ownnametag", "Symbol davor", 2);
        call(new OwnNametagMixin(), "gg$styleOwnName", p, st, 0f, ci());
        // Symbol setting 2 prefixes "★ ", and sibling 1 holds the styled name, which must be bold
        // with colour 0xFF5555.
        assertEquals("★ Spieler", st.nameTag.getString());
        var name = st.nameTag.getSiblings().get(1).getStyle();
        assertTrue(name.isBold() && name.getColor().getValue() == 0xFF5555);
        m("ownnametag").resetAll();
    }

    static float fov(GameRendererMixin g) throws Exception {
        return ret(g, "brivalix$zoom", 70f, 1f);
    }

    @Test
    void zoomTeiltDasFov() throws Exception {
        GameRendererMixin g = new GameRendererMixin();
        set("zoom", "Weich", 0);
        // With Weich 0 the zoom is instant: key 6 held divides 70 by 4.
        assertEquals(70f, fov(g));
        KeyMapping.set(6, true);
        assertEquals(17.5f, fov(g)); // 70 / 4
        KeyMapping.set(6, false);
        assertEquals(70f, fov(g));
        set("zoom", "Weich", 1);
        // This call while released primes the smooth state at 70 before the key goes down.
        fov(g);
        KeyMapping.set(6, true);
        float first = fov(g);
        assertTrue(first > 17.5f && first <= 70f, "weich: " + first);
        Thread.sleep(120);
        // The smooth transition is timed in real time and has finished after 120 ms.
        assertEquals(17.5f, fov(g));
        KeyMapping.set(6, false);
    }

    static int limit(int vanilla) throws Exception {
        return ret(new FramerateMixin() { }, "brivalix$dynamicFps", vanilla);
    }

    @Test
    void dynfpsFrameLimit() throws Exception {
        var w = MC.getWindow();
        assertEquals(120, limit(120));
        w.focused = false;
        // Unfocused caps at 10 and iconified at 1, regardless of the vanilla 120.
        assertEquals(10, limit(120));
        w.iconified = true;
        assertEquals(1, limit(120));
        w.iconified = false;
        w.focused = true;
        MC.gui.setScreen(new PauseScreen(true));
        set("dynfps", "Im Pausenmenü", 1);
        // In the pause menu with setting 1 the limit is the lower of 30 and the vanilla value: 30
        // for 120, 20 for 20.
        assertEquals("30 20", limit(120) + " " + limit(20));
        MC.gui.setScreen(null);
    }

    static String opts() throws Exception {
        StringBuilder b = new StringBuilder();
        // Fifteen options are read by reflection through their getter names and joined with commas
        // in this order.
        for (String n : ("particles entityShadows cloudStatus biomeBlendRadius vignette chunkSectionFadeInTime "
                + "entityDistanceScaling cutoutLeaves improvedTransparency ambientOcclusion renderDistance "
                + "simulationDistance enableVsync framerateLimit mipmapLevels").split(" "))
            b.append(((OptionInstance<?>) Options.class.getMethod(n).invoke(MC.options)).get()).append(',');
        return b.toString();
    }

    @Test
    void fpsboostSetztOptionenUndStelltSieWiederHer() throws Exception {
        Path dir = Path.of("config"), save = dir.resolve("brivalix-fpsboost.properties"); // im Arbeitsordner
        // Remembers whether config existed so the finally block deletes only a directory the test
        // created.
        boolean hadDir = Files.isDirectory(dir);
        try {
            TestHost.tick(1);
            String original = opts();
            m("fpsboost").enabled = true; // Mittel, VSync aus, FPS-Limit aufheben
            TestHost.tick(1);
            assertEquals("MINIMAL,false,OFF,0,false,0.0,0.75,false,false,true,12,12,false,260,4,", opts());
            set("fpsboost", "Stufe", 3);
            TestHost.tick(1);
            assertEquals("MINIMAL,false,OFF,0,false,0.0,0.5,false,false,false,6,5,false,260,0,", opts());
            // While the boost is on, the save file keeps the earlier render distance 12, its colon
            // escaped as properties files require.
            assertTrue(Files.readString(save).contains("renderDistance=I\\:12"));
            m("fpsboost").enabled = false;
            TestHost.tick(1);
            assertEquals(original, opts());
            // Turning the boost off restores every option and leaves no entry in the save file.
            assertFalse(Files.readString(save).contains("="));
            // nächster Start mit gespeicherten Originalen, Boost aus: beim ersten Tick zurückgesetzt
            MC.options.renderDistance().set(6);
            Files.writeString(save, "renderDistance=I\\:12\n");
            var loaded = de.brivalix.gclient.module.Performance.class.getDeclaredField("loaded");
            loaded.setAccessible(true);
            // Clearing the static loaded flag makes the next tick read the file again, as on a new
            // start.
            loaded.setBoolean(null, false);
            TestHost.tick(1);
            // With the boost off, the saved 12 is put back over the 6.
            assertEquals(original, opts());
            assertFalse(Files.readString(save).contains("="));
        } finally {
            m("fpsboost").resetAll();
            Files.deleteIfExists(save);
            if (!hadDir) Files.deleteIfExists(dir);
        }
    }

    static class Cam extends Camera implements CameraInvoker {
        /**
         * Lets the freelook handler set the camera's rotation through CameraInvoker by forwarding
         * to Camera.setRotation.
         */
        @Override public void brivalix$setRotation(float yRot, float xRot) {
            setRotation(yRot, xRot);
        }
    }

    @Test
    void freelookKameraAusCameraMixin() throws Exception {
        CameraMixin mixin = new CameraMixin() { };
        Cam cam = new Cam();
        m("freelook").enabled = true;
        for (int k = 0; k < 2; k++) {
            set("freelook", "Kamera", k); // hinten, vorne (gedreht, Neigung gespiegelt)
            p.setYRot(30);
            p.setXRot(10);
            KeyMapping.set(226, true);
            TestHost.tick(1);
            call(mixin, "brivalix$freelook", cam, 120f, 5f); // Spieler dreht weiter, Kamera nicht
            // Back view keeps the yaw and pitch from activation, 30 and 10; front view turns by
            // 180 to 210 and mirrors the pitch to -10.
            assertEquals(k == 0 ? "30.0 10.0" : "210.0 -10.0", cam.yRot() + " " + cam.xRot());
            KeyMapping.set(226, false);
            TestHost.tick(1);
        }
        call(mixin, "brivalix$freelook", cam, 120f, 5f);
        // After release the handler passes the player's new 120, 5 through.
        assertEquals("120.0 5.0", cam.yRot() + " " + cam.xRot());
        m("freelook").enabled = false;
    }
}
