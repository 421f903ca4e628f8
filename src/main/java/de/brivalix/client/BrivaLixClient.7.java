package de.brivalix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ParticleStatus;

public final class BrivaLixClient implements ClientModInitializer {
    private static String serverBrand = "CHUNKSMP";
    private static final List<HomeData> HOMES = new ArrayList<>();
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ClanMember> CLAN_MEMBERS = new ArrayList<>();
    private static final List<String> CLAN_INVITATIONS = new ArrayList<>();
    private static final List<ClanHomeData> CLAN_HOMES = new ArrayList<>();
    private static String clanName = "";
    private static boolean clanCanManage;
    private static boolean clanCanStyle;
    private static boolean clanIsOwner;
    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    private static String shopCategory = "SPAWNER";
    private static boolean serverSupportsBridge;
    private static boolean claimFlagsCanManage;
    private static GlowScreen visibleGlowScreen;
    private static String moneyDisplayColor = "green";

    private record ClanMember(String name, String rank, boolean online, boolean leader) {}
    private record ClanHomeData(String name, String world, int x, int y, int z) {}

    private record ShopOffer(String category, String id, int amount, int cost) {}
    private record HomeData(String name, String world, int x, int y, int z,
                            int icon, String color, String visibility, String description) {
        HomeData withVisual(int newIcon, String newColor, String newVisibility, String newDescription) {
            return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
        }
    }

    private static final class GlowScreen extends Screen {
        private final String page;
        private int category = 0;
        private int homePage = 0;
        private String selectedRtpDimension = "overworld";
        private String selectedHome = null;
        private ShopOffer selectedOffer;
        private int offerPage = 0;
        private EditBox homeNameInput;
        private EditBox homeDescriptionInput;
        private EditBox clanPromptInput;
        private String clanPromptPrefix;
        private String editHomeName = "";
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
        private static final String[] CLAIM_FLAG_KEYS = {
                "PLAYER_ENTRY", "PVP", "REDSTONE", "PUBLIC_INTERACT", "PUBLIC_CONTAINERS", "MOB_SPAWNING",
                "FIRE_SPREAD", "TNT", "EXPLOSIONS", "ENDER_PEARLS"
        };
        private static final String[] HOME_COLORS = {"GREEN", "GOLD", "CYAN", "PURPLE", "RED"};
        private final List<SkinButton> skinButtons = new ArrayList<>();
        private static final String[] CATEGORIES = {"Chat", "Hinweise", "Privatsphäre", "Geld & Handel",
                "Anzeige & Welt", "Leistung", "Sprache", "Clan", "Benachrichtigungen", "Schnellzugriff"};
        private static final String[] CLAN_TABS = {"ÜBERSICHT", "NEUIGKEITEN", "AUSSEHEN", "CLAN-CHAT",
                "MITGLIEDER", "CLAN-DUELL", "CLAN-HOME", "ALLE CLANS", "EINSTELLUNGEN"};
        private static final String[] CLAN_COLORS = {"BLACK", "DARK_BLUE", "DARK_GREEN", "DARK_AQUA",
                "DARK_RED", "DARK_PURPLE", "GOLD", "GRAY", "DARK_GRAY", "BLUE", "GREEN", "AQUA", "RED",
                "LIGHT_PURPLE", "YELLOW", "WHITE"};

