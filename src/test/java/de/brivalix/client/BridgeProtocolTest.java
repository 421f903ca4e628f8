package de.brivalix.client;

import static de.brivalix.TestHost.bundled;
import static de.brivalix.TestHost.frame;
import static de.brivalix.TestHost.tick;
import static de.brivalix.client.Bridge.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.client.BrivaLixClient.AncientMobPayload;
import de.brivalix.client.BrivaLixClient.MenuPayload;
import de.brivalix.client.access.AncientRenderStateAccess;
import de.brivalix.client.mixin.LivingEntityRendererMixin;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Start;

/** Server-Bridge: Codecs, Handshake, Parser, Chat- und Verbindungs-Ereignisse, Ancient-Mobs. */
class BridgeProtocolTest {

    @SuppressWarnings("unchecked")
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> codec(PayloadTypeRegistry<RegistryFriendlyByteBuf> r, String path) {
        return (StreamCodec<RegistryFriendlyByteBuf, T>) r.codec(Identifier.fromNamespaceAndPath("brivalix", path));
    }

    /** Die Bestenliste hat keinen Öffner in der Mod (und keine Texturen); der Test öffnet sie, um die Daten zu sehen. */
    private static String leaderboard(String id) throws Exception {
        var c = Class.forName(BrivaLixClient.class.getName() + "$LeaderboardScreen").getDeclaredConstructor(String.class);
        c.setAccessible(true);
        MC.gui.setScreen((Screen) c.newInstance(id));
        return String.join("\n", Start.frame(MC).drawn);
    }

    @Test
    void codecsRoundTripAndRefuseOversize() {
        join(true);
        StreamCodec<RegistryFriendlyByteBuf, MenuPayload> menu = codec(PayloadTypeRegistry.clientboundPlay(), "menu");
        assertSame(menu, codec(PayloadTypeRegistry.serverboundPlay(), "menu"));
        var buf = new RegistryFriendlyByteBuf();
        menu.encode(buf, new MenuPayload("Grüße ✓"));
        assertArrayEquals("Grüße ✓".getBytes(StandardCharsets.UTF_8), buf.toByteArray());
        assertEquals("Grüße ✓", menu.decode(buf).value());
        menu.encode(new RegistryFriendlyByteBuf(), new MenuPayload("x".repeat(30000)));
        assertThrows(IllegalArgumentException.class, () -> menu.encode(new RegistryFriendlyByteBuf(), new MenuPayload("ü".repeat(15001))));
        assertThrows(IllegalArgumentException.class, () -> menu.decode(new RegistryFriendlyByteBuf(new byte[30001])));

        StreamCodec<RegistryFriendlyByteBuf, AncientMobPayload> mob = codec(PayloadTypeRegistry.clientboundPlay(), "ancient_mob");
        assertNull(codec(PayloadTypeRegistry.serverboundPlay(), "ancient_mob"));
        var p = new AncientMobPayload(true, new UUID(0x0123456789ABCDEFL, -2L), "brivalix:ancient_one");
        buf = new RegistryFriendlyByteBuf();
        mob.encode(buf, p);
        assertEquals(1 + 16 + 2 + 20, buf.readableBytes());
        assertEquals(p, mob.decode(buf));
        assertThrows(IllegalArgumentException.class, () -> mob.encode(new RegistryFriendlyByteBuf(), new AncientMobPayload(false, UUID.randomUUID(), "x".repeat(65))));
    }

    @Test
    void handshakeHelloEvery40TicksThenHudEvery100() {
        join(false);
        after(40);                                 // Server ohne Menü-Kanal: nichts senden
        join(true);
        after(39);
        after(1, "HELLO:1");
        after(40, "HELLO:1");
        rx("WELCOME:1");
        after(99);
        after(1, "HUD");
        after(100, "HUD");
    }

    private static void after(int ticks, String... expected) {
        tick(ticks);
        assertEquals(List.of(expected), sent());
    }

