package de.brivalix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class BrivaLixClient implements ClientModInitializer {
    private static final class GlowScreen extends Screen {
        private final String page;
        private String selectedRtpDimension = "overworld";
        private String clanPromptPrefix;
        private String clanTab = "ÜBERSICHT";

        private record SkinButton(String label, int x, int y, int w, int h) {}

        private final List<SkinButton> skinButtons = new ArrayList<>();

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
        private static Identifier spawnerArt(String mob) {
            return Identifier.fromNamespaceAndPath("brivalix",
                    "textures/gui/spawner_mob_" + mob + ".png");
        }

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
            String[] icons = {"♣", "♨", "✦", "?"};
            String[] subtitles = {"GRÜNE WELT", "FEUER & LAVA", "DAS VOID", "ALLE WELTEN"};
            int[] colors = {0xFFB34CFF, 0xFFFF57C8, 0xFF8D42C6, 0xFFE34DB5};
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
                    int icenter = b.x + b.w / 2;
                    blitContained(g, RTP_WORLD_ICONS[i],
                            b.x + 6, b.y + 7, b.w - 12, Math.min(44, b.h - 48), 173, 138);
                    rtpText(g, titles[i], icenter, b.y + 53, edge);
                    rtpText(g, subtitles[i], icenter, b.y + 68, 0xFFB9BDD9);
                    rtpOutline(g, b.x + 6, b.y + b.h - 24, b.w - 12, 17, edge);
                    rtpText(g, queue ? "QUEUE JOINEN"
                                    : (selectedRtpDimension.equals(keys[i]) ? "AUSGEWÄHLT" : "AUSWÄHLEN"),
                            icenter, b.y + b.h - 19, 0xFFFFFFFF);
                    continue;
                }

                // Aktionsleiste unten; die Beschriftung hängt von der x-Position ab.
                if (Math.abs(b.y - (top + 231)) <= 2) {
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
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
            if (hover) g.fill(x + 4, y + 4, x + w - 4, y + 6, 0xFFD9F7FF);
            rtpText(g, label, x + w / 2, y + (h - 8) / 2, 0xFFF7EEFF);
        }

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
            while (this.font.width(display) > (w - 10) && display.length() > 5) {
                display = display.substring(0, display.length() - 2) + "…";
            }
            g.centeredText(this.font, Component.literal(display), x + w / 2, y + (h - 8) / 2,
                    hovered ? 0xFFFFFFFF : 0xFFE6E9EF);
        }

        private void homeButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                int mouseX, int mouseY, int accent) {
            int[] button = compactButtonBounds(x, y, w, h);
            drawMenuButton(g, button[0], button[1], button[2], button[3], label, mouseX, mouseY, accent);
        }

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
            int r = (int) Math.round(((start >> 16) & 0xFF) * (1.0 - amount)
                    + ((end >> 16) & 0xFF) * amount);
            int g = (int) Math.round(((start >> 8) & 0xFF) * (1.0 - amount)
                    + ((end >> 8) & 0xFF) * amount);
            int b = (int) Math.round((start & 0xFF) * (1.0 - amount)
                    + (end & 0xFF) * amount);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }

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
    }
}