        @Override protected void init() {
            lockCustomScreenGuiScale(Minecraft.getInstance());
            BrivaLixClient.visibleGlowScreen = this;
            skinButtons.clear();
            clanAnnouncementInput = null;
            claimTpNameInput = null;
            claimAreaInput = null;
            claimPlayerInput = null;
            super.init();
            // An open clan text prompt replaces all other clan widgets with a modal input.
            if (page.equals("CLAN") && clanPromptPrefix != null) {
                int clanWidth = Math.min(720, width - 20); int x = clanLeft(); int y = clanTop(); int modalX = x + 238;
                int modalY = y + 188; int modalW = clanWidth - 256;
                int[] promptBounds = screenContentBounds(modalX + 20, modalY + 58, modalW - 40, 24);
                clanPromptInput = new EditBox(font, promptBounds[0], promptBounds[1], promptBounds[2], promptBounds[3],
                        Component.literal("Eingabe"));
                clanPromptInput.setMaxLength(clanPromptPrefix.startsWith("/clan create ") ? 20 : 160);
                addRenderableWidget(clanPromptInput);
                button("CLAN_PROMPT_SEND", modalX + 20, modalY + 100, (modalW - 50) / 2, 27, this::submitClanPrompt);
                button("CLAN_PROMPT_CANCEL", modalX + 30 + (modalW - 50) / 2, modalY + 100, (modalW - 50) / 2,
                        27, () -> { clanPromptPrefix = null; clanPromptInput = null; rebuildWidgets(); });
                return;
            }
            boolean homesPage = page.equals("HOMES") || page.equals("HOME_EDIT") || page.equals("HOME_DELETE");
            int w = Math.min(500, width - (homesPage ? 16 : 24));
            int pageHeight = homesPage ? 410 : page.equals("CLAIMS") || page.equals("CLAIM_FLAGS") ? 304 : 300;
            int left = (width - w) / 2; int top = Math.max(8, (height - pageHeight) / 2);
            if (page.equals("CLAIMS")) {
                int bw = Math.min(360, w - 56); int bx = left + (w - bw) / 2; int gap = 8; int half = (bw - gap) / 2;
                button("CHUNK CLAIMEN", bx, top + 84, half, 23, () -> command("chunk claim"));
                button("CHUNK FREIGEBEN", bx + half + gap, top + 84, half, 23, () -> command("chunk unclaim"));
                button("GEBIET BENENNEN", bx, top + 111, half, 23, () -> chatCommand("/chunk name "));
                button("FLAGS / SCHUTZ", bx + half + gap, top + 111, half, 23, () -> {
                    if (serverSupportsBridge) open("CLAIM_FLAGS"); else command("chunk flags");
                });
                button("ZUM EIGENEN PLOT", bx, top + 138, bw, 22, () -> command("chunk tp"));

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
                int columns = 4, gap = 5, cellW = (w - 32 - gap * (columns - 1)) / columns, cellH = 47;
                for (int i = 0; i < CLAIM_FLAG_KEYS.length; i++) {
                    String key = CLAIM_FLAG_KEYS[i]; int col = i % columns, row = i / columns;
                    button("CLAIM_FLAG:" + key, left + 10 + col * (cellW + gap), top + 87 + row * (cellH + 5), cellW, cellH, () -> {
                        if (serverSupportsBridge && claimFlagsCanManage) send("CLAIM_FLAG:" + key);
                    });
                }
                int controlW = (w - 32 - 12) / 3;
                button("FLAGS AKTUALISIEREN", left + 10, top + 256, controlW, 21, () -> send("CLAIM_FLAGS"));
                button("ZURÜCK ZU CLAIMS", left + 16 + controlW, top + 256, controlW, 21, () -> open("CLAIMS"));
                button("SCHLIESSEN", left + 22 + (controlW + 6) * 2, top + 256, controlW, 21, this::onClose);
            } else if (page.equals("MENU")) {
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
                if (serverBrand.equals("SMP")) {
                    int cw = (w - 32) / 2; int ch = 80;
                    String[] names = {"SPAWNER", "HOME-UPGRADES", "ORDER-PLÄTZE", "AUKTIONSHAUS"};
                    String[] actions = {"SPAWNER", "HOME", "ORDER", "AUCTION"};
                    for (int i = 0; i < 4; i++) {
                        String selected = actions[i]; int x = left + 10 + (i % 2) * (cw + 12);
                        int y = top + 68 + (i / 2) * 88;
                        button(names[i], x, y, cw, ch, () -> {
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
                int first = offerPage * 4;
                for (int i = first; i < Math.min(first + 4, SHOP_OFFERS.size()); i++) {
                    ShopOffer offer = SHOP_OFFERS.get(i); int x = left + 12 + (i - first) * 121;
                    button("", x, top + 70, 111, 82, () -> { selectedOffer = offer; refreshWidgets(); });
                }
                button("<", left + 12, top + 158, 42, 21, () -> { offerPage = Math.max(0, offerPage - 1); selectedOffer = null; refreshWidgets(); });
                button(">", left + w - 54, top + 158, 42, 21, () -> {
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
                ShopOffer offer = selectedOffer;
                if (offer != null) button("KAUF BESTÄTIGEN", left + 40, top + 145, w - 80, 30, () -> {
                    send("SHOP_BUY:" + offer.category() + ":" + offer.id());
                    shopCategory = offer.category(); send("SHOP_LIST:" + offer.category()); open("SHOP_PRODUCTS");
                });
                button("ABBRECHEN", left + 40, top + 200, w - 80, 28, () -> open("SHOP_PRODUCTS"));
            } else if (page.equals("RTP")) {
                String[] worlds = {"overworld", "nether", "end", "random"};
                for (int i = 0; i < 4; i++) {
                    String world = worlds[i]; int cw = (w - 38) / 4;
                    button("", left + 10 + i * (cw + 6), top + 73, cw, 110, () -> selectedRtpDimension = world);
                }
                button("", left + 10, top + 231, 116, 29, () -> { String target = selectedRtpDimension; if (target.equals("random")) target = worlds[ThreadLocalRandom.current().nextInt(3)]; command("rtp " + target); });
                button("", left + 133, top + 231, 106, 29, () -> open("RTP_QUEUE"));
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
                int[] nameBounds = screenContentBounds(left + 24, top + 94, 220, 23);
                homeNameInput = new EditBox(font, nameBounds[0], nameBounds[1], nameBounds[2], nameBounds[3], Component.literal("Home-Name"));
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
                for (int i = 0; i < HOME_ICONS.length; i++) {
                    int icon = i; int x = left + 24 + (i % 4) * 54; int y = top + 250 + (i / 4) * 34;
                    button("TEMPLATE:" + icon, x, y, 48, 29, () -> chooseHomeIcon(icon));
                }
                button("HOME_SAVE", left + 18, top + 365, 220, 28, this::saveHome);
                button("HOME_EDIT_DELETE", left + 244, top + 365, 110, 28, () -> { if (selectedHome != null) confirmDelete(selectedHome); });
                button("HOME_EDIT_BACK", left + 361, top + 365, 122, 28, () -> open("HOMES"));
            } else if (page.equals("HOME_DELETE")) {
                button("HOME_DELETE_CONFIRM", left + 37, top + 336, 206, 34, () -> {
                    if (selectedHome != null) {
                        if (serverSupportsBridge) { send("HOME_ACTION:DELETE:" + selectedHome); open("HOMES"); }
                        else command("delhome " + selectedHome);
                    }
                });
                button("HOME_DELETE_CANCEL", left + 257, top + 336, 206, 34, () -> open("HOMES"));
            } else if (page.equals("CLAN")) {
                int x = clanLeft(); int y = clanTop(); int clanWidth = Math.min(720, width - 20);
                int navX = x + 43, navY = y + 142, navW = 160, navH = 24, navGap = 5;
                for (int i = 0; i < CLAN_TABS.length; i++) {
                    String tab = CLAN_TABS[i];
                    button(tab, navX, navY + i * (navH + navGap), navW, navH, () -> {
                        if (tab.equals("EINSTELLUNGEN") && serverSupportsBridge) send("SETTINGS");
                        setClanTab(tab);
                    });
                }
                int contentX = x + 232, contentW = clanWidth - 270;
                switch (clanTab) {
                    case "ÜBERSICHT" -> {
                        if (clanName.isBlank()) {
                            button("CLAN ERSTELLEN", contentX + 25, y + 182, contentW - 50, 34, () -> chatCommand("/clan create "));
                            button("EINLADUNGEN ANSEHEN", contentX + 25, y + 228, contentW - 50, 32, () -> setClanTab("MITGLIEDER"));
                        } else {
                            button("CLAN_NEWS_CARD", contentX + 16, y + 232, contentW - 32, 38, () -> setClanTab("NEUIGKEITEN"));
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
                            if (!clanName.isBlank()) { if (clanCanStyle) clanEditingSecondary = !clanEditingSecondary; else clanEditingSecondary = false; rebuildWidgets(); }
                        });
                        for (int i = 0; i < CLAN_COLORS.length; i++) {
                            String color = CLAN_COLORS[i]; int col = i % 8; int row = i / 8;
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
                        int count = Math.min(6, CLAN_MEMBERS.size());
                        for (int i = 0; i < count; i++) {
                            ClanMember member = CLAN_MEMBERS.get(i); int row = i;
                            button("CLAN_MEMBER:" + member.name(), contentX + 18, y + 160 + row * 31, clanMemberListW(), 27, () -> { clanSelectedMember = clanSelectedMember.equals(member.name()) ? "" : member.name(); rebuildWidgets(); });
                        }
                        if (clanName.isBlank()) {
                            for (int i = 0; i < Math.min(4, CLAN_INVITATIONS.size()); i++) {
                                String invite = CLAN_INVITATIONS.get(i); int row = i;
                                button("BEITRETEN: " + invite, contentX + 20, y + 300 + row * 34, (contentW - 46) / 2, 28, () -> command("clan accept " + invite));
                                button("ABLEHNEN", contentX + 26 + (contentW - 46) / 2, y + 300 + row * 34, (contentW - 46) / 2, 28, () -> command("clan decline " + invite));
                            }
                        } else if (clanSelectedMember.isBlank()) {
                            if (clanIsOwner) button("SPIELER EINLADEN", contentX + 20, y + 378, (contentW - 46) / 2, 28, () -> chatCommand("/clan invite "));
                            if (!CLAN_INVITATIONS.isEmpty()) {
                                String invite = CLAN_INVITATIONS.get(0);
                                button("EINLADUNGEN ANSEHEN (" + CLAN_INVITATIONS.size() + ")", contentX + 26 + (contentW - 46) / 2, y + 378, (contentW - 46) / 2, 28, () -> setClanTab("ÜBERSICHT"));
                            }
                        } else {
                            ClanMember selected = CLAN_MEMBERS.stream().filter(m -> m.name().equals(clanSelectedMember)).findFirst().orElse(null);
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
                            for (int i = 0; i < Math.min(5, CLAN_HOMES.size()); i++) {
                                ClanHomeData home = CLAN_HOMES.get(i); int row = i;
                                button("CLAN_HOME:" + home.name(), contentX + 18, y + 160 + row * 43, contentW - 120, 32, () -> command("clanhome " + home.name()));
                                button("CLAN_HOME_DELETE:" + home.name(), contentX + contentW - 94, y + 160 + row * 43, 76, 32, () -> chatCommand("/clanhome del " + home.name()));
                            }
                        }
                        if (!clanName.isBlank()) button("CLAN-HOME ERSTELLEN", contentX + 20, y + 375, (contentW - 46) / 2, 28, () -> chatCommand("/clanhome set "));
                        button("CLAN-HOMES AKTUALISIEREN", contentX + 26 + (contentW - 46) / 2, y + 375, (contentW - 46) / 2, 28, this::requestClanSnapshot);
                    }
                    case "ALLE CLANS" -> button("RANGLISTE AKTUALISIEREN", contentX + 20, y + 390, contentW - 40, 24, this::requestClanSnapshot);
                    case "EINSTELLUNGEN" -> {
                        button("CLAN-CHAT " + status("clanChatVisible"), contentX + 20, y + 183, contentW - 40, 30, () -> toggle("clanChatVisible"));
                        button("EINLADUNGEN NUR FREUNDE " + status("clanFriendsOnly"), contentX + 20, y + 220, contentW - 40, 30, () -> toggle("clanFriendsOnly"));
                        button("ZUR EINSTELLUNGEN-SEITE", contentX + 20, y + 257, contentW - 40, 28, () -> {
                            GlowScreen settings = new GlowScreen("SETTINGS");
                            settings.category = 7;
                            Minecraft.getInstance().gui.setScreen(settings);
                            if (serverSupportsBridge) send("SETTINGS");
                        });
                    }
                }
                if (!clanName.isBlank() && clanTab.equals("EINSTELLUNGEN")) {
                    button("CLAN VERLASSEN / AUFLÖSEN", contentX + 20, y + 390, contentW - 40, 25,
                            () -> chatCommand(clanIsOwner ? "/clan disband" : "/clan leave"));
                }
            } else {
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
                    boolean chunkServer = serverBrand.equals("CHUNKSMP");
                    String[] quickLabels = chunkServer
                            ? new String[]{"HOMES", "SPAWN", "FREUNDE", "CLAN", "CHUNK CLAIMS", "CHUNK PERKS", "SHARDS", "SELL", "ENDER CHEST", "GUTHABEN", "CRATES", "TÄGLICHE BELOHNUNG"}
                            : new String[]{"HOMES", "SPAWN", "FREUNDE", "CLAN", "SHOP", "AUKTIONSHAUS", "SHARDS", "SELL", "ENDER CHEST", "GUTHABEN", "CRATES", "TÄGLICHE BELOHNUNG"};
                    String[] quickCommands = chunkServer
                            ? new String[]{"homes", "spawn", "friends", "clan", "chunk", "chunkperk", "shards", "sell", "ec", "balance", "crate", "daily"}
                            : new String[]{"homes", "spawn", "friends", "clan", "shop", "ah", "shards", "sell", "ec", "balance", "crate", "daily"};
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
                button("ZURÜCK", left + sidebar + 8, top + (category == 9 || category == 2 ? 273 : 245), w - sidebar - 16, 22, this::onClose);
            }
            if (page.equals("CLAN")) {
                int x = clanLeft(); int y = clanTop(); int clanWidth = Math.min(720, width - 20); int h = Math.min(460, height - 48);
                button("SCHLIESSEN", x + 245, y + h - 37, clanWidth - 290, 24, this::onClose);
            }
        }

    }
}
