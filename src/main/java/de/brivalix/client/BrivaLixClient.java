/*
 * Client side of a Fabric mod that talks to its server through a text protocol carried in one
 * custom payload channel, plus a second binary payload that tags entities with mob ids. Server
 * lines enter `receive` on the client thread. Most data (HUD rows, homes, settings, shop offers,
 * clan data, leaderboards) arrives as BEGIN/row/END sequences: rows collect in PENDING_* buffers
 * and replace the shown data only when the END line confirms the announced count. HUD layers draw
 * from the committed static state each frame, and the nested screens read the same state. Screens
 * send user actions back through `send`. A tick handler expires half-received snapshots, repeats
 * the handshake until the server answers and asks for fresh HUD data every 100 ticks.
 */
package de.brivalix.client;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * All feature state is static and shared by the HUD callbacks, the packet handler and the nested
 * screens; the instance exists only as the Fabric client entry point.
 */
public final class BrivaLixClient implements ClientModInitializer {

    /**
     * One row of a clan member list; `rank` is kept as the raw server string and only has '_'
     * replaced when drawn, and `leader` hides the rank buttons for that member.
     */
    private record ClanMember(String name, String rank, boolean online, boolean leader) {}

    /**
     * Shared clan home as shown on the CLAN-HOME tab; the parser accepts y only between -2048 and
     * 4096 and checks name and world lengths.
     */
    private record ClanHomeData(String name, String world, int x, int y, int z) {}

    /**
     * Entry of the clan ranking; the parser rejects negative level or xp, so both are always zero
     * or more.
     */
    private record ClanStandingData(String name, int level, long xp) {}

    /**
     * Clan chat line still holding '§' formatting codes, which clanColoredText turns into styled
     * text; `accent` is the ARGB fill drawn behind the line.
     */
    private record ClanChatEntry(String line, int accent) {}

    /**
     * Shop offer from a SHOP_ITEM line; within one committed snapshot `id` is unique, `amount` is
     * above zero and `cost` is zero or more.
     */
    private record ShopOffer(String category, String id, int amount, int cost) {}

    /**
     * Home from a HOME line; the 5-field form fills icon 0, colour GREEN, visibility PUBLIC and an
     * empty description as defaults.
     */
    private record HomeData(String name, String world, int x, int y, int z, int icon, String color, String visibility,
            String description) {
        /**
         * Copies the position fields and swaps only the four visual fields, so
         * updateLocalHomeVisual can change the shown card before any server data arrives.
         */
        HomeData withVisual(final int newIcon, final String newColor, final String newVisibility,
                final String newDescription) {
            return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
        }
    }

    /**
     * Parsed display form of one leaderboard row; rank defaults to 1 when the text has no "#N"
     * prefix.
     */
    private record LeaderboardRow(int rank, String name, String value) {}

    /**
     * Printed once in onInitializeClient so logs show which client build is loaded.
     */
    private static final String BUILD_ID = "GG-HUD-0.2.73";
    /**
     * -1 means nothing is saved; any other value is the player's own GUI scale, held while a
     * custom screen forces scale 2 and put back by syncCustomScreenGuiScale.
     */
    private static int restoreGuiScaleAfterCustomScreen = -1;
    /**
     * Byte limit for one MenuPayload in both directions; the codec throws when decoding or
     * encoding a larger value.
     */
    private static final int MAX_PAYLOAD_BYTES = 30000;
    /**
     * Concurrent map from entity UUID to mob id, filled and emptied by the AncientMobPayload
     * handler and cleared on join and disconnect.
     */
    private static final Map<UUID, String> ANCIENT_MOB_IDS = new ConcurrentHashMap<>();
    /**
     * Largest count a HOMES_BEGIN header may announce; larger counts abort the homes snapshot.
     */
    private static final int MAX_HOMES = 100;

    /**
     * Committed sidebar rows drawn by drawServerHud; replaced as a whole on a valid HUD_END.
     */
    private static final List<String> HUD_ROWS = new ArrayList<>();
    /**
     * Rows gathered between HUD_BEGIN and HUD_END; never drawn directly.
     */
    private static final List<String> PENDING_HUD_ROWS = new ArrayList<>();
    /**
     * True after a valid "HUD:1|" line; while set, drawServerHud draws nothing and renderLobbyHud
     * takes the sidebar instead.
     */
    private static boolean lobbyHudActive;
    /**
     * Announcement text with colour codes removed; drawn only while the current time is before
     * urgentAnnouncementUntil.
     */
    private static String urgentAnnouncement = "";
    private static long urgentAnnouncementUntil;
    /**
     * Time of the last lobby HUD line; renderLobbyHud hides the lobby panel once this is more than
     * 5.5 seconds old.
     */
    private static long lastLobbyHudUpdate;
    private static String lobbyRank = "";
    /**
     * The lobby fields below are shown as received and are only overwritten by the next valid
     * "HUD:1|" line.
     */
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

    /**
     * True between a valid HUD_BEGIN and the matching HUD_END or a timeout; HUD_ROW lines are
     * ignored while false.
     */
    private static boolean receivingHud;
    /**
     * Row count announced by HUD_BEGIN, or -1 when no HUD snapshot is open.
     */
    private static int expectedHudRows = -1;

    /**
     * Ticks since HUD_BEGIN; the tick handler drops the snapshot once this passes 100.
     */
    private static int hudPendingTicks;
    /**
     * Set by a bad or surplus row; HUD_END then keeps the old rows instead of committing.
     */
    private static boolean hudSnapshotInvalid;

