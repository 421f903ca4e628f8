package de.brivalix.gclient.gui;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.config.GlowConfig;
import de.brivalix.gclient.module.HudRenderer;
import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Editor zum Verschieben und Skalieren der HUD-Module mit der Maus. Position und
 * Skalierung werden sofort gespeichert.
 */
public class HudEditorScreen extends Screen {
    private static final int HANDLE = 5;
    private static final int SNAP = 4; // Magnet-Reichweite an Rändern und Mitte
    private final Screen parent;
    private final UI.Hits hits = new UI.Hits();
    private Module dragging, resizing, hovered;
    private double offX, offY, startScale, startMx;

    public HudEditorScreen(Screen parent) { super(Component.literal("HUD bearbeiten")); this.parent = parent; }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(0, 0, width, height, 0x50000000);
    }

    private boolean overModule(Module m, double mx, double my) {
        return mx >= m.x - 2 && mx < m.x + m.sw() + 2 && my >= m.y - 2 && my < m.y + m.sh() + 2;
    }

    private boolean overHandle(Module m, double mx, double my) {
        int hx = m.x + m.sw(), hy = m.y + m.sh();
        return mx >= hx - HANDLE && mx <= hx + 2 && my >= hy - HANDLE && my <= hy + 2;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        hits.clear();
        UI.applyAccent();
        if (ModuleManager.clientOn("HUD-Raster im Editor")) {
            for (int x = 0; x < width; x += 20) g.fill(x, 0, x + 1, height, 0x10FFFFFF);
            for (int y = 0; y < height; y += 20) g.fill(0, y, width, y + 1, 0x10FFFFFF);
        }
        // Mittelachsen als Magnet-Orientierung
        g.fill(width / 2, 0, width / 2 + 1, height, 0x30FFFFFF);
        g.fill(0, height / 2, width, height / 2 + 1, 0x30FFFFFF);
        hovered = null;
        for (Module m : ModuleManager.all()) {
            if (!m.isHud() || !m.enabled) continue;
            if (m.w > 0 && dragging != m && resizing != m) clamp(m);
            HudRenderer.draw(g, minecraft, m, true);
            if (overModule(m, mx, my)) hovered = m;
        }
        Module active = dragging != null ? dragging : resizing != null ? resizing : hovered;
        for (Module m : ModuleManager.all()) {
            if (!m.isHud() || !m.enabled) continue;
            boolean hi = m == active;
            UI.border(g, m.x - 2, m.y - 2, m.sw() + 4, m.sh() + 4, hi ? UI.ACCENT : 0x70FFFFFF);
            int hx = m.x + m.sw(), hy = m.y + m.sh();
            g.fill(hx - HANDLE + 2, hy - HANDLE + 2, hx + 2, hy + 2, hi ? UI.ACCENT : 0x90FFFFFF);
        }
        // Name und Skalierung des aktiven Moduls
        if (active != null) {
            String info = active.name + "  " + Math.round(active.scale * 100) + "%";
            int ty = active.y - 13 < 2 ? active.y + active.sh() + 4 : active.y - 13;
            g.fill(active.x - 2, ty - 2, active.x + font.width(info) + 4, ty + 10, 0xC0101018);
            UI.text(g, info, active.x + 1, ty, UI.ACCENT);
        }
        // Bedienleiste unten
        int bw = 330, bx = width / 2 - bw / 2, by = height - 34;
        UI.round(g, bx, by, bw, 26, 0xFF0E0E16);
        UI.centered(g, "Ziehen = Verschieben  |  Ecke / Mausrad = Gr\u00f6\u00dfe  |  Rechtsklick = Ausblenden",
            width / 2, by - 12, 0xFF8B8AA3);
        button(g, mx, my, bx + 6, by + 5, 100, "Zuruecksetzen", 0xFFC8323C, 0xFFE0434D, this::reset);
        button(g, mx, my, bx + 114, by + 5, 100, "Gr\u00f6\u00dfen 100%", 0xFF3A6FE0, 0xFF4C82F5, () -> {
            for (Module m : ModuleManager.all()) if (m.isHud()) m.setScale(1f);
            GlowConfig.save();
        });
        button(g, mx, my, bx + 222, by + 5, 100, "Fertig", 0xFF1FAF5A, 0xFF27C766, this::onClose);
    }

    private void button(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, String label, int col, int hov,
                        Runnable r) {
        UI.round(g, x, y, w, 16, UI.over(mx, my, x, y, w, 16) ? hov : col);
        UI.spaced(g, label, x + w / 2, y + 4, 0xFFF2F1F8);
        hits.add(x, y, w, 16, () -> { UI.click(); r.run(); });
    }

    private void reset() {
        int y = 6;
        for (Module m : ModuleManager.all()) {
            if (!m.isHud()) continue;
            m.x = 6;
            m.y = y;
            m.setScale(1f);
            if (m.enabled) y += Math.max(18, m.h + 4);
        }
        GlowConfig.save();
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        double mx = e.x(), my = e.y();
        // Rechtsklick blendet das HUD-Element unter der Maus aus und speichert sofort.
        if (e.button() == 3) {
            for (Module m : ModuleManager.all())
                if (m.isHud() && m.enabled && overModule(m, mx, my)) {
                    m.enabled = false;
                    UI.click();
                    GlowConfig.save();
                    return true;
                }
            return false;
        }
        if (e.button() != 1) return false;
        if (hits.click(mx, my)) return true;
        for (Module m : ModuleManager.all()) if (m.isHud() && m.enabled && overHandle(m, mx, my)) {
            resizing = m;
            startScale = m.scale;
            startMx = mx;
            return true;
        }
        for (Module m : ModuleManager.all()) if (m.isHud() && m.enabled && overModule(m, mx, my)) {
            dragging = m;
            offX = mx - m.x;
            offY = my - m.y;
            return true;
        }
        return false;
    }

    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (resizing != null) {
            // Skalierung folgt dem horizontalen Ziehweg (1 px Ziehen ~ 1% Skalierung
            // je 100 px Modulbreite).
            double baseW = Math.max(10, resizing.w);
            resizing.setScale((float) (startScale + (e.x() - startMx) / baseW));
            clamp(resizing);
            return true;
        }
        if (dragging == null) return false;
        Module d = dragging;
        int nx = (int) (e.x() - offX);
        int ny = (int) (e.y() - offY);
        // Einrasten an Bildschirmrändern und Mittelachsen
        int w = d.sw(), h = d.sh();
        if (Math.abs(nx) < SNAP) nx = 0;
        if (Math.abs(ny) < SNAP) ny = 0;
        if (Math.abs(nx + w - width) < SNAP) nx = width - w;
        if (Math.abs(ny + h - height) < SNAP) ny = height - h;
        if (Math.abs(nx + w / 2 - width / 2) < SNAP) nx = width / 2 - w / 2;
        if (Math.abs(ny + h / 2 - height / 2) < SNAP) ny = height / 2 - h / 2;
        d.x = nx;
        d.y = ny;
        clamp(d);
        return true;
    }

    private void clamp(Module m) {
        m.x = Math.max(0, Math.min(m.x, width - m.sw()));
        m.y = Math.max(0, Math.min(m.y, height - m.sh()));
    }

    /** Rad über einem HUD-Element skaliert es – das ist hier Teil der Bedienung. */
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        Module target = hovered;
        if (target == null) return false;
        target.setScale(target.scale + (float) Math.signum(sy) * 0.10f);
        clamp(target);
        GlowConfig.save();
        return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent e) {
        if (dragging != null || resizing != null) { dragging = null; resizing = null; GlowConfig.save(); }
        return true;
    }

    @Override public void onClose() { GlowConfig.save(); Compat.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
