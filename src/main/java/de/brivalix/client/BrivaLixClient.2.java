package de.brivalix.client;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class BrivaLixClient implements ClientModInitializer {
    private static final List<String> HUD_ROWS = new ArrayList<>();
    private static final List<String> PENDING_HUD_ROWS = new ArrayList<>();
    private static boolean lobbyHudActive;

    private static String urgentAnnouncement = "";
    private static long urgentAnnouncementUntil;
    private static long lastLobbyHudUpdate;
    private static String lobbyRank = "";
    private static String lobbyName = "#1";
    private static String lobbyTime = "";
    private static String lobbyDomain = "mc.lobby.example";
    private static int lobbyOnline, lobbyMax, lobbyPing, lobbyKills, lobbyDeaths, lobbyStreak;
    private static String lobbyKd = "0.00";
    private static boolean receivingHud;
    private static int expectedHudRows = -1;
    private static int hudPendingTicks;
    private static boolean hudSnapshotInvalid;
    private static boolean hudReady;
    private static String serverBrand = "CHUNKSMP";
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
    private static int expectedHomes = -1;
    private static int homesPendingTicks;
    private static boolean homesSnapshotInvalid;
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ClanMember> CLAN_MEMBERS = new ArrayList<>();
    private static final List<ClanChatEntry> CLAN_CHAT_MESSAGES = new ArrayList<>();
    private static final List<String> CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> CLAN_STANDINGS = new ArrayList<>();
    private static final List<String> CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static int clanOnlineCount;
    private static int clanAnnouncementTotal = -1;
    private static boolean receivingClanAnnouncements;
    private static final List<ClanMember> PENDING_CLAN_MEMBERS = new ArrayList<>();
    private static final List<String> PENDING_CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> PENDING_CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> PENDING_CLAN_STANDINGS = new ArrayList<>();
    private static String clanName = "";
    private static String clanTag = "";
    private static String clanRank = "NEWCOMER";
    private static String clanColor = "LIGHT_PURPLE";
    private static String clanSecondaryColor = "DARK_PURPLE";
    private static boolean clanGradient;
    private static boolean clanBold;
    private static boolean clanItalic;
    private static boolean clanUnderlined;
    private static int clanLevel;
    private static long clanXp;
    private static long clanBalanceCents;
    private static int clanExpectedMembers = -1;
    private static int clanExpectedInvitations = -1;
    private static int clanExpectedHomes = -1;
    private static int clanExpectedStandings = -1;
    private static int clanMemberCount;
    private static boolean clanCanManage;
    private static boolean clanCanStyle;
    private static boolean clanIsOwner;
    private static boolean receivingClan;
    private static boolean clanSnapshotInvalid;
    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    private static int shopBalance;
    private static String shopCategory = "SPAWNER";
    private static boolean receivingShop;
    private static final List<ShopOffer> PENDING_SHOP_OFFERS = new ArrayList<>();
    private static int expectedShopItems = -1;
    private static boolean shopSnapshotInvalid;
    private static int pendingShopBalance;
    private static String pendingShopCategory;
    private static boolean serverSupportsBridge;
    private static final Map<String, Boolean> CLAIM_FLAG_VALUES = new ConcurrentHashMap<>();
    private static boolean claimFlagsLoaded;
    private static boolean claimFlagsCanManage;
    private static GlowScreen visibleGlowScreen;

    private static void receive(final String message) {
        if (message.equals("HUD:OFF")) {
            lobbyHudActive = false;
            return;
        }

        if (message.startsWith("HUD:1|")) {
            final String[] parts = message.substring(6).split("\\|", -1);
            if (parts.length == 11) {
                try {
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

        if (message.startsWith("ANNOUNCE:")) {
            try {
                final String text = new String(Base64.getUrlDecoder().decode(message.substring("ANNOUNCE:".length())), StandardCharsets.UTF_8);
                if (text.length() <= 200 && text.chars().noneMatch(Character::isISOControl)) {
                    urgentAnnouncement = text.replaceAll("(?i)§x(?:§[0-9a-f]){6}", "").replaceAll("(?i)§[0-9a-fk-or]", "").trim();
                    urgentAnnouncementUntil = System.currentTimeMillis() + 8000L;
                }
            } catch (final IllegalArgumentException ignored) {}
            return;
        }

        if (message.startsWith("CLAIM_FLAGS_STATE:")) {
            final String[] parts = message.split(":", 4);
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
                if (parsed.size() != 10) return;
            }
            CLAIM_FLAG_VALUES.clear();
            CLAIM_FLAG_VALUES.putAll(parsed);
            claimFlagsLoaded = true;
            claimFlagsCanManage = Boolean.parseBoolean(parts[2]);
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAIM_FLAGS")) visibleGlowScreen.refreshWidgets(); return;
        }

        if (message.startsWith("SERVER_BRAND:")) {
            final String brand = message.substring("SERVER_BRAND:".length());
            if (brand.equals("SMP") || brand.equals("CHUNKSMP")) {
                final boolean changed = !serverBrand.equals(brand);
                serverBrand = brand; if (changed) { SHOP_OFFERS.clear(); discardPendingShop(); shopCategory = "SPAWNER"; }
                if (changed && visibleGlowScreen != null && (visibleGlowScreen.page.equals("ADMINSHOP")
                        || visibleGlowScreen.page.equals("SHOP_PRODUCTS")
                        || visibleGlowScreen.page.equals("SHOP_CONFIRM") || visibleGlowScreen.page.equals("SETTINGS"))) visibleGlowScreen.refreshWidgets();
            }
            return;
        }

        if (message.startsWith("CLAN_CHAT_ROW:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 5 && p.length != 3) return;
            try {
                final boolean current = p.length == 5;
                final String rank = current ? decode(p[1]) : "§7";
                final String tagValue = current ? decode(p[2]) : "";
                final String author = decode(p[current ? 3 : 1]);
                final String text = decode(p[current ? 4 : 2]);
                if (author.isBlank() || author.length() > 40 || text.isBlank() || text.length() > 160
                        || text.chars().anyMatch(Character::isISOControl)) return;
                final String line = (tagValue.isBlank() ? "" : tagValue + " ") + "§f" + author + " §8» §f" + text;
                synchronized (CLAN_CHAT_MESSAGES) {
                    CLAN_CHAT_MESSAGES.add(new ClanChatEntry(line, rankAccent(rank)));
                    while (CLAN_CHAT_MESSAGES.size() > 100) CLAN_CHAT_MESSAGES.remove(0);
                }
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            } catch (final IllegalArgumentException ignored) {}
            return;
        }
        if (message.startsWith("CLAN_MENTION:")) {
            if (SETTINGS.getOrDefault("clanMentionNotifications", true)) {
                final String author = decode(message.substring("CLAN_MENTION:".length()));
                final Minecraft m = Minecraft.getInstance();
                if (m.player != null) {
                    m.gui.hud.setOverlayMessage(Component.literal("§dClan-Erwähnung §7von §f" + author), false);
                }
            }
            return;
        }


        if (message.startsWith("LB_HIDE:")) {
            final String id = message.substring("LB_HIDE:".length());
            if (LEADERBOARD_IDS.contains(id)) {
                LEADERBOARD_ROWS.remove(id);
                discardLeaderboard(id);
                final Minecraft m = Minecraft.getInstance();
                if (m.gui.screen() instanceof final LeaderboardScreen s && s.id.equals(id)) m.gui.setScreen(null);
            }
            return;
        }

        if (message.startsWith("LB_BEGIN:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 5 || !LEADERBOARD_IDS.contains(p[1])) { discardLeaderboard(p.length > 1 ? p[1] : ""); return; }
            try {
                final int page = Integer.parseInt(p[2]); final int pageCount = Integer.parseInt(p[3]); final int count = Integer.parseInt(p[4]);
                if (page < 0 || pageCount < 1 || page >= pageCount || count < 0 || count > 10) { discardLeaderboard(p[1]); return; }
                PENDING_LEADERBOARD_ROWS.put(p[1], new ArrayList<>()); PENDING_LEADERBOARD_PAGES.put(p[1], page);
                PENDING_LEADERBOARD_PAGE_COUNTS.put(p[1], pageCount); EXPECTED_LEADERBOARD_ROWS.put(p[1], count); RECEIVING_LEADERBOARDS.add(p[1]);
            } catch (final NumberFormatException ignored) { discardLeaderboard(p[1]); }
            return;
        }

        if (message.startsWith("LB_ROW:")) {
            final String[] p = message.split(":", 3);
            if (p.length != 3 || !LEADERBOARD_IDS.contains(p[1]) || !RECEIVING_LEADERBOARDS.contains(p[1])) return;
            final List<String> rows = PENDING_LEADERBOARD_ROWS.get(p[1]);
            if (rows == null || rows.size() >= EXPECTED_LEADERBOARD_ROWS.getOrDefault(p[1], 0) || p[2].length() > 120 || p[2].indexOf('\n') >= 0 || p[2].indexOf('\r') >= 0) { discardLeaderboard(p[1]); return; }
            rows.add(p[2]);
            return;
        }

        if (message.startsWith("LB_END:")) {
            final String id = message.substring("LB_END:".length());
            final List<String> rows = PENDING_LEADERBOARD_ROWS.get(id);
            if (LEADERBOARD_IDS.contains(id) && RECEIVING_LEADERBOARDS.contains(id)
                    && rows != null && rows.size() == EXPECTED_LEADERBOARD_ROWS.getOrDefault(id, -1)) {
                LEADERBOARD_ROWS.put(id, List.copyOf(rows));
                LEADERBOARD_PAGES.put(id, PENDING_LEADERBOARD_PAGES.getOrDefault(id, 0));
                LEADERBOARD_PAGE_COUNTS.put(id, PENDING_LEADERBOARD_PAGE_COUNTS.getOrDefault(id, 1));
            }
            discardLeaderboard(id); return;
        }

        if (message.equals("OPEN:HOMES") || message.equals("OPEN:SETTINGS") || message.equals("OPEN:RTP")
                || message.equals("OPEN:ADMINSHOP") || message.equals("OPEN:CLAIMS") || message.equals("OPEN:CLAIM_FLAGS")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (serverSupportsBridge && minecraft.player != null) {
                minecraft.gui.setScreen(new GlowScreen(message.substring("OPEN:".length())));
            }
            return;
        }

        if (message.equals("OPEN:CLAN")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) minecraft.gui.setScreen(new GlowScreen("CLAN"));
            return;
        }
        if (message.equals("OPEN:CLAN_HOME")) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                final GlowScreen screen = new GlowScreen("CLAN"); screen.clanTab = "CLAN-HOME"; minecraft.gui.setScreen(screen);
            }
            return;
        }

        if (message.startsWith("CLAN_BEGIN:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 14 && p.length != 15) { discardPendingClan(); return; }
            try {
                final String name = p[1].equals("-") ? "" : new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8);
                final int level = Integer.parseInt(p[4]); final int members = Integer.parseInt(p[7]);
                final long xp = Long.parseLong(p[5]); final long balance = Long.parseLong(p[6]);
                final int memberCount = Integer.parseInt(p[8]); final int invitationCount = Integer.parseInt(p[9]);
                final int homeCount = Integer.parseInt(p[10]); final int standingCount = Integer.parseInt(p[11]);
                if (name.length() > 32 || level < 0 || xp < 0 || balance < 0 || members < 0 || memberCount < 0 || memberCount > 100
                        || invitationCount < 0 || invitationCount > 100 || homeCount < 0 || homeCount > 100 || standingCount < 0 || standingCount > 25
                        || !p[12].matches("true|false") || !p[13].matches("true|false")
                        || (p.length == 15 && !p[14].matches("true|false"))) { discardPendingClan(); return; }
                PENDING_CLAN_MEMBERS.clear(); PENDING_CLAN_INVITATIONS.clear(); PENDING_CLAN_HOMES.clear(); PENDING_CLAN_STANDINGS.clear();
                clanName = name; clanRank = p[2]; clanColor = p[3]; clanLevel = level; clanXp = xp; clanBalanceCents = balance;
                clanMemberCount = members; clanExpectedMembers = memberCount; clanExpectedInvitations = invitationCount;
                clanExpectedHomes = homeCount; clanExpectedStandings = standingCount;
                clanCanManage = Boolean.parseBoolean(p[12]); clanIsOwner = Boolean.parseBoolean(p[13]);
                clanCanStyle = p.length == 15 ? Boolean.parseBoolean(p[14]) : clanCanManage;
                receivingClan = true; clanSnapshotInvalid = false;
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN") && visibleGlowScreen.clanPromptPrefix == null) visibleGlowScreen.refreshWidgets();
            } catch (final IllegalArgumentException ignored) { discardPendingClan(); }
            return;
        }
        if (message.startsWith("CLAN_MEMBER:") && receivingClan) {
            final String[] p = message.split(":", -1);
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
        if (message.startsWith("CLAN_ANNOUNCE_BEGIN:")) {
            final String[] p = message.split(":", -1);
            try {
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

                PENDING_CLAN_ANNOUNCEMENTS.add(author + "  »  " + text);
            } catch (final IllegalArgumentException ignored) {
                PENDING_CLAN_ANNOUNCEMENTS.clear();
                receivingClanAnnouncements = false;
            }

            return;
        }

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
        if (message.startsWith("CLAN_TAG:")) {
            try { final String tag = decode(message.substring("CLAN_TAG:".length()));
                clanTag = tag.length() <= 20 && tag.matches("[\\p{L}\\p{N}_-]*") ? tag : "";
            } catch (final IllegalArgumentException ignored) { clanTag = ""; }
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets(); return;
        }
        if (message.startsWith("HUD_BEGIN:2:")) {
            final int rows;
            try { rows = Integer.parseInt(message.substring("HUD_BEGIN:2:".length())); } catch (final NumberFormatException ignored) { discardPendingHud(); return; }
            if (rows < 0 || rows > 9) { discardPendingHud(); return; }
            PENDING_HUD_ROWS.clear(); expectedHudRows = rows; receivingHud = true; hudSnapshotInvalid = false; hudPendingTicks = 0; return;
        }
        if (message.startsWith("HUD_ROW:") && receivingHud) {
            if (PENDING_HUD_ROWS.size() >= expectedHudRows) { hudSnapshotInvalid = true; return; }
            final String row = message.substring("HUD_ROW:".length());
            if (row.length() > 80 || row.indexOf('\n') >= 0 || row.indexOf('\r') >= 0) { hudSnapshotInvalid = true; return; }
            PENDING_HUD_ROWS.add(row); return;
        }
        if (message.equals("HUD_END")) {
            if (receivingHud && !hudSnapshotInvalid && expectedHudRows >= 0 && PENDING_HUD_ROWS.size() == expectedHudRows) {
                HUD_ROWS.clear(); HUD_ROWS.addAll(PENDING_HUD_ROWS);
                hudReady = expectedHudRows > 0;
            }
            discardPendingHud(); return;
        }
        if (message.startsWith("SHOP_BEGIN:")) {
            final String[] p = message.split(":", -1);
            if (p.length != 4 || !Set.of("SPAWNER","HOME","CLAIM","CLAIMS","CHESTSHOP").contains(p[1])) { discardPendingShop(); return; }
            try {
                final int balance = Integer.parseInt(p[2]); final int items = Integer.parseInt(p[3]);
                if (balance < 0 || items < 0 || items > 128) { discardPendingShop(); return; }
                discardPendingShop(); pendingShopCategory = p[1]; pendingShopBalance = balance; expectedShopItems = items; receivingShop = true;
            } catch (final NumberFormatException ignored) { discardPendingShop(); }
            return;
        }
        if (message.startsWith("SHOP_ITEM:")) {
            if (!receivingShop) return;
            final String[] p = message.split(":", -1);
            if (p.length != 5 || !p[1].equals(pendingShopCategory) || !p[2].matches("[A-Z0-9_]{1,32}") || PENDING_SHOP_OFFERS.size() >= expectedShopItems) {
                shopSnapshotInvalid = true; return;
            }
            try {
                final int amount = Integer.parseInt(p[3]), price = Integer.parseInt(p[4]);
                if (amount <= 0 || price < 0 || PENDING_SHOP_OFFERS.stream().anyMatch(o -> o.id().equals(p[2]))) { shopSnapshotInvalid = true; return; }
                PENDING_SHOP_OFFERS.add(new ShopOffer(p[1], p[2], amount, price));
            } catch (final NumberFormatException ignored) { shopSnapshotInvalid = true; }
            return;
        }
        if (message.equals("SHOP_END")) {
            if (receivingShop && !shopSnapshotInvalid && PENDING_SHOP_OFFERS.size() == expectedShopItems) {
                SHOP_OFFERS.clear(); SHOP_OFFERS.addAll(PENDING_SHOP_OFFERS); shopBalance = pendingShopBalance; shopCategory = pendingShopCategory;
                refreshVisible("SHOP_PRODUCTS");
            }
            discardPendingShop(); return;
        }

        if (message.startsWith("HOMES_BEGIN:")) {
            final int size;
            try { size = Integer.parseInt(message.substring("HOMES_BEGIN:".length())); } catch (final NumberFormatException ignored) { discardPendingHomes(); return; }
            if (size < 0 || size > 100) {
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

        if (message.equals("HOMES_END")) {
            if (receivingHomes && !homesSnapshotInvalid && PENDING_HOMES.size() == expectedHomes) {
                HOMES.clear();
                HOMES.addAll(PENDING_HOMES);
                refreshVisible("HOMES");
            }
            discardPendingHomes();
            return;
        }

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

        if (message.startsWith("MONEY_COLOR:")) {
            final String raw = message.substring("MONEY_COLOR:".length()).toLowerCase(Locale.ROOT);
            if (List.of("green","aqua","blue","dark_aqua","dark_blue","dark_green","yellow","gold","red","dark_red","light_purple","dark_purple","white","gray","dark_gray").contains(raw)) moneyDisplayColor = raw;
            if (visibleGlowScreen != null && visibleGlowScreen.page.equals("SETTINGS")) visibleGlowScreen.refreshWidgets();
            return;
        }

        if (message.equals("SETTINGS_END")) {
            if (receivingSettings && !settingsSnapshotInvalid && PENDING_SETTINGS.keySet().equals(ALLOWED_SETTING_KEYS)) {
                SETTINGS.clear();
                SETTINGS.putAll(PENDING_SETTINGS);
                refreshVisible("SETTINGS");
                if (visibleGlowScreen != null && visibleGlowScreen.page.equals("CLAN")) visibleGlowScreen.refreshWidgets();
            }
            discardPendingSettings();
            return;
        }

        if (message.startsWith("HOME:")) {
            if (!receivingHomes) {
                return;
            }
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

            parts.add(builder.toString());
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
}