    /**
     * True only after a snapshot with at least one row has been committed, so an empty snapshot
     * hides the sidebar.
     */
    private static boolean hudReady;
    /**
     * Counts ticks toward the next "HUD" request, which is sent every 100 ticks while the bridge
     * is active.
     */
    private static int hudRefreshTicks;
    /**
     * Chooses the HUD frame texture, the admin shop categories and the quick-access links;
     * SERVER_BRAND accepts only "SMP" or "CHUNKSMP".
     */
    private static String serverBrand = "CHUNKSMP";
    private static final Identifier LEADERBOARD_PANEL_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/leaderboard_panel.png"
    );
    /**
     * Committed leaderboard rows per board id; LeaderboardScreen reads them each frame and the
     * pending maps below follow the same pattern per id.
     */
    private static final Map<String, List<String>> LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, List<String>> PENDING_LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    /**
     * Row count announced by LB_BEGIN per board; LB_ROW refuses rows beyond it and LB_END commits
     * only on an exact match.
     */
    private static final Map<String, Integer> EXPECTED_LEADERBOARD_ROWS = new HashMap<>();
    /**
     * Ids whose BEGIN was accepted and whose END has not yet arrived; LB_ROW and LB_END ignore
     * other ids.
     */
    private static final Set<String> RECEIVING_LEADERBOARDS = new HashSet<>();
    /**
     * The only board ids accepted by any LB_* line.
     */
    private static final List<String> LEADERBOARD_IDS = List.of("DUEL", "MONEY", "KILLS");

    /**
     * Committed homes in server order; the HOMES page shows eight per page from this list.
     */
    private static final List<HomeData> HOMES = new ArrayList<>();
    private static final List<HomeData> PENDING_HOMES = new ArrayList<>();
    /**
     * Icon choices keyed by lower-case home name; they take precedence over the server's icon in
     * homeIcon and are saved to a properties file.
     */
    private static final Map<String, Integer> HOME_ICON_OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Makes loadHomeIconOverrides read the file at most once per game session.
     */
    private static boolean homeIconOverridesLoaded;
    /**
     * The homes fields follow the same BEGIN/row/END pattern as the HUD fields: -1 means no
     * snapshot open, ticks time it out and the invalid flag blocks the commit.
     */
    private static int expectedHomes = -1;
    private static int homesPendingTicks;
    private static boolean homesSnapshotInvalid;

    /**
     * Committed setting values; status() shows "[?]" for keys not present here, such as before the
     * first settings snapshot.
     */
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    /**
     * Committed clan lists, replaced together on a valid CLAN_END; CLAN_CHAT_MESSAGES is the
     * exception and grows line by line up to 100 entries.
     */
    private static final List<ClanMember> CLAN_MEMBERS = new ArrayList<>();
    private static final List<ClanChatEntry> CLAN_CHAT_MESSAGES = new ArrayList<>();
    private static final List<String> CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> CLAN_STANDINGS = new ArrayList<>();

    /**
     * Empty clanName means the player has no clan; the clan screen then shows create and
     * invitation controls.
     */
    private static String clanName = "";
    private static String clanTag = "";
    private static String clanRank = "NEWCOMER";

    /**
     * Counts announced by CLAN_BEGIN for each pending clan list; -1 when no clan snapshot is open.
     */
    private static int clanExpectedMembers = -1;
    private static int clanExpectedInvitations = -1;
    private static int clanExpectedHomes = -1;
    private static int clanExpectedStandings = -1;
    /**
     * Total member count from CLAN_BEGIN or CLAN_ANNOUNCE_BEGIN; may differ from
     * CLAN_MEMBERS.size(), which holds at most 100 entries.
     */
    private static int clanMemberCount;
    /**
     * Permission flags from CLAN_BEGIN; the screen hides or locks the controls they cover.
     */
    private static boolean clanCanManage;
    private static boolean clanCanStyle;

    /**
     * True between a valid CLAN_BEGIN and CLAN_END; CLAN_MEMBER, CLAN_INVITE, CLAN_HOME_ROW and
     * CLAN_STANDING lines need it.
     */
    private static boolean receivingClan;

    /**
     * Committed offers for shopCategory; the SHOP_PRODUCTS page shows four per page.
     */
    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    /**
     * Shard balance shown on the shop pages; taken from the SHOP_BEGIN header on a valid SHOP_END.
     */
    private static int shopBalance;
    /**
     * Category of the committed offers; also set by the shop buttons before a list request so the
     * header matches at once.
     */
    private static String shopCategory = "SPAWNER";
    private static boolean receivingShop;
    /**
     * Shop snapshot buffer; the pending balance and category below are copied into the shown
     * fields only together with the offers.
     */
    private static final List<ShopOffer> PENDING_SHOP_OFFERS = new ArrayList<>();
    private static int expectedShopItems = -1;
    private static int shopPendingTicks;
    private static boolean shopSnapshotInvalid;

    private static int pendingShopBalance;
    private static String pendingShopCategory;
    /**
     * Set by "WELCOME:1"; until then only the lobby HUD and the handshake lines are processed and
     * screens fall back to chat commands.
     */
    private static boolean serverSupportsBridge;

    /**
     * Flag name to on/off for the chunk the player stands in; an empty map after a load means the
     * chunk is unclaimed.
     */
    private static final Map<String, Boolean> CLAIM_FLAG_VALUES = new ConcurrentHashMap<>();
    /**
     * False while a claim flag request is outstanding; the flags page then shows a loading text
     * and "…" on each tile.
     */
    private static boolean claimFlagsLoaded;
    private static boolean claimFlagsCanManage;
    /**
     * Counts ticks toward the next "HELLO:1" handshake; sent every 40 ticks until the server
     * answers.
     */
    private static int handshakeRetryTicks;

    /**
     * Set in GlowScreen.init and cleared only on join and disconnect; packet handlers rebuild it
     * when its page matches the data that arrived.
     */
    private static GlowScreen visibleGlowScreen;
    /**
     * True between a valid HOMES_BEGIN and HOMES_END; HOME lines are ignored while false and the
     * homes page shows a loading text while true.
     */
    private static boolean receivingHomes;

    /**
     * The 17 keys a settings snapshot must contain exactly; SETTINGS_BEGIN must announce this
     * count and SETTINGS_END compares the key sets.
     */
    private static final Set<String> ALLOWED_SETTING_KEYS = Set.of(
        "chatVisible", "clanChatVisible", "hintsVisible", "englishTips", "tpaFriendsOnly",
        "clanFriendsOnly", "duelFriendsOnly", "mobSpawningEnabled",
        "autoTpaClan", "moneyDisplay", "canToggleMoneyDisplay", "canSetMoneyColor",
        "tpaNotifications", "payNotifications", "soundsEnabled", "clanMentionNotifications",
        "autoNickEnabled"
    );

    /**
     * One of the 15 names accepted by MONEY_COLOR; shown upper-cased on the settings page.
     */
    private static String moneyDisplayColor = "green";
    private static boolean receivingSettings;
    /**
     * Settings buffer between SETTINGS_BEGIN and SETTINGS_END; the fields after it follow the same
     * count, tick and invalid-flag pattern as the HUD buffer.
     */
    private static final Map<String, Boolean> PENDING_SETTINGS = new ConcurrentHashMap<>();

    private static int expectedSettings = -1;
    private static int settingsPendingTicks;
    private static boolean settingsSnapshotInvalid;

    /**
     * Sidebar frame for the "SMP" brand; every other brand gets the texture below.
     */
    private static final Identifier HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/smp_hud_frame.png"
    );
    private static final Identifier CHUNKSMP_HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/chunksmp_hud_frame.png"
    );
    /**
     * Icon strip of nine 16 px cells (144x16) shared by both sidebars.
     */
    private static final Identifier HUD_ICONS_TEXTURE = Identifier.fromNamespaceAndPath(
        "brivalix", "textures/gui/hud_stat_icons.png"
    );

    /**
     * Returns the ancient mob id tracked for the given entity, or null if none is known.
     */
    public static String ancientMobId(final UUID entityId) {
        // A null id returns null before the map is touched.
        return entityId == null ? null : ANCIENT_MOB_IDS.get(entityId);
    }

    /**
     * Saves the player's scale only when nothing is saved yet, so repeated calls never overwrite
     * it with the forced value 2.
     */
    private static void lockCustomScreenGuiScale(final Minecraft client) {
        if (restoreGuiScaleAfterCustomScreen < 0) {
            restoreGuiScaleAfterCustomScreen = client.options.guiScale().get();
        }
        // Writes the option only when it differs, so it is not set again on every tick.
        if (client.options.guiScale().get() != 2) client.options.guiScale().set(2);
    }

    /**
     * Runs every client tick: keeps scale 2 while a custom screen is open and puts the saved scale
     * back once after it closes.
     */
    private static void syncCustomScreenGuiScale(final Minecraft client) {
        final boolean customScreen = client.gui.screen() instanceof GlowScreen
            || client.gui.screen() instanceof LeaderboardScreen;
        if (customScreen) lockCustomScreenGuiScale(client);
        else if (restoreGuiScaleAfterCustomScreen >= 0) {
            // The saved value is cleared before the option is written, so the next tick does not
            // restore it a second time.
            final int savedScale = restoreGuiScaleAfterCustomScreen;
            restoreGuiScaleAfterCustomScreen = -1;
            if (client.options.guiScale().get() != savedScale) client.options.guiScale().set(savedScale);
        }
    }

    /**
     * Drops only the pending clan data and flags; the committed lists and the header fields
     * already applied by CLAN_BEGIN stay as they are.
     */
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

    /**
     * Primary clan colour name from CLAN_BEGIN; CLAN_STYLE fills the secondary colour and the
     * style flags below.
     */
    private static String clanColor = "LIGHT_PURPLE";
    private static String clanSecondaryColor = "DARK_PURPLE";
    private static boolean clanGradient;
    private static boolean clanBold;
    private static boolean clanItalic;
    private static boolean clanUnderlined;
    private static final List<String> CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_ANNOUNCEMENTS = new ArrayList<>();
    /**
     * Online count from CLAN_ANNOUNCE_BEGIN, shown on the overview as online out of
     * clanMemberCount.
     */
    private static int clanOnlineCount;
    private static boolean clanIsOwner;
    private static int clanLevel;
    private static long clanXp;
    /**
     * Clan bank in cents; the overview divides by 100 for display.
     */
    private static long clanBalanceCents;
    /**
     * Announcement count from CLAN_ANNOUNCE_BEGIN; -1 when no announcement snapshot is open.
     */
    private static int clanAnnouncementTotal = -1;
    /**
     * Set by any bad or surplus clan row; CLAN_END then keeps the old lists.
     */
    private static boolean clanSnapshotInvalid;
    private static boolean receivingClanAnnouncements;
    /**
     * Clan lists being gathered; each one must reach exactly its announced count before CLAN_END
     * commits them.
     */
    private static final List<ClanMember> PENDING_CLAN_MEMBERS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> PENDING_CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> PENDING_CLAN_STANDINGS = new ArrayList<>();

    /**
     * Drops the message silently when the server has not registered the menu channel, so callers
     * need no check of their own.
     */
    private static void send(final String value) {
        if (ClientPlayNetworking.canSend(MenuPayload.TYPE)) {
            ClientPlayNetworking.send(new MenuPayload(value));
        }
    }

    /**
     * URL-safe Base64 to UTF-8; malformed input throws IllegalArgumentException, which most
     * callers catch.
     */
    private static String decode(final String value) {
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * Picks a translucent accent colour from the formatting codes of a rank prefix,
     * preferring a hex colour or the first colour that is not black or grey.
     */
    private static int rankAccent(final String prefix) {
        // Default grey used when no usable colour code is found; the alpha byte is added at the
        // end.
        int rgb = 0x85899A;
        if (prefix == null) {
            // A null prefix returns the grey with alpha 0x30 instead of the 0x2E used on the
            // normal path.
            return 0x3085899A;
        }

        // Stops one character early so charAt(i + 1) always exists.
        for (int i = 0; i < prefix.length() - 1; i++) {
            if (prefix.charAt(i) != '§') continue;
            final char code = Character.toLowerCase(prefix.charAt(i + 1));
            // A hex colour "§x" plus six "§d" pairs spans 14 characters, so i + 13 must still be
            // inside the string.
            if (code == 'x' && i + 13 < prefix.length()) {
                final StringBuilder hex = new StringBuilder(6);
                for (int n = 0; n < 6; n++) {
                    final int at = i + 2 + (n * 2);
                    // A pair without its '§' leaves fewer than six digits, so the hex branch is
                    // skipped.
                    if (prefix.charAt(at) != '§') break;
                    hex.append(prefix.charAt(at + 1));
                }
                if (hex.length() == 6) {
                    try {
                        rgb = Integer.parseInt(hex.toString(), 16);
                        // A parsed hex colour ends the scan at once, ahead of any later codes.
                        break;
                    } catch (final NumberFormatException ignored) {
                        // invalid hex digits: keep scanning the prefix
                    }
                }
            }
            // Formatting codes (k-o, r) and a failed 'x' are not in this string, so they change
            // nothing.
            final int index = "0123456789abcdef".indexOf(code);
            if (index >= 0) {
                final int[] palette = new int[]{
                    0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
                    0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                    0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
                    0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
                };
                rgb = palette[index];
                // Black (0), grey (7) and dark grey (8) are kept only as fallback; the scan goes
                // on and a later colour can replace them, e.g. "§7§c" ends with 0xFF5555, while
                // any other colour stops the scan.
                if (index != 0 && index != 7 && index != 8) break;
            }
        }

        // Keeps the RGB and sets alpha 0x2E, so 0xFF5555 becomes 0x2EFF5555, a faint tint behind
        // the chat line.
        return 0x2E000000 | (rgb & 0xFFFFFF);
    }

    /**
     * Handles one menu line on the client thread. Lines are matched by prefix in a fixed order,
     * and the first three kinds (lobby HUD and the "WELCOME:1" handshake) are accepted before the
     * server has confirmed the bridge.
     */
    private static void receive(final String message) {
        // Hides the lobby panel at once; the server sidebar can show again if it has rows.
        if (message.equals("HUD:OFF")) {
            lobbyHudActive = false;
            return;
        }

        // Lobby fields are pipe-separated; split with -1 keeps empty trailing fields, so all 11
        // slots line up even when the last ones are blank.
        if (message.startsWith("HUD:1|")) {
            final String[] parts = message.substring(6).split("\\|", -1);
            // Any other field count leaves every lobby field and the active flag unchanged.
            if (parts.length == 11) {
                try {
                    // Fields are assigned in order, so a bad number leaves the fields before it
                    // updated while the catch below hides the panel.
                    lobbyName = parts[0]; lobbyRank = parts[1]; lobbyOnline = Integer.parseInt(parts[2]); lobbyMax = Integer.parseInt(parts[3]);
                    lobbyPing = Integer.parseInt(parts[4]); lobbyKills = Integer.parseInt(parts[5]); lobbyDeaths = Integer.parseInt(parts[6]);
                    lobbyStreak = Integer.parseInt(parts[7]); lobbyKd = parts[8]; lobbyTime = parts[9]; lobbyDomain = parts[10];
                    lobbyHudActive = true; lastLobbyHudUpdate = System.currentTimeMillis();
                } catch (final NumberFormatException ignored) { lobbyHudActive = false; }
            }
            return;
        }

        if (message.equals("WELCOME:1")) {
            serverSupportsBridge = true;
            return;
        }

        // Bridge packets are only handled once the server has announced bridge support.
        if (!serverSupportsBridge) {
            return;
        }

        // Base64 text of at most 200 characters with no control characters is shown for 8 seconds;
        // a bad or oversized value is dropped and any current announcement stays.
        if (message.startsWith("ANNOUNCE:")) {
            try {
                final String text = new String(Base64.getUrlDecoder().decode(message.substring("ANNOUNCE:".length())), StandardCharsets.UTF_8);
                if (text.length() <= 200 && text.chars().noneMatch(Character::isISOControl)) {
                    // The hex form is removed first; the single-code pattern does not cover 'x',
                    // so running it alone would turn "§x§f§f§0§0§0§0" into a stray "§x".
                    urgentAnnouncement = text.replaceAll("(?i)§x(?:§[0-9a-f]){6}", "").replaceAll("(?i)§[0-9a-fk-or]", "").trim();
                    urgentAnnouncementUntil = System.currentTimeMillis() + 8000L;
                }
            } catch (final IllegalArgumentException ignored) {}
            return;
        }

        // Format CLAIM_FLAGS_STATE:<flag>:<canManage>[:<NAME=0|1,...>]. A list, when present, must
        // hold all ten known flags; any bad entry aborts before state changes, and an absent or
        // blank list loads an empty map, shown as an unclaimed chunk.
        if (message.startsWith("CLAIM_FLAGS_STATE:")) {
            final String[] parts = message.split(":", 4);
            // Both boolean fields must be the exact strings "true" or "false"; only parts[2] is
            // used below.
            if (parts.length < 3 || !parts[1].matches("true|false") || !parts[2].matches("true|false")) return;
            final Map<String, Boolean> parsed = new HashMap<>();
            if (parts.length == 4 && !parts[3].isBlank()) {
                for (final String entry : parts[3].split(",")) {
                    final String[] pair = entry.split("=", -1);
                    if (pair.length != 2 || !Set.of("PLAYER_ENTRY", "PVP", "REDSTONE", "PUBLIC_INTERACT",
                            "PUBLIC_CONTAINERS", "MOB_SPAWNING", "FIRE_SPREAD", "TNT", "EXPLOSIONS", "ENDER_PEARLS")
                            .contains(pair[0]) || !pair[1].matches("0|1")) return;
                    parsed.put(pair[0], pair[1].equals("1"));
                }
                // Repeated names collapse in the map, so a list with a duplicate has fewer than
                // ten keys and is rejected.
                if (parsed.size() != 10) return;
            }
            // Replaced only after the whole message has passed, so a rejected message never leaves
            // a half-updated map.
            CLAIM_FLAG_VALUES.clear();
            CLAIM_FLAG_VALUES.putAll(parsed);
            claimFlagsLoaded = true;
            claimFlagsCanManage = Boolean.parseBoolean(parts[2]);
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAIM_FLAGS")) visibleGlowScreen.refreshWidgets(); return;
        }

        // Only the two known brands are accepted; a change drops all shop data because category
        // names and tiles differ per brand.
        if (message.startsWith("SERVER_BRAND:")) {
            final String brand = message.substring("SERVER_BRAND:".length());
            if (brand.equals("SMP") || brand.equals("CHUNKSMP")) {
                final boolean changed = !serverBrand.equals(brand);
                serverBrand = brand; if (changed) { SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER"; }
                // Pages whose buttons depend on the brand are rebuilt so they show the new
                // categories or quick links.
                if (changed && visibleGlowScreen != null && (visibleGlowScreen.page.equals("ADMINSHOP")
                        || visibleGlowScreen.page.equals("SHOP_PRODUCTS")
                        || visibleGlowScreen.page.equals("SHOP_CONFIRM") || visibleGlowScreen.page.equals("SETTINGS"))) visibleGlowScreen.refreshWidgets();
            }
            return;
        }

        // Format CLAN_CHAT_ROW:<rank>:<tag>:<author>:<text> with each field Base64; the 3-field
        // form carries only author and text and gets a grey rank and no tag.
        if (message.startsWith("CLAN_CHAT_ROW:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 5 && p.length != 3) return;
            try {
                final boolean current = p.length == 5;
                final String rank = current ? decode(p[1]) : "§7";
                final String tagValue = current ? decode(p[2]) : "";
                final String author = decode(p[current ? 3 : 1]);
                final String text = decode(p[current ? 4 : 2]);
                // Author at most 40 and text at most 160 characters, neither blank and the text
                // without control characters; failures drop the line.
                if (author.isBlank() || author.length() > 40 || text.isBlank() || text.length() > 160
                        || text.chars().anyMatch(Character::isISOControl)) return;
                // Builds the display line with colour codes, e.g. tag "ABC", author "A" and text
                // "hi" give "ABC §fA §8» §fhi".
                final String line = (tagValue.isBlank() ? "" : tagValue + " ") + "§f" + author + " §8» §f" + text;
                // Locked because the GAME chat listener in onInitializeClient adds to the same
                // list; the oldest lines are removed so at most 100 remain.
                synchronized (CLAN_CHAT_MESSAGES) {
                    CLAN_CHAT_MESSAGES.add(new ClanChatEntry(line, rankAccent(rank)));
                    while (CLAN_CHAT_MESSAGES.size() > 100) CLAN_CHAT_MESSAGES.remove(0);
                }
                // Rebuilding the clan screen makes a newly arrived line appear on the open chat
                // tab.
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            } catch (final IllegalArgumentException ignored) {}
            return;
        }
        if (message.startsWith("CLAN_MENTION:")) {
            // Mention alerts are on by default, including before any settings snapshot has
            // arrived.
            if (SETTINGS.getOrDefault("clanMentionNotifications", true)) {
                final String author = decode(message.substring("CLAN_MENTION:".length()));
                final Minecraft client = Minecraft.getInstance();
                if (client.player != null) {
                    client.gui.hud.setOverlayMessage(Component.literal("§dClan-Erwähnung §7von §f" + author), false);
                }
            }
            return;
        }


        // Removes the committed and pending rows of that board and closes its screen if it is
        // showing; unknown ids are ignored.
        if (message.startsWith("LB_HIDE:")) {
            final String id = message.substring("LB_HIDE:".length());
            if (LEADERBOARD_IDS.contains(id)) {
                LEADERBOARD_ROWS.remove(id);
                discardLeaderboard(id);
                final Minecraft client = Minecraft.getInstance();
                if (client.gui.screen() instanceof final LeaderboardScreen s && s.id.equals(id)) client.gui.setScreen(null);
            }
            return;
        }

        // Format LB_BEGIN:<id>:<page>:<pageCount>:<rows>. The page is 0-based and below pageCount,
        // and at most 10 rows are allowed because the screen has ten slots.
        if (message.startsWith("LB_BEGIN:")) {
            final String[] p = message.split(":", -1);
            // A malformed header also cancels any pending data for the id it names, or for "" when
            // no id is present.
            if (p.length != 5 || !LEADERBOARD_IDS.contains(p[1])) { discardLeaderboard(p.length > 1 ? p[1] : ""); return; }
            try {
                final int page = Integer.parseInt(p[2]); final int pageCount = Integer.parseInt(p[3]); final int count = Integer.parseInt(p[4]);
                if (page < 0 || pageCount < 1 || page >= pageCount || count < 0 || count > 10) { discardLeaderboard(p[1]); return; }
                // A new BEGIN for an id replaces its pending buffer, so a restarted board never
                // mixes rows.
                PENDING_LEADERBOARD_ROWS.put(p[1], new ArrayList<>()); PENDING_LEADERBOARD_PAGES.put(p[1], page);
                PENDING_LEADERBOARD_PAGE_COUNTS.put(p[1], pageCount); EXPECTED_LEADERBOARD_ROWS.put(p[1], count); RECEIVING_LEADERBOARDS.add(p[1]);
            } catch (final NumberFormatException ignored) { discardLeaderboard(p[1]); }
            return;
        }

        if (message.startsWith("LB_ROW:")) {
            // Limit 3 keeps any ':' inside the row text.
            final String[] p = message.split(":", 3);
            if (p.length != 3 || !LEADERBOARD_IDS.contains(p[1]) || !RECEIVING_LEADERBOARDS.contains(p[1])) return;
            final List<String> rows = PENDING_LEADERBOARD_ROWS.get(p[1]);
            // A surplus row, a row over 120 characters or one with a line break cancels the whole
            // pending board instead of skipping the row.
            if (rows == null || rows.size() >= EXPECTED_LEADERBOARD_ROWS.getOrDefault(p[1], 0) || p[2].length() > 120 || p[2].indexOf('\n') >= 0 || p[2].indexOf('\r') >= 0) { discardLeaderboard(p[1]); return; }
            rows.add(p[2]);
            return;
        }

        // Commits rows, page and page count together only when the row count matches exactly;
        // pending data is dropped in every case.
        if (message.startsWith("LB_END:")) {
            final String id = message.substring("LB_END:".length());
            final List<String> rows = PENDING_LEADERBOARD_ROWS.get(id);
            if (LEADERBOARD_IDS.contains(id) && RECEIVING_LEADERBOARDS.contains(id)
                    && rows != null && rows.size() == EXPECTED_LEADERBOARD_ROWS.getOrDefault(id, -1)) {
                // An immutable copy, so the pending list can be dropped while the screen keeps
                // reading the committed one.
                LEADERBOARD_ROWS.put(id, List.copyOf(rows));
                LEADERBOARD_PAGES.put(id, PENDING_LEADERBOARD_PAGES.getOrDefault(id, 0));
                LEADERBOARD_PAGE_COUNTS.put(id, PENDING_LEADERBOARD_PAGE_COUNTS.getOrDefault(id, 1));
            }
            discardLeaderboard(id); return;
        }

        // These pages open at once with whatever data is already stored; no data request is sent
        // here.
        if (message.equals("OPEN:HOMES") || message.equals("OPEN:SETTINGS") || message.equals("OPEN:RTP")
                || message.equals("OPEN:ADMINSHOP") || message.equals("OPEN:CLAIMS") || message.equals("OPEN:CLAIM_FLAGS")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (serverSupportsBridge && minecraft.player != null) {
                // The page name is the text after "OPEN:", e.g. "OPEN:CLAIM_FLAGS" opens the flag
                // grid.
                minecraft.gui.setScreen(new GlowScreen(message.substring("OPEN:".length())));
            }
            return;
        }

        // Opens on the default overview tab without asking for a clan snapshot.
        if (message.equals("OPEN:CLAN")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) minecraft.gui.setScreen(new GlowScreen("CLAN"));
            return;
        }
        if (message.equals("OPEN:CLAN_HOME")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                // The tab is set before setScreen because init builds the widgets for the current
                // tab.
                final GlowScreen screen = new GlowScreen("CLAN"); screen.clanTab = "CLAN-HOME"; minecraft.gui.setScreen(screen);
            }
            return;
        }

        // Format CLAN_BEGIN with 14 or 15 fields: name (Base64, or "-" for none), rank, colour,
        // level, xp, bank cents, member total, then the counts of members, invitations, homes and
        // standings, canManage, isOwner and an optional canStyle.
        if (message.startsWith("CLAN_BEGIN:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 14 && p.length != 15) { discardPendingClan(); return; }
            try {
                // "-" stands for no clan and gives an empty name, which switches the screen to its
                // create and join view.
                final String name = p[1].equals("-") ? "" : new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                final int level = Integer.parseInt(p[4]); final int totalMembers = Integer.parseInt(p[7]);
                final long xp = Long.parseLong(p[5]); final long balance = Long.parseLong(p[6]);
                final int expectedMembers = Integer.parseInt(p[8]); final int invitationCount = Integer.parseInt(p[9]);
                final int homeCount = Integer.parseInt(p[10]); final int standingCount = Integer.parseInt(p[11]);
                // Caps each announced list (members, invitations and homes 100, standings 25) so a
                // header cannot promise more rows than the screen uses.
                if (name.length() > 32 || level < 0 || xp < 0 || balance < 0 || totalMembers < 0 || expectedMembers < 0 || expectedMembers > 100
                        || invitationCount < 0 || invitationCount > 100 || homeCount < 0 || homeCount > 100 || standingCount < 0 || standingCount > 25
                        || !p[12].matches("true|false") || !p[13].matches("true|false")
                        || (p.length == 15 && !p[14].matches("true|false"))) { discardPendingClan(); return; }
                // Pending lists are cleared so rows from an unfinished earlier snapshot are not
                // mixed in.
                PENDING_CLAN_MEMBERS.clear(); PENDING_CLAN_INVITATIONS.clear(); PENDING_CLAN_HOMES.clear(); PENDING_CLAN_STANDINGS.clear();
                // Header values are applied now; only the four lists wait for CLAN_END.
                clanName = name; clanRank = p[2]; clanColor = p[3]; clanLevel = level; clanXp = xp; clanBalanceCents = balance;
                clanMemberCount = totalMembers; clanExpectedMembers = expectedMembers; clanExpectedInvitations = invitationCount;
                clanExpectedHomes = homeCount; clanExpectedStandings = standingCount;
                clanCanManage = Boolean.parseBoolean(p[12]); clanIsOwner = Boolean.parseBoolean(p[13]);
                // The 14-field form carries no style permission, so it follows canManage.
                clanCanStyle = p.length == 15 ? Boolean.parseBoolean(p[14]) : clanCanManage;
                receivingClan = true; clanSnapshotInvalid = false;
                // Not rebuilt while a prompt is open, because init would create a new prompt box
                // and the typed text would be lost.
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN") && visibleGlowScreen.clanPromptPrefix == null) visibleGlowScreen.refreshWidgets();
            } catch (final IllegalArgumentException ignored) { discardPendingClan(); }
            return;
        }
        // Format CLAN_MEMBER:<name Base64>:<rank>:<online>:<leader>; without an open clan snapshot
        // the line matches no branch and is ignored.
        if (message.startsWith("CLAN_MEMBER:") && receivingClan) {
            final String[] p = message.split(":", -1);
            // A member beyond the announced count makes the whole snapshot invalid rather than
            // being dropped alone.
            if (p.length != 5 || PENDING_CLAN_MEMBERS.size() >= clanExpectedMembers || !p[3].matches("true|false") || !p[4].matches("true|false")) {
                clanSnapshotInvalid = true; return;
            }
            try {
                final String member = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                if (member.isBlank() || member.length() > 40) { clanSnapshotInvalid = true; return; }
                PENDING_CLAN_MEMBERS.add(new ClanMember(member, p[2], Boolean.parseBoolean(p[3]), Boolean.parseBoolean(p[4])));
            } catch (final IllegalArgumentException ignored) { clanSnapshotInvalid = true; }
            return;
        }
        // Format CLAN_INVITE:<team Base64>; team names are at most 32 characters.
        if (message.startsWith("CLAN_INVITE:") && receivingClan) {
            final String[] p = message.split(":", -1);
            if (p.length != 2 || PENDING_CLAN_INVITATIONS.size() >= clanExpectedInvitations) { clanSnapshotInvalid = true; return; }
            try {
                final String team = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                if (team.isBlank() || team.length() > 32) { clanSnapshotInvalid = true; return; }
                PENDING_CLAN_INVITATIONS.add(team);
            } catch (final IllegalArgumentException ignored) { clanSnapshotInvalid = true; }
            return;
        }
        // Format CLAN_HOME_ROW:<name Base64>:<world Base64>:<x>:<y>:<z>; x and z are not
        // range-checked.
        if (message.startsWith("CLAN_HOME_ROW:") && receivingClan) {
            final String[] p = message.split(":", -1);
            if (p.length != 6 || PENDING_CLAN_HOMES.size() >= clanExpectedHomes) { clanSnapshotInvalid = true; return; }
            try {
                final String name = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                final String world = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
                final int x = Integer.parseInt(p[3]), y = Integer.parseInt(p[4]), z = Integer.parseInt(p[5]);
                if (name.isBlank() || name.length() > 24 || world.isBlank() || world.length() > 64 || y < -2048 || y > 4096) {
                    clanSnapshotInvalid = true; return;
                }
                PENDING_CLAN_HOMES.add(new ClanHomeData(name, world, x, y, z));
            } catch (final IllegalArgumentException ignored) { clanSnapshotInvalid = true; }
            return;
        }
        // Format CLAN_STANDING:<name Base64>:<level>:<xp>.
        if (message.startsWith("CLAN_STANDING:") && receivingClan) {
            final String[] p = message.split(":", -1);
            if (p.length != 4 || PENDING_CLAN_STANDINGS.size() >= clanExpectedStandings) { clanSnapshotInvalid = true; return; }
            try {
                final String standingName = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                final int standingLevel = Integer.parseInt(p[2]); final long standingXp = Long.parseLong(p[3]);
                if (standingName.isBlank() || standingName.length() > 32 || standingLevel < 0 || standingXp < 0) { clanSnapshotInvalid = true; return; }
                PENDING_CLAN_STANDINGS.add(new ClanStandingData(standingName, standingLevel, standingXp));
            } catch (final IllegalArgumentException ignored) { clanSnapshotInvalid = true; }
            return;
        }
        // Format CLAN_ANNOUNCE_BEGIN:<total>:<online>:<count>, with at most 12 announcements and
        // online not above total. This sequence is separate from CLAN_BEGIN and its counts are
        // applied at once.
        if (message.startsWith("CLAN_ANNOUNCE_BEGIN:")) {
            final String[] p = message.split(":", -1);
            try {
                // Bad headers throw into the catch below, which ends reception in one place.
                if (p.length != 4) throw new IllegalArgumentException();

                final int total = Integer.parseInt(p[1]), online = Integer.parseInt(p[2]), announcements = Integer.parseInt(p[3]);

                if (total < 0 || total > 100 || online < 0 || online > total || announcements < 0 || announcements > 12) {
                    throw new IllegalArgumentException();
                }

                PENDING_CLAN_ANNOUNCEMENTS.clear();
                clanMemberCount = total;
                clanOnlineCount = online;
                clanAnnouncementTotal = announcements;

                receivingClanAnnouncements = true;
            } catch (final IllegalArgumentException ignored) {
                receivingClanAnnouncements = false;
                PENDING_CLAN_ANNOUNCEMENTS.clear();
            }

            return;
        }

        // Format CLAN_ANNOUNCE_ROW:<author Base64>:<text Base64>; one bad or surplus row throws
        // away everything gathered so far.
        if (message.startsWith("CLAN_ANNOUNCE_ROW:") && receivingClanAnnouncements) {
            final String[] p = message.split(":", -1);

            try {
                if (p.length != 3 || PENDING_CLAN_ANNOUNCEMENTS.size() >= clanAnnouncementTotal) {
                    throw new IllegalArgumentException();
                }

                final String author = new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                final String text = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);

                if (
                        author.isBlank() || author.length() > 40 ||
                                text.isBlank() || text.length() > 160 ||
                                text.chars().anyMatch(Character::isISOControl)
                ) {
                    throw new IllegalArgumentException();
                }

                // Stored already formatted as "author  »  text".
                PENDING_CLAN_ANNOUNCEMENTS.add(author + "  »  " + text);
            } catch (final IllegalArgumentException ignored) {
                PENDING_CLAN_ANNOUNCEMENTS.clear();
                receivingClanAnnouncements = false;
            }

            return;
        }

        // Commits only when exactly the announced number of rows arrived; all pending announcement
        // state is reset in every case.
        if (message.equals("CLAN_ANNOUNCE_END")) {
            if (receivingClanAnnouncements && PENDING_CLAN_ANNOUNCEMENTS.size() == clanAnnouncementTotal) {
                CLAN_ANNOUNCEMENTS.clear();
                CLAN_ANNOUNCEMENTS.addAll(PENDING_CLAN_ANNOUNCEMENTS);

                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) {
                    visibleGlowScreen.refreshWidgets();
                }
            }

            receivingClanAnnouncements = false;
            PENDING_CLAN_ANNOUNCEMENTS.clear();
            clanAnnouncementTotal = -1;
            return;
        }

        // All four lists are replaced together, and only when every count matches and no row was
        // rejected; otherwise the shown clan data stays unchanged.
        if (message.equals("CLAN_END")) {
            if (receivingClan && !clanSnapshotInvalid && PENDING_CLAN_MEMBERS.size() == clanExpectedMembers
                    && PENDING_CLAN_INVITATIONS.size() == clanExpectedInvitations
                    && PENDING_CLAN_HOMES.size() == clanExpectedHomes
                    && PENDING_CLAN_STANDINGS.size() == clanExpectedStandings) {
                CLAN_MEMBERS.clear(); CLAN_MEMBERS.addAll(PENDING_CLAN_MEMBERS);
                CLAN_INVITATIONS.clear(); CLAN_INVITATIONS.addAll(PENDING_CLAN_INVITATIONS);
                CLAN_HOMES.clear(); CLAN_HOMES.addAll(PENDING_CLAN_HOMES);
                CLAN_STANDINGS.clear(); CLAN_STANDINGS.addAll(PENDING_CLAN_STANDINGS);
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            }
            discardPendingClan(); return;
        }
        // Format CLAN_STYLE:<secondary colour>:<gradient>:<bold>:<italic>:<underlined>; the colour
        // must be one of 16 names and each flag an exact boolean, or nothing changes.
        if (message.startsWith("CLAN_STYLE:")) {
            final String[] p = message.split(":", -1);
            final Set<String> colorValues = Set.of("BLACK","DARK_BLUE","DARK_GREEN","DARK_AQUA","DARK_RED","DARK_PURPLE","GOLD","GRAY","DARK_GRAY","BLUE","GREEN","AQUA","RED","LIGHT_PURPLE","YELLOW","WHITE");
            if (p.length == 6 && colorValues.contains(p[1]) && p[2].matches("true|false") && p[3].matches("true|false")
                    && p[4].matches("true|false") && p[5].matches("true|false")) {
                clanSecondaryColor = p[1]; clanGradient = Boolean.parseBoolean(p[2]); clanBold = Boolean.parseBoolean(p[3]);
                clanItalic = Boolean.parseBoolean(p[4]); clanUnderlined = Boolean.parseBoolean(p[5]);
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            }
            return;
        }
        // Tags of letters, digits, '_' and '-' up to 20 characters are kept; anything else,
        // including bad Base64, clears the tag and the preview falls back to the clan name.
        if (message.startsWith("CLAN_TAG:")) {
            try { final String tag = decode(message.substring("CLAN_TAG:".length()));
                clanTag = tag.length() <= 20 && tag.matches("[\\p{L}\\p{N}_-]*") ? tag : "";
            } catch (final IllegalArgumentException ignored) { clanTag = ""; }
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets(); return;
        }
        // Version 2 HUD header with 0 to 9 rows, matching the nine labels drawSeverHud can show.
        if (message.startsWith("HUD_BEGIN:2:")) {
            final int rows;
            try { rows = Integer.parseInt(message.substring("HUD_BEGIN:2:".length())); } catch (final NumberFormatException ignored) { discardPendingHud(); return; }
            if (rows < 0 || rows > 9) { discardPendingHud(); return; }
            // A new header restarts the buffer and the timeout, so a repeated BEGIN replaces an
            // unfinished snapshot.
            PENDING_HUD_ROWS.clear(); expectedHudRows = rows; receivingHud = true; hudSnapshotInvalid = false; hudPendingTicks = 0; return;
        }
        if (message.startsWith("HUD_ROW:") && receivingHud) {
            // Surplus rows mark the snapshot invalid instead of growing past the announced count.
            if (PENDING_HUD_ROWS.size() >= expectedHudRows) { hudSnapshotInvalid = true; return; }
            final String row = message.substring("HUD_ROW:".length());
            // Rows over 80 characters or holding line breaks are rejected the same way.
            if (row.length() > 80 || row.indexOf('\n') >= 0 || row.indexOf('\r') >= 0) { hudSnapshotInvalid = true; return; }
            PENDING_HUD_ROWS.add(row); return;
        }
        if (message.equals("HUD_END")) {
            if (receivingHud && !hudSnapshotInvalid && expectedHudRows >= 0 && PENDING_HUD_ROWS.size() == expectedHudRows) {
                HUD_ROWS.clear(); HUD_ROWS.addAll(PENDING_HUD_ROWS);
                // A committed empty snapshot sets hudReady false and hides the sidebar.
                hudReady = expectedHudRows > 0;
            }
            discardPendingHud(); return;
        }
        // Format SHOP_BEGIN:<category>:<balance>:<items> with one of seven categories and at most
        // 128 items.
        if (message.startsWith("SHOP_BEGIN:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 4 || !Set.of("SPAWNER","HOME","CLAIM","CLAIMS","CHESTSHOP","ORDER","AUCTION").contains(p[1])) { discardPendingShop(); return; }
            try {
                final int balance = Integer.parseInt(p[2]); final int items = Integer.parseInt(p[3]);
                if (balance < 0 || items < 0 || items > 128) { discardPendingShop(); return; }
                // The discard comes first because it nulls pendingShopCategory; the new header
                // values are set after it.
                discardPendingShop(); pendingShopCategory = p[1]; pendingShopBalance = balance; expectedShopItems = items; receivingShop = true;
            } catch (final NumberFormatException ignored) { discardPendingShop(); }
            return;
        }
        // Format SHOP_ITEM:<category>:<id>:<amount>:<price>; the category must match the header
        // and the id must be 1 to 32 of A-Z, 0-9 or '_'.
        if (message.startsWith("SHOP_ITEM:")) {
            if (!receivingShop) return;
            final String[] p = message.split(":", -1);
            if (p.length != 5 || !p[1].equals(pendingShopCategory) || !p[2].matches("[A-Z0-9_]{1,32}") || PENDING_SHOP_OFFERS.size() >= expectedShopItems) {
                shopSnapshotInvalid = true; return;
            }
            try {
                final int amount = Integer.parseInt(p[3]), price = Integer.parseInt(p[4]);
                // A repeated id marks the snapshot invalid, so committed offers never hold two
                // tiles with the same id.
                if (amount <= 0 || price < 0 || PENDING_SHOP_OFFERS.stream().anyMatch(o -> o.id().equals(p[2]))) { shopSnapshotInvalid = true; return; }
                PENDING_SHOP_OFFERS.add(new ShopOffer(p[1], p[2], amount, price));
            } catch (final NumberFormatException ignored) { shopSnapshotInvalid = true; }
            return;
        }
        if (message.equals("SHOP_END")) {
            if (receivingShop && !shopSnapshotInvalid && PENDING_SHOP_OFFERS.size() == expectedShopItems) {
                // Offers, balance and category change together so the page never shows offers from
                // one category under another's header.
                SHOP_OFFERS.clear(); SHOP_OFFERS.addAll(PENDING_SHOP_OFFERS); shopBalance = pendingShopBalance; shopCategory = pendingShopCategory;
                refreshVisible("SHOP_PRODUCTS");
            }
            discardPendingShop(); return;
        }

        // Format HOMES_BEGIN:<count> with 0 to MAX_HOMES homes.
        if (message.startsWith("HOMES_BEGIN:")) {
            final int size;
            try { size = Integer.parseInt(message.substring("HOMES_BEGIN:".length())); } catch (final NumberFormatException ignored) { discardPendingHomes(); return; }
            if (size < 0 || size > MAX_HOMES) {
                discardPendingHomes();
                return;
            }

            PENDING_HOMES.clear();
            expectedHomes = size;
            homesPendingTicks = 0;
            homesSnapshotInvalid = false;
            receivingHomes = true;
            return;
        }

        // Homes are replaced only when the exact announced count arrived with no rejected line.
        if (message.equals("HOMES_END")) {
            if (receivingHomes && !homesSnapshotInvalid && PENDING_HOMES.size() == expectedHomes) {
                HOMES.clear();
                HOMES.addAll(PENDING_HOMES);
                refreshVisible("HOMES");
            }
            discardPendingHomes();
            return;
        }

        // The count must equal the 17 allowed keys; any other number aborts the settings snapshot.
        if (message.startsWith("SETTINGS_BEGIN:")) {
            final int size;
            try {
                size = Integer.parseInt(message.substring("SETTINGS_BEGIN:".length()));
            } catch (final NumberFormatException ignored) {
                discardPendingSettings();
                return;
            }

            if (size != ALLOWED_SETTING_KEYS.size()) {
                discardPendingSettings();
                return;
            }

            PENDING_SETTINGS.clear();
            expectedSettings = size;
            settingsPendingTicks = 0;
            settingsSnapshotInvalid = false;
            receivingSettings = true;
            return;
        }

        // Stand-alone colour update outside the settings snapshot; unknown names leave the colour
        // unchanged while the settings page is still rebuilt.
        if (message.startsWith("MONEY_COLOR:")) {
            final String raw = message.substring("MONEY_COLOR:".length()).toLowerCase(Locale.ROOT);
            if (List.of("green","aqua","blue","dark_aqua","dark_blue","dark_green","yellow","gold","red","dark_red","light_purple","dark_purple","white","gray","dark_gray").contains(raw)) moneyDisplayColor = raw;
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("SETTINGS")) visibleGlowScreen.refreshWidgets();
            return;
        }

        if (message.equals("SETTINGS_END")) {
            // The received key set must equal the allowed set exactly, so a snapshot missing a key
            // is not committed.
            if (receivingSettings && !settingsSnapshotInvalid && PENDING_SETTINGS.keySet().equals(ALLOWED_SETTING_KEYS)) {
                SETTINGS.clear();
                SETTINGS.putAll(PENDING_SETTINGS);
                refreshVisible("SETTINGS");
                // The clan page shows two setting states on its settings tab, so it is rebuilt
                // too.
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            }
            discardPendingSettings();
            return;
        }

        // HOME lines split on '|' while a backslash takes the next character literally, e.g.
        // "h1|my\|world|1|64|-5" gives name "h1" and world "my|world".
        if (message.startsWith("HOME:")) {
            if (!receivingHomes) {
                return;
            }
            // A home beyond the announced count marks the snapshot invalid.
            if (PENDING_HOMES.size() >= expectedHomes) {
                homesSnapshotInvalid = true;
                return;
            }

            final List<String> parts = new ArrayList<>();
            final StringBuilder builder = new StringBuilder();
            boolean escaped = false;

            for (final char character : message.substring("HOME:".length()).toCharArray()) {
                if (escaped) {
                    builder.append(character);
                    escaped = false;
                } else if (character == '\\') {
                    escaped = true;
                } else if (character == '|') {
                    parts.add(builder.toString());
                    builder.setLength(0);
                } else {
                    builder.append(character);
                }
            }

            // Adds the last field, which no '|' follows; a lone trailing backslash is dropped.
            parts.add(builder.toString());
            // Accepts 5 fields (name, world, x, y, z) or 9 with icon, colour, visibility and
            // Base64 description; names are 1 to 32 of A-Z, a-z, 0-9, '_' or '-'.
            if ((parts.size() != 5 && parts.size() != 9) || !parts.get(0).matches("[A-Za-z0-9_-]{1,32}")) {
                homesSnapshotInvalid = true;
                return;
            }
            try {
                final int x = Integer.parseInt(parts.get(2));
                final int y = Integer.parseInt(parts.get(3));
                final int z = Integer.parseInt(parts.get(4));
                final int icon = parts.size() == 9 ? Integer.parseInt(parts.get(5)) : 0;
                final String color = parts.size() == 9 ? parts.get(6) : "GREEN"; final String visibility = parts.size() == 9 ? parts.get(7) : "PUBLIC";
                final String decodedDescription = parts.size() == 9 ? new String(Base64.getUrlDecoder().decode(parts.get(8)), StandardCharsets.UTF_8) : "";
                // Icons 0 to 7 pass here while HOME_ICONS has four textures; drawing uses
                // floorMod, so icon 5 shows texture 1.
                if (icon < 0 || icon >= 8 || !List.of("GREEN","GOLD","CYAN","PURPLE","RED").contains(color)
                        || !List.of("PUBLIC","PRIVATE").contains(visibility) || decodedDescription.length() > 80) {
                    homesSnapshotInvalid = true;
                    return;
                }
                PENDING_HOMES.add(new HomeData(parts.get(0), parts.get(1), x, y, z, icon, color, visibility, decodedDescription));
            } catch (final IllegalArgumentException ignored) {
                homesSnapshotInvalid = true;
            }
            return;
        }

        // Format SETTING:<key>=<true|false>; unknown keys, repeated keys, other values or more
        // lines than announced mark the snapshot invalid.
        if (message.startsWith("SETTING:")) {
            if (!receivingSettings) {
                return;
            }

            final String[] parts = message.substring("SETTING:".length()).split("=", 2);
            if (parts.length != 2 || !ALLOWED_SETTING_KEYS.contains(parts[0]) || (!parts[1].equals("true") && !parts[1].equals("false")) || PENDING_SETTINGS.containsKey(parts[0]) || PENDING_SETTINGS.size() >= expectedSettings) {
                settingsSnapshotInvalid = true;
                return;
            }

            PENDING_SETTINGS.put(parts[0], Boolean.parseBoolean(parts[1]));
        }
    }

    /**
     * Resets only the pending shop state; the shown offers, balance and category stay.
     */
    private static void discardPendingShop() {
        PENDING_SHOP_OFFERS.clear();
        receivingShop = false;
        expectedShopItems = -1;
        shopPendingTicks = 0;
        shopSnapshotInvalid = false;
        pendingShopCategory = null;
    }

    private static void discardPendingSettings() {
        PENDING_SETTINGS.clear();
        receivingSettings = false;
        expectedSettings = -1;
        settingsPendingTicks = 0;
        settingsSnapshotInvalid = false;
    }

    private static void discardPendingHomes() {
        PENDING_HOMES.clear();
        expectedHomes = -1;
        homesPendingTicks = 0;
        homesSnapshotInvalid = false;
        receivingHomes = false;
    }

    /**
     * Clears all pending data of one board id and leaves its committed rows, page and page count
     * in place.
     */
    private static void discardLeaderboard(final String id) {
        PENDING_LEADERBOARD_ROWS.remove(id);
        PENDING_LEADERBOARD_PAGES.remove(id);
        PENDING_LEADERBOARD_PAGE_COUNTS.remove(id);
        EXPECTED_LEADERBOARD_ROWS.remove(id);
        RECEIVING_LEADERBOARDS.remove(id);
    }

    private static void clearLeaderboards() {
        LEADERBOARD_ROWS.clear();
        LEADERBOARD_PAGES.clear();
        LEADERBOARD_PAGE_COUNTS.clear();
        // Copy first, discardLeaderboard removes from RECEIVING_LEADERBOARDS
        for (final String id : new ArrayList<>(RECEIVING_LEADERBOARDS)) {
            discardLeaderboard(id);
        }
    }

    /**
     * Draws the announcement box at the top centre, wrapped into at most three lines. maxWidth
     * stays between 180 and 500 px, e.g. a 480 px wide GUI gives 456.
     */
    private static void drawUrgentAnnouncement(final GuiGraphicsExtractor graphics) {
        if (urgentAnnouncement.isBlank() || System.currentTimeMillis() >= urgentAnnouncementUntil) return;
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        final int maxWidth = Math.max(180, Math.min(500, graphics.guiWidth() - 24));
        final List<String> lines = new ArrayList<>();
        String remaining = urgentAnnouncement;
        // Word-wrap into at most three lines
        while (!remaining.isBlank() && lines.size() < 3) {
            // plainSubstrByWidth returns the longest prefix that fits, which may end inside a
            // word.
            String line = client.font.plainSubstrByWidth(remaining, maxWidth - 28).trim();
            if (line.isEmpty()) break;
            int cut = Math.min(remaining.length(), line.length());
            if (cut < remaining.length()) {
                final int space = remaining.lastIndexOf(' ', cut);
                // Steps back to the last space so words are not split; a single word longer than
                // the line stays hard-cut.
                if (space > 0) { line = remaining.substring(0, space).trim(); cut = space + 1; }
            }
            lines.add(line);
            // Drops the consumed text and the space after it before the next line is measured.
            remaining = remaining.substring(Math.min(cut, remaining.length())).trim();
        }
        // Text left after three lines shortens the last line by another 12 px and appends "…".
        if (!remaining.isEmpty() && !lines.isEmpty()) {
            final String last = lines.get(lines.size() - 1);
            lines.set(lines.size() - 1, client.font.plainSubstrByWidth(last, maxWidth - 40) + "…");
        }
        // The box is at least 210 px or as wide as the title plus 40, grows to the longest line
        // plus 28 and is capped at maxWidth.
        int width = Math.min(maxWidth, Math.max(210, client.font.width("EILMELDUNG") + 40));
        for (final String line : lines) width = Math.min(maxWidth, Math.max(width, client.font.width(line) + 28));
        // 22 px header, one line height plus 2 per text line and 8 px padding; with a 9 px font
        // and three lines that is 63 px.
        final int height = 22 + lines.size() * (client.font.lineHeight + 2) + 8;
        final int left = (graphics.guiWidth() - width) / 2, top = 10;
        // Drawn in order: a 2 px outer border, the body, then a 17 px title band.
        graphics.fill(left - 2, top - 2, left + width + 2, top + height + 2, -13954494);
        graphics.fill(left, top, left + width, top + height, -234158313);
        graphics.fill(left, top, left + width, top + 17, -8116296);
        graphics.centeredText(client.font, Component.literal("EILMELDUNG"), left + width / 2, top + 4, -1);
        int y = top + 22;
        for (final String line : lines) {
            graphics.centeredText(client.font, Component.literal(line), left + width / 2, y, -730625);
            y += client.font.lineHeight + 2;
        }
    }

    /**
     * Resets the pending HUD buffer and timeout; HUD_ROWS and hudReady stay unchanged.
     */
    private static void discardPendingHud() {
        PENDING_HUD_ROWS.clear();
        receivingHud = false;
        expectedHudRows = -1;
        hudPendingTicks = 0;
        hudSnapshotInvalid = false;
    }

    private static Identifier activeHudFrameTexture() {
        return serverBrand.equals("SMP") ? HUD_FRAME_TEXTURE : CHUNKSMP_HUD_FRAME_TEXTURE;
    }

    /**
     * Checks whether the resource pack provides the file, so optional art can fall back to a
     * generic icon.
     */
    private static boolean hasBundledTexture(final Identifier texture) {
        return Minecraft.getInstance().getResourceManager().getResource(texture).isPresent();
    }

    /**
     * Turns '§' codes into styled components: colours reset bold, italic and the other flags as in
     * vanilla chat, "§r" resets to white, and hex "§x" sequences set an exact colour.
     */
    private static Component clanColoredText(final String input) {
        final MutableComponent result = Component.empty();
        int rgb = 0xFFFFFF;
        boolean bold = false, italic = false, underline = false, strikethrough = false, obfuscated = false;
        final StringBuilder part = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '§' && i + 1 < input.length()) {
                final char code = Character.toLowerCase(input.charAt(i + 1));
                // An unknown code keeps the '§' as text, and the next character is handled on the
                // next pass.
                if ("0123456789abcdefklmnorx".indexOf(code) < 0) {
                    part.append(c);
                    continue;
                }

                // The text so far is emitted in the old style before the code changes it.
                if (!part.isEmpty()) {
                    result.append(clanStyledPart(part.toString(), rgb, bold, italic, underline, strikethrough, obfuscated));
                    part.setLength(0);
                }

                // Hex colour in the form §x§R§R§G§G§B§B
                if (code == 'x' && i + 13 < input.length()) {
                    final StringBuilder hex = new StringBuilder(6);
                    for (int n = 0; n < 6; n++) {
                        final int at = i + 2 + n * 2;
                        if (input.charAt(at) != '§') {
                            break;
                        }
                        hex.append(input.charAt(at + 1));
                    }
                    if (hex.length() == 6) {
                        try {
                            rgb = Integer.parseInt(hex.toString(), 16);
                            // Adding 13 and letting the loop add one more skips all 14 characters
                            // of "§x§R§R§G§G§B§B".
                            i += 13;
                            continue;
                        } catch (final NumberFormatException ignored) {
                        }
                    }
                }

                // A failed hex sequence also reaches here; 'x' is neither a colour nor a format,
                // so only "§x" is skipped and its pairs are read as single colour codes.
                final int colorIndex = "0123456789abcdef".indexOf(code);
                if (colorIndex >= 0) {
                    final int[] palette = {
                            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
                            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
                            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
                            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
                    };
                    rgb = palette[colorIndex];
                    obfuscated = false;
                    strikethrough = false;
                    underline = false;
                    italic = false;
                    bold = false;
                } else {
                    switch (code) {
                        case 'k' -> obfuscated = true;
                        case 'l' -> bold = true;
                        case 'm' -> strikethrough = true;
                        case 'n' -> underline = true;
                        case 'o' -> italic = true;
                        case 'r' -> {
                            rgb = 0xFFFFFF;
                            obfuscated = false;
                            strikethrough = false;
                            underline = false;
                            italic = false;
                            bold = false;
                        }
                        default -> {}
                    }
                }
                // Skips the code character; the loop increment then skips the '§'.
                i++;
            } else {
                part.append(c);
            }
        }
        // Emits the text after the last code, if any.
        if (!part.isEmpty()) {
            result.append(clanStyledPart(part.toString(), rgb, bold, italic, underline, strikethrough, obfuscated));
        }
        return result;
    }

    /**
     * Sets every flag explicitly, so each segment shows exactly the state tracked by
     * clanColoredText.
     */
    private static Component clanStyledPart(
            final String text,
            final int rgb,
            final boolean bold,
            final boolean italic,
            final boolean underline,
            final boolean strike,
            final boolean obfuscated
    ) {
        return Component.literal(text).withStyle(style -> style
                .withColor(TextColor.fromRgb(rgb))
                .withBold(bold)
                .withItalic(italic)
                .withUnderlined(underline)
                .withStrikethrough(strike)
                .withObfuscated(obfuscated));
    }

    /**
     * Shortens a chat line until its styled width fits, keeping at least two characters; for
     * example "abcd…" becomes "abc…" because the old ellipsis and one character are dropped each
     * round.
     */
    private static String fitClanChat(final String value, final int maxWidth) {
        String result = value;
        while (Minecraft.getInstance().font.width(clanColoredText(result)) > maxWidth && result.length() > 2) {
            // Drop the ellipsis added in the previous round together with one more character
            int cut = result.length() - (result.endsWith("…") ? 2 : 1);
            // Also drops a '§' left right before the cut, so no half formatting code stands in
            // front of "…".
            if (cut > 0 && result.charAt(cut - 1) == '§') cut--;
            result = result.substring(0, Math.max(0, cut)) + "…";
        }
        return result;
    }

    /**
     * Right-side sidebar drawn from HUD_ROWS; it stays hidden while the lobby panel is active,
     * before the bridge handshake or while no rows are committed.
     */
    private static void drawServerHud(final GuiGraphicsExtractor graphics, final DeltaTracker delta) {
        final Minecraft client = Minecraft.getInstance();
        if (lobbyHudActive || !serverSupportsBridge || !hudReady || client.player == null || HUD_ROWS.isEmpty()) return;

        final int width = 148;
        final int height = 222;
        // A GUI smaller than 172x238 px cannot fit the 148x222 panel plus margins, so nothing is
        // drawn.
        if (graphics.guiWidth() < width + 24 || graphics.guiHeight() < height + 16) return;

        final int left = graphics.guiWidth() - width - 12;
        final int top = Math.max(8, (graphics.guiHeight() - height) / 2) - 3;

        // The whole 1024x1536 texture is scaled into 148x222 px, the same 2:3 ratio.
        graphics.blit(RenderPipelines.GUI_TEXTURED, activeHudFrameTexture(), left, top,
                0, 0, width, height, 1024, 1536, 1024, 1536);

        drawCenteredClamped(graphics, client.font, "BRIVALIX", left + 74, top + 30, 66, -1452289);
        drawCenteredClamped(graphics, client.font, serverBrand, left + 74, top + 41, 68, -11472897);

        // Labels are given out by row order: the first non-blank row gets the first label, icon
        // and colour, and so on up to nine.
        final String[] keys = {"Geld", "Shards", "Homes", "Kills", "Tode", "Clan", "Ping", "Keyall", "Spielzeit"};
        final int[] colors = {-11174, -2067969, -10029825, -9390, -40309, -2193921, -10027056, -10927, -9967873};

        int row = 0;
        for (final String received : HUD_ROWS) {
            if (received == null || received.isBlank()) continue;
            // Only single colour codes are removed; hex sequences would stay in the text.
            final String plain = received.replaceAll("(?i)§[0-9a-fk-or]", "").trim();
            // Address rows are skipped, the address is drawn separately below
            if (plain.equalsIgnoreCase("play.host-a.example") || plain.equalsIgnoreCase("host-b.example")) continue;
            // Extra rows after the ninth are not drawn.
            if (row >= keys.length) break;
            final String key = keys[row];
            String value = plain;
            // When the row contains its label, the value is what follows it without leading
            // spaces, ':', '-' or '|', e.g. "Geld: 1.234" gives "1.234". Otherwise the text after
            // the first double space is used, or else the whole row.
            final int at = plain.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                value = plain.substring(at + key.length()).replaceFirst("^[ :\\-|]+", "").trim();
            } else {
                final int split = plain.indexOf("  ");
                if (split >= 0) value = plain.substring(split).trim();
            }
            // Rows are 13 px apart, starting 58 px below the panel top.
            final int y = top + 58 + row * 13;
            drawHudIcon(graphics, row, left + 39, y + 2);
            final int available = 46;
            // Values are cut to 46 px and right-aligned 37 px inside the right edge.
            final String shortValue = client.font.plainSubstrByWidth(value, available);
            final int valueRight = left + width - 37;
            final int valueX = valueRight - client.font.width(shortValue);
            drawHudValue(graphics, client.font, Component.literal(shortValue), valueX, y, valueRight, colors[row]);
            row++;
        }

        final String serverAddress = "play.host-a.example";
        drawCenteredClamped(graphics, client.font, serverAddress, left + 74, top + 180, 66, -948481);
    }

    /**
     * Centred text shrunk to 90 %, and further in width when wider than maxWidth; e.g. 100 px text
     * in 66 px gets an x scale of 0.66 × 0.9 ≈ 0.59.
     */
    private static void drawCenteredClamped(final GuiGraphicsExtractor graphics, final net.minecraft.client.gui.Font font, final String text, final int centerX, final int y, final int maxWidth, final int color) {
        final int textWidth = font.width(text);
        final float scale = (textWidth > maxWidth && textWidth != 0 ? (float) maxWidth / textWidth : 1f) * 0.90f;
        graphics.pose().pushMatrix();
        // Translating to the anchor, scaling and translating back scales around (centerX, y), so
        // the text stays centred; the extra 3 px move it down.
        graphics.pose().translate(centerX, y + 3.0f);
        graphics.pose().scale(scale, 0.90f);
        graphics.pose().translate(-centerX, -y);
        graphics.centeredText(font, Component.literal(text), centerX, y, color);
        graphics.pose().popMatrix();
    }

    /**
     * Scales text to 90 % around the right edge; since x is taken from the unscaled width, the
     * scaled text still ends at rightEdge.
     */
    private static void drawHudValue(final GuiGraphicsExtractor graphics, final net.minecraft.client.gui.Font font, final Component text, final int x, final int y, final int rightEdge, final int color) {
        final float scale = 0.90f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(rightEdge, y + 3.0f);
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-rightEdge, -y);
        graphics.text(font, text, x, y, color, false);
        graphics.pose().popMatrix();
    }

    private static void drawHudIcon(final GuiGraphicsExtractor graphics, final int type, final int x, final int y) {
        // Cell index is clamped to 0..8, the nine cells of the 144 px strip; a 16x16 cell is drawn
        // at 12x12.
        final int icon = Math.max(0, Math.min(8, type));
        graphics.blit(RenderPipelines.GUI_TEXTURED, HUD_ICONS_TEXTURE, x, y, icon * 16.0f, 0, 12, 12, 16, 16, 144, 16);
    }

    /**
     * Looks up a skin by case-insensitive name among players the connection has seen; null when
     * not connected or not found.
     */
    private static PlayerSkin findOnlineSkin(final String playerName) {
        final Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) return null;

        for (final PlayerInfo info : client.getConnection().getSeenPlayers().values()) {
            if (info.getProfile().name().equalsIgnoreCase(playerName)) {
                return info.getSkin();
            }
        }
        return null;
    }

    /**
     * Draws the player's face when the skin is known, otherwise a three-colour block of the same
     * size.
     */
    private static void drawLeaderboardAvatar(final GuiGraphicsExtractor graphics, final String playerName, final int x, final int y, final int size) {
        final PlayerSkin skin = findOnlineSkin(playerName);
        if (skin != null) {
            PlayerFaceExtractor.extractRenderState(graphics, skin, x, y, size, -1);
            return;
        }

        // Platzhalter-Kopf für Spieler, die nicht in der Spielerliste sind.
        graphics.fill(x, y, x + size, y + size, -13622979);
        graphics.fill(x + 2, y + 2, x + size - 2, y + size - 2, -9617105);
        graphics.fill(x + 2, y + 2, x + size - 2, y + size / 3, -14608595);
    }

    /**
     * Parses "#<rank> <name> • <value>", e.g. "#3 PlayerA • 42 Kills" gives rank 3, name "PlayerA"
     * and value "42".
     */
    private static LeaderboardRow parseLeaderboardRow(final String raw) {
        // The pattern is case-sensitive, so upper-case codes such as "§C" stay in the text.
        final String clean = raw.replaceAll("§[0-9a-fk-or]", "").trim();
        final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^#(\\d+)\\s*(.*)$").matcher(clean);

        int rank = 1;
        String remainder = clean;
        if (matcher.matches()) {
            rank = Integer.parseInt(matcher.group(1));
            remainder = matcher.group(2).trim();
        }

        // Splits at the last " • ", so a name containing that separator stays whole; without a
        // separator the value is empty.
        final int separator = remainder.lastIndexOf(" • ");
        String name = separator >= 0 ? remainder.substring(0, separator).trim() : remainder;
        String value = separator >= 0 ? remainder.substring(separator + 3).trim() : "";
        value = value.replaceFirst("(?i)\\s+(Siege|Kills)$", "");
        // Names are cut to 16 characters, the length of a player name.
        if (name.length() > 16) name = name.substring(0, 16);

        return new LeaderboardRow(rank, name, value);
    }

    /**
     * Scales around the top-left corner (x, y), so scaled text starts exactly there.
     */
    private static void drawScaledText(
            final GuiGraphicsExtractor graphics,
            final net.minecraft.client.gui.Font font,
            final String text,
            final int x,
            final int y,
            final int color,
            final float scale
    ) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, Component.literal(text), 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Centres text on (centerX, centerY); the half line height is moved in scaled space, so it
     * stays centred at any scale.
     */
    private static void drawCenteredScaled(
            final GuiGraphicsExtractor graphics,
            final net.minecraft.client.gui.Font font,
            final String text,
            final int centerX,
            final int centerY,
            final int color,
            final float scale
    ) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, centerY);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(font, Component.literal(text), 0, -font.lineHeight / 2, color);
        graphics.pose().popMatrix();
    }

    /**
     * Rebuilds the last shown GlowScreen only if it shows this page.
     */
    private static void refreshVisible(final String page) {
        if (visibleGlowScreen != null && visibleGlowScreen.page.equals(page)) {
            visibleGlowScreen.refreshWidgets();
        }
    }

    @Override
    public void onInitializeClient() {
        System.out.println("[BrivaLix] Loaded Fabric client build " + BUILD_ID + " (crystal sidebar HUD)");
        // The menu payload is registered for both directions; the mob payload only arrives from
        // the server.
        PayloadTypeRegistry.clientboundPlay().register(MenuPayload.TYPE, MenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AncientMobPayload.TYPE, AncientMobPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MenuPayload.TYPE, MenuPayload.CODEC);
        // Game chat lines starting with "[Team " are copied into the clan chat view with a fixed
        // accent; action-bar overlays are skipped.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) {
                return;
            }
            String plain = message.getString();
            if (!plain.startsWith("[Team ")) {
                return;
            }
            // Shares the lock and the 100-line cap with CLAN_CHAT_ROW handling.
            synchronized (CLAN_CHAT_MESSAGES) {
                CLAN_CHAT_MESSAGES.add(new ClanChatEntry(plain, 814057882));
                while (CLAN_CHAT_MESSAGES.size() > 100) {
                    CLAN_CHAT_MESSAGES.remove(0);
                }
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(AncientMobPayload.TYPE, (payload, context) -> {
            // Runs on the client thread; ids without one of the four prefixes are ignored, while a
            // removal always deletes the entry.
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
            // All menu lines are handled on the client thread, in arrival order, by one call to
            // receive.
            context.client().execute(() -> receive(payload.value()));
        });

        // Every session starts empty: stored data, pending buffers and the bridge flag are reset
        // so nothing from an earlier server shows and the handshake restarts.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ANCIENT_MOB_IDS.clear();
            HOMES.clear();
            SETTINGS.clear();
            SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER";
            CLAIM_FLAG_VALUES.clear();
            claimFlagsLoaded = false;
            claimFlagsCanManage = false;
            CLAN_CHAT_MESSAGES.clear(); CLAN_ANNOUNCEMENTS.clear(); PENDING_CLAN_ANNOUNCEMENTS.clear(); clanOnlineCount = 0;
            clanName = ""; clanRank = "NEWCOMER"; CLAN_MEMBERS.clear(); CLAN_INVITATIONS.clear(); CLAN_HOMES.clear(); CLAN_STANDINGS.clear(); discardPendingClan();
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
        // Disconnect applies the same reset as join.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ANCIENT_MOB_IDS.clear();
            HOMES.clear();
            SETTINGS.clear();
            SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER";
            CLAIM_FLAG_VALUES.clear();
            claimFlagsLoaded = false;
            claimFlagsCanManage = false;
            CLAN_CHAT_MESSAGES.clear(); CLAN_ANNOUNCEMENTS.clear(); PENDING_CLAN_ANNOUNCEMENTS.clear(); clanOnlineCount = 0;
            clanName = ""; clanRank = "NEWCOMER"; CLAN_MEMBERS.clear(); CLAN_INVITATIONS.clear(); CLAN_HOMES.clear(); CLAN_STANDINGS.clear(); discardPendingClan();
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

        // Three overlay layers; drawServerHud and renderLobbyHud occupy the same spot but
        // lobbyHudActive lets only one of them draw.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "smp_hud"),
                BrivaLixClient::drawServerHud);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "lobby_hud"),
                (drawContext, tickCounter) -> renderLobbyHud(drawContext));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("brivalix", "urgent_announcement"),
                (drawContext, tickCounter) -> drawUrgentAnnouncement(drawContext));

        // Runs at the end of every client tick in this order: GUI scale sync, then (only with a
        // player) snapshot timeouts, the handshake and the HUD refresh.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            syncCustomScreenGuiScale(client);
            if (client.player == null) {
                return;
            }
            // A snapshot not finished within 100 ticks, about five seconds at 20 ticks per second,
            // is dropped; clan and leaderboard snapshots have no timeout.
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
            // Pre-increment with >= 40 sends the first "HELLO:1" on the 40th tick and repeats
            // every 40 ticks until "WELCOME:1".
            if (!serverSupportsBridge && ++handshakeRetryTicks >= 40) {
                handshakeRetryTicks = 0;
                send("HELLO:1");
            }
            // Asks for new HUD rows every 100 ticks once the bridge is up.
            if (serverSupportsBridge && ++hudRefreshTicks >= 100) {
                hudRefreshTicks = 0;
                send("HUD");
            }
        });
    }

    /**
     * Lobby version of the sidebar, using the same frame and row layout but filled from the fields
     * of the last "HUD:1|" line.
     */
    private static void renderLobbyHud(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Hidden once the last lobby line is more than 5.5 seconds old, so the panel disappears
        // when lobby updates stop.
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

        // Nine values in icon order: rank, players, ping, kills, deaths, K/D, streak, lobby name
        // and time.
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
                // The rank is measured without its codes so the 46 px cut counts only visible
                // characters.
                value = lobbyPrefixVisible(value);
            }
            String shortValue = client.font.plainSubstrByWidth(value, 46);
            int right = left + width - 37;
            // The rank is drawn from its raw codes but limited to the visible characters kept by
            // the cut; other rows use their plain colour.
            Component styled = row == 0
                    ? lobbyStyledPrefix(lobbyRank, shortValue) : Component.literal(shortValue);
            drawHudValue(graphics, client.font, styled,
                    right - client.font.width(styled), y, right, row == 0 ? 0xFFFFFFFF : colors[row]);
        }
        // A blank domain falls back to the default address.
        String address = lobbyDomain != null && !lobbyDomain.isBlank() ? lobbyDomain : "play.lobbyhost.example";
        drawCenteredClamped(graphics, client.font, address, left + width / 2, top + 180,
                width - 82, -948481);
    }

    /**
     * Removes "&#RRGGBB", bare "#RRGGBB", "&x&R&R…" and single "&c"/"§c" codes, in that order,
     * e.g. "&#ff0000&lVIP" gives "VIP"; hex forms go first so their digits are not left behind.
     */
    private static String lobbyPrefixVisible(String raw) {
        if (raw == null) {
            return "";
        }
        String plain = raw.replaceAll("(?i)[&§]#[0-9a-f]{6}", "");
        plain = plain.replaceAll("(?i)#[0-9a-f]{6}", "");
        plain = plain.replaceAll("(?i)[&§]x(?:[&§][0-9a-f]){6}", "");
        return plain.replaceAll("(?i)[&§][0-9a-fk-or]", "").trim();
    }

    /**
     * Rebuilds the raw rank as styled segments and stops after as many visible characters as
     * clippedPlain holds, so the result matches the cut plain text.
     */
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
        // Ends when the raw text is used up or enough visible characters have been emitted.
        for (int i = 0; i < raw.length() && visible < clippedPlain.length(); ) {
            char c = raw.charAt(i);
            int nextColor = -1;
            char code = '\0';
            int advance = 0;
            if ((c == '&' || c == '§') && i + 1 < raw.length()) {
                code = Character.toLowerCase(raw.charAt(i + 1));
                advance = 2;
                // "&#RRGGBB" needs 8 characters; a bad hex keeps advance 2 with no colour, and the
                // marker is then skipped alone below.
                if (code == '#' && i + 8 <= raw.length()) {
                    try { nextColor = 0xFF000000 | Integer.parseInt(raw.substring(i + 2, i + 8), 16); advance = 8; } catch (NumberFormatException ignored) { }
                } else if (code == 'x' && i + 14 <= raw.length()) {
                    StringBuilder hex = new StringBuilder();
                    // Each of the six pairs must use the same marker character ('&' or '§') that
                    // started the sequence.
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
            // Only colours and k-o/r change state; "k" is consumed but has no effect because the
            // switch has no case for it.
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

    /**
     * Asks for a fresh clan snapshot (bridge only) and opens the clan screen on the given tab.
     */
    private static void openClanTab(String tab) {
        Minecraft client = Minecraft.getInstance();
        if (serverSupportsBridge) {
            send("CLAN");
        }
        GlowScreen screen = new GlowScreen("CLAN");
        screen.clanTab = tab;
        client.gui.setScreen(screen);
    }

    /**
     * Deferred to the client thread; the pages that need server data send their request before the
     * screen opens.
     */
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
                // Marks the flags as not loaded so the page shows its loading text until a
                // CLAIM_FLAGS_STATE line arrives.
                claimFlagsLoaded = false;
                send("CLAIM_FLAGS");
            }
            Minecraft.getInstance().gui.setScreen(new GlowScreen(name));
        });
    }

    /**
     * Binary payload: 1 byte removed flag, two longs for the UUID, an unsigned short length and at
     * most 64 bytes of UTF-8 mob id.
     */
    public record AncientMobPayload(boolean removed, UUID entityId, String mobId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AncientMobPayload> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("brivalix", "ancient_mob"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AncientMobPayload> CODEC = new StreamCodec<>() {
            @Override
            public AncientMobPayload decode(RegistryFriendlyByteBuf buf) {
                boolean removed = buf.readUnsignedByte() != 0;
                UUID uuid = new UUID(buf.readLong(), buf.readLong());
                int length = buf.readUnsignedShort();
                // The length is checked against 64 and the readable bytes before the array is
                // allocated.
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
                // Encoding enforces the same 64-byte limit as decoding.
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

    /**
     * The payload body is raw UTF-8 with no length prefix, capped at MAX_PAYLOAD_BYTES.
     */
    public record MenuPayload(String value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MenuPayload> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("brivalix", "menu"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MenuPayload> CODEC = new StreamCodec<>() {
            @Override
            public MenuPayload decode(RegistryFriendlyByteBuf buf) {
                // Takes every remaining byte, so the text must be the only content of the packet.
                int count = buf.readableBytes();
                if (count > MAX_PAYLOAD_BYTES) {
                    throw new IllegalArgumentException("Oversized BrivaLix menu payload");
                }
                byte[] bytes = new byte[count];
                buf.readBytes(bytes);
                return new MenuPayload(new String(bytes, StandardCharsets.UTF_8));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, MenuPayload packet) {
                byte[] bytes = packet.value.getBytes(StandardCharsets.UTF_8);
                if (bytes.length > MAX_PAYLOAD_BYTES) {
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

    /**
     * Full-screen leaderboard for one board id; it draws LEADERBOARD_ROWS each frame, and its
     * arrows only send LB_PAGE requests, leaving the shown page to the next committed snapshot.
     */
    private static final class LeaderboardScreen extends Screen {
        /**
         * Pixel size of the board textures; layout keeps their aspect ratio.
         */
        private static final int LEADERBOARD_TEXTURE_WIDTH = 971;
        private static final int LEADERBOARD_TEXTURE_HEIGHT = 1619;
        private final String id;
        private int panelLeft;
        private int panelTop;
        private int panelWidth;
        private int panelHeight;
        private int arrowY;
        private int leftArrowX;
        private int rightArrowX;

        LeaderboardScreen(String id) {
            super(Component.literal("BrivaLix Bestenliste"));
            this.id = id;
        }

        /**
         * The GUI scale is forced to 2 before super.init lays out anything.
         */
        @Override protected void init() { BrivaLixClient.lockCustomScreenGuiScale(Minecraft.getInstance()); super.init(); }

        /**
         * Unknown ids fall back to the kills texture.
         */
        private Identifier texture() {
            return switch (id) {
                case "DUEL" -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_duel.png");
                case "MONEY" -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_money.png");
                default -> Identifier.fromNamespaceAndPath("brivalix", "textures/gui/leaderboard_kills.png");
            };
        }

        /**
         * Fits the panel into the screen at the texture's aspect ratio, at most 760 px wide. For a
         * 960x540 GUI the height limit wins: (540 − 12) × 0.5998 ≈ 316 px wide, 527 px tall, left
         * 322, top 6.
         */
        private void layout() {
            float aspect = LEADERBOARD_TEXTURE_WIDTH / (float) LEADERBOARD_TEXTURE_HEIGHT;
            panelWidth = Math.max(1, Math.min(760, Math.min(width - 24, (int) ((height - 12) * aspect))));
            panelHeight = Math.max(1, Math.round(panelWidth / aspect));
            panelLeft = (width - panelWidth) / 2;
            panelTop = Math.max(6, (height - panelHeight) / 2);
            // Arrow centres sit at 87 % of the height and 32 % and 68 % of the width, matching the
            // arrows on the texture.
            arrowY = panelTop + panelHeight * 87 / 100;
            leftArrowX = panelLeft + panelWidth * 32 / 100;
            rightArrowX = panelLeft + panelWidth * 68 / 100;
        }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            // Recomputed every frame so a window resize takes effect at once.
            layout();
            g.fill(0, 0, width, height, 0x99080518);
            Identifier panelTexture = texture();
            g.blit(RenderPipelines.GUI_TEXTURED, panelTexture, panelLeft, panelTop, 0.0F, 0.0F, panelWidth, panelHeight,
                    LEADERBOARD_TEXTURE_WIDTH, LEADERBOARD_TEXTURE_HEIGHT,
                    LEADERBOARD_TEXTURE_WIDTH, LEADERBOARD_TEXTURE_HEIGHT);
            List<String> rows = LEADERBOARD_ROWS.getOrDefault(id, List.of());
            for (int i = 0; i < 10; i++) {
                // Ten slots start 33.1 % down the panel and are 5.33 % of its height apart.
                int centerY = panelTop + Math.round(panelHeight * (0.331f + i * 0.0533f));
                int rankCenterX = panelLeft + panelWidth * 22 / 100;
                int badgeLeft = rankCenterX - 19;
                int badgeTop = centerY - 10;
                // Colour by slot for empty slots; filled slots are coloured by their parsed rank
                // below.
                int rankColor = i == 0 ? 0xFFFFD45C : i == 1 ? 0xFF57E8FF : i == 2 ? 0xFFFF74D8 : 0xFFC69AFF;
                if (i < rows.size()) {
                    LeaderboardRow row = parseLeaderboardRow(rows.get(i));
                    rankColor = row.rank() == 1 ? 0xFFFFD45C : row.rank() == 2 ? 0xFF57E8FF : row.rank() == 3 ? 0xFFFF74D8 : 0xFFC69AFF;
                    g.fill(badgeLeft - 1, badgeTop - 1, badgeLeft + 39, badgeTop + 21, rankColor);
                    g.fill(badgeLeft, badgeTop, badgeLeft + 38, badgeTop + 20, 0xFF0B092C);
                    drawCenteredScaled(g, font, "#" + row.rank(), rankCenterX, centerY, rankColor, 1.55f);
                    int avatarX = panelLeft + panelWidth * 30 / 100;
                    int avatarSize = 24;
                    // A name of "—" marks an empty entry and gets no avatar.
                    if (!row.name().equals("—")) drawLeaderboardAvatar(g, row.name(), avatarX, centerY - avatarSize / 2, avatarSize);
                    int nameX = panelLeft + panelWidth * 35 / 100;
                    int valueRight = panelLeft + panelWidth * 83 / 100;
                    int valueMaxWidth = Math.max(20, panelWidth * 22 / 100);
                    String value = font.plainSubstrByWidth(row.value(), valueMaxWidth);
                    float labelScale = 1.65f;
                    int valueWidth = Math.round(font.width(value) * labelScale);
                    // Space between name and value is divided by the 1.65 label scale to get the
                    // unscaled width the name may use, at least 20 px.
                    int nameWidth = Math.max(20, Math.round((valueRight - nameX - valueWidth - 12) / labelScale));
                    String name = font.plainSubstrByWidth(row.name(), nameWidth);
                    int scaledTextY = centerY - Math.round(font.lineHeight * labelScale / 2f);
                    drawScaledText(g, font, name, nameX, scaledTextY, 0xFFF4EDFF, labelScale);
                    drawScaledText(g, font, value, valueRight - valueWidth, scaledTextY, rankColor, labelScale);
                }
            }
            // Pages are stored 0-based and shown 1-based, e.g. "Seite 1/3".
            int page = LEADERBOARD_PAGES.getOrDefault(id, 0) + 1;
            int pages = Math.max(1, LEADERBOARD_PAGE_COUNTS.getOrDefault(id, 1));
            String pageLabel = "Seite " + page + "/" + pages;
            int pageCenterY = panelTop + panelHeight * 87 / 100;
            int pageWidth = font.width(pageLabel) + 12;
            g.fill(width / 2 - pageWidth / 2, pageCenterY - 7, width / 2 + pageWidth / 2, pageCenterY + 8, 0xFF100A32);
            g.fill(width / 2 - pageWidth / 2, pageCenterY - 7, width / 2 + pageWidth / 2, pageCenterY - 6, 0xFF8A35D1);
            g.fill(width / 2 - pageWidth / 2, pageCenterY + 7, width / 2 + pageWidth / 2, pageCenterY + 8, 0xFF286CBF);
            g.centeredText(font, Component.literal(pageLabel), width / 2, pageCenterY - font.lineHeight / 2, 0xFFFF78E8);
        }

        @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mouseX = event.x();
            double mouseY = event.y();
            if (event.buttonInfo().button() == 0) {
                layout();
                // The arrow hit area is at least 14 px wide and 12 px tall on each side of its
                // centre and grows with the panel.
                int arrowRadiusX = Math.max(14, panelWidth * 7 / 100);
                int arrowRadiusY = Math.max(12, panelHeight * 2 / 100);
                String direction = null;
                if (Math.abs(mouseX - leftArrowX) <= arrowRadiusX && Math.abs(mouseY - arrowY) <= arrowRadiusY) direction = "PREVIOUS";
                else if (Math.abs(mouseX - rightArrowX) <= arrowRadiusX && Math.abs(mouseY - arrowY) <= arrowRadiusY) direction = "NEXT";
                // The page is not changed locally; the screen shows the new rows once the server
                // sends a new snapshot.
                if (direction != null) { send("LB_PAGE:" + id + ":" + direction); return true; }
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override public boolean isPauseScreen() {
            return false;
        }
    }

    /**
     * Shared screen for every menu page. init builds real Button widgets for input and records the
     * same rectangles in skinButtons; the render code draws custom art over those rectangles.
     * Instance fields hold the screen's own selection and input state.
     */
    private static final class GlowScreen extends Screen {
        private final String page;

        /**
         * Lets static packet handlers rebuild the widgets from the current data.
         */
        public void refreshWidgets() {
            rebuildWidgets();
        }
        /**
         * Index into CATEGORIES for the settings page.
         */
        private int category = 0;
        private int homePage = 0;
        private String selectedRtpDimension = "overworld";
        private String selectedHome = null;
        /**
         * Offer chosen on the product page; the confirm screen gets a copy of this reference.
         */
        private ShopOffer selectedOffer;
        private int offerPage = 0;
        private EditBox homeNameInput;
        private EditBox homeDescriptionInput;
        private EditBox clanPromptInput;
        /**
         * Non-null while the clan prompt is open; it decides which action submitClanPrompt sends
         * and replaces all other clan widgets.
         */
        private String clanPromptPrefix;
        /**
         * Values of the home editor; they survive rebuildWidgets because init refills the input
         * boxes from them.
         */
        private String editHomeName = "";
        private int editHomeIcon = 0;
        private String editHomeColor = "GREEN";
        private String editHomeVisibility = "PUBLIC";
        private String editHomeDescription = "";
        private String clanTab = "ÜBERSICHT";
        private String clanSelectedMember = "";
        private boolean clanEditingSecondary;
        private EditBox clanMessageInput;
        private EditBox clanAnnouncementInput;
        private EditBox claimPlayerInput;
        private EditBox claimAreaInput;
        private EditBox claimTpNameInput;
        /**
         * The three flag arrays are parallel: the same index gives the key, the tile title and the
         * help line.
         */
        private static final String[] CLAIM_FLAG_KEYS = {
            "PLAYER_ENTRY",
            "PVP",
            "REDSTONE",
            "PUBLIC_INTERACT",
            "PUBLIC_CONTAINERS",
            "MOB_SPAWNING",
            "FIRE_SPREAD",
            "TNT",
            "EXPLOSIONS",
            "ENDER_PEARLS"
        };
        private static final String[] CLAIM_FLAG_TITLES = {
            "Spielerzutritt",
            "PvP",
            "Redstone",
            "Öffentliche Interaktion",
            "Öffentliche Container",
            "Mob-Spawning",
            "Feuerausbreitung",
            "TNT",
            "Explosionen",
            "Enderperlen"
        };
        private static final String[] CLAIM_FLAG_HELP = {"Besucher sperren", "Spieler können kämpfen", "Mechanismen schalten", "Türen, Hebel, Knöpfe", "Kisten für Besucher", "Feindliche Mobs", "Feuer darf sich ausbreiten", "TNT darf explodieren", "Creeper & Explosionen", "Teleport per Perle"};
        private static final String[] HOME_COLORS = {"GREEN", "GOLD", "CYAN", "PURPLE", "RED"};

        GlowScreen(String page) {
            super(Component.literal("BRIVALIX " + page));
            this.page = page;
        }

        /**
         * On the clan page with the bridge, known clan commands become CLAN_ACTION packets and the
         * screen stays open; other commands there are dropped. Everywhere else the screen closes
         * and the text is sent as a chat command.
         */
        private void command(String cmd) {
            if (serverSupportsBridge && page.equals("CLAN")) {
                // Split on whitespace, e.g. "clan rank PlayerA co_leader" becomes RANK_NAME with
                // the Base64 name and "CO_LEADER".
                String[] parts = cmd.trim().split("\\s+");
                if (parts.length >= 3 && parts[0].equalsIgnoreCase("clan") && (parts[1].equalsIgnoreCase("accept") || parts[1].equalsIgnoreCase("decline"))) {
                    send("CLAN_ACTION:" + parts[1].toUpperCase(Locale.ROOT) + ":" + encodeClanValue(parts[2]));
                    send("CLAN");
                    rebuildWidgets();
                    return;
                }
                if (parts.length == 4 && parts[0].equalsIgnoreCase("clan") && parts[1].equalsIgnoreCase("rank")) {
                    send("CLAN_ACTION:RANK_NAME:" + encodeClanValue(parts[2]) + ":" + parts[3].toUpperCase(Locale.ROOT));
                    send("CLAN");
                    rebuildWidgets();
                    return;
                }
                if (parts.length >= 2 && parts[0].equalsIgnoreCase("clanhome")) {
                    // A single argument teleports to that clan home.
                    if (parts.length == 2) { send("CLAN_ACTION:HOME_TELEPORT:" + encodeClanValue(parts[1])); send("CLAN"); }
                    else if (parts[1].equalsIgnoreCase("del") && parts.length == 3) { send("CLAN_ACTION:TEXT:HOME_DELETE:" + encodeClanValue(parts[2])); send("CLAN"); }
                    else if (parts[1].equalsIgnoreCase("set")) { clanPromptPrefix = "/clanhome set "; }
                    else { send("CLAN"); }
                    rebuildWidgets();
                    return;
                }
                if (parts.length == 2 && parts[0].equalsIgnoreCase("clan")) {
                    // "clan top" also switches to the ranking tab; every two-word clan command
                    // asks for a fresh snapshot.
                    if (parts[1].equalsIgnoreCase("top")) setClanTab("ALLE CLANS");
                    send("CLAN");
                    return;
                }
                if (parts.length == 2 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanteams")) { send("CLAN_ACTION:DUEL_TEAMS_OPEN"); return; }
                if (parts.length == 4 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanteams") && parts[2].equalsIgnoreCase("queue") && Set.of("1","2").contains(parts[3])) { send("CLAN_ACTION:DUEL_TEAMS_QUEUE:" + parts[3]); return; }
                if (parts.length == 3 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanqueue")) { send("CLAN_ACTION:DUEL_QUEUE:" + parts[2]); return; }
                if (parts.length == 2 && parts[0].equalsIgnoreCase("duel") && parts[1].equalsIgnoreCase("clanleave")) { send("CLAN_ACTION:DUEL_LEAVE"); return; }
                // Unrecognised commands do nothing on the clan page while the bridge is active.
                return;
            }
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.gui.setScreen(null);
            if (client.player != null && client.player.connection != null) client.player.connection.sendCommand(cmd);
        }

        /**
         * Unpadded URL-safe Base64 contains no ':' or '=', so values cannot break the
         * colon-separated action fields.
         */
        private String encodeClanValue(String value) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * With the bridge on the clan page, leave, disband, kick and home delete are sent at once
         * and any other prefix opens the clan prompt; otherwise the chat opens with the prefix
         * typed in.
         */
        private void chatCommand(String prefix) {
            if (serverSupportsBridge && page.equals("CLAN")) {
                if (prefix.equals("/clan leave")) {
                    send("CLAN_ACTION:LEAVE");
                    requestClanSnapshot();
                    return;
                }
                if (prefix.equals("/clan disband")) {
                    send("CLAN_ACTION:DISBAND");
                    requestClanSnapshot();
                    return;
                }
                if (prefix.startsWith("/clan kick ")) {
                    send("CLAN_ACTION:KICK_NAME:" + encodeClanValue(prefix.substring("/clan kick ".length()).trim()));
                    send("CLAN");
                    rebuildWidgets();
                    return;
                }
                // "/clanhome del " without a name falls through and opens the prompt.
                if (prefix.startsWith("/clanhome del ") && !prefix.substring("/clanhome del ".length()).isBlank()) {
                    send("CLAN_ACTION:TEXT:HOME_DELETE:" + encodeClanValue(prefix.substring("/clanhome del ".length()).trim()));
                    send("CLAN");
                    rebuildWidgets();
                    return;
                }
                clanPromptPrefix = prefix;
                rebuildWidgets();
                return;
            }
            Minecraft.getInstance().gui.setScreen(new ChatScreen(prefix, false));
        }

        /**
         * Sends the prompt value as CLAN_ACTION:TEXT with the action chosen by the prefix; blank,
         * over-long or control-character input leaves the prompt open.
         */
        private void submitClanPrompt() {
            if (clanPromptInput == null || clanPromptPrefix == null) return;
            String value = clanPromptInput.getValue().trim();
            if (value.isBlank() || value.length() > 160 || value.chars().anyMatch(Character::isISOControl)) return;
            String action;
            if (clanPromptPrefix.startsWith("/clan create ")) action = "CREATE";
            else if (clanPromptPrefix.startsWith("/clan invite ")) action = "INVITE";
            else if (clanPromptPrefix.startsWith("/clan kick ")) action = "KICK_NAME";
            else if (clanPromptPrefix.startsWith("/clan bank ")) action = "BANK";
            else if (clanPromptPrefix.startsWith("/clanhome set ")) action = "HOME_SET";
            else if (clanPromptPrefix.startsWith("/clanhome del ")) action = "HOME_DELETE";
            else return;
            // Unpadded URL-safe Base64 keeps ':' in the value from splitting the message.
            String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
            send("CLAN_ACTION:TEXT:" + action + ":" + encoded);
            clanPromptPrefix = null;
            clanPromptInput = null;
            send("CLAN");
            rebuildWidgets();
        }

        /**
         * With the bridge, sends Base64 text after trimming whole code points from the end until
         * the UTF-8 form is at most 360 bytes; without it, sends a "clan msg" command.
         */
        private void sendClanChatMessage(String value) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            if (value.isBlank() || value.length() > 160 || client.player == null) return;
            if (serverSupportsBridge) {
                while (value.getBytes(StandardCharsets.UTF_8).length > 360) value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
                String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
                send("CLAN_CHAT_SEND:" + encoded);
                if (clanMessageInput != null) clanMessageInput.setValue("");
            } else {
                client.player.connection.sendCommand("clan msg " + value);
                if (clanMessageInput != null) clanMessageInput.setValue("");
            }
        }

        /**
         * Managers only; text is trimmed to 320 UTF-8 bytes like the chat message, and nothing is
         * sent without the bridge.
         */
        private void sendClanAnnouncement(String value) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            if (value.isBlank() || value.length() > 160 || client.player == null || !clanCanManage) return;
            if (serverSupportsBridge) {
                while (value.getBytes(StandardCharsets.UTF_8).length > 320) value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
                String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
                send("CLAN_ANNOUNCE_SEND:" + encoded);
                if (clanAnnouncementInput != null) clanAnnouncementInput.setValue("");
            }
        }

        /**
         * Opens a fresh HOME_EDIT screen preloaded from the stored home; a null name opens it for
         * a new home with defaults.
         */
        private void editHome(String name) {
            GlowScreen edit = new GlowScreen("HOME_EDIT");
            edit.selectedHome = name;
            edit.editHomeName = name == null ? "" : name;
            HomeData home = findHome(name);
            // homeIcon is used so a local icon choice wins over the server's value.
            edit.editHomeIcon = home == null ? 0 : homeIcon(home);
            edit.editHomeColor = home == null ? "GREEN" : home.color();
            edit.editHomeVisibility = home == null ? "PUBLIC" : home.visibility();
            edit.editHomeDescription = home == null ? "" : home.description();
            Minecraft.getInstance().gui.setScreen(edit);
        }

        /**
         * Opens the delete confirmation for this name; the home itself is looked up there.
         */
        private void confirmDelete(String name) {
            GlowScreen confirm = new GlowScreen("HOME_DELETE");
            confirm.selectedHome = name;
            Minecraft.getInstance().gui.setScreen(confirm);
        }

        /**
         * Bridge: sends the teleport action and closes the screen; otherwise runs "home <name>",
         * which also closes it.
         */
        private void teleportSelectedHome() {
            if (selectedHome == null) return;
            if (serverSupportsBridge) {
                send("HOME_ACTION:TELEPORT:" + selectedHome);
                Minecraft.getInstance().gui.setScreen(null);
            } else {
                command("home " + selectedHome);
            }
        }

        /**
         * First home whose name matches ignoring case; null for a null name or no match.
         */
        private static HomeData findHome(String name) {
            if (name == null) return null;
            return HOMES.stream().filter(home -> home.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        }

        /** Symbol eines Homes: die hier gewählte Vorgabe, sonst das vom Server. */
        private static int homeIcon(HomeData home) {
            return HOME_ICON_OVERRIDES.getOrDefault(home.name().toLowerCase(Locale.ROOT), home.icon());
        }

        /**
         * Typed text is saved first because rebuildWidgets recreates the input boxes; floorMod
         * wraps, so icon 0 minus 1 gives 3.
         */
        private void cycleEditIcon(int delta) {
            preserveHomeEditInputs();
            editHomeIcon = Math.floorMod(editHomeIcon + delta, HOME_ICONS.length);
            rebuildWidgets();
        }

        /**
         * Same save-then-rebuild order as cycleEditIcon; any number is folded into the valid
         * range.
         */
        private void chooseHomeIcon(int icon) {
            preserveHomeEditInputs();
            editHomeIcon = Math.floorMod(icon, HOME_ICONS.length);
            rebuildWidgets();
        }

        /**
         * Copies the current box contents into the fields init reads back.
         */
        private void preserveHomeEditInputs() {
            if (homeNameInput != null) editHomeName = homeNameInput.getValue();
            if (homeDescriptionInput != null) editHomeDescription = homeDescriptionInput.getValue();
        }

        /**
         * Applies the edited visuals to the stored home right away and saves the icon choice to
         * the config file.
         */
        private void updateLocalHomeVisual(String name) {
            if (name == null) return;
            HOME_ICON_OVERRIDES.put(name.toLowerCase(Locale.ROOT), editHomeIcon);
            for (int i = 0; i < HOMES.size(); i++) {
                HomeData home = HOMES.get(i);
                if (home.name().equalsIgnoreCase(name)) {
                    HOMES.set(i, home.withVisual(editHomeIcon, editHomeColor, editHomeVisibility, editHomeDescription));
                    break;
                }
            }
            saveHomeIconOverrides();
        }

        /**
         * Rectangle in unscaled layout coordinates, used only for drawing; the clickable Button
         * may be placed in scaled coordinates.
         */
        private record SkinButton(String label, int x, int y, int w, int h) {}

        private final List<SkinButton> skinButtons = new ArrayList<>();

        /**
         * Ten categories; the settings page uses the index to pick widgets and texts.
         */
        private static final String[] CATEGORIES = {
            "Chat",
            "Hinweise",
            "Privatsphäre",
            "Geld & Handel",
            "Anzeige & Welt",
            "Leistung",
            "Sprache",
            "Clan",
            "Benachrichtigungen",
            "Schnellzugriff"
        };

        /**
         * Sends name, icon, colour and visibility with a Base64 description so ':' in the text
         * cannot break the fields.
         */
        private void sendHomeVisual(String name) {
            if (name == null) return;
            updateLocalHomeVisual(name);
            if (serverSupportsBridge) {
                String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(editHomeDescription.getBytes(StandardCharsets.UTF_8));
                send("HOME_STYLE:" + name + ":" + editHomeIcon + ":" + editHomeColor + ":" + editHomeVisibility + ":" + encoded);
            }
        }

        /**
         * Saves a name of 1 to 24 of A-Z, a-z, 0-9, '_' or '-' and a description of at most 80
         * characters; with the bridge it sends create or rename, then the style, then reopens the
         * homes list. Without it, chat commands are used.
         */
        private void saveHome() {
            String value = homeNameInput == null ? "" : homeNameInput.getValue().trim();
            if (!value.matches("[A-Za-z0-9_-]{1,24}")) return;
            editHomeDescription = homeDescriptionInput == null ? editHomeDescription : homeDescriptionInput.getValue().trim();
            if (editHomeDescription.length() > 80) editHomeDescription = editHomeDescription.substring(0, 80);
            if (serverSupportsBridge) {
                if (selectedHome == null) send("HOME_ACTION:CREATE:" + value);
                else if (!selectedHome.equalsIgnoreCase(value)) send("RENAME_HOME:" + selectedHome + ":" + value);
                sendHomeVisual(value);
                open("HOMES");
            } else if (selectedHome == null) {
                command("sethome " + value);
                HOME_ICON_OVERRIDES.put(value.toLowerCase(Locale.ROOT), editHomeIcon);
                saveHomeIconOverrides();
            } else if (selectedHome.equalsIgnoreCase(value)) {
                sendHomeVisual(value);
                open("HOMES");
            } else {
                command("renamehome " + selectedHome + " " + value);
                updateLocalHomeVisual(value);
            }
        }

        /**
         * Reads the saved icon choices once per session; invalid numbers are skipped and the rest
         * are folded into the icon range.
         */
        private static void loadHomeIconOverrides() {
            if (homeIconOverridesLoaded) return;
            homeIconOverridesLoaded = true;
            var file = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("brivalix-home-icons.properties");
            if (!java.nio.file.Files.isRegularFile(file)) return;
            var properties = new java.util.Properties();
            try (var input = java.nio.file.Files.newInputStream(file)) {
                properties.load(input);
                for (String key : properties.stringPropertyNames()) {
                    try { HOME_ICON_OVERRIDES.put(key, Math.floorMod(Integer.parseInt(properties.getProperty(key)), HOME_ICONS.length)); } catch (NumberFormatException ignored) {}
                }
            } catch (IOException ignored) {}
        }

        /**
         * Writes all icon choices to the properties file, replacing its content; write errors are
         * ignored.
         */
        private static void saveHomeIconOverrides() {
            var file = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("brivalix-home-icons.properties");
            try {
                java.nio.file.Files.createDirectories(file.getParent());
                var properties = new java.util.Properties();
                HOME_ICON_OVERRIDES.forEach((key, value) -> properties.setProperty(key, Integer.toString(value)));
                try (var output = java.nio.file.Files.newOutputStream(file)) { properties.store(output, "BrivaLix Homes image choices"); }
            } catch (IOException ignored) {}
        }

        /**
         * With the bridge, the server toggles the key; without it, some keys map to chat commands
         * and the rest do nothing.
         */
        private void toggle(String key) {
            if (serverSupportsBridge) send("TOGGLE:" + key);
            else if (Minecraft.getInstance().player != null) {
                String action = switch (key) {
                    case "tpaFriendsOnly" -> "settings tpa toggle";
                    case "clanFriendsOnly" -> "settings clan toggle";
                    case "duelFriendsOnly" -> "settings duel toggle";
                    case "autoTpaClan" -> "settings autotpa-clan toggle";
                    case "mobSpawningEnabled" -> "settings mobs toggle";
                    case "moneyDisplay" -> "moneydisplay toggle";
                    case "clanMentionNotifications" -> "settings clan-mentions toggle";
                    case "autoNickEnabled" -> "settings autonick toggle";
                    default -> null;
                };
                if (action != null) command(action);
            }
        }
        /**
         * The "[AN]", "[AUS]" or "[?]" suffix is parsed again by the renderer to draw the switch.
         */
        private String status(String key) { return SETTINGS.containsKey(key) ? SETTINGS.get(key) ? "[AN]" : "[AUS]" : "[?]"; }
        /**
         * With the bridge, the server picks the next colour; without it, the list is cycled
         * locally and an unknown current colour gives index 0, "green".
         */
        private void cycleMoneyColor() {
            if (serverSupportsBridge) send("MONEY_COLOR_NEXT");
            else {
                List<String> colors = List.of("green", "aqua", "blue", "dark_aqua", "dark_blue", "dark_green", "yellow", "gold", "red", "dark_red", "light_purple", "dark_purple", "white", "gray", "dark_gray");
                int next = (colors.indexOf(moneyDisplayColor) + 1) % colors.size(); moneyDisplayColor = colors.get(next);
                command("moneydisplay color " + moneyDisplayColor); rebuildWidgets();
            }
        }
        /**
         * Only ALL counts as full; any other particle level is treated as reduced and switches
         * back to ALL.
         */
        private void toggleParticles() {
            Minecraft client = Minecraft.getInstance();
            boolean reduce = client.options.particles().get() == ParticleStatus.ALL;
            client.options.particles().set(reduce ? ParticleStatus.MINIMAL : ParticleStatus.ALL);
            rebuildWidgets();
        }
        /**
         * Nine clan tabs drawn as a vertical navigation list.
         */
        private static final String[] CLAN_TABS = {
                "ÜBERSICHT", "NEUIGKEITEN", "AUSSEHEN", "CLAN-CHAT", "MITGLIEDER", "CLAN-DUELL", "CLAN-HOME", "ALLE CLANS", "EINSTELLUNGEN"
        };
        /**
         * Parallel to CLAN_COLOR_RGB: the same index gives a colour's name and its opaque ARGB
         * value.
         */
        private static final String[] CLAN_COLORS = {
                "BLACK", "DARK_BLUE", "DARK_GREEN", "DARK_AQUA", "DARK_RED", "DARK_PURPLE", "GOLD", "GRAY",
                "DARK_GRAY", "BLUE", "GREEN", "AQUA", "RED", "LIGHT_PURPLE", "YELLOW", "WHITE"
        };
        private static final int[] CLAN_COLOR_RGB = {
                0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA,
                0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF
        };
        /**
         * The clan panel is at most 720x460 and centred; on a 960 px wide GUI, left is 120.
         */
        private int clanLeft() { return (width - Math.min(720, width - 20)) / 2; }
        private int clanTop() { return Math.max(8, (height - Math.min(460, height - 48)) / 2); }
        private int clanContentX() { return clanLeft() + 232; }
        private int clanContentW() { return Math.min(720, width - 20) - 270; }
        private int clanMemberListW() { return Math.max(150, (clanContentW() - 50) / 2); }
        private int clanRankPanelX() { return clanContentX() + clanMemberListW() + 34; }
        private int clanRankPanelW() { return clanContentW() - clanMemberListW() - 48; }
        private void requestClanSnapshot() { if (serverSupportsBridge) send("CLAN"); }
        private void setClanTab(String value) { clanTab = value; clanSelectedMember = ""; clanMessageInput = null; rebuildWidgets(); }
        /**
         * Shrinks a button by about 6 % of its width (at least 2 px) on each side and 2 px (1 px
         * below 24 px height) vertically, e.g. 160x24 becomes 140x20.
         */
        private int[] compactButtonBounds(int x, int y, int w, int h) {
            int insetX = Math.max(2, Math.round(w * 0.06F));
            int insetY = h >= 24 ? 2 : 1;
            // Shrink the button by a small inset on every side.
            return new int[] { x + insetX, y + insetY, Math.max(1, w - insetX * 2), Math.max(1, h - insetY * 2) };
        }
        /**
         * Moves a layout rectangle into the scaled content space used by the clan (0.86) and home
         * editor (0.88) pages, so real widgets sit where the transformed art is drawn.
         */
        private int[] screenContentBounds(int x, int y, int w, int h) {
            float scale = page.equals("CLAN") ? 0.86F : page.equals("HOME_EDIT") ? 0.88F : 1.0F;
            int shiftY = page.equals("CLAN") || page.equals("HOME_EDIT") ? -8 : 0;
            if (scale == 1.0F) return new int[] { x, y, w, h };
            int cx, cy;
            if (page.equals("CLAN")) {
                int fh = Math.min(460, height - 48);
                cx = clanLeft() + Math.min(720, width - 20) / 2; cy = clanTop() + fh / 2;
            } else {
                int fl = (width - Math.min(500, width - 16)) / 2;
                int ft = Math.max(8, (height - 410) / 2);
                cx = fl + 250; cy = ft + 205;
            }
            // Scales the offset from the content centre and adds the 8 px upward shift, matching
            // beginContentTransform.
            int nx = Math.round(cx + (x - cx) * scale);
            int ny = Math.round(cy + (y - cy) * scale) + shiftY;
            return new int[] { nx, ny, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)) };
        }
        private float contentScale() { return page.equals("CLAN") ? 0.86F : page.equals("HOME_EDIT") ? 0.88F : 1.0F; }
        private int contentShiftY() { return page.equals("CLAN") || page.equals("HOME_EDIT") ? -8 : 0; }
        private int[] contentCenter() {
            if (page.equals("CLAN")) { int fh = Math.min(460, height - 48); return new int[] { clanLeft() + Math.min(720, width - 20) / 2, clanTop() + fh / 2 }; }
            int fl = (width - Math.min(500, width - 16)) / 2, ft = Math.max(8, (height - 410) / 2);
            return new int[] { fl + 250, ft + 205 };
        }
        /**
         * Inverse of the content transform: the shift is removed and the offset divided by the
         * scale, so hover checks compare against unscaled layout rectangles.
         */
        private int[] virtualMouse(int mouseX, int mouseY) {
            float scale = contentScale(); int[] c = contentCenter();
            return scale == 1.0F ? new int[] { mouseX, mouseY } : new int[] { Math.round(c[0] + (mouseX - c[0]) / scale), Math.round(c[1] + (mouseY - c[1] - contentShiftY()) / scale) };
        }
        /**
         * Translate to the centre, scale, translate back: content scales around contentCenter and
         * then moves by contentShiftY.
         */
        private void beginContentTransform(GuiGraphicsExtractor g) {
            float scale = contentScale(); int[] c = contentCenter();
            g.pose().pushMatrix();
            g.pose().translate(c[0], c[1] + contentShiftY());
            g.pose().scale(scale, scale);
            g.pose().translate(-c[0], -c[1]);
        }
        private void endContentTransform(GuiGraphicsExtractor g) { g.pose().popMatrix(); }
        /**
         * Input box for claim names, limited to 96 characters.
         */
        private EditBox claimInputField(String narration, int x, int y, int w, int h) {
            EditBox field = new EditBox(font, x, y, w, h, Component.literal(narration));
            field.setMaxLength(96);
            addRenderableWidget(field);
            return field;
        }
        /**
         * Runs the prefix plus the trimmed value as a command; blank, over-long or
         * control-character values are ignored.
         */
        private void submitClaimInput(String prefix, EditBox box) {
            if (box == null) return;
            String value = box.getValue().trim();
            if (value.isBlank() || value.length() > 96 || value.chars().anyMatch(Character::isISOControl)) return;
            command(prefix + value);
        }
        /**
         * Adds the clickable Button at transformed bounds and records the unscaled rectangle for
         * drawing; home cards, the empty home slot and product tiles keep their full size, all
         * others are shrunk.
         */
        private void button(String label, int x, int y, int w, int h, Runnable action) {
            boolean card = label.startsWith("HOME_CARD:") || label.equals("HOME_EMPTY") || page.equals("SHOP_PRODUCTS") && label.isEmpty();
            int[] virtual = card ? new int[] { x, y, w, h } : compactButtonBounds(x, y, w, h);
            int[] bounds = screenContentBounds(virtual[0], virtual[1], virtual[2], virtual[3]);
            addRenderableWidget(Button.builder(Component.literal(label), b -> action.run()).bounds(bounds[0], bounds[1], bounds[2], bounds[3]).build());
            skinButtons.add(new SkinButton(label, virtual[0], virtual[1], virtual[2], virtual[3]));
        }

        /**
         * init is run again by every rebuild, so per-build lists and optional inputs are cleared
         * before super.init and the page's widgets are added afresh.
         */
        @Override protected void init() {
            lockCustomScreenGuiScale(Minecraft.getInstance());
            // Registers this screen as the one packet handlers rebuild.
            BrivaLixClient.visibleGlowScreen = this;
            skinButtons.clear();
            clanAnnouncementInput = null;
            claimTpNameInput = null;
            claimAreaInput = null;
            claimPlayerInput = null;
            super.init();
            // An open clan text prompt replaces all other clan widgets with a modal input.
            if (page.equals("CLAN") && clanPromptPrefix != null) {
                // The prompt sits inside the content area and is placed with the same transform as
                // the clan page.
                int clanWidth = Math.min(720, width - 20); int x = clanLeft(); int y = clanTop(); int modalX = x + 238;
                int modalY = y + 188; int modalW = clanWidth - 256;
                int[] promptBounds = screenContentBounds(modalX + 20, modalY + 58, modalW - 40, 24);
                clanPromptInput = new EditBox(font, promptBounds[0], promptBounds[1], promptBounds[2], promptBounds[3],
                        Component.literal("Eingabe"));
                // Clan names are limited to 20 characters, other prompt values to 160.
                clanPromptInput.setMaxLength(clanPromptPrefix.startsWith("/clan create ") ? 20 : 160);
                addRenderableWidget(clanPromptInput);
                button("CLAN_PROMPT_SEND", modalX + 20, modalY + 100, (modalW - 50) / 2, 27, this::submitClanPrompt);
                button("CLAN_PROMPT_CANCEL", modalX + 30 + (modalW - 50) / 2, modalY + 100, (modalW - 50) / 2,
                        27, () -> { clanPromptPrefix = null; clanPromptInput = null; rebuildWidgets(); });
                return;
            }
            // The three home pages share a taller 410 px layout with less side margin.
            boolean homesPage = page.equals("HOMES") || page.equals("HOME_EDIT") || page.equals("HOME_DELETE");
            int w = Math.min(500, width - (homesPage ? 16 : 24));
            int pageHeight = homesPage ? 410 : page.equals("CLAIMS") || page.equals("CLAIM_FLAGS") ? 304 : 300;
            int left = (width - w) / 2; int top = Math.max(8, (height - pageHeight) / 2);
            if (page.equals("CLAIMS")) {
                // Two equal columns with an 8 px gap, at most 360 px wide in total.
                int bw = Math.min(360, w - 56); int bx = left + (w - bw) / 2; int gap = 8; int half = (bw - gap) / 2;
                button("CHUNK CLAIMEN", bx, top + 84, half, 23, () -> command("chunk claim"));
                button("CHUNK FREIGEBEN", bx + half + gap, top + 84, half, 23, () -> command("chunk unclaim"));
                button("GEBIET BENENNEN", bx, top + 111, half, 23, () -> chatCommand("/chunk name "));
                button("FLAGS / SCHUTZ", bx + half + gap, top + 111, half, 23, () -> {
                    if (serverSupportsBridge) open("CLAIM_FLAGS"); else command("chunk flags");
                });
                button("ZUM EIGENEN PLOT", bx, top + 138, bw, 22, () -> command("chunk tp"));

                // Each input box leaves 120 px on its right for a 112 px action button.
                int inputW = bw - 120, actionW = 112, inputX = bx;
                claimPlayerInput = claimInputField("Spieler- oder Plot-TP-Name", inputX, top + 171, inputW, 21);
                button("BESUCHEN", inputX + inputW + 8, top + 171, actionW, 21,
                        () -> submitClaimInput("chunk tp ", claimPlayerInput));

                claimAreaInput = claimInputField("Gebietsname für /clan visit", inputX, top + 208, inputW, 21);
                button("GEBIET BESUCHEN", inputX + inputW + 8, top + 208, actionW, 21,
                        () -> submitClaimInput("clan visit ", claimAreaInput));

                claimTpNameInput = claimInputField("Dein persönlicher Plot-TP-Name", inputX, top + 245, inputW, 21);
                button("SPEICHERN", inputX + inputW + 8, top + 245, actionW, 21,
                        () -> submitClaimInput("chunk tpname ", claimTpNameInput));
                button("SCHLIESSEN", bx, top + 278, bw, 21, this::onClose);
            } else if (page.equals("CLAIM_FLAGS")) {
                // Four columns of 47 px tiles; ten flags make rows of 4, 4 and 2.
                int columns = 4, gap = 5, cellW = (w - 32 - gap * (columns - 1)) / columns, cellH = 47;
                for (int i = 0; i < CLAIM_FLAG_KEYS.length; i++) {
                    String key = CLAIM_FLAG_KEYS[i]; int col = i % columns, row = i / columns;
                    button("CLAIM_FLAG:" + key, left + 10 + col * (cellW + gap), top + 87 + row * (cellH + 5), cellW, cellH, () -> {
                        // A click only sends a request when the player may manage flags; the tile
                        // changes only when new state arrives.
                        if (serverSupportsBridge && claimFlagsCanManage) send("CLAIM_FLAG:" + key);
                    });
                }
                int controlW = (w - 32 - 12) / 3;
                button("FLAGS AKTUALISIEREN", left + 10, top + 256, controlW, 21, () -> send("CLAIM_FLAGS"));
                button("ZURÜCK ZU CLAIMS", left + 16 + controlW, top + 256, controlW, 21, () -> open("CLAIMS"));
                button("SCHLIESSEN", left + 22 + (controlW + 6) * 2, top + 256, controlW, 21, this::onClose);
            } else if (page.equals("MENU")) {
                // Main menu; the admin shop falls back to "/shards" without the bridge.
                int bw = Math.min(260, w - 32); int bx = left + (w - bw) / 2;
                button("HOMES", bx, top + 78, bw, 38, () -> open("HOMES"));
                button("EINSTELLUNGEN", bx, top + 128, bw, 38, () -> open("SETTINGS"));
                button("ZUFALLSTELEPORT", bx, top + 178, bw, 38, () -> open("RTP"));
                int half = (bw - 8) / 2;
                button("ADMINSHOP", bx, top + 215, bw, 22, () -> {
                    if (serverSupportsBridge) open("ADMINSHOP"); else command("shards");
                });
                button("SHOP", bx, top + 242, half, 22, () -> command("shop"));
                button("AUKTIONSHAUS", bx + half + 8, top + 242, half, 22, () -> command("ah"));
                button("SCHLIESSEN", bx, top + 269, bw, 22, this::onClose);
            } else if (page.equals("ADMINSHOP")) {
                // The brand decides the four categories, laid out as a 2x2 grid of 80 px tall
                // tiles.
                if (serverBrand.equals("SMP")) {
                    int cw = (w - 32) / 2; int ch = 80;
                    String[] names = {"SPAWNER", "HOME-UPGRADES", "ORDER-PLÄTZE", "AUKTIONSHAUS"};
                    String[] actions = {"SPAWNER", "HOME", "ORDER", "AUCTION"};
                    for (int i = 0; i < 4; i++) {
                        String selected = actions[i]; int x = left + 10 + (i % 2) * (cw + 12);
                        int y = top + 68 + (i / 2) * 88;
                        button(names[i], x, y, cw, ch, () -> {
                            // Sets the category, asks for its offers and opens the product page.
                            if (serverSupportsBridge) { shopCategory = selected; send("SHOP_LIST:" + selected); open("SHOP_PRODUCTS"); }
                        });
                    }
                } else {
                    int cw = (w - 32) / 2; int ch = 80;
                    String[] names = {"SPAWNER", "HOME-UPGRADES", "CLAIMS", "CHESTSHOP"};
                    String[] actions = {"SPAWNER", "HOME", "CLAIM", "CHESTSHOP"};
                    for (int i = 0; i < 4; i++) {
                        String selected = actions[i]; int x = left + 10 + (i % 2) * (cw + 12);
                        int y = top + 68 + (i / 2) * 88;
                        button(names[i], x, y, cw, ch, () -> {
                            if (serverSupportsBridge) { shopCategory = selected; send("SHOP_LIST:" + selected); open("SHOP_PRODUCTS"); }
                        });
                    }
                }
                button("ZURÜCK", left + 12, top + 250, w - 24, 22, () -> open("MENU"));
            } else if (page.equals("SHOP_PRODUCTS")) {
                // Four tiles per page, 121 px apart; the renderer finds each tile's offer from its
                // x position.
                int first = offerPage * 4;
                for (int i = first; i < Math.min(first + 4, SHOP_OFFERS.size()); i++) {
                    ShopOffer offer = SHOP_OFFERS.get(i); int x = left + 12 + (i - first) * 121;
                    button("", x, top + 70, 111, 82, () -> { selectedOffer = offer; refreshWidgets(); });
                }
                button("<", left + 12, top + 158, 42, 21, () -> { offerPage = Math.max(0, offerPage - 1); selectedOffer = null; refreshWidgets(); });
                button(">", left + w - 54, top + 158, 42, 21, () -> {
                    // The last page index is (size - 1) / 4, so nine offers give pages 0 to 2.
                    offerPage = Math.min(Math.max(0, (SHOP_OFFERS.size() - 1) / 4), offerPage + 1);
                    selectedOffer = null; refreshWidgets();
                });
                button("KAUFEN", left + 266, top + 204, 206, 30, () -> {
                    if (selectedOffer == null) return;
                    GlowScreen confirm = new GlowScreen("SHOP_CONFIRM"); confirm.selectedOffer = selectedOffer;
                    Minecraft.getInstance().gui.setScreen(confirm);
                });
                button("ZURÜCK ZUM SHOP", left + 10, top + 251, w - 20, 22, () -> open("ADMINSHOP"));
            } else if (page.equals("SHOP_CONFIRM")) {
                // The confirm button is added only when an offer was passed in; buying asks for
                // the list again and returns to it.
                ShopOffer offer = selectedOffer;
                if (offer != null) button("KAUF BESTÄTIGEN", left + 40, top + 145, w - 80, 30, () -> {
                    send("SHOP_BUY:" + offer.category() + ":" + offer.id());
                    shopCategory = offer.category(); send("SHOP_LIST:" + offer.category()); open("SHOP_PRODUCTS");
                });
                button("ABBRECHEN", left + 40, top + 200, w - 80, 28, () -> open("SHOP_PRODUCTS"));
            } else if (page.equals("RTP")) {
                // Four dimension cards; their labels and art are drawn by renderRtpScreen from the
                // button positions.
                String[] worlds = {"overworld", "nether", "end", "random"};
                for (int i = 0; i < 4; i++) {
                    String world = worlds[i]; int cw = (w - 38) / 4;
                    button("", left + 10 + i * (cw + 6), top + 73, cw, 110, () -> selectedRtpDimension = world);
                }
                // "random" picks one of the first three worlds at click time.
                button("", left + 10, top + 231, 116, 29, () -> { String target = selectedRtpDimension; if (target.equals("random")) target = worlds[ThreadLocalRandom.current().nextInt(3)]; command("rtp " + target); });
                button("", left + 133, top + 231, 106, 29, () -> open("RTP_QUEUE"));
                // Cycles the selection overworld → nether → end → random → overworld.
                button("", left + 246, top + 231, 120, 29, () -> selectedRtpDimension = switch (selectedRtpDimension) { case "overworld" -> "nether"; case "nether" -> "end"; case "end" -> "random"; default -> "overworld"; });
                button("", left + 373, top + 231, 117, 29, this::onClose);
            } else if (page.equals("RTP_QUEUE")) {
                String[] worlds = {"overworld", "nether", "end", "random"};
                for (int i = 0; i < 4; i++) {
                    String world = worlds[i]; int cw = (w - 38) / 4;
                    button("", left + 10 + i * (cw + 6), top + 73, cw, 110, () -> command("rtp duel " + world));
                }
                button("", left + 10, top + 231, 232, 29, () -> command("rtp duel leave"));
                button("", left + 249, top + 231, 241, 29, () -> open("RTP"));
            } else if (page.equals("HOMES")) {
                // Eight homes per page, so nine homes give two pages; the page is clamped in case
                // the list shrank.
                int pageCount = Math.max(1, (HOMES.size() + 7) / 8); homePage = Math.max(0, Math.min(homePage, pageCount - 1));
                for (int i = 0; i < 8; i++) {
                    int index = homePage * 8 + i; int x = left + 13 + (i % 4) * 119; int y = top + 78 + (i / 4) * 120;
                    if (index < HOMES.size()) {
                        HomeData home = HOMES.get(index); String name = home.name();
                        button("HOME_CARD:" + name, x, y, 113, 80, () -> { selectedHome = name; rebuildWidgets(); });
                        button("HOME_CARD_TP:" + name, x + 5, y + 84, 31, 22, () -> { selectedHome = name; teleportSelectedHome(); });
                        button("HOME_CARD_EDIT:" + name, x + 41, y + 84, 31, 22, () -> editHome(name));
                        button("HOME_CARD_DEL:" + name, x + 77, y + 84, 31, 22, () -> confirmDelete(name));
                    } else if (index == HOMES.size()) {
                        button("HOME_EMPTY", x, y, 113, 112, () -> editHome(null));
                    }
                }
                button("HOME_PREV", left + 14, top + 326, 128, 34, () -> { homePage = Math.max(0, homePage - 1); rebuildWidgets(); });
                button("HOME_CREATE", left + 151, top + 326, 198, 34, () -> editHome(null));
                button("HOME_NEXT", left + 358, top + 326, 128, 34, () -> { homePage = Math.min(Math.max(0, (HOMES.size() - 1) / 8), homePage + 1); rebuildWidgets(); });
            } else if (page.equals("HOME_EDIT")) {
                // The boxes are drawn outside the content transform, so their bounds are converted
                // here to match the scaled art.
                int[] nameBounds = screenContentBounds(left + 24, top + 94, 220, 23);
                homeNameInput = new EditBox(font, nameBounds[0], nameBounds[1], nameBounds[2], nameBounds[3], Component.literal("Home-Name"));
                // Refilled from the fields so a rebuild keeps the typed text.
                homeNameInput.setMaxLength(24); homeNameInput.setValue(editHomeName); addRenderableWidget(homeNameInput);
                int[] descriptionBounds = screenContentBounds(left + 270, top + 150, 220, 22);
                homeDescriptionInput = new EditBox(font, descriptionBounds[0], descriptionBounds[1], descriptionBounds[2], descriptionBounds[3], Component.literal("Beschreibung"));
                homeDescriptionInput.setMaxLength(80); homeDescriptionInput.setValue(editHomeDescription); addRenderableWidget(homeDescriptionInput);
                button("ICON_PREV", left + 24, top + 186, 48, 25, () -> cycleEditIcon(-1));
                button("ICON_NEXT", left + 146, top + 186, 48, 25, () -> cycleEditIcon(1));
                for (int i = 0; i < HOME_COLORS.length; i++) {
                    String color = HOME_COLORS[i];
                    button("COLOR:" + color, left + 24 + i * 43, top + 137, 37, 24, () -> {
                        preserveHomeEditInputs(); editHomeColor = color; rebuildWidgets();
                    });
                }
                button("VISIBILITY", left + 270, top + 95, 190, 25, () -> {
                    preserveHomeEditInputs(); editHomeVisibility = editHomeVisibility.equals("PUBLIC") ? "PRIVATE" : "PUBLIC"; rebuildWidgets();
                });
                // One template button per icon texture, four per row.
                for (int i = 0; i < HOME_ICONS.length; i++) {
                    int icon = i; int x = left + 24 + (i % 4) * 54; int y = top + 250 + (i / 4) * 34;
                    button("TEMPLATE:" + icon, x, y, 48, 29, () -> chooseHomeIcon(icon));
                }
                button("HOME_SAVE", left + 18, top + 365, 220, 28, this::saveHome);
                button("HOME_EDIT_DELETE", left + 244, top + 365, 110, 28, () -> { if (selectedHome != null) confirmDelete(selectedHome); });
                button("HOME_EDIT_BACK", left + 361, top + 365, 122, 28, () -> open("HOMES"));
            } else if (page.equals("HOME_DELETE")) {
                // Bridge: deletes and reopens the list; otherwise "delhome" runs and closes the
                // screen.
                button("HOME_DELETE_CONFIRM", left + 37, top + 336, 206, 34, () -> {
                    if (selectedHome != null) {
                        if (serverSupportsBridge) { send("HOME_ACTION:DELETE:" + selectedHome); open("HOMES"); }
                        else command("delhome " + selectedHome);
                    }
                });
                button("HOME_DELETE_CANCEL", left + 257, top + 336, 206, 34, () -> open("HOMES"));
            } else if (page.equals("CLAN")) {
                int x = clanLeft(); int y = clanTop(); int clanWidth = Math.min(720, width - 20);
                // Nine tab buttons, 24 px tall and 5 px apart, starting 142 px below the panel
                // top.
                int navX = x + 43, navY = y + 142, navW = 160, navH = 24, navGap = 5;
                for (int i = 0; i < CLAN_TABS.length; i++) {
                    String tab = CLAN_TABS[i];
                    button(tab, navX, navY + i * (navH + navGap), navW, navH, () -> {
                        // The settings tab asks for settings so its status labels can fill in.
                        if (tab.equals("EINSTELLUNGEN") && serverSupportsBridge) send("SETTINGS");
                        setClanTab(tab);
                    });
                }
                int contentX = x + 232, contentW = clanWidth - 270;
                // Each tab adds only its own widgets; the shared close button is added after the
                // page branches.
                switch (clanTab) {
                    case "ÜBERSICHT" -> {
                        if (clanName.isBlank()) {
                            button("CLAN ERSTELLEN", contentX + 25, y + 182, contentW - 50, 34, () -> chatCommand("/clan create "));
                            button("EINLADUNGEN ANSEHEN", contentX + 25, y + 228, contentW - 50, 32, () -> setClanTab("MITGLIEDER"));
                        } else {
                            button("CLAN_NEWS_CARD", contentX + 16, y + 232, contentW - 32, 38, () -> setClanTab("NEUIGKEITEN"));
                            // Shows the invitations button when there are invitations, else an
                            // invite button for the owner.
                            if (clanIsOwner || !CLAN_INVITATIONS.isEmpty()) {
                                if (!CLAN_INVITATIONS.isEmpty()) button("EINLADUNGEN (" + CLAN_INVITATIONS.size() + ")", contentX + 20, y + 320, 190, 28, () -> setClanTab("MITGLIEDER"));
                                else button("SPIELER EINLADEN", contentX + 20, y + 320, 190, 28, () -> chatCommand("/clan invite "));
                            }
                            button("CLAN-HOMES ANSEHEN", contentX + 220, y + 320, 190, 28, () -> setClanTab("CLAN-HOME"));
                            button("CLANBANK BEFEHLE", contentX + 20, y + 355, 190, 24, () -> chatCommand("/clan bank "));
                            button("CLAN-LEVEL / TOP", contentX + 220, y + 355, 190, 24, () -> command("clan top"));
                        }
                        button("AKTUALISIEREN", contentX + contentW - 112, y + 145, 96, 22, this::requestClanSnapshot);
                    }
                    case "NEUIGKEITEN" -> {
                        // Only managers get the announcement box and its send button.
                        if (clanCanManage) {
                            int[] annBounds = screenContentBounds(contentX + 18, y + 350, contentW - 138, 23);
                            clanAnnouncementInput = new EditBox(font, annBounds[0], annBounds[1], annBounds[2], annBounds[3], Component.literal("Neue Clan-Ankündigung"));
                            clanAnnouncementInput.setMaxLength(160); addRenderableWidget(clanAnnouncementInput);
                            button("ANKÜNDIGUNG SENDEN", contentX + contentW - 112, y + 350, 112, 23, () -> sendClanAnnouncement(clanAnnouncementInput == null ? "" : clanAnnouncementInput.getValue().trim()));
                        }
                        button("AKTUALISIEREN", contentX + contentW - 112, y + 145, 96, 22, this::requestClanSnapshot);
                    }
                    case "AUSSEHEN" -> {
                        button("CLAN_COLOR_TARGET", contentX + 18, y + 211, contentW - 36, 24, () -> {
                            // Without style permission the target always falls back to the primary
                            // colour.
                            if (!clanName.isBlank()) { if (clanCanStyle) clanEditingSecondary = !clanEditingSecondary; else clanEditingSecondary = false; rebuildWidgets(); }
                        });
                        for (int i = 0; i < CLAN_COLORS.length; i++) {
                            String color = CLAN_COLORS[i]; int col = i % 8; int row = i / 8;
                            // 16 swatches in two rows of eight; clicks send to the primary or
                            // secondary target and need style permission.
                            button("CLAN_COLOR:" + color, contentX + 23 + col * 50, y + 242 + row * 31, 46, 25, () -> {
                                if (!clanName.isBlank() && clanCanStyle) send((clanEditingSecondary ? "CLAN_STYLE_SECONDARY:" : "CLAN_COLOR:") + color);
                            });
                        }
                        button("CLAN_STYLE_TOGGLE:GRADIENT", contentX + 18, y + 310, contentW - 36, 24, () -> { if (clanCanStyle) send("CLAN_STYLE_TOGGLE:GRADIENT"); });
                        int styleW = (contentW - 44) / 3;
                        button("CLAN_STYLE_TOGGLE:BOLD", contentX + 18, y + 342, styleW, 24, () -> { if (clanCanStyle) send("CLAN_STYLE_TOGGLE:BOLD"); });
                        button("CLAN_STYLE_TOGGLE:ITALIC", contentX + 27 + styleW, y + 342, styleW, 24, () -> { if (clanCanStyle) send("CLAN_STYLE_TOGGLE:ITALIC"); });
                        button("CLAN_STYLE_TOGGLE:UNDERLINED", contentX + 36 + styleW * 2, y + 342, styleW, 24, () -> { if (clanCanStyle) send("CLAN_STYLE_TOGGLE:UNDERLINED"); });
                    }
                    case "CLAN-CHAT" -> {
                        int[] chatBounds = screenContentBounds(contentX + 25, y + 352, contentW - 50, 24);
                        clanMessageInput = new EditBox(font, chatBounds[0], chatBounds[1], chatBounds[2], chatBounds[3], Component.literal("Clan-Nachricht"));
                        clanMessageInput.setMaxLength(160); addRenderableWidget(clanMessageInput);
                        button("NACHRICHT SENDEN", contentX + 25, y + 383, contentW - 50, 27, () -> {
                            String value = clanMessageInput == null ? "" : clanMessageInput.getValue().trim();
                            if (!value.isEmpty()) sendClanChatMessage(value);
                        });
                    }
                    case "MITGLIEDER" -> {
                        // At most six members get buttons; clicking a selected member again clears
                        // the selection.
                        int count = Math.min(6, CLAN_MEMBERS.size());
                        for (int i = 0; i < count; i++) {
                            ClanMember member = CLAN_MEMBERS.get(i);
                            button("CLAN_MEMBER:" + member.name(), contentX + 18, y + 160 + i * 31, clanMemberListW(), 27, () -> { clanSelectedMember = clanSelectedMember.equals(member.name()) ? "" : member.name(); rebuildWidgets(); });
                        }
                        if (clanName.isBlank()) {
                            // Without a clan, the first four invitations get join and decline
                            // buttons, which command turns into CLAN_ACTION packets.
                            for (int i = 0; i < Math.min(4, CLAN_INVITATIONS.size()); i++) {
                                String invite = CLAN_INVITATIONS.get(i);
                                button("BEITRETEN: " + invite, contentX + 20, y + 300 + i * 34, (contentW - 46) / 2, 28, () -> command("clan accept " + invite));
                                button("ABLEHNEN", contentX + 26 + (contentW - 46) / 2, y + 300 + i * 34, (contentW - 46) / 2, 28, () -> command("clan decline " + invite));
                            }
                        } else if (clanSelectedMember.isBlank()) {
                            if (clanIsOwner) button("SPIELER EINLADEN", contentX + 20, y + 378, (contentW - 46) / 2, 28, () -> chatCommand("/clan invite "));
                            if (!CLAN_INVITATIONS.isEmpty()) {
                                button("EINLADUNGEN ANSEHEN (" + CLAN_INVITATIONS.size() + ")", contentX + 26 + (contentW - 46) / 2, y + 378, (contentW - 46) / 2, 28, () -> setClanTab("ÜBERSICHT"));
                            }
                        } else {
                            ClanMember selected = CLAN_MEMBERS.stream().filter(m -> m.name().equals(clanSelectedMember)).findFirst().orElse(null);
                            // Rank buttons appear only for managers and not for the leader;
                            // CO-LEADER only for the owner, and the other buttons shift so the
                            // grid stays filled.
                            if (clanCanManage && selected != null && !selected.leader()) {
                                int panelX = clanRankPanelX();
                                int panelW = clanRankPanelW();
                                int colW = (panelW - 24) / 2;
                                int firstX = panelX + 8;
                                int secondX = firstX + colW + 8;
                                if (clanIsOwner) button("CO-LEADER", firstX, y + 210, colW, 27, () -> command("clan rank " + clanSelectedMember + " co_leader"));
                                button("ASSASSIN", clanIsOwner ? secondX : firstX, y + 210, colW, 27, () -> command("clan rank " + clanSelectedMember + " assassin"));
                                button("BUILDER", clanIsOwner ? firstX : secondX, y + 244, colW, 27, () -> command("clan rank " + clanSelectedMember + " builder"));
                                button("MEMBER", clanIsOwner ? secondX : firstX, y + 244, colW, 27, () -> command("clan rank " + clanSelectedMember + " member"));
                                button("NEWCOMER", firstX, y + 278, panelW - 16, 27, () -> command("clan rank " + clanSelectedMember + " newcomer"));
                                button("ENTFERNEN", firstX, y + 312, panelW - 16, 27, () -> chatCommand("/clan kick " + clanSelectedMember));
                            }
                        }
                    }
                    case "CLAN-DUELL" -> {
                        button("TEAMS VERWALTEN (1v1 / 2v2 / 3v3)", contentX + 20, y + 245, contentW - 40, 30, () -> command("duel clanteams"));
                        button("CLAN-TEAM 1 IN QUEUE", contentX + 20, y + 282, contentW - 40, 30, () -> command("duel clanteams queue 1"));
                        button("CLAN-TEAM 2 IN QUEUE", contentX + 20, y + 319, contentW - 40, 28, () -> command("duel clanteams queue 2"));
                        button("CLAN-DUELL QUEUE VERLASSEN", contentX + 20, y + 354, contentW - 40, 26, () -> command("duel clanleave"));
                    }
                    case "CLAN-HOME" -> {
                        if (!clanName.isBlank()) {
                            // At most five clan homes, each with teleport and delete buttons.
                            for (int i = 0; i < Math.min(5, CLAN_HOMES.size()); i++) {
                                ClanHomeData home = CLAN_HOMES.get(i);
                                button("CLAN_HOME:" + home.name(), contentX + 18, y + 160 + i * 43, contentW - 120, 32, () -> command("clanhome " + home.name()));
                                button("CLAN_HOME_DELETE:" + home.name(), contentX + contentW - 94, y + 160 + i * 43, 76, 32, () -> chatCommand("/clanhome del " + home.name()));
                            }
                        }
                        if (!clanName.isBlank()) button("CLAN-HOME ERSTELLEN", contentX + 20, y + 375, (contentW - 46) / 2, 28, () -> chatCommand("/clanhome set "));
                        button("CLAN-HOMES AKTUALISIEREN", contentX + 26 + (contentW - 46) / 2, y + 375, (contentW - 46) / 2, 28, this::requestClanSnapshot);
                    }
                    case "ALLE CLANS" -> button("RANGLISTE AKTUALISIEREN", contentX + 20, y + 390, contentW - 40, 24, this::requestClanSnapshot);
                    case "EINSTELLUNGEN" -> {
                        button("CLAN-CHAT " + status("clanChatVisible"), contentX + 20, y + 183, contentW - 40, 30, () -> toggle("clanChatVisible"));
                        button("EINLADUNGEN NUR FREUNDE " + status("clanFriendsOnly"), contentX + 20, y + 220, contentW - 40, 30, () -> toggle("clanFriendsOnly"));
                        // Opens the settings page on the "Clan" category (index 7) and asks for
                        // current values.
                        button("ZUR EINSTELLUNGEN-SEITE", contentX + 20, y + 257, contentW - 40, 28, () -> {
                            GlowScreen settings = new GlowScreen("SETTINGS");
                            settings.category = 7;
                            Minecraft.getInstance().gui.setScreen(settings);
                            if (serverSupportsBridge) send("SETTINGS");
                        });
                    }
                }
                // Owners get disband, everyone else leave; both go through chatCommand.
                if (!clanName.isBlank() && clanTab.equals("EINSTELLUNGEN")) {
                    button("CLAN VERLASSEN / AUFLÖSEN", contentX + 20, y + 390, contentW - 40, 25,
                            () -> chatCommand(clanIsOwner ? "/clan disband" : "/clan leave"));
                }
            } else {
                // Settings page: a sidebar of the ten categories plus the widgets of the chosen
                // category.
                int sidebar = Math.min(145, w / 3);
                for (int i = 0; i < CATEGORIES.length; i++) {
                    int index = i; button(CATEGORIES[i], left + 8, top + 39 + i * 20, sidebar - 12, 18, () -> { category = index; rebuildWidgets(); });
                }
                button("STATUS AKTUALISIEREN", left + sidebar + 8, top + 74, w - sidebar - 16, 26, () -> {
                    if (serverSupportsBridge) send("SETTINGS"); else command("settings status");
                });
                if (category == 0) button("SPIELERCHAT " + status("chatVisible"), left + sidebar + 8, top + 113, w - sidebar - 16, 25, () -> toggle("chatVisible"));
                if (category == 1) button("EINLOGG-HINWEISE " + status("hintsVisible"), left + sidebar + 8, top + 113, w - sidebar - 16, 25, () -> toggle("hintsVisible"));
                if (category == 2) {
                    int areaX = left + sidebar + 8; int areaW = w - sidebar - 16;
                    button("TPA: FREUNDE " + status("tpaFriendsOnly"), areaX, top + 101, areaW, 24, () -> toggle("tpaFriendsOnly"));
                    button("CLAN: FREUNDE " + status("clanFriendsOnly"), areaX, top + 127, areaW, 24, () -> toggle("clanFriendsOnly"));
                    button("DUELL: FREUNDE " + status("duelFriendsOnly"), areaX, top + 153, areaW, 24, () -> toggle("duelFriendsOnly"));
                    button("FREUNDE VERWALTEN", areaX, top + 179, areaW, 24, () -> command("friend"));
                    button("AUTO-TPA CLAN " + status("autoTpaClan"), areaX, top + 205, areaW, 24, () -> toggle("autoTpaClan"));
                    button("AUTO-NICK AUF DIESEM SERVER " + status("autoNickEnabled"), areaX, top + 231, areaW, 20, () -> toggle("autoNickEnabled"));
                }
                if (category == 3) {
                    int areaX = left + sidebar + 8; int areaW = w - sidebar - 16;
                    // Both money options need a permission key from the settings snapshot and are
                    // locked until it arrives.
                    boolean canToggle = SETTINGS.getOrDefault("canToggleMoneyDisplay", false); boolean canColor = SETTINGS.getOrDefault("canSetMoneyColor", false);
                    button("MONEY DISPLAY" + (canToggle ? "" : " (GESPERRT)") + " " + status("moneyDisplay"), areaX, top + 113, areaW, 25, () -> { if (canToggle) toggle("moneyDisplay"); });
                    button("GELDFARBE: " + moneyDisplayColor.toUpperCase(Locale.ROOT) + (canColor ? "" : " (GESPERRT)"), areaX, top + 145, areaW, 25, () -> { if (canColor) cycleMoneyColor(); });
                }
                if (category == 7) {
                    int areaX = left + sidebar + 8; int areaW = w - sidebar - 16;
                    button("CLAN-CHAT " + status("clanChatVisible"), areaX, top + 100, areaW, 25, () -> toggle("clanChatVisible"));
                    button("CLAN-EINLADUNGEN NUR FREUNDE " + status("clanFriendsOnly"), areaX, top + 132, areaW, 25, () -> toggle("clanFriendsOnly"));
                    button("CLAN-MENÜ ÖFFNEN", areaX, top + 164, areaW, 25, () -> open("CLAN"));
                    button("CLAN-NACHRICHT SCHREIBEN", areaX, top + 196, areaW, 25, () -> openClanTab("CLAN-CHAT"));
                }
                if (category == 9) {
                    int areaX = left + sidebar + 8; int areaW = w - sidebar - 16;
                    // Quick links differ by brand only in slots 5 and 6; both arrays have 12
                    // entries matching their labels.
                    boolean chunkServer = serverBrand.equals("CHUNKSMP");
                    String[] quickLabels = chunkServer
                            ? new String[]{"HOMES", "SPAWN", "FREUNDE", "CLAN", "CHUNK CLAIMS", "CHUNK PERKS", "SHARDS", "SELL", "ENDER CHEST", "GUTHABEN", "CRATES", "TÄGLICHE BELOHNUNG"}
                            : new String[]{"HOMES", "SPAWN", "FREUNDE", "CLAN", "SHOP", "AUKTIONSHAUS", "SHARDS", "SELL", "ENDER CHEST", "GUTHABEN", "CRATES", "TÄGLICHE BELOHNUNG"};
                    String[] quickCommands = chunkServer
                            ? new String[]{"homes", "spawn", "friends", "clan", "chunk", "chunkperk", "shards", "sell", "ec", "balance", "crate", "daily"}
                            : new String[]{"homes", "spawn", "friends", "clan", "shop", "ah", "shards", "sell", "ec", "balance", "crate", "daily"};
                    // Twelve buttons in two columns make six rows ending 229 px below the top,
                    // just above the 239 px mob spawning button.
                    int columns = 2, gap = 6, buttonW = (areaW - gap) / columns, buttonH = 20, rowStep = 23;
                    for (int i = 0; i < quickLabels.length; i++) {
                        String cmd = quickCommands[i]; int col = i % columns, row = i / columns;
                        button(quickLabels[i], areaX + col * (buttonW + gap), top + 94 + row * rowStep, buttonW, buttonH, () -> command(cmd));
                    }
                    button("MOB SPAWNING " + status("mobSpawningEnabled"), areaX, top + 239, areaW, 21, () -> toggle("mobSpawningEnabled"));
                }
                if (category == 8) {
                    int areaX = left + sidebar + 8; int areaW = w - sidebar - 16;
                    button("TPA-HINWEISE " + status("tpaNotifications"), areaX, top + 101, areaW, 25, () -> toggle("tpaNotifications"));
                    button("PAY-HINWEISE " + status("payNotifications"), areaX, top + 132, areaW, 25, () -> toggle("payNotifications"));
                    button("HINWEIS-SOUNDS " + status("soundsEnabled"), areaX, top + 163, areaW, 25, () -> toggle("soundsEnabled"));
                    button("CLAN-ERWÄHNUNGEN " + status("clanMentionNotifications"), areaX, top + 194, areaW, 25, () -> toggle("clanMentionNotifications"));
                }
                if (category == 6) button("HINWEISE ENGLISCH " + status("englishTips"), left + sidebar + 8, top + 113, w - sidebar - 16, 25, () -> toggle("englishTips"));
                if (category == 4) button("MOB SPAWNING " + status("mobSpawningEnabled"), left + sidebar + 8, top + 113, w - sidebar - 16, 25, () -> toggle("mobSpawningEnabled"));
                if (category == 5) {
                    boolean reduced = Minecraft.getInstance().options.particles().get() != ParticleStatus.ALL;
                    button("PARTIKEL REDUZIERT " + (reduced ? "[AN]" : "[AUS]"), left + sidebar + 8, top + 113, w - sidebar - 16, 25, this::toggleParticles);
                }
                // Categories 2 and 9 have more rows, so their back button sits lower.
                button("ZURÜCK", left + sidebar + 8, top + (category == 9 || category == 2 ? 273 : 245), w - sidebar - 16, 22, this::onClose);
            }
            if (page.equals("CLAN")) {
                int x = clanLeft(); int y = clanTop(); int clanWidth = Math.min(720, width - 20); int h = Math.min(460, height - 48);
                // Every clan view, including each tab, gets this close button at the panel bottom.
                button("SCHLIESSEN", x + 245, y + h - 37, clanWidth - 290, 24, this::onClose);
            }
        }

        /**
         * Layered fills draw a neon border of several colours around a dark panel.
         */
        private void neonFrame(GuiGraphicsExtractor g, int x, int y, int w, int h) {
            g.fill(x - 5, y - 5, x + w + 5, y + h + 5, 0xFF31066B);
            g.fill(x - 4, y - 4, x + w + 4, y - 1, 0xFFE536F7);
            g.fill(x - 4, y + h + 1, x + w + 4, y + h + 4, 0xFF8F2FFF);
            g.fill(x - 4, y - 4, x - 1, y + h + 4, 0xFFE536F7);
            g.fill(x + w + 1, y - 4, x + w + 4, y + h + 4, 0xFF00D9FF);
            g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF079DEA);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xF5090923);
            g.fill(x + 3, y + 3, x + w - 3, y + 5, 0xFFBA4FFF);
            g.fill(x + 3, y + h - 5, x + w - 3, y + h - 3, 0xFF00B7F5);
            g.fill(x - 8, y + 9, x - 3, y + 18, 0xFF00D9FF);
            g.fill(x + w + 3, y + h - 19, x + w + 8, y + h - 10, 0xFFE939FF);
        }

        private void neonCard(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent) {
            g.fill(x - 2, y - 2, x + w + 2, y + h + 2, accent);
            g.fill(x, y, x + w, y + h, 0xEF0A0B28);
            g.fill(x + 2, y + 2, x + w - 2, y + 3, 0x6629CEFF);
        }

        private static final Identifier REFERENCE_BORDER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/reference_crystal_border.png");
        private static final Identifier REFERENCE_CREST =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/reference_logo_crest.png");
        private static final Identifier REFERENCE_CORNER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/reference_corner.png");

        private static final Identifier CRYSTAL_CROWN =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/crystal_crown_detail.png");
        private static final Identifier CRYSTAL_CORNER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/crystal_corner_detail.png");
        private static final Identifier FRAME_TEXTURE =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/crystal_frame.png");
        private static final Identifier CLAN_FRAME_TEXTURE =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/clan_frame_reference.png");
        private static final Identifier PANEL_TEXTURE =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/menu_panel.png");
        private static final Identifier HOME_MENU_TEXTURE =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/original_final_homes_texture.png");
        private static final Identifier HOMES_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/homes_menu_header.png");
        private static final Identifier ADMINSHOP_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/adminshop_menu_header.png");
        private static final Identifier SETTINGS_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/settings_menu_header.png");
        private static final Identifier RTP_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/rtp_menu_header.png");
        private static final Identifier SHOP_PRODUCTS_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/shop_products_menu_header.png");
        private static final Identifier SHOP_CONFIRM_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/shop_confirm_menu_header.png");
        private static final Identifier MENU_MENU_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/menu_menu_header.png");
        private static final Identifier HOME_UPGRADE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/header_home_upgrade.png");
        private static final Identifier CLAIM_UPGRADE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/header_claim_upgrade.png");
        private static final Identifier CHESTSHOP_UPGRADE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/header_chestshop_upgrade.png");
        private static final Identifier SPAWNER_SHOP_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/header_spawner_shop.png");
        private static final Identifier QUEUE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/header_queue.png");

        private static final Identifier HOMES_REFERENCE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/homes_reference_header.png");
        private static final Identifier ADMIN_REFERENCE_HEADER =
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/admin_reference_header.png");
        private static final Identifier[] ADMIN_CATEGORY_ICONS = {
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/admin_category_0.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/admin_category_1.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/admin_category_2.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/admin_category_3.png")
        };
        private static final Identifier[] HOME_ICONS = {
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/home_house_1.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/home_house_2.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/home_house_3.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/home_house_4.png")
        };
        /**
         * Texture path for a mob's spawner art.
         */
        private static Identifier spawnerArt(String mob) {
            return Identifier.fromNamespaceAndPath("brivalix",
                    "textures/gui/spawner_mob_" + mob + ".png");
        }

        /**
         * Keyed by upper-case mob name as taken from offer ids; missing keys fall back to spawn
         * egg items.
         */
        private static final Map<String, Identifier> SPAWNER_ART = Map.ofEntries(
                Map.entry("ZOMBIE", spawnerArt("zombie")),
                Map.entry("SKELETON", spawnerArt("skeleton")),
                Map.entry("CREEPER", spawnerArt("creeper")),
                Map.entry("SPIDER", spawnerArt("spider")),
                Map.entry("CAVE_SPIDER", spawnerArt("cave_spider")),
                Map.entry("SLIME", spawnerArt("slime")),
                Map.entry("WITCH", spawnerArt("witch")),
                Map.entry("ENDERMAN", spawnerArt("enderman")),
                Map.entry("BLAZE", spawnerArt("blaze")),
                Map.entry("GHAST", spawnerArt("ghast")),
                Map.entry("MAGMA_CUBE", spawnerArt("magma_cube")),
                Map.entry("PHANTOM", spawnerArt("phantom")),
                Map.entry("DROWNED", spawnerArt("drowned")),
                Map.entry("HUSK", spawnerArt("husk")),
                Map.entry("STRAY", spawnerArt("stray")),
                Map.entry("SILVERFISH", spawnerArt("silverfish")),
                Map.entry("ENDERMITE", spawnerArt("endermite")),
                Map.entry("GUARDIAN", spawnerArt("guardian")),
                Map.entry("ELDER_GUARDIAN", spawnerArt("elder_guardian")),
                Map.entry("VINDICATOR", spawnerArt("vindicator")),
                Map.entry("EVOKER", spawnerArt("evoker")),
                Map.entry("PILLAGER", spawnerArt("pillager")),
                Map.entry("RAVAGER", spawnerArt("ravager")),
                Map.entry("WARDEN", spawnerArt("warden")),
                Map.entry("WITHER_SKELETON", spawnerArt("wither_skeleton")),
                Map.entry("ZOMBIFIED_PIGLIN", spawnerArt("zombified_piglin")),
                Map.entry("PIGLIN_BRUTE", spawnerArt("piglin_brute")),
                Map.entry("HOGLIN", spawnerArt("hoglin")),
                Map.entry("ZOGLIN", spawnerArt("zoglin")),
                Map.entry("PIGLIN", spawnerArt("piglin")),
                Map.entry("BREEZE", spawnerArt("breeze")),
                Map.entry("BOGGED", spawnerArt("bogged")),
                Map.entry("STRIDER", spawnerArt("strider")),
                Map.entry("WITHER", spawnerArt("wither")),
                Map.entry("ENDER_DRAGON", spawnerArt("ender_dragon"))
        );
        /**
         * Art exists only for amounts 1, 3, 5 and 10 in three groups; other amounts or missing
         * files return null so the caller uses the category icon.
         */
        private static Identifier shopUpgradeArt(String category, int amount) {
            String group = switch (category) {
                case "HOME" -> "home";
                case "CLAIM", "CLAIMS", "ORDER" -> "claim";
                case "CHESTSHOP", "AUCTION" -> "chestshop";
                default -> null;
            };
            if (group == null || !Set.of(1, 3, 5, 10).contains(amount)) return null;
            Identifier texture = Identifier.fromNamespaceAndPath("brivalix",
                    "textures/gui/adminshop/upgrade_" + group + "_" + amount + ".png");
            return hasBundledTexture(texture) ? texture : null;
        }

        /**
         * Scales a texture to fit inside the box without distortion and centres it; e.g. 352x216
         * in a 99x37 box gives about 60x37, 19 px from the left.
         */
        private void blitContained(GuiGraphicsExtractor g, Identifier texture, int x, int y,
                int boxWidth, int boxHeight, int textureWidth, int textureHeight) {
            if (boxWidth <= 0 || boxHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) return;
            double scale = Math.min((double) boxWidth / textureWidth,
                    (double) boxHeight / textureHeight);
            int drawWidth = Math.max(1, (int) Math.round(textureWidth * scale));
            int drawHeight = Math.max(1, (int) Math.round(textureHeight * scale));
            int drawX = x + (boxWidth - drawWidth) / 2;
            int drawY = y + (boxHeight - drawHeight) / 2;
            g.blit(RenderPipelines.GUI_TEXTURED, texture, drawX, drawY,
                    0.0F, 0.0F, drawWidth, drawHeight,
                    textureWidth, textureHeight, textureWidth, textureHeight);
        }

        /**
         * Draws the mob's spawn egg at double size centred on the point; unknown mobs show a
         * spawner block instead.
         */
        private void drawSpawnEggFallback(GuiGraphicsExtractor g, String mob, int centerX, int centerY) {
            String itemPath = mob.toLowerCase(Locale.ROOT) + "_spawn_egg";
            Identifier itemId = Identifier.fromNamespaceAndPath("minecraft", itemPath);
            ItemStack icon = BuiltInRegistries.ITEM.get(itemId)
                    .map(ItemStack::new)
                    .orElseGet(() -> new ItemStack(Items.SPAWNER));
            g.pose().pushMatrix();
            g.pose().translate(centerX, centerY);
            g.pose().scale(2.0F, 2.0F);
            g.item(icon, -8, -8);
            g.pose().popMatrix();
        }
        private static final Identifier[] RTP_WORLD_ICONS = {
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/rtp_world_0.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/rtp_world_1.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/rtp_world_2.png"),
                Identifier.fromNamespaceAndPath("brivalix",
                        "textures/gui/rtp_world_3.png")
        };

        private void rtpOutline(GuiGraphicsExtractor g, int x, int y, int w, int h, int edge) {
            g.fill(x, y, x + w, y + h, edge);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF15181E);
            g.fill(x + 3, y + 3, x + w - 3, y + 4, 0xFF7532A8);
            g.fill(x + 3, y + h - 4, x + w - 3, y + h - 3, 0xFF7532A8);
        }

        /**
         * Extends the frame up to 48 px sideways and 28 px vertically, but never closer than 2 px
         * to the screen edge; the 1448x1086 texture is stretched to fit.
         */
        private void renderMenuFrame(GuiGraphicsExtractor g, int x, int y, int w, int h) {
            int horizontalExtension = Math.max(0,
                    Math.min(48, Math.min(x, this.width - (x + w)) - 2));
            int verticalExtension = Math.max(0,
                    Math.min(28, Math.min(y, this.height - (y + h)) - 2));
            g.blit(RenderPipelines.GUI_TEXTURED, CLAN_FRAME_TEXTURE,
                    x - horizontalExtension, y - verticalExtension,
                    0.0F, 0.0F,
                    w + horizontalExtension * 2,
                    h + verticalExtension * 2,
                    1448, 1086, 1448, 1086);
        }

        private void rtpText(GuiGraphicsExtractor g, String s, int x, int y, int color) {
            g.centeredText(this.font, Component.literal(s), x, y, color);
        }

        /**
         * RTP and queue pages draw from skinButtons: cards are recognised by their y, and the
         * unlabelled action buttons get their text from their x position.
         */
        private void renderRtpScreen(GuiGraphicsExtractor g, int mx, int my, int left, int top, int w) {
            boolean queue = this.page.equals("RTP_QUEUE");
            int cx = left + w / 2;
            renderMenuFrame(g, left - 10, top - 18, w + 20, 310);
            g.blit(RenderPipelines.GUI_TEXTURED, queue ? QUEUE_HEADER : RTP_MENU_HEADER,
                    left, top - 22, 0.0F, 0.0F, w, 58,
                    2048, 682);
            rtpText(g, queue ? "DUEL-WARTESCHLANGE" : "ZUFÄLLIGE TELEPORTATION",
                    cx, top + 62, 0xFFB7EBFF);

            String[] titles = {"OVERWORLD", "NETHER", "END", "ZUFÄLLIG"};
            String[] subtitles = {"GRÜNE WELT", "FEUER & LAVA", "DAS VOID", "ALLE WELTEN"};
            String[] keys = {"overworld", "nether", "end", "random"};
            int cw = (w - 38) / 4;

            // Kompakte Teleportvorschau.
            rtpOutline(g, left + 10, top + 189, w - 20, 34, 0xFFFF57C8);
            rtpText(g, queue
                            ? "Deine Auswahl startet das Duel-Matchmaking"
                            : "ZIEL: " + selectedRtpDimension.toUpperCase(Locale.ROOT) + "  •  SICHERER ZUFALLSTELEPORT",
                    cx, top + 197, 0xFFB5EFFF);
            rtpText(g, queue ? "Du wartest danach auf einen Gegner" : "Duel nutzt separate Warteschlangen pro Dimension",
                    cx, top + 210, 0xFFE5C5FF);

            if (clanPromptPrefix != null) {
                int px = left + 238, py = top + 188, pw = w - 256;
                g.fill(px, py, px + pw, py + 150, 0xF20B0915);
                g.fill(px, py, px + pw, py + 2, 0xFFCB42F3);
                g.fill(px, py + 148, px + pw, py + 150, 0xFF39CFF0);
                g.centeredText(this.font, Component.literal("CLAN-AKTION"), px + pw / 2, py + 18, 0xFFF5EFFF);
                g.centeredText(this.font,
                        Component.literal(clanPromptPrefix.replace("/clan ", "")
                                .replace("/clanhome ", "").trim()), px + pw / 2, py + 36, 0xFFC7C5DC);
            }

            // While a prompt is open, only its two buttons are drawn.
            for (SkinButton b : this.skinButtons) {
                if (clanPromptPrefix != null && !b.label().startsWith("CLAN_PROMPT_")
                        || b.label().equals("CLAN_PROMPT_BLOCK")) continue;
                if (b.label().equals("CLAN_PROMPT_SEND")) {
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), "ABSENDEN",
                            mx, my, 0xFF55E99B);
                    continue;
                }
                if (b.label().equals("CLAN_PROMPT_CANCEL")) {
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), "ABBRECHEN",
                            mx, my, 0xFFFF5577);
                    continue;
                }

                // Dimensionskarte mit Pixel-Rahmen.
                if (Math.abs(b.y - (top + 73)) <= 2) {
                    int i = Math.max(0, Math.min(3, (b.x - left - 10) / (cw + 6)));
                    int edge = i % 2 == 0 ? 0xFFB34CFF : 0xFFFF57C8;
                    rtpOutline(g, b.x, b.y, b.w, b.h, edge);
                    int centerX = b.x + b.w / 2;
                    blitContained(g, RTP_WORLD_ICONS[i],
                            b.x + 6, b.y + 7, b.w - 12, Math.min(44, b.h - 48), 173, 138);
                    rtpText(g, titles[i], centerX, b.y + 53, edge);
                    rtpText(g, subtitles[i], centerX, b.y + 68, 0xFFB9BDD9);
                    rtpOutline(g, b.x + 6, b.y + b.h - 24, b.w - 12, 17, edge);
                    rtpText(g, queue ? "QUEUE JOINEN"
                                    : (selectedRtpDimension.equals(keys[i]) ? "AUSGEWÄHLT" : "AUSWÄHLEN"),
                            centerX, b.y + b.h - 19, 0xFFFFFFFF);
                    continue;
                }

                // Aktionsleiste unten; die Beschriftung hängt von der x-Position ab.
                if (Math.abs(b.y - (top + 231)) <= 2) {
                    // With w 500 the compacted buttons start 17, 139, 253 and 380 px from left, so
                    // the thresholds 130, 245 and 370 pick the labels.
                    String label = queue
                            ? (b.x < left + 240 ? "QUEUE VERLASSEN" : "ZURÜCK ZUM RTP")
                            : (b.x < left + 130 ? "TELEPORTIEREN"
                            : b.x < left + 245 ? "DUEL QUEUE"
                            : b.x < left + 370 ? "WECHSELN" : "SCHLIESSEN");
                    int edge = label.equals("QUEUE VERLASSEN") ? 0xFFCB4777 : 0xFFB34CFF;
                    rtpAction(g, b.x, b.y, b.w, b.h, label, edge, mx, my);
                }
            }
        }

        /**
         * Card with a pink-violet border, a dark inner fill and short accent strokes in two
         * corners.
         */
        private void crystalCard(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent) {
            g.fill(x, y, x + w, y + h, 0xFFB34CFF);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF15181E);
            g.fill(x + 4, y + 4, x + w - 4, y + 5, 0xFF7532A8);
            g.fill(x + 4, y + h - 5, x + w - 4, y + h - 4, 0xFF7532A8);
            g.fill(x + 3, y + 3, x + 12, y + 5, 0xFFFF57C8);
            g.fill(x + w - 12, y + h - 5, x + w - 3, y + h - 3, 0xFFFF57C8);
        }

        private void rtpAction(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                               int edge, int mx, int my) {
            rtpOutline(g, x, y, w, h, edge);
            // Hover is tested in the same coordinates the rectangle was drawn in.
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
            if (hover) g.fill(x + 4, y + 4, x + w - 4, y + 6, 0xFFD9F7FF);
            rtpText(g, label, x + w / 2, y + (h - 8) / 2, 0xFFF7EEFF);
        }

        /**
         * Draws a custom button; only two exact accent values count as destructive and get a muted
         * red edge, all other buttons use hover colours.
         */
        private void drawMenuButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                                    int mouseX, int mouseY, int accent) {
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            boolean destructive = accent == 0xFFFF5275 || accent == 0xFFFF5476;
            int edge = destructive ? 0xFFB34770 : hovered ? 0xFFFF57C8 : 0xFFB34CFF;
            g.fill(x, y, x + w, y + h, edge);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1,
                    hovered ? 0xFF242831 : 0xFF15181E);
            g.fill(x + 3, y + 2, x + w - 3, y + 4,
                    hovered ? 0xFFFF57C8 : 0xFF7532A8);
            String display = label;
            // Cuts two characters and adds "…" each round until the label fits w − 10 or is five
            // characters or shorter.
            while (this.font.width(display) > (w - 10) && display.length() > 5) {
                display = display.substring(0, display.length() - 2) + "…";
            }
            g.centeredText(this.font, Component.literal(display), x + w / 2, y + (h - 8) / 2,
                    hovered ? 0xFFFFFFFF : 0xFFE6E9EF);
        }

        private void homeButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                int mouseX, int mouseY, int accent) {
            // Shrinks like button() so the drawn rectangle matches the clickable one.
            int[] button = compactButtonBounds(x, y, w, h);
            drawMenuButton(g, button[0], button[1], button[2], button[3], label, mouseX, mouseY, accent);
        }

        /**
         * Unknown colour names get the green default.
         */
        private int homeAccent(String color) {
            return switch (color) {
                case "GOLD" -> 0xFFFFC857;
                case "CYAN" -> 0xFF29DFFF;
                case "PURPLE" -> 0xFFB56BFF;
                case "RED" -> 0xFFFF5577;
                default -> 0xFF50E99A;
            };
        }

        // Linear interpolation between two ARGB colors per RGB channel; the result is fully opaque.
        private int blendColor(int start, int end, double amount) {
            // At amount 0.5, red 0xFF0000 and blue 0x0000FF give 0xFF800080 since 127.5 rounds up.
            int r = (int) Math.round(((start >> 16) & 0xFF) * (1.0 - amount)
                    + ((end >> 16) & 0xFF) * amount);
            int g = (int) Math.round(((start >> 8) & 0xFF) * (1.0 - amount)
                    + ((end >> 8) & 0xFF) * amount);
            int b = (int) Math.round((start & 0xFF) * (1.0 - amount)
                    + (end & 0xFF) * amount);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }

        /**
         * Tabs without a text show their own name.
         */
        private String clanTabDescription() {
            return switch (clanTab) {
                case "ÜBERSICHT" -> "Alles Wichtige zu deinem Clan auf einen Blick";
                case "NEUIGKEITEN" -> "Ankündigungen und wichtige Clan-Meldungen";
                case "AUSSEHEN" -> "Farbe und Darstellung des Clan-Kürzels";
                case "CLAN-CHAT" -> "Nachricht an alle erreichbaren Clanmitglieder";
                case "MITGLIEDER" -> "Mitglieder, Ränge und Einladungen verwalten";
                case "CLAN-DUELL" -> "Clan-Duell-Bereich";
                default -> clanTab;
            };
        }

        private void clanText(GuiGraphicsExtractor g, String value, int x, int y, int color) {
            g.text(this.font, Component.literal(value), x, y, color);
        }

        /**
         * Frame drawn unscaled, then content in the scaled transform with a mouse converted to
         * layout coordinates; input boxes are drawn last with the real mouse because their bounds
         * are already transformed.
         */
        private void renderClanMenu(GuiGraphicsExtractor g, int physicalMouseX, int physicalMouseY, int left, int top, int w, int h) {
            renderMenuFrame(g, left, top, w, h);
            beginContentTransform(g);
            // Buttons are laid out in the transformed content space; input boxes use the physical mouse.
            int[] virtual = virtualMouse(physicalMouseX, physicalMouseY);
            int mouseX = virtual[0];
            int mouseY = virtual[1];
            g.centeredText(font, Component.literal("CLAN"), left + w / 2, top + 28, 0xFFF6EFFF);

            int sx = left + 47;
            int sw = 160;
            int navY = top + 142;
            int contentX = clanContentX();
            int contentW = clanContentW();

            // Without a clan the sidebar shows a hint instead of name and rank.
            if (clanName.isBlank()) {
                clanText(g, "NOCH IN KEINEM CLAN", sx, top + 108, 0xFFFFD887);
                clanText(g, "/clan create <Name>", sx, top + 124, 0xFFB7B8D8);
            } else {
                clanText(g, clanName, sx, top + 108, 0xFFF7EFFF);
                clanText(g, clanRank.replace('_', ' '), sx, top + 124, 0xFFCABEEB);
            }

            for (int i = 0; i < CLAN_TABS.length; i++) {
                String tab = CLAN_TABS[i];
                // sx − 4 equals the navigation x used in init, so the art matches the buttons.
                int bx = sx - 4;
                int by = navY + i * 29;
                homeButton(g, bx, by, sw, 24, tab, mouseX, mouseY,
                        clanTab.equals(tab) ? 0xFFCB42F3 : 0xFF37CFEF);
                if (clanTab.equals(tab)) g.fill(bx + 2, by + 2, bx + 4, by + 22, 0xFFFF64F7);
            }

            g.text(font, Component.literal(clanTab), contentX + 12, top + 111, 0xFFF4EAFF);
            g.text(font, Component.literal(clanTabDescription()), contentX + 12, top + 129, 0xFFAEB8D8);

            if (clanName.isBlank()) {
                g.centeredText(font, Component.literal("Erstelle einen Clan oder nimm eine Einladung an."),
                        contentX + contentW / 2, top + 184, 0xFFD6D2EA);
                if (!CLAN_INVITATIONS.isEmpty()) {
                    g.centeredText(font, Component.literal("OFFENE EINLADUNGEN: " + CLAN_INVITATIONS.size()),
                            contentX + contentW / 2, top + 207, 0xFFFFD27C);
                    g.centeredText(font, Component.literal(CLAN_INVITATIONS.get(0)), contentX + contentW / 2, top + 223, 0xFFE7E0FA);
                }
            } else switch (clanTab) {
                case "ÜBERSICHT" -> {
                    g.centeredText(font, Component.literal("[" + clanName.toUpperCase(Locale.ROOT) + "]"), contentX + contentW / 2, top + 173, 0xFFEFCBFF);
                    g.centeredText(font, Component.literal("Clan-Level  " + clanLevel + "     Mitglieder  " + clanMemberCount),
                            contentX + contentW / 2, top + 194, 0xFFD1D8F0);
                    // Bank cents are shown with grouping and two decimals, e.g. 123456 gives
                    // "1,234.56".
                    g.centeredText(font, Component.literal("Clan-XP  " + clanXp + "     Bank  " + String.format(Locale.ROOT, "%,.2f", clanBalanceCents / 100.0)),
                            contentX + contentW / 2, top + 208, 0xFFC6C9E2);
                    clanText(g, "MITGLIEDER ONLINE  " + clanOnlineCount + " / " + clanMemberCount, contentX + 16, top + 220, 0xFF79EAB4);
                    clanText(g, "EINLADUNGEN  " + CLAN_INVITATIONS.size(), contentX + 16, top + 282, 0xFFD8C4F6);
                }
                case "ALLE CLANS" -> {
                    g.centeredText(font, Component.literal("CLAN-RANGLISTE"), contentX + contentW / 2, top + 185, 0xFFFFD787);
                    if (CLAN_STANDINGS.isEmpty()) g.centeredText(font, Component.literal("Rangliste wird geladen …"), contentX + contentW / 2, top + 210, 0xFFB9BED5);
                    // At most nine standings; the first three are drawn in gold.
                    for (int i = 0; i < Math.min(9, CLAN_STANDINGS.size()); i++) {
                        ClanStandingData standing = CLAN_STANDINGS.get(i);
                        clanText(g, (i + 1) + ".  " + standing.name() + "     Level " + standing.level() + "     " + standing.xp() + " XP", contentX + 24, top + 210 + i * 24, i < 3 ? 0xFFFFD787 : 0xFFD0D4EA);
                    }
                }
                case "MITGLIEDER" -> {
                    g.text(font, Component.literal(CLAN_MEMBERS.size() + " / 25 MITGLIEDER"), contentX + 15, top + 153, 0xFFE5D7FF);
                    int panelX = clanRankPanelX();
                    int panelW = clanRankPanelW();
                    g.fill(panelX, top + 151, panelX + panelW, top + 347, 0x770B0918);
                    g.fill(panelX, top + 151, panelX + panelW, top + 153, 0xFF9A55C9);
                    clanText(g, "RANG VERWALTEN", panelX + 9, top + 161, 0xFFDCCBFA);
                    if (CLAN_MEMBERS.isEmpty()) {
                        clanText(g, "Mitglieder werden geladen …", contentX + 20, top + 181, 0xFFB7B4D2);
                    } else if (clanSelectedMember.isBlank()) {
                        clanText(g, "Wähle links ein Mitglied.", panelX + 9, top + 192, 0xFFB8BED4);
                        clanText(g, "Rangaktionen erscheinen", panelX + 9, top + 209, 0xFF9EA8C4);
                        clanText(g, "hier im eigenen Bereich.", panelX + 9, top + 222, 0xFF9EA8C4);
                    } else {
                        // Shorten the name until it fits the rank panel.
                        String selectedName = clanSelectedMember;
                        while (font.width(selectedName) > panelW - 18 && selectedName.length() > 4) {
                            selectedName = selectedName.substring(0, selectedName.length() - 2) + "…";
                        }
                        clanText(g, selectedName, panelX + 9, top + 184, 0xFFFFD787);
                        ClanMember selected = CLAN_MEMBERS.stream().filter(m -> m.name().equals(clanSelectedMember)).findFirst().orElse(null);
                        if (selected != null) clanText(g, "Rang: " + selected.rank().replace('_', ' '), panelX + 9, top + 199, 0xFFC6BDDA);
                        if (!clanCanManage) clanText(g, "Nur Leader/Co-Leader können Ränge ändern.", panelX + 9, top + 222, 0xFFB8BED4);
                    }
                }
                case "NEUIGKEITEN" -> {
                    int newsX = contentX + 15;
                    int newsY = top + 157;
                    int newsW = contentW - 30;
                    int newsH = 184;
                    g.fill(newsX, newsY, newsX + newsW, newsY + newsH, 0x79090712);
                    g.fill(newsX, newsY, newsX + newsW, newsY + 2, 0xFFE34EEA);
                    g.fill(newsX, newsY + newsH - 2, newsX + newsW, newsY + newsH, 0xFF43D9F6);
                    clanText(g, "CLAN-ANKÜNDIGUNGEN", newsX + 10, newsY + 9, 0xFFFFD5FF);
                    clanText(g, "Wichtige Nachrichten deines Clans", newsX + 10, newsY + 23, 0xFFBAC6E4);
                    if (CLAN_ANNOUNCEMENTS.isEmpty()) {
                        g.centeredText(font, Component.literal("Noch keine Ankündigungen"), newsX + newsW / 2, newsY + 76, 0xFFE6DDF2);
                        g.centeredText(font, Component.literal(clanCanManage ? "Veröffentliche hier die erste Clan-Meldung." : "Neue Meldungen erscheinen hier."),
                                newsX + newsW / 2, newsY + 96, 0xFFADB4CF);
                    } else {
                        // Only the newest seven announcements fit the box.
                        int maxRows = 7;
                        int first = Math.max(0, CLAN_ANNOUNCEMENTS.size() - maxRows);
                        int yy = newsY + 45;
                        for (int i = first; i < CLAN_ANNOUNCEMENTS.size(); i++) {
                            int rowH = 20;
                            g.fill(newsX + 7, yy, newsX + newsW - 7, yy + rowH - 2, i % 2 == 0 ? 0x552F2342 : 0x44301938);
                            String shown = CLAN_ANNOUNCEMENTS.get(i);
                            while (font.width(shown) > newsW - 24 && shown.length() > 5) shown = shown.substring(0, shown.length() - 3) + "…";
                            clanText(g, shown, newsX + 12, yy + 5, 0xFFF0EAF8);
                            yy += rowH;
                        }
                    }
                }
                case "CLAN-CHAT" -> {
                    int chatX = contentX + 16;
                    int chatY = top + 157;
                    int chatW = contentW - 32;
                    int chatH = 176;
                    g.fill(chatX, chatY, chatX + chatW, chatY + chatH, 0x66000000);
                    g.fill(chatX, chatY, chatX + chatW, chatY + 1, 0xAA39DDF5);
                    g.fill(chatX, chatY + chatH - 1, chatX + chatW, chatY + chatH, 0xAAAB45F2);
                    clanText(g, "CLAN-NACHRICHTEN", chatX + 9, chatY + 7, 0xFFD9C9F4);
                    int availableWidth = chatW - 18;
                    int lineY = chatY + 23;
                    // The newest 13 lines are shown; first equals the size only when the list is
                    // empty.
                    int first = Math.max(0, CLAN_CHAT_MESSAGES.size() - 13);
                    if (first == CLAN_CHAT_MESSAGES.size()) {
                        clanText(g, "Noch keine Clan-Nachrichten.", chatX + 9, lineY, 0xFFB8C0D8);
                    } else for (int i = first; i < CLAN_CHAT_MESSAGES.size(); i++) {
                        ClanChatEntry entry = CLAN_CHAT_MESSAGES.get(i);
                        // Each line is shortened before it is drawn with its colour codes.
                        String line = fitClanChat(entry.line(), availableWidth);
                        g.fill(chatX + 5, lineY - 1, chatX + chatW - 5, lineY + 11, entry.accent());
                        g.text(font, clanColoredText(line), chatX + 9, lineY, 0xFFECE8F7);
                        lineY += 13;
                    }
                    // Settings not yet received count as visible.
                    if (!SETTINGS.getOrDefault("clanChatVisible", true)) {
                        clanText(g, "Clan-Chat ist in deinen Einstellungen ausgeblendet.", chatX + 9, chatY + chatH - 13, 0xFFFFC27D);
                    }
                }
                case "CLAN-HOME" -> {
                    g.centeredText(font, Component.literal("GEMEINSAME CLAN-HOMES  ·  " + CLAN_HOMES.size() + " GESPEICHERT"),
                            contentX + contentW / 2, top + 153, 0xFFB8F4FF);
                    if (CLAN_HOMES.isEmpty()) g.centeredText(font, Component.literal("Noch kein Clan-Home gesetzt."),
                            contentX + contentW / 2, top + 194, 0xFFB9BED5);
                }
                case "CLAN-DUELL" -> {
                    g.centeredText(font, Component.literal("CLAN SIEGE  ·  2v2 ODER 3v3"), contentX + contentW / 2, top + 164, 0xFFFFD787);
                    g.centeredText(font, Component.literal("Nur Mitglieder desselben Clans spielen gemeinsam."),
                            contentX + contentW / 2, top + 188, 0xFFD2D6EA);
                    g.centeredText(font, Component.literal("Alle Spieler brauchen dasselbe ausgewählte Kit."),
                            contentX + contentW / 2, top + 207, 0xFFB9BED5);
                    g.centeredText(font, Component.literal("Der Clan muss vollständig am Duel-Spawn sein."),
                            contentX + contentW / 2, top + 226, 0xFFB9BED5);
                }
                case "AUSSEHEN" -> {
                    // An unknown primary colour uses a pink preview; with a gradient it blends
                    // from black, since index −1 is clamped to 0.
                    int colorIndex = Arrays.asList(CLAN_COLORS).indexOf(clanColor);
                    int secondIndex = Arrays.asList(CLAN_COLORS).indexOf(clanSecondaryColor);
                    int previewColor = colorIndex < 0 ? 0xFFFF55FF : CLAN_COLOR_RGB[colorIndex];
                    g.centeredText(font, Component.literal("VORSCHAU"), contentX + contentW / 2, top + 163, 0xFFC3C9E3);
                    String preview = clanTag.isBlank() ? clanName.toUpperCase(Locale.ROOT) : clanTag;
                    int textWidth = font.width(preview);
                    int cursor = contentX + contentW / 2 - textWidth / 2;
                    // Draw character by character so a gradient can be applied across the preview.
                    for (int i = 0; i < preview.length(); i++) {
                        // t runs from 0 at the first character to 1 at the last; a single
                        // character gets 0.
                        double t = preview.length() < 2 ? 0.0 : (double) i / (preview.length() - 1);
                        int color = clanGradient && secondIndex >= 0
                                ? blendColor(CLAN_COLOR_RGB[Math.max(0, colorIndex)], CLAN_COLOR_RGB[secondIndex], t)
                                : previewColor;
                        String character = preview.substring(i, i + 1);
                        Component styled = Component.literal(character).withStyle(style -> style
                                .withBold(clanBold)
                                .withItalic(clanItalic)
                                .withUnderlined(clanUnderlined));
                        g.text(font, styled, cursor, top + 180, color);
                        cursor += font.width(character);
                    }
                    g.centeredText(font, Component.literal(clanName.isBlank()
                            ? "CLAN ERFORDERLICH"
                            : (clanCanStyle ? "FARBE BEARBEITEN: " : "NUR OWNER/CO-LEADER: ") + (clanEditingSecondary ? "SEKUNDÄR" : "PRIMÄR")),
                            contentX + contentW / 2, top + 202, clanName.isBlank() ? 0xFFFFC27D : 0xFFC3C9E3);
                }
                case "EINSTELLUNGEN" -> clanText(g, "CLAN-OPTIONEN", contentX + 22, top + 160, 0xFFD9D5EC);
                default -> {
                }
            }

            // Second pass draws each recorded button by label type: swatches, news card, style
            // toggles, member and home rows get their own art, the rest a standard button.
            for (SkinButton b : skinButtons) {
                if (b.label().startsWith("CLAN_COLOR:")) {
                    int idx = Arrays.asList(CLAN_COLORS).indexOf(b.label().substring("CLAN_COLOR:".length()));
                    if (idx < 0) continue;
                    // The selected swatch is the one for the target currently edited, primary or
                    // secondary.
                    boolean selected = CLAN_COLORS[idx].equals(clanEditingSecondary ? clanSecondaryColor : clanColor);
                    g.fill(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), selected ? 0xFFFFFFFF : 0xFF46446B);
                    g.fill(b.x() + 2, b.y() + 2, b.x() + b.w() - 2, b.y() + b.h() - 2, CLAN_COLOR_RGB[idx]);
                    if (!clanCanStyle) {
                        g.fill(b.x() + 2, b.y() + 2, b.x() + b.w() - 2, b.y() + b.h() - 2, 0xAA171321);
                        g.centeredText(font, Component.literal("OWNER/CO"), b.x() + b.w() / 2, b.y() + 9, 0xFFFFC27D);
                    }
                    if (selected) g.centeredText(font, Component.literal("✓"), b.x() + b.w() / 2, b.y() + 10, 0xFFFFFFFF);
                    continue;
                }
                String label = b.label();
                if (label.equals("CLAN_NEWS_CARD")) {
                    g.fill(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), 0xFF7F35A8);
                    g.fill(b.x() + 2, b.y() + 2, b.x() + b.w() - 2, b.y() + b.h() - 2, 0xD90D0A19);
                    g.fill(b.x() + 2, b.y() + 2, b.x() + b.w() - 2, b.y() + 4, 0xFFFF5FEF);
                    g.text(font, Component.literal("✦  CLAN-NEUIGKEITEN"), b.x() + 10, b.y() + 9, 0xFFFFD5FF);
                    g.text(font, Component.literal(CLAN_ANNOUNCEMENTS.size() + " Meldung" + (CLAN_ANNOUNCEMENTS.size() == 1 ? "" : "en") + "  ·  Öffnen ›"),
                            b.x() + 10, b.y() + 22, 0xFFD7D1E8);
                    continue;
                }
                int accent = label.contains("AUFLÖSEN") || label.contains("ENTFERNEN") ? 0xFFFF5577 : 0xFF43D9F6;
                if (label.equals("CLAN_COLOR_TARGET")) {
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(),
                            clanName.isBlank() ? "CLAN ERFORDERLICH" : (clanCanStyle ? "FARBE WÄHLEN: " : "NUR OWNER/CO-LEADER: ") + (clanEditingSecondary ? "SEKUNDÄR" : "PRIMÄR"),
                            mouseX, mouseY, clanName.isBlank() ? 0xFF77717F : (clanEditingSecondary ? 0xFFFF57C8 : 0xFF43D9F6));
                    continue;
                }
                if (label.startsWith("CLAN_STYLE_TOGGLE:")) {
                    String option = label.substring("CLAN_STYLE_TOGGLE:".length());
                    boolean enabled = switch (option) {
                        case "GRADIENT" -> clanGradient;
                        case "BOLD" -> clanBold;
                        case "ITALIC" -> clanItalic;
                        case "UNDERLINED" -> clanUnderlined;
                        default -> false;
                    };
                    String toggleTitle = switch (option) {
                        case "GRADIENT" -> "FARBVERLAUF";
                        case "BOLD" -> "FETT";
                        case "ITALIC" -> "KURSIV";
                        default -> "UNTERSTRICHEN";
                    };
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(),
                            (clanCanStyle ? "" : "OWNER/CO · ") + toggleTitle + "  " + (enabled ? "AN" : "AUS"),
                            mouseX, mouseY, clanCanStyle ? (enabled ? 0xFFCB42F3 : 0xFF43D9F6) : 0xFF77717F);
                    continue;
                }
                if (label.startsWith("CLAN_HOME_DELETE:")) {
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), "LÖSCHEN", mouseX, mouseY, 0xFFFF5577);
                    continue;
                }
                if (label.startsWith("CLAN_MEMBER:")) {
                    String playerName = label.substring("CLAN_MEMBER:".length());
                    ClanMember m = CLAN_MEMBERS.stream().filter(e -> e.name().equals(playerName)).findFirst().orElse(null);
                    // Member rows show a filled dot when online and the rank after the name.
                    label = (m != null && m.online() ? "● " : "○ ") + playerName + (m == null ? "" : "  ·  " + m.rank().replace('_', ' '));
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), label, mouseX, mouseY, playerName.equals(clanSelectedMember) ? 0xFFFF61F2 : 0xFF39CFF0);
                    continue;
                }
                if (label.startsWith("CLAN_HOME:")) {
                    String homeName = label.substring("CLAN_HOME:".length());
                    ClanHomeData home = CLAN_HOMES.stream().filter(e -> e.name().equals(homeName)).findFirst().orElse(null);
                    // Rows whose home is no longer in the list are left blank.
                    if (home != null) drawMenuButton(g, b.x(), b.y(), b.w(), b.h(),
                            home.name() + "  ·  " + home.world() + "  " + home.x() + ", " + home.y() + ", " + home.z(), mouseX, mouseY, 0xFF43D9F6);
                    continue;
                }
                if (Arrays.asList(CLAN_TABS).contains(label)) accent = clanTab.equals(label) ? 0xFFCC4AF5 : 0xFF42D9F6;
                if (label.startsWith("CLAN ERSTELLEN")) accent = 0xFF55E99B;
                if (label.startsWith("CLAN_COLOR:")) continue; // swatches are custom-drawn above
                String visual = label;
                if (label.startsWith("RANG:")) visual = label;
                if (label.startsWith("EINLADUNGEN ANNEHMEN")) visual = "EINLADUNG ANNEHMEN: " + (CLAN_INVITATIONS.isEmpty() ? "-" : CLAN_INVITATIONS.get(0));
                drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), visual, mouseX, mouseY, accent);
            }
            // Transform ends before the boxes, which use physical coordinates.
            endContentTransform(g);
            if (clanMessageInput != null) clanMessageInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (clanAnnouncementInput != null) clanAnnouncementInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (clanPromptPrefix != null && clanPromptInput != null) clanPromptInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
        }

        /**
         * Icon choices are loaded on first draw; the cards are drawn at the same positions init
         * gave the buttons.
         */
        private void renderHomesMenu(GuiGraphicsExtractor g, int mouseX, int mouseY, int left, int top) {
            loadHomeIconOverrides();
            renderMenuFrame(g, left - 10, top, 520, 410);
            g.centeredText(font, Component.literal("MEINE HOMES"), left + 250, top + 44, 0xFFFFFFFF);
            g.centeredText(font, Component.literal("W\u00e4hle ein Zuhause oder bearbeite seine Karte"), left + 250, top + 60, 0xFFB9C9EE);
            int pageCount = Math.max(1, (HOMES.size() + 7) / 8);
            for (int i = 0; i < 8; i += 1) {
                int index = homePage * 8 + i;
                int x = left + 13 + (i % 4) * 119;
                int y = top + 78 + (i / 4) * 120;
                if (index < HOMES.size()) {
                    HomeData home = HOMES.get(index);
                    boolean selected = home.name().equalsIgnoreCase(selectedHome == null ? "" : selectedHome);
                    int accent = homeAccent(home.color());
                    g.fill(x, y, x + 113, y + 112, accent);
                    g.fill(x + 2, y + 2, x + 111, y + 110, 0xB0100A16);
                    if (selected) g.fill(x + 3, y + 3, x + 110, y + 6, 0xFFFFFFFF);
                    // floorMod maps any stored icon number onto the four textures.
                    blitContained(g, HOME_ICONS[Math.floorMod(homeIcon(home), HOME_ICONS.length)], x + 34, y + 4, 44, 38, 256, 220);
                    String name = home.name();
                    while (font.width(name) > 101 && name.length() > 4) name = name.substring(0, name.length() - 2) + "\u2026";
                    g.centeredText(font, Component.literal(name), x + 56, y + 45, 0xFFFFFFFF);
                    g.centeredText(font, Component.literal(home.world()), x + 56, y + 58, 0xFFB8C4E7);
                    g.centeredText(font, Component.literal(home.visibility().equals("PRIVATE") ? "PRIVAT" : "\u00d6FFENTLICH"), x + 56, y + 71, accent);
                    homeButton(g, x + 5, y + 84, 31, 22, "TP", mouseX, mouseY, 0xFF32D7F4);
                    homeButton(g, x + 41, y + 84, 31, 22, "\u270e", mouseX, mouseY, 0xFFB65AF4);
                    homeButton(g, x + 77, y + 84, 31, 22, "\u00d7", mouseX, mouseY, 0xFFFF5275);
                } else {
                    g.fill(x, y, x + 113, y + 112, 0xFF9A55C9);
                    g.fill(x + 2, y + 2, x + 111, y + 110, 0xB0100A16);
                    g.centeredText(font, Component.literal("+"), x + 56, y + 34, 0xFF65F2B2);
                    g.centeredText(font, Component.literal("NEUES HOME"), x + 56, y + 59, 0xFFECE9FF);
                    g.centeredText(font, Component.literal("HINZUF\u00dcGEN"), x + 56, y + 73, 0xFFB6A9DA);
                }
            }
            homeButton(g, left + 14, top + 326, 128, 34, "\u2039  ZUR\u00dcCK", mouseX, mouseY, 0xFF42D7F5);
            homeButton(g, left + 151, top + 326, 198, 34, "+  HOME ERSTELLEN", mouseX, mouseY, 0xFF55E99B);
            homeButton(g, left + 358, top + 326, 128, 34, "WEITER  \u203a", mouseX, mouseY, 0xFF42D7F5);
            // Shows a loading text while a homes snapshot is being received.
            String pageText = receivingHomes ? "HOMES WERDEN GELADEN" : "SEITE " + (homePage + 1) + " / " + pageCount;
            g.centeredText(font, Component.literal(pageText), left + 250, top + 372, 0xFFCAD6F3);
        }

        /**
         * Draws the home editor inside the 0.88 content transform, converting the mouse so hover
         * matches the buttons.
         */
        private void renderHomeEdit(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
            int accent = homeAccent(editHomeColor); renderMenuFrame(g, left - 10, top, 520, 410);
            int physicalMouseX = mouseX; int physicalMouseY = mouseY;
            beginContentTransform(g);
            int[] virtual = virtualMouse(mouseX, mouseY); mouseX = virtual[0]; mouseY = virtual[1];
            g.centeredText(font, Component.literal(selectedHome == null ? "HOME ERSTELLEN" : "HOME BEARBEITEN"), left + 250, top + 44, 0xFFFFFFFF);
            g.text(font, Component.literal("Name"), left + 24, top + 80, 0xFFD9E3FF);
            blitContained(g, HOME_ICONS[Math.floorMod(editHomeIcon, HOME_ICONS.length)], left + 88, top + 170, 44, 38, 256, 220);
            homeButton(g, left + 24, top + 186, 48, 25, "\u2039", mouseX, mouseY, 0xFF35DFFF); homeButton(g, left + 146, top + 186, 48, 25, "\u203a", mouseX, mouseY, 0xFF35DFFF);
            g.text(font, Component.literal("Symbol ausw\u00e4hlen"), left + 24, top + 222, 0xFFBFC9E8);
            g.text(font, Component.literal("Farbe"), left + 24, top + 125, 0xFFD9E3FF);
            for (int i = 0; i < HOME_COLORS.length; i += 1) {
                // Colour swatches use the same compaction as their buttons and mark the chosen
                // colour with a white bar.
                int x = left + 24 + i * 43; int[] r = compactButtonBounds(x, top + 137, 37, 24); int c = homeAccent(HOME_COLORS[i]); g.fill(r[0], r[1], r[0]+r[2], r[1]+r[3], 0xFF9A55C9); g.fill(r[0]+2, r[1]+2, r[0]+r[2]-2, r[1]+r[3]-2, c); if (editHomeColor.equals(HOME_COLORS[i])) g.fill(r[0]+3, r[1]+3, r[0]+r[2]-3, r[1]+6, 0xFFFFFFFF); g.centeredText(font, Component.literal(HOME_COLORS[i].substring(0, 1)), r[0]+r[2]/2, r[1]+7, 0xFF100A16);
            }
            g.text(font, Component.literal("Sichtbarkeit"), left + 270, top + 80, 0xFFD9E3FF); homeButton(g, left + 270, top + 95, 190, 25, editHomeVisibility.equals("PUBLIC") ? "\u00d6FFENTLICH" : "PRIVAT", mouseX, mouseY, accent);
            g.text(font, Component.literal("Beschreibung"), left + 270, top + 132, 0xFFD9E3FF);
            g.text(font, Component.literal("Vorlage"), left + 24, top + 236, 0xFFD9E3FF);
            // Template tiles highlight the icon currently chosen.
            for (int i = 0; i < HOME_ICONS.length; i += 1) { int x = left + 24 + (i % 4) * 54; int y = top + 250 + (i / 4) * 34; int[] r = compactButtonBounds(x, y, 48, 29); g.fill(r[0], r[1], r[0]+r[2], r[1]+r[3], i == editHomeIcon ? 0xFFCB9BFF : 0xFF9A55C9); g.fill(r[0]+1, r[1]+1, r[0]+r[2]-1, r[1]+r[3]-1, 0xFF100A16); blitContained(g, HOME_ICONS[i], r[0]+3, r[1]+2, r[2]-6, r[3]-4, 256, 220); }
            // The preview shows the live name box text, or "Mein Home" while it is blank.
            int previewX = left + 270; int previewY = top + 205; g.text(font, Component.literal("VORSCHAU"), previewX, previewY, 0xFFD9E3FF); g.fill(previewX, previewY + 18, previewX + 220, previewY + 108, accent); g.fill(previewX + 3, previewY + 21, previewX + 217, previewY + 105, 0x77100A16); blitContained(g, HOME_ICONS[Math.floorMod(editHomeIcon, HOME_ICONS.length)], previewX + 12, previewY + 35, 36, 31, 256, 220); g.text(font, Component.literal(homeNameInput != null && !homeNameInput.getValue().isBlank() ? homeNameInput.getValue() : "Mein Home"), previewX + 56, previewY + 35, 0xFFFFFFFF); g.text(font, Component.literal("Farbe: " + editHomeColor), previewX + 56, previewY + 55, 0xFFECE9FF);
            homeButton(g, left + 20, top + 365, 220, 28, "SPEICHERN", mouseX, mouseY, 0xFF57E99D); homeButton(g, left + 250, top + 365, 105, 28, "L\u00d6SCHEN", mouseX, mouseY, 0xFFFF5476); homeButton(g, left + 365, top + 365, 115, 28, "ZUR\u00dcCK", mouseX, mouseY, 0xFF48DFFF);
            endContentTransform(g);
            if (homeNameInput != null) homeNameInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (homeDescriptionInput != null) homeDescriptionInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
        }

        private void renderHomeDelete(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
            renderMenuFrame(g, left - 10, top, 520, 410); g.centeredText(font, Component.literal("HOME LÖSCHEN?"), left + 250, top + 52, 0xFFFFA0B9);
            // The icon is drawn only if the home is still in the list; name and warning text are
            // drawn either way.
            if (selectedHome != null) { HomeData h = findHome(selectedHome); if (h != null) blitContained(g, HOME_ICONS[Math.floorMod(homeIcon(h), HOME_ICONS.length)], left + 228, top + 101, 44, 38, 256, 220); g.centeredText(font, Component.literal(selectedHome), left + 250, top + 160, 0xFFFFFFFF); g.centeredText(font, Component.literal("Dieses Home und seine Einstellungen werden entfernt."), left + 250, top + 185, 0xFFBEC8E8); }
            homeButton(g, left + 36, top + 326, 206, 34, "JA, HOME LÖSCHEN", mouseX, mouseY, 0xFFFF5275); homeButton(g, left + 258, top + 326, 206, 34, "ABBRECHEN", mouseX, mouseY, 0xFF49DFFF);
        }

        /**
         * Dispatches by page. Clan and home pages draw everything themselves and skip super, so
         * their real Buttons stay invisible and only take clicks; other pages draw their art, then
         * super, then custom skins over the buttons.
         */
        @Override
        public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            boolean homesPage = page.equals("HOMES") || page.equals("HOME_EDIT") || page.equals("HOME_DELETE");
            if (page.equals("CLAN")) {
                renderClanMenu(context, mouseX, mouseY, clanLeft(), clanTop(), Math.min(720, width - 20), Math.min(460, height - 48));
                return;
            }
            int w = Math.min(500, width - (homesPage ? 16 : 24));
            int left = (width - w) / 2;
            int top = Math.max(8, (height - (homesPage ? 410 : 300)) / 2);
            // RTP pages call super first so the custom cards cover the standard buttons.
            if (page.equals("RTP") || page.equals("RTP_QUEUE")) {
                super.extractRenderState(context, mouseX, mouseY, delta);
                renderRtpScreen(context, mouseX, mouseY, left, top, w);
                return;
            }
            if (homesPage) {
                if (page.equals("HOMES")) {
                    renderHomesMenu(context, mouseX, mouseY, left, top);
                } else if (page.equals("HOME_EDIT")) {
                    renderHomeEdit(context, left, top, mouseX, mouseY);
                } else {
                    renderHomeDelete(context, left, top, mouseX, mouseY);
                }
                return;
            }
            renderMenuFrame(context, left - 10, top - 18, w + 20, 340);
            // The header follows the page and, on shop pages, the current category.
            Identifier headerTexture = switch (page) {
                case "HOMES", "HOME_EDIT", "HOME_DELETE" -> HOMES_MENU_HEADER;
                case "ADMINSHOP" -> ADMINSHOP_MENU_HEADER;
                case "SHOP_PRODUCTS", "SHOP_CONFIRM" -> switch (shopCategory.toUpperCase(Locale.ROOT)) {
                    case "HOME", "HOMES" -> HOME_UPGRADE_HEADER;
                    case "CLAIM", "CLAIMS", "ORDER" -> CLAIM_UPGRADE_HEADER;
                    case "CHESTSHOP", "AUCTION" -> CHESTSHOP_UPGRADE_HEADER;
                    case "SPAWNER" -> SPAWNER_SHOP_HEADER;
                    default -> ADMINSHOP_MENU_HEADER;
                };
                case "SETTINGS" -> SETTINGS_MENU_HEADER;
                default -> MENU_MENU_HEADER;
            };
            // The settings page has no header image.
            if (!page.equals("SETTINGS")) context.blit(RenderPipelines.GUI_TEXTURED, headerTexture, left, top - 22, 0.0F, 0.0F, w, 58, 2048, 682);
            if (page.equals("MENU")) {
                context.centeredText(font, Component.literal("DEIN BRIVALIX NETZWERK"), width / 2, top + 52, 0xFF90E9FF);
                context.centeredText(font, Component.literal("Homes  •  Einstellungen  •  RTP"), width / 2, top + 227, 0xFFBDB2D9);
            } else if (page.equals("ADMINSHOP")) {
                context.centeredText(font, Component.literal("GUTHABEN: " + shopBalance + " SHARDS"), width / 2, top + 231, 0xFFBDB2D9);
            } else if (page.equals("SHOP_PRODUCTS")) {
                String categoryName;
                switch (shopCategory) {
                    case "HOME" -> categoryName = "HOMES ERWEITERUNGEN";
                    case "CLAIM", "CLAIMS" -> categoryName = "CLAIMS";
                    case "ORDER" -> categoryName = "ORDER-PLÄTZE";
                    case "AUCTION" -> categoryName = serverBrand.equals("SMP") ? "AUKTIONSHAUS" : "AUKTIONSPLÄTZE";
                    case "CHESTSHOP" -> categoryName = "CHESTSHOP";
                    default -> categoryName = "SPAWNER SHOP";
                }
                context.centeredText(font, Component.literal(categoryName), width / 2, top + 51, 0xFFE89BFF);
                context.text(font, Component.literal("GUTHABEN: " + shopBalance + " SHARDS"), left + 16, top + 51, 0xFF8CEFFF);
                // Page count rounds up, e.g. 9 offers give 3 pages.
                context.centeredText(font, Component.literal("SEITE " + (offerPage + 1) + " / " + Math.max(1, (SHOP_OFFERS.size() + 3) / 4)), width / 2, top + 162, 0xFFBDB4EF);
                context.fill(left + 10, top + 184, left + w - 10, top + 239, 0xB510112F);
                context.fill(left + 10, top + 184, left + w - 10, top + 186, 0xFFC34AF0);
                if (selectedOffer == null) {
                    context.text(font, Component.literal("WÄHLE EIN ANGEBOT AUS"), left + 20, top + 199, 0xFFEEBDFF);
                    context.text(font, Component.literal("Preise und Kauflimits werden vom Server bestätigt."), left + 20, top + 219, 0xFFA3B6DB);
                } else {
                    // The detail line depends on the category: spawners by mob name, upgrades by
                    // amount and kind.
                    String detail = shopCategory.equals("SPAWNER") ? selectedOffer.id().replace('_', ' ') + " SPAWNER" : shopCategory.equals("AUCTION") ? "+" + selectedOffer.amount() + " AUKTIONSPLÄTZE" : shopCategory.equals("ORDER") ? "+" + selectedOffer.amount() + " ORDER-PLÄTZE" : shopCategory.equals("CLAIM") || shopCategory.equals("CLAIMS") ? "+" + selectedOffer.amount() + " CLAIMS" : shopCategory.equals("CHESTSHOP") ? "+" + selectedOffer.amount() + " CHESTSHOP-PLÄTZE" : "+" + selectedOffer.amount() + " HOMES";
                    context.text(font, Component.literal(detail), left + 20, top + 194, 0xFFF1C7FF);
                    context.text(font, Component.literal("PREIS: " + selectedOffer.cost() + " SHARDS"), left + 20, top + 209, 0xFF88EFFF);
                    context.text(font, Component.literal(shopBalance >= selectedOffer.cost() ? "BEREIT ZUM KAUF" : "NICHT GENUG SHARDS"), left + 20, top + 224, shopBalance >= selectedOffer.cost() ? 0xFF51FF9B : 0xFFFF7777);
                }
            } else if (page.equals("SHOP_CONFIRM")) {
                if (selectedOffer != null) {
                    String summary;
                    switch (shopCategory) {
                        case "SPAWNER" -> summary = selectedOffer.id().replace('_', ' ') + " SPAWNER";
                        case "AUCTION" -> summary = "+" + selectedOffer.amount() + " AUKTIONSPLÄTZE";
                        case "ORDER" -> summary = "+" + selectedOffer.amount() + " ORDER-PLÄTZE";
                        case "CLAIM", "CLAIMS" -> summary = "+" + selectedOffer.amount() + " CLAIMS";
                        case "CHESTSHOP" -> summary = "+" + selectedOffer.amount() + " CHESTSHOP-PLÄTZE";
                        default -> summary = "+" + selectedOffer.amount() + " HOMES";
                    }
                    context.centeredText(font, Component.literal("KAUF BESTÄTIGEN"), width / 2, top + 70, 0xFFE3A7FF);
                    context.centeredText(font, Component.literal(summary), width / 2, top + 95, 0xFFFFFFFF);
                    context.centeredText(font, Component.literal("PREIS: " + selectedOffer.cost() + " SHARDS"), width / 2, top + 117, 0xFF74DCFF);
                }
            } else if (page.equals("CLAIMS")) {
                context.centeredText(font, Component.literal("CHUNK CLAIMS"), width / 2, top + 55, 0xFFF1D8FF);
                context.centeredText(font, Component.literal("Aktionen gelten für den Chunk, in dem du gerade stehst."), width / 2, top + 70, 0xFFBDB2D9);
                context.text(font, Component.literal("Spielername oder Plot-TP-Name"), left + 72, top + 162, 0xFFE4D6F4);
                context.text(font, Component.literal("Gebietsname für /clan visit"), left + 72, top + 199, 0xFFE4D6F4);
                context.text(font, Component.literal("Separater Name für deinen eigenen /chunk tp"), left + 72, top + 236, 0xFFE4D6F4);
            } else if (page.equals("CLAIM_FLAGS")) {
                context.centeredText(font, Component.literal("CLAIM-SCHUTZ & FLAGS"), width / 2, top + 55, 0xFFF1D8FF);
                // The subtitle shows loading, editable or read-only state from the flag fields.
                context.centeredText(font, Component.literal(claimFlagsLoaded ? claimFlagsCanManage ? "Klicke eine Kachel zum Umschalten." : "Nur Besitzer oder Flag-Admins können ändern." : "Claim-Einstellungen werden geladen …"), width / 2, top + 70, 0xFFBDB2D9);
                if (claimFlagsLoaded && CLAIM_FLAG_VALUES.isEmpty()) context.centeredText(font, Component.literal("Dieser Chunk ist noch nicht geclaimt."), width / 2, top + 244, 0xFFFFC27D);
            } else if (page.equals("RTP")) {
                context.centeredText(font, Component.literal("WÄHLE DEINE DIMENSION"), width / 2, top + 62, 0xFF90E9FF);
                context.centeredText(font, Component.literal("Sicherer Zufallsteleport in deine ausgewählte Welt"), width / 2, top + 189, 0xFFBDB2D9);
                int cw = (w - 32) / 3;
                for (int i = 0; i < 3; i++) {
                    int x = left + 8 + i * (cw + 8);
                    neonCard(context, x, top + 96, cw, 62, i == 0 ? 0xFF00CFFF : i == 1 ? 0xFFFF3A85 : 0xFF8C58FF);
                }
            } else if (page.equals("RTP_QUEUE")) {
                context.centeredText(font, Component.literal("DUEL RTP · QUEUE"), width / 2, top + 65, 0xFFFF94F6);
                context.centeredText(font, Component.literal("Wähle Overworld, Nether, End oder Zufällig"), width / 2, top + 88, 0xFFB6EFFF);
            } else if (page.equals("HOME_EDIT")) {
                context.centeredText(font, Component.literal(selectedHome == null ? "NEUES HOME ERSTELLEN" : "HOME UMBENENNEN"), width / 2, top + 75, 0xFF90E9FF);
            } else if (page.equals("HOME_DELETE")) {
                context.centeredText(font, Component.literal("HOME WIRKLICH LÖSCHEN?"), width / 2, top + 82, 0xFFFFA0CC);
                context.centeredText(font, Component.literal(selectedHome == null ? "" : selectedHome), width / 2, top + 110, 0xFFEBC5FF);
            } else if (!page.equals("HOMES")) {
                int sidebar = Math.min(145, w / 3);
                // Title and hint use the current category index.
                context.centeredText(font, Component.literal(CATEGORIES[category].toUpperCase()), left + sidebar + (w - sidebar) / 2, top + 52, 0xFF90E9FF);
                if (category != 9) context.centeredText(font, Component.literal("Dein Spielerlebnis. Deine Einstellungen."), left + sidebar + (w - sidebar) / 2, top + 236, 0xFFC4AEDC);
                if (category != 9 && !serverSupportsBridge) context.text(font, Component.literal("Server-Bridge nicht bestätigt"), left + sidebar + 8, top + 222, 0xFFFFBE91);
                String[] hints = { "Chat und Nachrichten verwalten", "Hinweise und Benachrichtigungen", "Anfragen, Einladungen und Auto-TPA", "Money Display und Geldfarbe", "Mob Spawning in deiner Nähe", "Vanilla-Partikel für bessere Leistung", "Sprache und Darstellung", "Clan-Chat, Einladungen und Mitglieder", "TPA, Zahlungen und Hinweis-Sounds", "Schnellzugriffe aus dem früheren /glow-Menü" };
                if (category != 2 && category != 7 && category != 9) context.text(font,
                        Component.literal(hints[category]), left + sidebar + 12, top + 210,
                        0xFFB7A7D9);
            }
            super.extractRenderState(context, mouseX, mouseY, delta);
            // Skins are drawn after super, covering the standard button art.
            for (SkinButton b : skinButtons) {
                if (page.equals("HOMES")) continue;
                boolean hovered = mouseX >= b.x && mouseX < b.x + b.w && mouseY >= b.y && mouseY < b.y + b.h;
                boolean homeAction = page.equals("HOMES") && b.h == 18 && b.y >= top + 115 && b.y < top + 215;
                boolean homeTeleport = homeAction && b.label.equals("⌂");
                boolean homeEdit = homeAction && b.label.equals("✎");
                boolean homeDelete = homeAction && b.label.equals("✕");
                // Admin shop tiles are the only buttons at least 70 px tall there; on the product
                // page tiles are the buttons with empty labels.
                boolean shopTile = page.equals("ADMINSHOP") && b.h >= 70 || page.equals("SHOP_PRODUCTS") && b.label().isEmpty();
                boolean destructive = homeDelete || b.label.startsWith("JA, HOME LÖSCHEN");
                boolean cyan = homeEdit || homeTeleport || b.label.contains("BEARBEITEN") || b.label.equals("AKTUALISIEREN") || b.label.equals(">");
                boolean isSwitch = page.equals("SETTINGS") && (b.label.endsWith("[AN]") || b.label.endsWith("[AUS]") || b.label.endsWith("[?]"));
                boolean isCategory = page.equals("SETTINGS") && Arrays.asList(CATEGORIES).contains(b.label);
                int outline = destructive ? 0xFFB34770 : hovered ? 0xFFFF57C8 : 0xFFB34CFF;
                if (isCategory && b.label.equals(CATEGORIES[category])) outline = 0xFFFF57C8;
                if (shopTile) outline = hovered ? 0xFFFF57C8 : 0xFFB34CFF;
                int fill = hovered ? 0xFF242831 : 0xFF15181E;
                if (shopTile) {
                    int accent = hovered ? 0xFFFF57C8 : 0xFFB34CFF;
                    crystalCard(context, b.x, b.y, b.w, b.h, accent);
                    if (page.equals("ADMINSHOP")) {
                        if (serverBrand.equals("SMP")) {
                            int index = switch (b.label) { case "SPAWNER" -> 0; case "HOME-UPGRADES" -> 1; case "ORDER-PLÄTZE" -> 2; default -> 3; };
                            String[] names = {"SPAWNER", "HOMES", "ORDER-PLÄTZE", "AUKTIONSHAUS"};
                            blitContained(context, ADMIN_CATEGORY_ICONS[index], b.x + 6, b.y + 4, b.w - 12, 37, 352, 216);
                            context.centeredText(font, Component.literal(names[index]), b.x + b.w / 2, b.y + 46, 0xFFF6EEFF);
                            context.centeredText(font, Component.literal("ÖFFNEN >"), b.x + b.w / 2, b.y + 61, 0xFF79EFFF);
                        } else {
                            int index = switch (b.label) { case "SPAWNER" -> 0; case "HOME-UPGRADES" -> 1; case "CLAIM", "CLAIMS" -> 2; default -> 3; };
                            String[] names = {"SPAWNER", "HOMES", "CLAIMS", "CHESTSHOP"};
                            blitContained(context, ADMIN_CATEGORY_ICONS[index], b.x + 6, b.y + 4, b.w - 12, 37, 352, 216);
                            context.centeredText(font, Component.literal(names[index]), b.x + b.w / 2, b.y + 46, 0xFFF6EEFF);
                            context.centeredText(font, Component.literal("ÖFFNEN >"), b.x + b.w / 2, b.y + 61, 0xFF79EFFF);
                        }
                        continue;
                    }
                    // Category to icon index: 0 spawner, 1 homes, 2 claims and orders, 3 auction
                    // and chest shop.
                    int index = shopCategory.equals("HOME") ? 1 : shopCategory.equals("ORDER") || shopCategory.equals("CLAIM") || shopCategory.equals("CLAIMS") ? 2 : shopCategory.equals("AUCTION") || shopCategory.equals("CHESTSHOP") ? 3 : 0;
                    // Product tiles sit 121 px apart; the tile column gives the offer slot on the current page.
                    int offerIdx = offerPage * 4 + Math.max(0, (b.x - left - 12) / 121);
                    // e.g. on page 1, the tile 242 px right of the first position is slot 2, i.e.
                    // offer 6.
                    if (offerIdx < SHOP_OFFERS.size()) {
                        ShopOffer offer = SHOP_OFFERS.get(offerIdx);
                        // Strips a "_SPAWNER" suffix or "SPAWNER_" prefix so the id matches the
                        // art map keys.
                        String mob = offer.id().toUpperCase(Locale.ROOT).replace("_SPAWNER", "").replace("SPAWNER_", "");
                        Identifier mobImage = index == 0 ? SPAWNER_ART.get(mob) : null;
                        if (mobImage != null && hasBundledTexture(mobImage)) blitContained(context, mobImage, b.x + b.w / 2 - 22, b.y + 1, 44, 43, 128, 128);
                        else if (index == 0) drawSpawnEggFallback(context, mob, b.x + b.w / 2, b.y + 22);
                        else if (index > 0) {
                            Identifier picture = shopUpgradeArt(shopCategory, offer.amount());
                            if (picture != null) {
                                blitContained(context, picture, b.x + b.w / 2 - 20, b.y + 1, 40, 40, 256, 256);
                            } else {
                                blitContained(context, ADMIN_CATEGORY_ICONS[index], b.x + b.w / 2 - 26, b.y + 2, 52, 40, 352, 216);
                            }
                        }
                        else blitContained(context, ADMIN_CATEGORY_ICONS[index], b.x + b.w / 2 - 26, b.y + 2, 52, 40, 352, 216);
                        String shortName;
                        switch (shopCategory) {
                            case "SPAWNER" -> shortName = offer.id().replace('_', ' ');
                            case "AUCTION" -> shortName = "+" + offer.amount() + " AUKTIONSPLÄTZE";
                            case "ORDER" -> shortName = "+" + offer.amount() + " ORDER-PLÄTZE";
                            case "CLAIM", "CLAIMS" -> shortName = "+" + offer.amount() + " CLAIMS";
                            case "CHESTSHOP" -> shortName = "+" + offer.amount() + " CHESTSHOP-PLÄTZE";
                            default -> shortName = "+" + offer.amount() + " HOMES";
                        }
                        // Names over 17 characters are cut to 16 plus "…".
                        if (shortName.length() > 17)
                            shortName = shortName.substring(0, 16) + "…";
                        context.centeredText(font, Component.literal(shortName), b.x + b.w / 2, b.y + 47, 0xFFF5EFFF);
                        context.centeredText(font, Component.literal(offer.cost() + " SHARDS"), b.x + b.w / 2, b.y + 63, 0xFFFFAAED);
                    }
                    continue;
                }
                if (page.equals("CLAIM_FLAGS") && b.label.startsWith("CLAIM_FLAG:")) {
                    String key = b.label.substring("CLAIM_FLAG:".length()); int index = Arrays.asList(CLAIM_FLAG_KEYS).indexOf(key);
                    // Tiles look disabled until flags are loaded and the player may manage them.
                    if (index < 0) continue; boolean on = CLAIM_FLAG_VALUES.getOrDefault(key, false); boolean enabled = claimFlagsLoaded && claimFlagsCanManage;
                    int edge = enabled ? on ? 0xFFE34EEA : 0xFFB34CFF : 0xFF55515F;
                    context.fill(b.x, b.y, b.x + b.w, b.y + b.h, hovered ? 0xFFFF57C8 : edge);
                    context.fill(b.x + 2, b.y + 2, b.x + b.w - 2, b.y + b.h - 2, 0xFF15131D);
                    context.centeredText(font, Component.literal(CLAIM_FLAG_TITLES[index]), b.x + b.w / 2, b.y + 7, 0xFFF4EDFF);
                    context.centeredText(font, Component.literal(claimFlagsLoaded ? on ? "AN" : "AUS" : "…"), b.x + b.w / 2, b.y + 20, on ? 0xFF65F0B4 : 0xFFFF9BAF);
                    context.centeredText(font, Component.literal(CLAIM_FLAG_HELP[index]), b.x + b.w / 2, b.y + 33, 0xFFB9B2CE);
                    continue;
                }
                // Standard skin: outline, fill, two highlight bars and thin side accents.
                context.fill(b.x, b.y, b.x + b.w, b.y + b.h, outline);
                context.fill(b.x + 2, b.y + 2, b.x + b.w - 2, b.y + b.h - 2, fill);
                context.fill(b.x + 4, b.y + 3, b.x + b.w - 4, b.y + 5, hovered ? 0xFFFF57C8 : 0xFF7532A8);
                context.fill(b.x + 4, b.y + b.h - 5, b.x + b.w - 4, b.y + b.h - 3, hovered ? 0xFFFF57C8 : 0xFF7532A8);
                context.fill(b.x + 2, b.y + 5, b.x + 3, b.y + b.h - 5, 0xFFB34CFF);
                context.fill(b.x + b.w - 3, b.y + 5, b.x + b.w - 2, b.y + b.h - 5, 0xFFB34CFF);
                // Settings buttons ending in a status suffix are drawn as a title plus a switch.
                if (isSwitch) {
                    boolean on = b.label.endsWith("[AN]");
                    boolean unknown = b.label.endsWith("[?]");
                    // The title is the label before the last '['.
                    String title = b.label.substring(0, b.label.lastIndexOf('[')).trim();
                    int sx = b.x + b.w - 49;
                    int sy = b.y + (b.h - 16) / 2;
                    // The money display switch is greyed out without its permission.
                    boolean moneyLocked = title.startsWith("MONEY DISPLAY") && !SETTINGS.getOrDefault("canToggleMoneyDisplay", false);
                    context.fill(sx, sy, sx + 38, sy + 16, unknown || moneyLocked ? 0xFF50545D : on ? 0xFFFF57C8 : 0xFF50545D);
                    context.fill(sx + 2, sy + 2, sx + 36, sy + 14, unknown || moneyLocked ? 0xFF292C33 : on ? 0xFFB34CFF : 0xFF292C33);
                    int knobX = on ? sx + 22 : sx + 3;
                    context.fill(knobX, sy + 3, knobX + 12, sy + 13, unknown ? 0xFF919BBB : 0xFFF4F9FF);
                    String shortTitle = title;
                    while (font.width(shortTitle) > b.w - 75 && shortTitle.length() > 3)
                        shortTitle = shortTitle.substring(0, shortTitle.length() - 2) + "…";
                    context.text(font, Component.literal(shortTitle), b.x + 10, b.y + (b.h - 8) / 2, 0xFFE6E9EF);
                    continue;
                }
                String label = b.label;
                if (homeTeleport) label = "↑";
                if (homeEdit) label = "✎";
                if (homeDelete) label = "✕";
                if (b.h <= 18 && label.contains("BEARBEITEN")) label = "✎";
                // Labels over 19 characters are cut to 16 plus "…" on buttons narrower than 130
                // px.
                if (label.length() > 19 && b.w < 130) label = label.substring(0, 16) + "…";
                context.centeredText(font, Component.literal(label), b.x + b.w / 2, b.y + (b.h - 8) / 2, hovered ? 0xFFFFFFFF : 0xFFE6E9EF);
            }
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }

}
