package de.brivalix.client;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class BrivaLixClient implements ClientModInitializer {
    private static final Map<UUID, String> ANCIENT_MOB_IDS = new ConcurrentHashMap<>();
    private static final List<String> HUD_ROWS = new ArrayList<>();
    private static boolean lobbyHudActive;
    private static String urgentAnnouncement = "";
    private static long urgentAnnouncementUntil;
    private static long lastLobbyHudUpdate;
    private static String lobbyRank = "";
    private static String lobbyName = "#1";
    private static String lobbyTime = "";
    private static String lobbyDomain = "play.lobbyhost.example";
    private static int lobbyOnline;
    private static int lobbyMax;
    private static int lobbyPing;
    private static int lobbyKills;
    private static int lobbyDeaths;
    private static int lobbyStreak;
    private static String lobbyKd = "0.00";
    private static boolean receivingHud;
    private static int hudPendingTicks;
    private static boolean hudReady;
    private static int hudRefreshTicks;
    private static String serverBrand = "CHUNKSMP";
    private static final List<HomeData> HOMES = new ArrayList<>();
    private static int homesPendingTicks;
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ClanChatEntry> CLAN_CHAT_MESSAGES = new ArrayList<>();
    private static final List<String> CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static int clanOnlineCount;
    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    private static String shopCategory = "SPAWNER";
    private static boolean receivingShop;
    private static int shopPendingTicks;
    private static boolean serverSupportsBridge;
    private static final Map<String, Boolean> CLAIM_FLAG_VALUES = new ConcurrentHashMap<>();
    private static boolean claimFlagsLoaded;
    private static boolean claimFlagsCanManage;
    private static int handshakeRetryTicks;
    private static GlowScreen visibleGlowScreen;
    private static boolean receivingHomes;
    private static boolean receivingSettings;
    private static int settingsPendingTicks;

    private static final Identifier HUD_ICONS_TEXTURE = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/hud_stat_icons.png");

    @Override
    public void onInitializeClient() {
        System.out.println("[BrivaLix] Loaded Fabric client build GG-HUD-0.2.73 (crystal sidebar HUD)");
        PayloadTypeRegistry.clientboundPlay().register(MenuPayload.TYPE, MenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AncientMobPayload.TYPE, AncientMobPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MenuPayload.TYPE, MenuPayload.CODEC);
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) {
                return;
            }
            String plain = message.getString();
            if (!plain.startsWith("[Team ")) {
                return;
            }
            synchronized (CLAN_CHAT_MESSAGES) {
                CLAN_CHAT_MESSAGES.add(new ClanChatEntry(plain, 814057882));
                while (CLAN_CHAT_MESSAGES.size() > 100) {
                    CLAN_CHAT_MESSAGES.remove(0);
                }
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(AncientMobPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.removed()) {
                    ANCIENT_MOB_IDS.remove(payload.entityId());
                } else if (payload.mobId().startsWith("brivalix:ancient_")
                        || payload.mobId().startsWith("brivalix:sculk_")
                        || payload.mobId().startsWith("brivalix:corrupted_")
                        || payload.mobId().startsWith("brivalix:echo_")) {
                    ANCIENT_MOB_IDS.put(payload.entityId(), payload.mobId());
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(MenuPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> receive(payload.value()));
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ANCIENT_MOB_IDS.clear();
            HOMES.clear();
            SETTINGS.clear();
            SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER";
            CLAIM_FLAG_VALUES.clear();
            claimFlagsLoaded = false;
            claimFlagsCanManage = false;
            CLAN_CHAT_MESSAGES.clear(); CLAN_ANNOUNCEMENTS.clear(); PENDING_CLAN_ANNOUNCEMENTS.clear(); clanOnlineCount = 0;
            visibleGlowScreen = null;
            lobbyHudActive = false;
            serverSupportsBridge = false;
            urgentAnnouncement = ""; urgentAnnouncementUntil = 0L;
            serverBrand = "CHUNKSMP";
            handshakeRetryTicks = 0;
            hudRefreshTicks = 0; HUD_ROWS.clear(); hudReady = false; clearLeaderboards();
            discardPendingHud();
            discardPendingHomes();
            discardPendingSettings();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ANCIENT_MOB_IDS.clear();
            HOMES.clear();
            SETTINGS.clear();
            SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER";
            CLAIM_FLAG_VALUES.clear();
            claimFlagsLoaded = false;
            claimFlagsCanManage = false;
            CLAN_CHAT_MESSAGES.clear(); CLAN_ANNOUNCEMENTS.clear(); PENDING_CLAN_ANNOUNCEMENTS.clear(); clanOnlineCount = 0;
            visibleGlowScreen = null;
            lobbyHudActive = false;
            serverSupportsBridge = false;
            urgentAnnouncement = ""; urgentAnnouncementUntil = 0L;
            serverBrand = "CHUNKSMP";
            handshakeRetryTicks = 0;
            hudRefreshTicks = 0; HUD_ROWS.clear(); hudReady = false; clearLeaderboards();
            discardPendingHud();
            discardPendingHomes();
            discardPendingSettings();
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "smp_hud"),
                BrivaLixClient::drawServerHud);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "lobby_hud"),
                (drawContext, tickCounter) -> renderLobbyHud(drawContext));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "urgent_announcement"),
                (drawContext, tickCounter) -> drawUrgentAnnouncement(drawContext));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            syncCustomScreenGuiScale(client);
            if (client.player == null) {
                return;
            }
            if (receivingHud && ++hudPendingTicks > 100) {
                discardPendingHud();
            }
            if (receivingHomes && ++homesPendingTicks > 100) {
                discardPendingHomes();
            }
            if (receivingSettings && ++settingsPendingTicks > 100) {
                discardPendingSettings();
            }
            if (receivingShop && ++shopPendingTicks > 100) {
                discardPendingShop();
            }
            if (!serverSupportsBridge && ++handshakeRetryTicks >= 40) {
                handshakeRetryTicks = 0;
                send("HELLO:1");
            }
            if (serverSupportsBridge && ++hudRefreshTicks >= 100) {
                hudRefreshTicks = 0;
                send("HUD");
            }
        });
    }

    private static void renderLobbyHud(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (!lobbyHudActive || client.player == null || System.currentTimeMillis() - lastLobbyHudUpdate > 5_500L) {
            return;
        }
        int width = 148;
        int height = 222;
        if (graphics.guiWidth() < width + 24 || graphics.guiHeight() < height + 16) {
            return;
        }

        int left = graphics.guiWidth() - width - 12;
        int top = Math.max(8, (graphics.guiHeight() - height) / 2) - 3;
        graphics.blit(RenderPipelines.GUI_TEXTURED, activeHudFrameTexture(), left, top,
                    0.0F, 0.0F, width, height, 1024, 1536, 1024, 1536);
        drawCenteredClamped(graphics, client.font, "BRIVALIX", left + width / 2, top + 30, width - 82,
                -1452289);
        drawCenteredClamped(graphics, client.font, "LOBBY", left + width / 2, top + 41, width - 80,
                -11472897);

        String[] values = {
                lobbyRank,
                lobbyOnline + " / " + lobbyMax,
                lobbyPing + " ms",
                Integer.toString(lobbyKills),
                Integer.toString(lobbyDeaths),
                lobbyKd,
                Integer.toString(lobbyStreak),
                lobbyName,
                lobbyTime
        };
        int[] colors = {
                -2067969, -10029825, -10027056,
                -9390, -40309, -2193921,
                -2067969, -10029825, -9967873
        };
        for (int row = 0; row < values.length; row++) {
            int y = top + 58 + row * 13;
            drawLobbyHudIcon(graphics, row, left + 39, y + 2);
            String value = values[row] == null ? "" : values[row];
            if (row == 0) {
                value = lobbyPrefixVisible(value);
            }
            String shortValue = client.font.plainSubstrByWidth(value, 46);
            int right = left + width - 37;
            Component styled = row == 0
                    ? lobbyStyledPrefix(lobbyRank, shortValue) : Component.literal(shortValue);
            drawHudValue(graphics, client.font, styled,
                    right - client.font.width(styled), y, right, row == 0 ? 0xFFFFFFFF : colors[row]);
        }
        String address = lobbyDomain != null && !lobbyDomain.isBlank() ? lobbyDomain : "play.lobbyhost.example";
        drawCenteredClamped(graphics, client.font, address, left + width / 2, top + 180,
                width - 82, -948481);
    }

    private static String lobbyPrefixVisible(String raw) {
        if (raw == null) {
            return "";
        }
        String plain = raw.replaceAll("(?i)[&§]#[0-9a-f]{6}", "");
        plain = plain.replaceAll("(?i)#[0-9a-f]{6}", "");
        plain = plain.replaceAll("(?i)[&§]x(?:[&§][0-9a-f]){6}", "");
        return plain.replaceAll("(?i)[&§][0-9a-fk-or]", "").trim();
    }

    private static Component lobbyStyledPrefix(String raw, String clippedPlain) {
        MutableComponent result = Component.empty();
        if (raw == null || clippedPlain.isEmpty()) {
            return result;
        }
        int color = -2067969;
        boolean bold = false;
        boolean italic = false;
        boolean underlined = false;
        boolean strike = false;
        int visible = 0;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < raw.length() && visible < clippedPlain.length(); ) {
            char c = raw.charAt(i);
            int nextColor = -1;
            char code = '\0';
            int advance = 0;
            if ((c == '&' || c == '§') && i + 1 < raw.length()) {
                code = Character.toLowerCase(raw.charAt(i + 1));
                advance = 2;
                if (code == '#' && i + 8 <= raw.length()) {
                    try { nextColor = 0xFF000000 | Integer.parseInt(raw.substring(i + 2, i + 8), 16); advance = 8; } catch (NumberFormatException ignored) { }
                } else if (code == 'x' && i + 14 <= raw.length()) {
                    StringBuilder hex = new StringBuilder();
                    for (int n = 0; n < 6 && raw.charAt(i + 2 + n * 2) == c; n++) {
                        hex.append(raw.charAt(i + 3 + n * 2));
                    }
                    if (hex.length() == 6) {
                        try { nextColor = 0xFF000000 | Integer.parseInt(hex.toString(), 16); advance = 14; } catch (NumberFormatException ignored) { }
                    }
                } else {
                    String palette = "0123456789abcdef";
                    int idx = palette.indexOf(code);
                    if (idx >= 0) {
                        int[] rgb = {0, 0xAA, 0xAA00, 0xAAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                                0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
                        nextColor = 0xFF000000 | rgb[idx];
                    }
                }
            } else if (c == '#' && i + 7 <= raw.length()) {
                try { nextColor = 0xFF000000 | Integer.parseInt(raw.substring(i + 1, i + 7), 16); advance = 7; } catch (NumberFormatException ignored) { }
            }
            if (advance > 0 && (nextColor != -1 || "klmnor".indexOf(code) >= 0)) {
                if (!part.isEmpty()) {
                    int rgb = color; boolean b = bold, it = italic, u = underlined, st = strike;
                    result.append(Component.literal(part.toString()).withStyle(style -> style.withColor(rgb).withBold(b).withItalic(it).withUnderlined(u).withStrikethrough(st)));
                    part.setLength(0);
                }
                if (nextColor != -1) {
                    color = nextColor; bold = italic = underlined = strike = false;
                } else switch (code) {
                    case 'l' -> bold = true;
                    case 'o' -> italic = true;
                    case 'n' -> underlined = true;
                    case 'm' -> strike = true;
                    case 'r' -> { color = -2067969; bold = italic = underlined = strike = false; }
                }
                i += advance;
            } else if (c == '§' || c == '&') {
                i++;
            } else {
                part.append(c);
                visible++;
                i++;
            }
        }
        if (!part.isEmpty()) {
            int rgb = color; boolean b = bold, it = italic, u = underlined, st = strike;
            result.append(Component.literal(part.toString()).withStyle(style -> style.withColor(rgb).withBold(b).withItalic(it).withUnderlined(u).withStrikethrough(st)));
        }
        return result;
    }

    private static void drawLobbyHudIcon(GuiGraphicsExtractor graphics, int row, int x, int y) {
        // Icon slot in the sprite strip for each lobby HUD row.
        int[] iconSlots = {5, 1, 6, 3, 4, 3, 7, 2, 8};
        int icon = iconSlots[Math.max(0, Math.min(iconSlots.length - 1, row))];
        graphics.blit(RenderPipelines.GUI_TEXTURED, HUD_ICONS_TEXTURE, x, y,
                icon * 16.0F, 0.0F, 12, 12,
                16, 16, 144, 16);
    }

    private static void openClanTab(String tab) {
        Minecraft client = Minecraft.getInstance();
        if (serverSupportsBridge) {
            send("CLAN");
        }
        GlowScreen screen = new GlowScreen("CLAN");
        screen.clanTab = tab;
        client.gui.setScreen(screen);
    }

    private static void open(String name) {
        Minecraft.getInstance().execute(() -> {
            if (serverSupportsBridge && name.equals("HOMES")) {
                send("HOMES");
            }
            if (serverSupportsBridge && name.equals("SETTINGS")) {
                send("SETTINGS");
            }
            if (serverSupportsBridge && name.equals("CLAN")) {
                send("CLAN");
            }
            if (serverSupportsBridge && name.equals("CLAIM_FLAGS")) {
                claimFlagsLoaded = false;
                send("CLAIM_FLAGS");
            }
            Minecraft.getInstance().gui.setScreen(new GlowScreen(name));
        });
    }

    private record HomeData(String name, String world, int x, int y, int z, int icon,
                            String color, String visibility, String description) {
        HomeData withVisual(int newIcon, String newColor, String newVisibility, String newDescription) {
            return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
        }
    }

    private record ShopOffer(String category, String id, int amount, int cost) {}
    private record ClanStandingData(String name, int level, long xp) {}
    private record ClanChatEntry(String line, int accent) {}
    private record ClanHomeData(String name, String world, int x, int y, int z) {}
    private record LeaderboardRow(int rank, String name, String value) {}
    private record ClanMember(String name, String rank, boolean online, boolean leader) {}

    public record AncientMobPayload(boolean removed, UUID entityId, String mobId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AncientMobPayload> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("brivalix", "ancient_mob"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AncientMobPayload> CODEC = new StreamCodec<>() {
            @Override
            public AncientMobPayload decode(RegistryFriendlyByteBuf buf) {
                boolean removed = buf.readUnsignedByte() != 0;
                UUID uuid = new UUID(buf.readLong(), buf.readLong());
                int length = buf.readUnsignedShort();
                if (length > 64 || length > buf.readableBytes()) {
                    throw new IllegalArgumentException("Invalid Ancient mob ID length");
                }
                byte[] idBytes = new byte[length];
                buf.readBytes(idBytes);
                String id = new String(idBytes, java.nio.charset.StandardCharsets.UTF_8);
                return new AncientMobPayload(removed, uuid, id);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, AncientMobPayload packet) {
                buf.writeByte(packet.removed ? 1 : 0);
                buf.writeLong(packet.entityId.getMostSignificantBits());
                buf.writeLong(packet.entityId.getLeastSignificantBits());
                byte[] idBytes = packet.mobId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                if (idBytes.length > 64) {
                    throw new IllegalArgumentException("Ancient mob ID too long");
                }
                buf.writeShort(idBytes.length);
                buf.writeBytes(idBytes);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record MenuPayload(String value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MenuPayload> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("brivalix", "menu"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MenuPayload> CODEC = new StreamCodec<>() {
            @Override
            public MenuPayload decode(RegistryFriendlyByteBuf buf) {
                int count = buf.readableBytes();
                if (count > 30_000) {
                    throw new IllegalArgumentException("Oversized BrivaLix menu payload");
                }
                byte[] bytes = new byte[count];
                buf.readBytes(bytes);
                return new MenuPayload(new String(bytes, StandardCharsets.UTF_8));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, MenuPayload packet) {
                byte[] bytes = packet.value.getBytes(StandardCharsets.UTF_8);
                if (bytes.length > 30_000) {
                    throw new IllegalArgumentException("Oversized BrivaLix menu payload");
                }
                buf.writeBytes(bytes);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
