package de.brivalix.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class BrivaLixClient implements ClientModInitializer {
    private static final List<String> HUD_ROWS = new ArrayList<>();

    private record LeaderboardRow(int rank, String name, String value) {}

    private static String urgentAnnouncement = "";
    private static long urgentAnnouncementUntil;

    private static final Map<String, List<String>> LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, List<String>> PENDING_LEADERBOARD_ROWS = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGES = new HashMap<>();
    private static final Map<String, Integer> LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    private static final Map<String, Integer> PENDING_LEADERBOARD_PAGE_COUNTS = new HashMap<>();
    private static final Map<String, Integer> EXPECTED_LEADERBOARD_ROWS = new HashMap<>();
    private static final Set<String> RECEIVING_LEADERBOARDS = new HashSet<>();

    private static final List<HomeData> PENDING_HOMES = new ArrayList<>();
    private static int expectedHomes = -1;
    private static int homesPendingTicks;
    private static boolean homesSnapshotInvalid;
    private static boolean receivingHomes;

    private static boolean receivingShop;
    private static final List<ShopOffer> PENDING_SHOP_OFFERS = new ArrayList<>();
    private static int expectedShopItems = -1;
    private static int shopPendingTicks;
    private static boolean shopSnapshotInvalid;
    private static String pendingShopCategory;

    private static boolean serverSupportsBridge;
    private static GlowScreen visibleGlowScreen;

    private static boolean receivingSettings;
    private static final Map<String, Boolean> PENDING_SETTINGS = new ConcurrentHashMap<>();
    private static int expectedSettings = -1;
    private static int settingsPendingTicks;
    private static boolean settingsSnapshotInvalid;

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

    private static void drawUrgentAnnouncement(final GuiGraphicsExtractor graphics) {
        if (urgentAnnouncement.isBlank() || System.currentTimeMillis() >= urgentAnnouncementUntil) return;
        final Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        final int maxWidth = Math.max(180, Math.min(500, graphics.guiWidth() - 24));
        final List<String> lines = new ArrayList<>();
        String remaining = urgentAnnouncement;
        // Word-wrap into at most three lines
        while (!remaining.isBlank() && lines.size() < 3) {
            String line = client.font.plainSubstrByWidth(remaining, maxWidth - 28).trim();
            if (line.isEmpty()) break;
            int cut = Math.min(remaining.length(), line.length());
            if (cut < remaining.length()) {
                final int space = remaining.lastIndexOf(' ', cut);
                if (space > 0) { line = remaining.substring(0, space).trim(); cut = space + 1; }
            }
            lines.add(line);
            remaining = remaining.substring(Math.min(cut, remaining.length())).trim();
        }
        if (!remaining.isEmpty() && !lines.isEmpty()) {
            final String last = lines.get(lines.size() - 1);
            lines.set(lines.size() - 1, client.font.plainSubstrByWidth(last, maxWidth - 40) + "…");
        }
        int width = Math.min(maxWidth, Math.max(210, client.font.width("EILMELDUNG") + 40));
        for (final String line : lines) width = Math.min(maxWidth, Math.max(width, client.font.width(line) + 28));
        final int height = 22 + lines.size() * (client.font.lineHeight + 2) + 8;
        final int left = (graphics.guiWidth() - width) / 2, top = 10;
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

    private static final List<String> PENDING_HUD_ROWS = new ArrayList<>();

    private static boolean lobbyHudActive;

    private static boolean receivingHud;
    private static int expectedHudRows = -1;
    private static int hudPendingTicks;
    private static boolean hudSnapshotInvalid;
    private static boolean hudReady;


    private static void discardPendingHud() {
        PENDING_HUD_ROWS.clear();
        receivingHud = false;
        expectedHudRows = -1;
        hudPendingTicks = 0;
        hudSnapshotInvalid = false;
    }
    private static String serverBrand = "CHUNKSMP";

    private static final Identifier HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/smp_hud_frame.png");
    private static final Identifier CHUNKSMP_HUD_FRAME_TEXTURE = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/chunksmp_hud_frame.png");

    private static Identifier activeHudFrameTexture() {
        return serverBrand.equals("SMP") ? HUD_FRAME_TEXTURE : CHUNKSMP_HUD_FRAME_TEXTURE;
    }

    private static boolean hasBundledTexture(final Identifier texture) {
        return Minecraft.getInstance().getResourceManager().getResource(texture).isPresent();
    }

    private static final Identifier HUD_ICONS_TEXTURE = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/hud_stat_icons.png");

    private static Component hudColoredText(final String input) {
        final MutableComponent result = Component.empty();
        int rgb = 0xFFFFFF;
        boolean bold = false, italic = false, underline = false, strikethrough = false, obfuscated = false;
        final StringBuilder part = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '§' && i + 1 < input.length()) {
                final char code = Character.toLowerCase(input.charAt(i + 1));
                if ("0123456789abcdefklmnorx".indexOf(code) < 0) {
                    part.append(c);
                    continue;
                }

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
                            i += 13;
                            continue;
                        } catch (final NumberFormatException ignored) {
                        }
                    }
                }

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
                i++;
            } else {
                part.append(c);
            }
        }
        if (!part.isEmpty()) {
            result.append(clanStyledPart(part.toString(), rgb, bold, italic, underline, strikethrough, obfuscated));
        }
        return result;
    }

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

    private static String fitClanChat(final String value, final int maxWidth) {
        String result = value;
        while (Minecraft.getInstance().font.width(hudColoredText(result)) > maxWidth && result.length() > 2) {
            // Drop the ellipsis added in the previous round together with one more character
            int cut = result.length() - (result.endsWith("…") ? 2 : 1);
            if (cut > 0 && result.charAt(cut - 1) == '§') cut--;
            result = result.substring(0, Math.max(0, cut)) + "…";
        }
        return result;
    }

    private static void drawServerHud(final GuiGraphicsExtractor graphics, final DeltaTracker delta) {
        final Minecraft client = Minecraft.getInstance();
        if (lobbyHudActive || !serverSupportsBridge || !hudReady || client.player == null || HUD_ROWS.isEmpty()) return;

        final int width = 148;
        final int height = 222;
        if (graphics.guiWidth() < width + 24 || graphics.guiHeight() < height + 16) return;

        final int left = graphics.guiWidth() - width - 12;
        final int top = Math.max(8, (graphics.guiHeight() - height) / 2) - 3;

        graphics.blit(RenderPipelines.GUI_TEXTURED, activeHudFrameTexture(), left, top,
                0, 0, width, height, 1024, 1536, 1024, 1536);

        drawCenteredClamped(graphics, client.font, "BRIVALIX", left + 74, top + 30, 66, -1452289);
        drawCenteredClamped(graphics, client.font, serverBrand, left + 74, top + 41, 68, -11472897);

        final String[] keys = {"Geld", "Shards", "Homes", "Kills", "Tode", "Clan", "Ping", "Keyall", "Spielzeit"};
        final int[] colors = {-11174, -2067969, -10029825, -9390, -40309, -2193921, -10027056, -10927, -9967873};

        int row = 0;
        for (final String received : HUD_ROWS) {
            if (received == null || received.isBlank()) continue;
            final String plain = received.replaceAll("(?i)§[0-9a-fk-or]", "").trim();
            // Address rows are skipped, the address is drawn separately below
            if (plain.equalsIgnoreCase("play.host-a.example") || plain.equalsIgnoreCase("host-b.example")) continue;
            if (row >= keys.length) break;
            final String key = keys[row];
            String value = plain;
            final int at = plain.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                value = plain.substring(at + key.length()).replaceFirst("^[ :\\-|]+", "").trim();
            } else {
                final int split = plain.indexOf("  ");
                if (split >= 0) value = plain.substring(split).trim();
            }
            final int y = top + 58 + row * 13;
            drawHudIcon(graphics, row, left + 39, y + 2);
            final int available = 46;
            final String shortValue = client.font.plainSubstrByWidth(value, available);
            final int valueRight = left + width - 37;
            final int valueX = valueRight - client.font.width(shortValue);
            drawHudValue(graphics, client.font, Component.literal(shortValue), valueX, y, valueRight, colors[row]);
            row++;
        }

        final String serverAddress = "play.host-a.example";
        final int centerX = left + 74;
        drawCenteredClamped(graphics, client.font, serverAddress, centerX, top + 180, 66, -948481);
    }

    private static void drawCenteredClamped(final GuiGraphicsExtractor graphics, final net.minecraft.client.gui.Font font, final String text, final int centerX, final int y, final int maxWidth, final int color) {
        final int textWidth = font.width(text);
        final float scale = (textWidth > maxWidth && textWidth != 0 ? (float) maxWidth / textWidth : 1f) * 0.90f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y + 3.0f);
        graphics.pose().scale(scale, 0.90f);
        graphics.pose().translate(-centerX, -y);
        graphics.centeredText(font, Component.literal(text), centerX, y, color);
        graphics.pose().popMatrix();
    }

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
        final int icon = Math.max(0, Math.min(8, type));
        graphics.blit(RenderPipelines.GUI_TEXTURED, HUD_ICONS_TEXTURE, x, y, icon * 16.0f, 0, 12, 12, 16, 16, 144, 16);
    }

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

    private static LeaderboardRow parseLeaderboardRow(final String raw) {
        final String clean = raw.replaceAll("§[0-9a-fk-or]", "").trim();
        final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^#(\\d+)\\s*(.*)$").matcher(clean);

        int rank = 1;
        String remainder = clean;
        if (matcher.matches()) {
            rank = Integer.parseInt(matcher.group(1));
            remainder = matcher.group(2).trim();
        }

        final int separator = remainder.lastIndexOf(" • ");
        String name = separator >= 0 ? remainder.substring(0, separator).trim() : remainder;
        String value = separator >= 0 ? remainder.substring(separator + 3).trim() : "";
        value = value.replaceFirst("(?i)\\s+(Siege|Kills)$", "");
        if (name.length() > 16) name = name.substring(0, 16);

        return new LeaderboardRow(rank, name, value);
    }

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

    private static void refreshVisible(final String page) {
        Minecraft.getInstance();
        if (visibleGlowScreen != null && visibleGlowScreen.page.equals(page)) {
            visibleGlowScreen.refreshWidgets();
        }
    }

}
