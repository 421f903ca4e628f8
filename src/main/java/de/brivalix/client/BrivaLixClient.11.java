package de.brivalix.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class BrivaLixClient implements ClientModInitializer {
    private static String serverBrand = "CHUNKSMP";
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static final List<ShopOffer> SHOP_OFFERS = new ArrayList<>();
    private static int shopBalance;
    private static String shopCategory = "SPAWNER";
    private static boolean serverSupportsBridge;
    private static final Map<String, Boolean> CLAIM_FLAG_VALUES = new ConcurrentHashMap<>();
    private static boolean claimFlagsLoaded;
    private static boolean claimFlagsCanManage;

    private record ShopOffer(String category, String id, int amount, int cost) {}

    private static final class GlowScreen extends Screen {
        private static final Identifier MENU_MENU_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/menu_menu_header.png");
        private static final Identifier HOMES_MENU_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/homes_menu_header.png");
        private static final Identifier ADMINSHOP_MENU_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/adminshop_menu_header.png");
        private static final Identifier SETTINGS_MENU_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/settings_menu_header.png");
        private static final Identifier HOME_UPGRADE_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/header_home_upgrade.png");
        private static final Identifier CLAIM_UPGRADE_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/header_claim_upgrade.png");
        private static final Identifier CHESTSHOP_UPGRADE_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/header_chestshop_upgrade.png");
        private static final Identifier SPAWNER_SHOP_HEADER = Identifier.fromNamespaceAndPath("brivalix", "textures/gui/header_spawner_shop.png");

        private final String page;
        private int category = 0;
        private String selectedHome = null;
        private ShopOffer selectedOffer;
        private int offerPage = 0;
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

        private record SkinButton(String label, int x, int y, int w, int h) {}

        private final List<SkinButton> skinButtons = new ArrayList<>();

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
            if (!page.equals("SETTINGS")) context.blit(RenderPipelines.GUI_TEXTURED, headerTexture, left, top - 22, 0.0F, 0.0F, w, 58, 2048, 682);
            if (page.equals("MENU")) {
                context.centeredText(font, Component.literal("DEIN BRIVALIX NETZWERK"), width / 2, top + 52, 0xFF90E9FF);
                context.centeredText(font, Component.literal("Homes  •  Einstellungen  •  RTP"), width / 2, top + 227, 0xFFBDB2D9);
            } else if (page.equals("ADMINSHOP")) {
                context.centeredText(font, Component.literal("GUTHABEN: " + shopBalance + " SHARDS"), width / 2, top + 231, 0xFFBDB2D9);
            } else if (page.equals("SHOP_PRODUCTS")) {
                String s;
                switch (shopCategory) {
                    case "HOME" -> s = "HOMES ERWEITERUNGEN";
                    case "CLAIM", "CLAIMS" -> s = "CLAIMS";
                    case "ORDER" -> s = "ORDER-PLÄTZE";
                    case "AUCTION" -> s = serverBrand.equals("SMP") ? "AUKTIONSHAUS" : "AUKTIONSPLÄTZE";
                    case "CHESTSHOP" -> s = "CHESTSHOP";
                    default -> s = "SPAWNER SHOP";
                }
                String categoryName = s;
                context.centeredText(font, Component.literal(categoryName), width / 2, top + 51, 0xFFE89BFF);
                context.text(font, Component.literal("GUTHABEN: " + shopBalance + " SHARDS"), left + 16, top + 51, 0xFF8CEFFF);
                context.centeredText(font, Component.literal("SEITE " + (offerPage + 1) + " / " + Math.max(1, (SHOP_OFFERS.size() + 3) / 4)), width / 2, top + 162, 0xFFBDB4EF);
                context.fill(left + 10, top + 184, left + w - 10, top + 239, 0xB510112F);
                context.fill(left + 10, top + 184, left + w - 10, top + 186, 0xFFC34AF0);
                if (selectedOffer == null) {
                    context.text(font, Component.literal("WÄHLE EIN ANGEBOT AUS"), left + 20, top + 199, 0xFFEEBDFF);
                    context.text(font, Component.literal("Preise und Kauflimits werden vom Server bestätigt."), left + 20, top + 219, 0xFFA3B6DB);
                } else {
                    String detail = shopCategory.equals("SPAWNER") ? selectedOffer.id().replace('_', ' ') + " SPAWNER" : shopCategory.equals("AUCTION") ? "+" + selectedOffer.amount() + " AUKTIONSPLÄTZE" : shopCategory.equals("ORDER") ? "+" + selectedOffer.amount() + " ORDER-PLÄTZE" : shopCategory.equals("CLAIM") || shopCategory.equals("CLAIMS") ? "+" + selectedOffer.amount() + " CLAIMS" : shopCategory.equals("CHESTSHOP") ? "+" + selectedOffer.amount() + " CHESTSHOP-PLÄTZE" : "+" + selectedOffer.amount() + " HOMES";
                    context.text(font, Component.literal(detail), left + 20, top + 194, 0xFFF1C7FF);
                    context.text(font, Component.literal("PREIS: " + selectedOffer.cost() + " SHARDS"), left + 20, top + 209, 0xFF88EFFF);
                    context.text(font, Component.literal(shopBalance >= selectedOffer.cost() ? "BEREIT ZUM KAUF" : "NICHT GENUG SHARDS"), left + 20, top + 224, shopBalance >= selectedOffer.cost() ? 0xFF51FF9B : 0xFFFF7777);
                }
            } else if (page.equals("SHOP_CONFIRM")) {
                if (selectedOffer != null) {
                    String s;
                    switch (shopCategory) {
                        case "SPAWNER" -> s = selectedOffer.id().replace('_', ' ') + " SPAWNER";
                        case "AUCTION" -> s = "+" + selectedOffer.amount() + " AUKTIONSPLÄTZE";
                        case "ORDER" -> s = "+" + selectedOffer.amount() + " ORDER-PLÄTZE";
                        case "CLAIM", "CLAIMS" -> s = "+" + selectedOffer.amount() + " CLAIMS";
                        case "CHESTSHOP" -> s = "+" + selectedOffer.amount() + " CHESTSHOP-PLÄTZE";
                        default -> s = "+" + selectedOffer.amount() + " HOMES";
                    }
                    String summary = s;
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
                context.centeredText(font, Component.literal(CATEGORIES[category].toUpperCase()), left + sidebar + (w - sidebar) / 2, top + 52, 0xFF90E9FF);
                if (category != 9) context.centeredText(font, Component.literal("Dein Spielerlebnis. Deine Einstellungen."), left + sidebar + (w - sidebar) / 2, top + 236, 0xFFC4AEDC);
                if (category != 9 && !serverSupportsBridge) context.text(font, Component.literal("Server-Bridge nicht bestätigt"), left + sidebar + 8, top + 222, 0xFFFFBE91);
                String[] hints = { "Chat und Nachrichten verwalten", "Hinweise und Benachrichtigungen", "Anfragen, Einladungen und Auto-TPA", "Money Display und Geldfarbe", "Mob Spawning in deiner Nähe", "Vanilla-Partikel für bessere Leistung", "Sprache und Darstellung", "Clan-Chat, Einladungen und Mitglieder", "TPA, Zahlungen und Hinweis-Sounds", "Schnellzugriffe aus dem früheren /glow-Menü" };
                if (category != 2 && category != 7 && category != 9) context.text(font,
                        Component.literal(hints[category]), left + sidebar + 12, top + 210,
                        0xFFB7A7D9);
            }
            super.extractRenderState(context, mouseX, mouseY, delta);
            for (SkinButton b : skinButtons) {
                if (page.equals("HOMES")) continue;
                boolean hovered = mouseX >= b.x && mouseX < b.x + b.w && mouseY >= b.y && mouseY < b.y + b.h;
                boolean homeAction = page.equals("HOMES") && b.h == 18 && b.y >= top + 115 && b.y < top + 215;
                boolean homeTeleport = homeAction && b.label.equals("⌂");
                boolean homeEdit = homeAction && b.label.equals("✎");
                boolean homeDelete = homeAction && b.label.equals("✕");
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
                    int index = shopCategory.equals("HOME") ? 1 : shopCategory.equals("ORDER") || shopCategory.equals("CLAIM") || shopCategory.equals("CLAIMS") ? 2 : shopCategory.equals("AUCTION") || shopCategory.equals("CHESTSHOP") ? 3 : 0;
                    // Product tiles sit 121 px apart; the tile column gives the offer slot on the current page.
                    int offerIdx = offerPage * 4 + Math.max(0, (b.x - left - 12) / 121);
                    if (offerIdx < SHOP_OFFERS.size()) {
                        ShopOffer offer = SHOP_OFFERS.get(offerIdx);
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
                        String s;
                        switch (shopCategory) {
                            case "SPAWNER" -> s = offer.id().replace('_', ' ');
                            case "AUCTION" -> s = "+" + offer.amount() + " AUKTIONSPLÄTZE";
                            case "ORDER" -> s = "+" + offer.amount() + " ORDER-PLÄTZE";
                            case "CLAIM", "CLAIMS" -> s = "+" + offer.amount() + " CLAIMS";
                            case "CHESTSHOP" -> s = "+" + offer.amount() + " CHESTSHOP-PLÄTZE";
                            default -> s = "+" + offer.amount() + " HOMES";
                        }
                        String shortName = s;
                        if (shortName.length() > 17)
                            shortName = shortName.substring(0, 16) + "…";
                        context.centeredText(font, Component.literal(shortName), b.x + b.w / 2, b.y + 47, 0xFFF5EFFF);
                        context.centeredText(font, Component.literal(offer.cost() + " SHARDS"), b.x + b.w / 2, b.y + 63, 0xFFFFAAED);
                    }
                    continue;
                }
                if (page.equals("CLAIM_FLAGS") && b.label.startsWith("CLAIM_FLAG:")) {
                    String key = b.label.substring("CLAIM_FLAG:".length()); int index = Arrays.asList(CLAIM_FLAG_KEYS).indexOf(key);
                    if (index < 0) continue; boolean on = CLAIM_FLAG_VALUES.getOrDefault(key, false); boolean enabled = claimFlagsLoaded && claimFlagsCanManage;
                    int edge = enabled ? on ? 0xFFE34EEA : 0xFFB34CFF : 0xFF55515F;
                    context.fill(b.x, b.y, b.x + b.w, b.y + b.h, hovered ? 0xFFFF57C8 : edge);
                    context.fill(b.x + 2, b.y + 2, b.x + b.w - 2, b.y + b.h - 2, 0xFF15131D);
                    context.centeredText(font, Component.literal(CLAIM_FLAG_TITLES[index]), b.x + b.w / 2, b.y + 7, 0xFFF4EDFF);
                    context.centeredText(font, Component.literal(claimFlagsLoaded ? on ? "AN" : "AUS" : "…"), b.x + b.w / 2, b.y + 20, on ? 0xFF65F0B4 : 0xFFFF9BAF);
                    context.centeredText(font, Component.literal(CLAIM_FLAG_HELP[index]), b.x + b.w / 2, b.y + 33, 0xFFB9B2CE);
                    continue;
                }
                context.fill(b.x, b.y, b.x + b.w, b.y + b.h, outline);
                context.fill(b.x + 2, b.y + 2, b.x + b.w - 2, b.y + b.h - 2, fill);
                context.fill(b.x + 4, b.y + 3, b.x + b.w - 4, b.y + 5, hovered ? 0xFFFF57C8 : 0xFF7532A8);
                context.fill(b.x + 4, b.y + b.h - 5, b.x + b.w - 4, b.y + b.h - 3, hovered ? 0xFFFF57C8 : 0xFF7532A8);
                context.fill(b.x + 2, b.y + 5, b.x + 3, b.y + b.h - 5, 0xFFB34CFF);
                context.fill(b.x + b.w - 3, b.y + 5, b.x + b.w - 2, b.y + b.h - 5, 0xFFB34CFF);
                if (isSwitch) {
                    boolean on = b.label.endsWith("[AN]");
                    boolean unknown = b.label.endsWith("[?]");
                    String title = b.label.substring(0, b.label.lastIndexOf('[')).trim();
                    int sx = b.x + b.w - 49;
                    int sy = b.y + (b.h - 16) / 2;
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
