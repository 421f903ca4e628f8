package de.brivalix.client;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BrivaLixClient implements ClientModInitializer {
    private static final List<HomeData> HOMES = new ArrayList<>();
    private static boolean receivingHomes = false;

    private record HomeData(String name, String world, int x, int y, int z, int icon, String color, String visibility, String description) {
        HomeData withVisual(int newIcon, String newColor, String newVisibility, String newDescription) {
            return new HomeData(name, world, x, y, z, newIcon, newColor, newVisibility, newDescription);
        }
    }

    private static final class GlowScreen extends Screen {
        private int homePage = 0;
        private String selectedHome = null;
        private EditBox homeNameInput; private EditBox homeDescriptionInput; private int editHomeIcon; private String editHomeColor = "GREEN"; private String editHomeVisibility = "PUBLIC";
        private static final String[] HOME_COLORS = {"GREEN", "GOLD", "CYAN", "PURPLE", "RED"};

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
                    blitContained(g, HOME_ICONS[Math.floorMod(home.icon(), HOME_ICONS.length)], x + 34, y + 4, 44, 38, 256, 220);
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
            String pageText = receivingHomes ? "HOMES WERDEN GELADEN" : "SEITE " + (homePage + 1) + " / " + pageCount;
            g.centeredText(font, Component.literal(pageText), left + 250, top + 372, 0xFFCAD6F3);
        }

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
                int x = left + 24 + i * 43; int[] r = compactButtonBounds(x, top + 137, 37, 24); int c = homeAccent(HOME_COLORS[i]); g.fill(r[0], r[1], r[0]+r[2], r[1]+r[3], 0xFF9A55C9); g.fill(r[0]+2, r[1]+2, r[0]+r[2]-2, r[1]+r[3]-2, c); if (editHomeColor.equals(HOME_COLORS[i])) g.fill(r[0]+3, r[1]+3, r[0]+r[2]-3, r[1]+6, 0xFFFFFFFF); g.centeredText(font, Component.literal(HOME_COLORS[i].substring(0, 1)), r[0]+r[2]/2, r[1]+7, 0xFF100A16);
            }
            g.text(font, Component.literal("Sichtbarkeit"), left + 270, top + 80, 0xFFD9E3FF); homeButton(g, left + 270, top + 95, 190, 25, editHomeVisibility.equals("PUBLIC") ? "\u00d6FFENTLICH" : "PRIVAT", mouseX, mouseY, accent);
            g.text(font, Component.literal("Beschreibung"), left + 270, top + 132, 0xFFD9E3FF);
            g.text(font, Component.literal("Vorlage"), left + 24, top + 236, 0xFFD9E3FF);
            for (int i = 0; i < HOME_ICONS.length; i += 1) { int x = left + 24 + (i % 4) * 54; int y = top + 250 + (i / 4) * 34; int[] r = compactButtonBounds(x, y, 48, 29); g.fill(r[0], r[1], r[0]+r[2], r[1]+r[3], i == editHomeIcon ? 0xFFCB9BFF : 0xFF9A55C9); g.fill(r[0]+1, r[1]+1, r[0]+r[2]-1, r[1]+r[3]-1, 0xFF100A16); blitContained(g, HOME_ICONS[i], r[0]+3, r[1]+2, r[2]-6, r[3]-4, 256, 220); }
            int previewX = left + 270; int previewY = top + 205; g.text(font, Component.literal("VORSCHAU"), previewX, previewY, 0xFFD9E3FF); g.fill(previewX, previewY + 18, previewX + 220, previewY + 108, accent); g.fill(previewX + 3, previewY + 21, previewX + 217, previewY + 105, 0x77100A16); blitContained(g, HOME_ICONS[Math.floorMod(editHomeIcon, HOME_ICONS.length)], previewX + 12, previewY + 35, 36, 31, 256, 220); g.text(font, Component.literal(homeNameInput != null && !homeNameInput.getValue().isBlank() ? homeNameInput.getValue() : "Mein Home"), previewX + 56, previewY + 35, 0xFFFFFFFF); g.text(font, Component.literal("Farbe: " + editHomeColor), previewX + 56, previewY + 55, 0xFFECE9FF);
            homeButton(g, left + 20, top + 365, 220, 28, "SPEICHERN", mouseX, mouseY, 0xFF57E99D); homeButton(g, left + 250, top + 365, 105, 28, "L\u00d6SCHEN", mouseX, mouseY, 0xFFFF5476); homeButton(g, left + 365, top + 365, 115, 28, "ZUR\u00dcCK", mouseX, mouseY, 0xFF48DFFF);
            endContentTransform(g);
            if (homeNameInput != null) homeNameInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
            if (homeDescriptionInput != null) homeDescriptionInput.extractRenderState(g, physicalMouseX, physicalMouseY, 0.0F);
        }

        private void renderHomeDelete(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
            renderMenuFrame(g, left - 10, top, 520, 410); g.centeredText(font, Component.literal("HOME LÖSCHEN?"), left + 250, top + 52, 0xFFFFA0B9);
            if (selectedHome != null) { HomeData h = findHome(selectedHome); if (h != null) blitContained(g, HOME_ICONS[Math.floorMod(h.icon(), HOME_ICONS.length)], left + 228, top + 101, 44, 38, 256, 220); g.centeredText(font, Component.literal(selectedHome), left + 250, top + 160, 0xFFFFFFFF); g.centeredText(font, Component.literal("Dieses Home und seine Einstellungen werden entfernt."), left + 250, top + 185, 0xFFBEC8E8); }
            homeButton(g, left + 36, top + 326, 206, 34, "JA, HOME LÖSCHEN", mouseX, mouseY, 0xFFFF5275); homeButton(g, left + 258, top + 326, 206, 34, "ABBRECHEN", mouseX, mouseY, 0xFF49DFFF);
        }
    }
}
