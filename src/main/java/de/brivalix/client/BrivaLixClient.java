package de.brivalix.client;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class BrivaLixClient implements ClientModInitializer {

    private record ClanMember(String name, String rank, boolean online, boolean leader) {}

    private record ClanHomeData(String name, String world, int x, int y, int z) {}

    private record ClanStandingData(String name, int level, long xp) {}

    private record ClanChatEntry(String line, int accent) {}

    private record ShopOffer(String category, String id, int amount, int cost) {}

    private record HomeData(String name, String world, int x, int y, int z, int icon, String color, String visibility,
            String description) {
        HomeData withVisual(final int newIcon, final String newColor, final String newVisibility,
                final String newDescription) {
            return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
        }
    }

    private static final String BUILD_ID = "GG-HUD-0.2.73";
    private static int restoreGuiScaleAfterCustomScreen = -1;
    private static final int MAX_PAYLOAD_BYTES = 30000;
    private static final Map<UUID, String> ANCIENT_MOB_IDS = new ConcurrentHashMap<>();
    private static final int MAX_HOMES = 100;

    private static final List<String> HUD_ROWS = new ArrayList<>();
    private static final List<String> PENDING_HUD_ROWS = new ArrayList<>();
    private static boolean lobbyHudActive;
    private static String urgentAnnouncement = "";
    private static long urgentAnnouncementUntil;
    private static long lastLobbyHudUpdate;
    private static String lobbyRank = "";
    private static String lobbyName = "#1";
    private static String lobbyTime = "";
    private static String lobbyDomain = "play.server.example";
    private static int lobbyOnline;
    private static int lobbyMax;

    private static int lobbyPing;

    private static int lobbyKills;
    private static int lobbyDeaths;
    private static int lobbyStreak;
    private static String lobbyKd = "0.00";

    private static boolean receivingHud;
    private static int expectedHudRows = -1;

    private static int hudPendingTicks;
    private static boolean hudSnapshotInvalid;

    private static boolean hudReady;
    private static int hudRefreshTicks;
    private static String serverBrand = "CHUNKSMP";
    private static final Identifier LEADERBOARD_PANEL_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/leaderboard_panel.png"
    );
    private static final Map<String, List<String>> LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, List<String>> PENDING_LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    private static final Map<String, Integer> EXPECTED_LEADERBOARD_ROWS = new HashMap<>();
    private static final Set<String> RECEIVING_LEADERBOARDS = new HashSet<>();
    private static final List<String> LEADERBOARD_IDS = List.of("DUEL", "MONEY", "KILLS");

    private static final List<HomeData> HOMES = new ArrayList<>();
    private static final List<HomeData> PENDING_HOMES = new ArrayList<>();
    private static final Map<String, Integer> HOME_ICON_OVERRIDES = new ConcurrentHashMap<>();
    private static boolean homeIconOverridesLoaded;
    private static int expectedHomes = -1;
    private static int homesPendingTicks;
    private static boolean homesSnapshotInvalid;

    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ClanMember> CLAN_MEMBERS = new ArrayList<>();
    private static final List<ClanChatEntry> CLAN_CHAT_MESSAGES = new ArrayList<>();
    private static final List<String> CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> CLAN_STANDINGS = new ArrayList<>();

    private static String clanName = "";
    private static String clanTag = "";
    private static String clanRank = "NEWCOMER";

    private static int clanExpectedMembers = -1;
    private static int clanExpectedInvitations = -1;
    private static int clanExpectedHomes = -1;
    private static int clanExpectedStandings = -1;
    private static int clanMemberCount;
    private static boolean clanCanManage;
    private static boolean clanCanStyle;

    private static boolean receivingClan;

    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    private static int shopBalance;
    private static String shopCategory = "SPAWNER";
    private static boolean receivingShop;
    private static final List<ShopOffer> PENDING_SHOP_OFFERS = new ArrayList<>();
    private static int expectedShopItems = -1;
    private static int shopPendingTicks;
    private static boolean shopSnapshotInvalid;

    private static int pendingShopBalance;
    private static String pendingShopCategory;
    private static boolean serverSupportsBridge;

    private static final Map<String, Boolean> CLAIM_FLAG_VALUES = new ConcurrentHashMap<>();
    private static boolean claimFlagsLoaded;
    private static boolean claimFlagsCanManage;
    private static int handshakeRetryTicks;

    private static GlowScreen visibleGlowScreen;
    private static boolean receivingHomes;

    private static final Set<String> ALLOWED_SETTING_KEYS = Set.of(
        "chatVisible", "clanChatVisible", "hintsVisible", "englishTips", "tpaFriendsOnly",
        "clanFriendsOnly", "duelFriendsOnly", "mobSpawningEnabled",
        "autoTpaClan", "moneyDisplay", "canToggleMoneyDisplay", "canSetMoneyColor",
        "tpaNotifications", "payNotifications", "soundsEnabled", "clanMentionNotifications",
        "autoNickEnabled"
    );

    private static String moneyDisplayColor = "green";
    private static boolean receivingSettings;
    private static final Map<String, Boolean> PENDING_SETTINGS = new ConcurrentHashMap<>();

    private static int expectedSettings = -1;
    private static int settingsPendingTicks;
    private static boolean settingsSnapshotInvalid;

    private static final Identifier HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/smp_hud_frame.png"
    );
    private static final Identifier CHUNKSMP_HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/chunksmp_hud_frame.png"
    );
    private static final Identifier HUD_ICONS_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/hud_stat_icons.png"
    );

    /**
     * Returns the ancient mob id tracked for the given entity, or null if none is known.
     */
    public static String ancientMobId(final UUID entityId) {
        return entityId == null ? null : ANCIENT_MOB_IDS.get(entityId);
    }

    private static void lockCustomScreenGuiScale(final Minecraft client) {
        if (restoreGuiScaleAfterCustomScreen < 0) {
            restoreGuiScaleAfterCustomScreen = client.options.guiScale().get();
        }
        if (client.options.guiScale().get() != 2) client.options.guiScale().set(2);
    }

    private static void syncCustomScreenGuiScale(final Minecraft client) {
        final boolean customScreen = client.gui.screen() instanceof GlowScreen
            || client.gui.screen() instanceof LeaderboardScreen;
        if (customScreen) lockCustomScreenGuiScale(client);
        else if (restoreGuiScaleAfterCustomScreen >= 0) {
            final int savedScale = restoreGuiScaleAfterCustomScreen;
            restoreGuiScaleAfterCustomScreen = -1;
            if (client.options.guiScale().get() != savedScale) client.options.guiScale().set(savedScale);
        }
    }

    private static void discardPendingClan() {
        PENDING_CLAN_MEMBERS.clear();
        PENDING_CLAN_INVITATIONS.clear();
        PENDING_CLAN_HOMES.clear();
        PENDING_CLAN_STANDINGS.clear();
        clanExpectedMembers = -1;
        clanExpectedInvitations = -1;
        clanExpectedHomes = -1;
        clanExpectedStandings = -1;
        receivingClan = false;
        clanSnapshotInvalid = false;
    }

    private static String clanColor = "LIGHT_PURPLE";
    private static String clanSecondaryColor = "DARK_PURPLE";
    private static boolean clanGradient;
    private static boolean clanBold;
    private static boolean clanItalic;
    private static boolean clanUnderlined;
    private static final List<String> CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static int clanOnlineCount;
    private static boolean clanIsOwner;
    private static int clanLevel;
    private static long clanXp;
    private static long clanBalanceCents;
    private static int clanAnnouncementTotal = -1;
    private static boolean clanSnapshotInvalid;
    private static boolean receivingClanAnnouncements;
    private static final List<ClanMember> PENDING_CLAN_MEMBERS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> PENDING_CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> PENDING_CLAN_STANDINGS = new ArrayList<>();

    private static void send(final String value) {
        if (ClientPlayNetworking.canSend(MenuPayload.TYPE)) {
            ClientPlayNetworking.send(new MenuPayload(value));
        }
    }

    private static String decode(final String value) {
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * Picks a translucent accent colour from the formatting codes of a rank prefix,
     * preferring a hex colour or the first colour that is not black or grey.
     */
    private static int rankAccent(final String prefix) {
        int rgb = 0x85899A;
        if (prefix == null) {
            return 0x3085899A;
        }

        for (int i = 0; i < prefix.length() - 1; i++) {
            if (prefix.charAt(i) != '§') continue;
            final char code = Character.toLowerCase(prefix.charAt(i + 1));
            if (code == 'x' && i + 13 < prefix.length()) {
                final StringBuilder hex = new StringBuilder(6);
                for (int n = 0; n < 6; n++) {
                    final int at = i + 2 + (n * 2);
                    if (prefix.charAt(at) != '§') break;
                    hex.append(prefix.charAt(at + 1));
                }
                if (hex.length() == 6) {
                    try {
                        rgb = Integer.parseInt(hex.toString(), 16);
                        break;
                    } catch (final NumberFormatException ignored) {
                        // invalid hex digits: keep scanning the prefix
                    }
                }
            }
            final int index = "0123456789abcdef".indexOf(code);
            if (index >= 0) {
                final int[] palette = new int[]{
                    0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
                    0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                    0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
                    0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
                };
                rgb = palette[index];
                if (index != 0 && index != 7 && index != 8) break;
            }
        }

        return 0x2E000000 | (rgb & 0xFFFFFF);
    }

}