    @Test
    void clanMessagesAreStoredAndShown() {
        welcome();
        rx("CLAN_BEGIN:" + b64("Nordlicht") + ":CO_LEADER:GOLD:3:1200:12345:4:2:1:1:1:true:false:true",
                "CLAN_MEMBER:" + b64("Anna") + ":LEADER:true:true", "CLAN_MEMBER:" + b64("Bob") + ":MEMBER:false:false",
                "CLAN_INVITE:" + b64("Sturm"), "CLAN_HOME_ROW:" + b64("Basis") + ":" + b64("world") + ":10:64:-5",
                "CLAN_STANDING:" + b64("Sturm") + ":7:900", "CLAN_END",
                "CLAN_ANNOUNCE_BEGIN:4:2:1", "CLAN_ANNOUNCE_ROW:" + b64("Anna") + ":" + b64("Treffen um 8"), "CLAN_ANNOUNCE_END",
                "CLAN_CHAT_ROW:" + b64("§c") + ":" + b64("[NL]") + ":" + b64("Anna") + ":" + b64("hallo"),
                "CLAN_CHAT_ROW:" + b64("Bob") + ":" + b64("hi"),
                "CLAN_STYLE:AQUA:true:true:false:false", "CLAN_TAG:" + b64("NL"), "CLAN_MENTION:" + b64("Anna"), "OPEN:CLAN");
        assertEquals("§dClan-Erwähnung §7von §fAnna", MC.gui.hud.overlayMessage.getString());
        assertTrue(text().contains("[NORDLICHT]\nClan-Level  3     Mitglieder  4\nClan-XP  1200     Bank  123.45\nMITGLIEDER ONLINE  2 / 4\nEINLADUNGEN  1"), text());
        press("MITGLIEDER");
        String t = text();
        assertTrue(t.contains("2 / 25 MITGLIEDER") && t.contains("● Anna  ·  LEADER") && t.contains("○ Bob  ·  MEMBER"), t);
        press("CLAN-HOME");
        assertTrue(text().contains("Basis  ·  world  10, 64, -5"));
        press("ALLE CLANS");
        assertTrue(text().contains("1.  Sturm     Level 7     900 XP"));
        press("NEUIGKEITEN");
        assertTrue(text().contains("Anna  »  Treffen um 8"));
        press("CLAN-CHAT");
        t = text();
        assertTrue(t.contains("[NL] Anna » hallo") && t.contains("Bob » hi"), t);
        press("AUSSEHEN");
        List<String> drawn = frame().drawn;
        int at = drawn.indexOf("VORSCHAU");
        assertEquals(List.of("N", "L"), drawn.subList(at + 1, at + 3));
        assertTrue(drawn.containsAll(List.of("FARBVERLAUF  AN", "FETT  AN", "KURSIV  AUS", "UNTERSTRICHEN  AUS")), drawn.toString());
    }

    @Test
    void leaderboardCommitsOnlyMatchingSnapshotAndHides() throws Exception {
        welcome();
        rx("LB_BEGIN:MONEY:1:3:2", "LB_ROW:MONEY:#11 Anna • 5.000$", "LB_ROW:MONEY:#12 Bob • 4.000$", "LB_END:MONEY",
                "LB_BEGIN:MONEY:0:3:2", "LB_ROW:MONEY:#1 Zed • 9$", "LB_END:MONEY");
        String t = leaderboard("MONEY");
        for (String s : List.of("#11", "Anna", "5.000$", "#12", "Bob", "Seite 2/3")) assertTrue(t.contains(s), s + " in\n" + t);
        assertFalse(t.contains("Zed"));
        rx("LB_HIDE:MONEY");
        assertNull(screen());
        assertFalse(leaderboard("MONEY").contains("Anna"));
    }

