package de.brivalix.client;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BrivaLixClient implements ClientModInitializer {
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ClanMember> CLAN_MEMBERS = new ArrayList<>();
    private static final List<ClanChatEntry> CLAN_CHAT_MESSAGES = new ArrayList<>();
    private static final List<String> CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> CLAN_HOMES = new ArrayList<>();
    private static final List<ClanStandingData> CLAN_STANDINGS = new ArrayList<>();
    private static final List<String> CLAN_ANNOUNCEMENTS = new ArrayList<>();
    private static int clanOnlineCount;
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
    private static int clanMemberCount;
    private static boolean clanCanManage;
    private static boolean clanCanStyle;

    private record ClanMember(String name, String rank, boolean online, boolean leader) {}

    private record ClanHomeData(String name, String world, int x, int y, int z) {}

    private record ClanStandingData(String name, int level, long xp) {}

    private record ClanChatEntry(String line, int accent) {}

    private static final class GlowScreen extends Screen {
        private EditBox clanPromptInput;

        private String clanPromptPrefix;

        private String clanTab = "ÜBERSICHT";

        private String clanSelectedMember = "";

        private boolean clanEditingSecondary;

        private EditBox clanMessageInput;

        private EditBox clanAnnouncementInput;

        private record SkinButton(String label, int x, int y, int w, int h) {}

        private final List<SkinButton> skinButtons = new ArrayList<>();

        private static final String[] CLAN_TABS = {
                "ÜBERSICHT", "NEUIGKEITEN", "AUSSEHEN", "CLAN-CHAT", "MITGLIEDER", "CLAN-DUELL", "CLAN-HOME", "ALLE CLANS", "EINSTELLUNGEN"
        };
        private static final String[] CLAN_COLORS = {
                "BLACK", "DARK_BLUE", "DARK_GREEN", "DARK_AQUA", "DARK_RED", "DARK_PURPLE", "GOLD", "GRAY",
                "DARK_GRAY", "BLUE", "GREEN", "AQUA", "RED", "LIGHT_PURPLE", "YELLOW", "WHITE"
        };
        private static final int[] CLAN_COLOR_RGB = {
                0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA,
                0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF
        };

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

            if (clanName.isBlank()) {
                clanText(g, "NOCH IN KEINEM CLAN", sx, top + 108, 0xFFFFD887);
                clanText(g, "/clan create <Name>", sx, top + 124, 0xFFB7B8D8);
            } else {
                clanText(g, clanName, sx, top + 108, 0xFFF7EFFF);
                clanText(g, clanRank.replace('_', ' '), sx, top + 124, 0xFFCABEEB);
            }

            for (int i = 0; i < CLAN_TABS.length; i++) {
                String tab = CLAN_TABS[i];
                int bx = sx - 4;
                int by = navY + i * 29;
                homeButton(g, bx, by, sw, 24, tab, mouseX, mouseY,
                        clanTab.equals(tab) ? 0xFFCB42F3 : 0xFF37CFEF);
                if (clanTab.equals(tab)) g.fill(bx + 2, by + 2, bx + 4, by + 22, 0xFFFF64F7);
            }

            String title = clanTab;
            g.text(font, Component.literal(title), contentX + 12, top + 111, 0xFFF4EAFF);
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
                    g.centeredText(font, Component.literal("Clan-XP  " + clanXp + "     Bank  " + String.format(Locale.ROOT, "%,.2f", clanBalanceCents / 100.0)),
                            contentX + contentW / 2, top + 208, 0xFFC6C9E2);
                    clanText(g, "MITGLIEDER ONLINE  " + clanOnlineCount + " / " + clanMemberCount, contentX + 16, top + 220, 0xFF79EAB4);
                    clanText(g, "EINLADUNGEN  " + CLAN_INVITATIONS.size(), contentX + 16, top + 282, 0xFFD8C4F6);
                }
                case "ALLE CLANS" -> {
                    g.centeredText(font, Component.literal("CLAN-RANGLISTE"), contentX + contentW / 2, top + 185, 0xFFFFD787);
                    if (CLAN_STANDINGS.isEmpty()) g.centeredText(font, Component.literal("Rangliste wird geladen …"), contentX + contentW / 2, top + 210, 0xFFB9BED5);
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
                        int maxRows = 7;
                        int first = Math.max(0, CLAN_ANNOUNCEMENTS.size() - maxRows);
                        int yy = newsY + 45;
                        for (int i = first; i < CLAN_ANNOUNCEMENTS.size(); i++) {
                            String line = CLAN_ANNOUNCEMENTS.get(i);
                            int rowH = 20;
                            g.fill(newsX + 7, yy, newsX + newsW - 7, yy + rowH - 2, i % 2 == 0 ? 0x552F2342 : 0x44301938);
                            String shown = line;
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
                    int first = Math.max(0, CLAN_CHAT_MESSAGES.size() - 13);
                    if (first == CLAN_CHAT_MESSAGES.size()) {
                        clanText(g, "Noch keine Clan-Nachrichten.", chatX + 9, lineY, 0xFFB8C0D8);
                    } else for (int i = first; i < CLAN_CHAT_MESSAGES.size(); i++) {
                        ClanChatEntry entry = CLAN_CHAT_MESSAGES.get(i);
                        String line = fitClanChat(entry.line(), availableWidth);
                        g.fill(chatX + 5, lineY - 1, chatX + chatW - 5, lineY + 11, entry.accent());
                        g.text(font, hudColoredText(line), chatX + 9, lineY, 0xFFECE8F7);
                        lineY += 13;
                    }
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
                    int colorIndex = Arrays.asList(CLAN_COLORS).indexOf(clanColor);
                    int secondIndex = Arrays.asList(CLAN_COLORS).indexOf(clanSecondaryColor);
                    int previewColor = colorIndex < 0 ? 0xFFFF55FF : CLAN_COLOR_RGB[colorIndex];
                    g.centeredText(font, Component.literal("VORSCHAU"), contentX + contentW / 2, top + 163, 0xFFC3C9E3);
                    String preview = clanTag.isBlank() ? clanName.toUpperCase(Locale.ROOT) : clanTag;
                    int textWidth = font.width(preview);
                    int cursor = contentX + contentW / 2 - textWidth / 2;
                    // Draw character by character so a gradient can be applied across the preview.
                    for (int i = 0; i < preview.length(); i++) {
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

            for (SkinButton b : skinButtons) {
                if (b.label().startsWith("CLAN_COLOR:")) {
                    int idx = Arrays.asList(CLAN_COLORS).indexOf(b.label().substring("CLAN_COLOR:".length()));
                    if (idx < 0) continue;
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
                    label = (m != null && m.online() ? "● " : "○ ") + playerName + (m == null ? "" : "  ·  " + m.rank().replace('_', ' '));
                    drawMenuButton(g, b.x(), b.y(), b.w(), b.h(), label, mouseX, mouseY, playerName.equals(clanSelectedMember) ? 0xFFFF61F2 : 0xFF39CFF0);
                    continue;
                }
                if (label.startsWith("CLAN_HOME:")) {
                    String homeName = label.substring("CLAN_HOME:".length());
                    ClanHomeData home = CLAN_HOMES.stream().filter(e -> e.name().equals(homeName)).findFirst().orElse(null);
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
            endContentTransform(g);
            if (clanMessageInput != null) clanMessageInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (clanAnnouncementInput != null) clanAnnouncementInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (clanPromptPrefix != null && clanPromptInput != null) clanPromptInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
        }

    }
}
