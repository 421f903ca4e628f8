package de.brivalix.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ParticleStatus;

public final class BrivaLixClient implements ClientModInitializer {
    private static final Map<String, Integer> HOME_ICON_OVERRIDES = new ConcurrentHashMap<>();
    private static boolean homeIconOverridesLoaded;
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();
    private static boolean serverSupportsBridge;
    private static String moneyDisplayColor = "green";

    private static final class GlowScreen extends Screen {
        private final String page;
        private String selectedHome = null;
        private EditBox homeNameInput;
        private EditBox homeDescriptionInput;
        private int editHomeIcon;
        private String editHomeColor = "GREEN";
        private String editHomeVisibility = "PUBLIC";
        private String editHomeDescription = "";
        private String clanTab = "ÜBERSICHT";
        private String clanSelectedMember = "";
        private EditBox clanMessageInput;

        private void sendHomeVisual(String name) {
            if (name == null) return;
            updateLocalHomeVisual(name);
            if (serverSupportsBridge) {
                String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(editHomeDescription.getBytes(StandardCharsets.UTF_8));
                send("HOME_STYLE:" + name + ":" + editHomeIcon + ":" + editHomeColor + ":" + editHomeVisibility + ":" + encoded);
            }
        }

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
                command("home " + selectedHome);
            }
        }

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

        private static void saveHomeIconOverrides() {
            var file = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("brivalix-home-icons.properties");
            try {
                java.nio.file.Files.createDirectories(file.getParent());
                var properties = new java.util.Properties();
                HOME_ICON_OVERRIDES.forEach((key, value) -> properties.setProperty(key, Integer.toString(value)));
                try (var output = java.nio.file.Files.newOutputStream(file)) { properties.store(output, "BrivaLix Homes image choices"); }
            } catch (IOException ignored) {}
        }

        private record SkinButton(String label, int x, int y, int w, int h) {}
        private final List<SkinButton> skinButtons = new ArrayList<>();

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
        private String status(String key) { return SETTINGS.containsKey(key) ? SETTINGS.get(key) ? "[AN]" : "[AUS]" : "[?]"; }
        private void cycleMoneyColor() {
            if (serverSupportsBridge) send("MONEY_COLOR_NEXT");
            else {
                List<String> colors = List.of("green", "aqua", "blue", "dark_aqua", "dark_blue", "dark_green", "yellow", "gold", "red", "dark_red", "light_purple", "dark_purple", "white", "gray", "dark_gray");
                int next = (colors.indexOf(moneyDisplayColor) + 1) % colors.size(); moneyDisplayColor = colors.get(next);
                command("moneydisplay color " + moneyDisplayColor); rebuildWidgets();
            }
        }
        private void toggleParticles() {
            Minecraft client = Minecraft.getInstance();
            boolean reduce = client.options.particles().get() == ParticleStatus.ALL;
            client.options.particles().set(reduce ? ParticleStatus.MINIMAL : ParticleStatus.ALL);
            rebuildWidgets();
        }
        private static final String[] CLAN_TABS = {"ÜBERSICHT", "NEUIGKEITEN", "AUSSEHEN", "CLAN-CHAT", "MITGLIEDER", "CLAN-DUELL", "CLAN-HOME", "ALLE CLANS", "EINSTELLUNGEN"};
        private static final String[] CLAN_COLORS = {"BLACK", "DARK_BLUE", "DARK_GREEN", "DARK_AQUA", "DARK_RED", "DARK_PURPLE", "GOLD", "GRAY", "DARK_GRAY", "BLUE", "GREEN", "AQUA", "RED", "LIGHT_PURPLE", "YELLOW", "WHITE"};
        private static final int[] CLAN_COLOR_RGB = {0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF};
        private int clanLeft() { return (width - Math.min(720, width - 20)) / 2; }
        private int clanTop() { return Math.max(8, (height - Math.min(460, height - 48)) / 2); }
        private int clanContentX() { return clanLeft() + 232; }
        private int clanContentW() { return Math.min(720, width - 20) - 270; }
        private int clanMemberListW() { return Math.max(150, (clanContentW() - 50) / 2); }
        private int clanRankPanelX() { return clanContentX() + clanMemberListW() + 34; }
        private int clanRankPanelW() { return clanContentW() - clanMemberListW() - 48; }
        private void requestClanSnapshot() { if (serverSupportsBridge) send("CLAN"); }
        private void setClanTab(String value) { clanTab = value; clanSelectedMember = ""; clanMessageInput = null; rebuildWidgets(); }
        private int[] compactButtonBounds(int x, int y, int w, int h) {
            int insetX = Math.max(2, Math.round(w * 0.06F));
            int insetY = h >= 24 ? 2 : 1;
            // Shrink the button by a small inset on every side.
            return new int[] { x + insetX, y + insetY, Math.max(1, w - insetX * 2), Math.max(1, h - insetY * 2) };
        }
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
        private int[] virtualMouse(int mouseX, int mouseY) {
            float scale = contentScale(); int[] c = contentCenter();
            return scale == 1.0F ? new int[] { mouseX, mouseY } : new int[] { Math.round(c[0] + (mouseX - c[0]) / scale), Math.round(c[1] + (mouseY - c[1] - contentShiftY()) / scale) };
        }
        private void beginContentTransform(GuiGraphicsExtractor g) {
            float scale = contentScale(); int[] c = contentCenter();
            g.pose().pushMatrix();
            g.pose().translate(c[0], c[1] + contentShiftY());
            g.pose().scale(scale, scale);
            g.pose().translate(-c[0], -c[1]);
        }
        private void endContentTransform(GuiGraphicsExtractor g) { g.pose().popMatrix(); }
        private EditBox claimInputField(String narration, int x, int y, int w, int h) {
            EditBox field = new EditBox(font, x, y, w, h, Component.literal(narration));
            field.setMaxLength(96);
            addRenderableWidget(field);
            return field;
        }
        private void submitClaimInput(String prefix, EditBox box) {
            if (box == null) return;
            String value = box.getValue().trim();
            if (value.isBlank() || value.length() > 96 || value.chars().anyMatch(Character::isISOControl)) return;
            command(prefix + value);
        }
        private void button(String label, int x, int y, int w, int h, Runnable action) {
            boolean card = label.startsWith("HOME_CARD:") || label.equals("HOME_EMPTY") || page.equals("SHOP_PRODUCTS") && label.isEmpty();
            int[] virtual = card ? new int[] { x, y, w, h } : compactButtonBounds(x, y, w, h);
            int[] bounds = screenContentBounds(virtual[0], virtual[1], virtual[2], virtual[3]);
            addRenderableWidget(Button.builder(Component.literal(label), b -> action.run()).bounds(bounds[0], bounds[1], bounds[2], bounds[3]).build());
            skinButtons.add(new SkinButton(label, virtual[0], virtual[1], virtual[2], virtual[3]));
        }
    }
}