    @Test
    void parserRejectsDataBeforeWelcomeCountMismatchAndBadFields() {
        join(true);
        rx("HUD_BEGIN:2:1", "HUD_ROW:Geld 5", "HUD_END", "ANNOUNCE:" + b64("Achtung"), "OPEN:HOMES");
        assertNull(screen());
        rx("WELCOME:1");
        String t = text();
        assertFalse(t.contains("BRIVALIX") || t.contains("EILMELDUNG"), t);

        // Zählerstände passen nicht
        rx("HUD_BEGIN:2:2", "HUD_ROW:Geld 5", "HUD_END", "HOMES_BEGIN:2", "HOME:Zed|world|1|2|3", "HOMES_END",
                "SHOP_BEGIN:SPAWNER:10:1", "SHOP_ITEM:SPAWNER:ZOMBIE:1:5", "SHOP_ITEM:SPAWNER:SKELETON:1:5", "SHOP_END",
                "CLAN_BEGIN:" + b64("Zedclan") + ":MEMBER:RED:1:0:0:1:1:0:0:0:false:false",
                "CLAN_MEMBER:" + b64("Zed1") + ":MEMBER:true:false", "CLAN_MEMBER:" + b64("Zed2") + ":MEMBER:true:false", "CLAN_END",
                "CLAN_ANNOUNCE_BEGIN:1:1:2", "CLAN_ANNOUNCE_ROW:" + b64("Zed") + ":" + b64("eins"), "CLAN_ANNOUNCE_END",
                "SETTINGS_BEGIN:17");
        rx(Arrays.copyOf(SETTINGS, 16));
        rx("SETTINGS_END");
        // falsche Felder
        rx("HOMES_BEGIN:1", "HOME:bad name|world|1|2|3", "HOMES_END",
                "HOMES_BEGIN:1", "HOME:Zed|world|1|2|3|9|GOLD|PUBLIC|", "HOMES_END",
                "SHOP_BEGIN:SPAWNER:10:2", "SHOP_ITEM:SPAWNER:ZOMBIE:1:5", "SHOP_ITEM:SPAWNER:ZOMBIE:1:5", "SHOP_END",
                "SHOP_BEGIN:SPAWNER:10:1", "SHOP_ITEM:SPAWNER:zombie:1:5", "SHOP_END",
                "CLAIM_FLAGS_STATE:true:true:PVP=1", "ANNOUNCE:" + b64("a\u0007b"), "SETTINGS_BEGIN:17");
        String[] bad = SETTINGS.clone();
        bad[0] = "SETTING:chatVisible=yes";
        rx(bad);
        rx("SETTINGS_END");

        t = text();
        assertFalse(t.contains("BRIVALIX") || t.contains("EILMELDUNG"), t);
        rx("OPEN:HOMES");
        assertFalse(text().contains("Zed"));
        rx("OPEN:SETTINGS");
        assertTrue(labels().contains("SPIELERCHAT [?]"), labels().toString());
        rx("OPEN:ADMINSHOP");
        press("SPAWNER");
        assertFalse(text().contains("ZOMBIE") || text().contains("SKELETON"));
        rx("OPEN:CLAIM_FLAGS");
        assertTrue(text().contains("Claim-Einstellungen werden geladen …"));
        rx("OPEN:CLAN");
        press("MITGLIEDER");
        assertFalse(text().contains("Zed1"));
        press("NEUIGKEITEN");
        assertFalse(text().contains("eins"));
    }

    @Test
    void teamChatJoinsClanChatAndJoinDisconnectClearServerState() throws Exception {
        welcome();
        for (var h : ClientReceiveMessageEvents.GAME.handlers()) {
            h.onReceiveGameMessage(Component.literal("[Team Nord] Anna: los"), false);
            h.onReceiveGameMessage(Component.literal("[Team Nord] Leiste"), true);
            h.onReceiveGameMessage(Component.literal("Anna: privat"), false);
        }
        String[] clan = {"CLAN_BEGIN:" + b64("Nord") + ":MEMBER:GOLD:1:0:0:1:0:0:0:0:false:false", "CLAN_END"};
        rx(clan);
        rx("OPEN:CLAN");
        press("CLAN-CHAT");
        String t = text();
        assertTrue(t.contains("[Team Nord] Anna: los") && !t.contains("Leiste") && !t.contains("privat"), t);

        UUID mob = UUID.randomUUID();
        for (int i = 0; i < 2; i++) {
            rx("SERVER_BRAND:SMP", "HUD_BEGIN:2:1", "HUD_ROW:Geld 5", "HUD_END", "ANNOUNCE:" + b64("Achtung"),
                    "HOMES_BEGIN:1", "HOME:Haus|world|1|2|3", "HOMES_END", "CLAIM_FLAGS_STATE:false:true",
                    "CLAN_CHAT_ROW:" + b64("Bob") + ":" + b64("hi"),
                    "CLAN_ANNOUNCE_BEGIN:1:1:1", "CLAN_ANNOUNCE_ROW:" + b64("Bob") + ":" + b64("Neuigkeit"), "CLAN_ANNOUNCE_END",
                    "LB_BEGIN:DUEL:0:1:1", "LB_ROW:DUEL:#1 Bob • 3 Siege", "LB_END:DUEL",
                    "SHOP_BEGIN:SPAWNER:50:1", "SHOP_ITEM:SPAWNER:BLAZE:1:5", "SHOP_END",
                    "SETTINGS_BEGIN:17");
            rx(SETTINGS);
            rx("SETTINGS_END", "SETTINGS_BEGIN:17", "SETTING:chatVisible=true", "HUD:1|A|B|1|2|3|4|5|6|7|8|x.example");
            ClientPlayNetworking.receive(new AncientMobPayload(false, mob, "brivalix:ancient_golem"));
            assertNotNull(BrivaLixClient.ancientMobId(mob));
            if (i == 0) for (var h : ClientPlayConnectionEvents.DISCONNECT.handlers()) h.onPlayDisconnect(MC.getConnection(), MC);
            else for (var h : ClientPlayConnectionEvents.JOIN.handlers()) h.onPlayReady(MC.getConnection(), new PacketSender() {}, MC);
            MC.gui.setScreen(null);
            t = text();
            assertFalse(t.contains("BRIVALIX") || t.contains("EILMELDUNG"), t);
            assertNull(BrivaLixClient.ancientMobId(mob));
            rx("OPEN:HOMES");
            assertNull(screen());
            rx("SETTING:clanChatVisible=true", "SETTINGS_END", "WELCOME:1", "OPEN:HOMES");
            assertFalse(text().contains("Haus"));
            rx("OPEN:SETTINGS");
            assertTrue(labels().contains("SPIELERCHAT [?]"));
            rx("OPEN:ADMINSHOP");
            assertTrue(labels().contains("CHESTSHOP"));
            press("SPAWNER");
            assertFalse(text().contains("BLAZE"));
            rx("OPEN:CLAIM_FLAGS");
            assertTrue(text().contains("Claim-Einstellungen werden geladen …"));
            rx(clan);
            rx("OPEN:CLAN");
            press("CLAN-CHAT");
            assertTrue(text().contains("Noch keine Clan-Nachrichten."));
            press("NEUIGKEITEN");
            assertFalse(text().contains("Neuigkeit"));
            assertFalse(leaderboard("DUEL").contains("Bob"));
        }
    }

    /** Zeichen-Zustand, wie ihn LivingEntityRenderStateMixin nach dem Weben hat. */
    static final class WovenState extends LivingEntityRenderState implements AncientRenderStateAccess {
        private UUID uuid;
        @Override public UUID brivalix$getEntityUuid() { return uuid; }
        @Override public void brivalix$setEntityUuid(UUID uuid) { this.uuid = uuid; }
    }

    @Test
    void ancientMobPayloadsAndRendererTextureSwap() throws Exception {
        join(true);
        UUID one = UUID.randomUUID(), two = UUID.randomUUID(), other = UUID.randomUUID();
        ClientPlayNetworking.receive(new AncientMobPayload(false, one, "brivalix:ancient_zombie"));
        ClientPlayNetworking.receive(new AncientMobPayload(false, two, "brivalix:echo_blob"));
        ClientPlayNetworking.receive(new AncientMobPayload(false, other, "brivalix:old_ancient_zombie"));
        assertEquals("brivalix:ancient_zombie", BrivaLixClient.ancientMobId(one));
        assertEquals("brivalix:echo_blob", BrivaLixClient.ancientMobId(two));
        assertNull(BrivaLixClient.ancientMobId(other));

        Identifier vanilla = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/zombie/zombie.png");
        LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> renderer =
                new LivingEntityRenderer<>(new EntityRendererProvider.Context(), null) {
                    @Override public LivingEntityRenderState createRenderState() { return new WovenState(); }
                    @Override public Identifier getTextureLocation(LivingEntityRenderState state) { return vanilla; }
                };
        LivingEntityRendererMixin mixin = new LivingEntityRendererMixin() {};
        Method capture = LivingEntityRendererMixin.class.getDeclaredMethod("brivalix$captureUuid",
                LivingEntity.class, LivingEntityRenderState.class, float.class, CallbackInfo.class);
        Method skin = LivingEntityRendererMixin.class.getDeclaredMethod("brivalix$useAncientSkin",
                LivingEntityRenderer.class, LivingEntityRenderState.class);
        capture.setAccessible(true);
        skin.setAccessible(true);
        Mob zombie = new Mob(EntityType.ZOMBIE, MC.level);
        WovenState state = new WovenState();
        java.util.function.Function<UUID, String> texture = id -> {
            zombie.setUUID(id);
            try {
                capture.invoke(mixin, zombie, state, 0f, new CallbackInfo("extractRenderState", false));
                return skin.invoke(mixin, renderer, state).toString();
            } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        };
        assertEquals("glowgamesclient:textures/entity/ancient/ancient_zombie.png", texture.apply(one));
        bundled(Identifier.parse(texture.apply(one)));
        assertEquals(vanilla.toString(), texture.apply(two));
        assertEquals(vanilla.toString(), texture.apply(other));
        ClientPlayNetworking.receive(new AncientMobPayload(true, one, ""));
        assertNull(BrivaLixClient.ancientMobId(one));
        assertEquals(vanilla.toString(), texture.apply(one));
    }
}
