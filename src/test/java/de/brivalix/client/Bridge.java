package de.brivalix.client;

import de.brivalix.TestHost;
import de.brivalix.client.BrivaLixClient.MenuPayload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Testhilfe wie der Host: Server beitreten, Nachrichten zustellen, Gesendetes lesen, Knöpfe und Felder bedienen. */
final class Bridge {
    static final Minecraft MC = TestHost.MC;

    private Bridge() {}

    /** Alle 17 Einstellungen des Protokolls, eingeschaltet. */
    static final String[] SETTINGS = Arrays.stream(new String[] {"chatVisible", "clanChatVisible", "hintsVisible", "englishTips",
            "tpaFriendsOnly", "clanFriendsOnly", "duelFriendsOnly", "mobSpawningEnabled", "autoTpaClan", "moneyDisplay",
            "canToggleMoneyDisplay", "canSetMoneyColor", "tpaNotifications", "payNotifications", "soundsEnabled",
            "clanMentionNotifications", "autoNickEnabled"}).map(k -> "SETTING:" + k + "=true").toArray(String[]::new);

    /** Mod starten, Bildschirm schließen, einem Server beitreten, der den Menü-Kanal annimmt (oder nicht). */
    static void join(boolean channel) {
        TestHost.boot();
        // The tick lets closing the screen take effect before joining.
        MC.gui.setScreen(null);
        TestHost.tick(1);
        // Clears channels left from an earlier join in the same JVM. With channel false the server
        // then offers none.
        ClientPlayNetworking.serverChannels.clear();
        if (channel) ClientPlayNetworking.serverChannels.add(MenuPayload.TYPE.id());
        // Calls every registered join handler, as joining a server would.
        for (ClientPlayConnectionEvents.Join h : ClientPlayConnectionEvents.JOIN.handlers())
            h.onPlayReady(MC.getConnection(), new PacketSender() {}, MC);
        // Drops what the handlers sent on join, so sent() only returns later traffic.
        ClientPlayNetworking.sent.clear();
    }

    /** Server mit bestätigter Bridge. */
    static void welcome() {
        join(true);
        // WELCOME:1 confirms the bridge after the join.
        rx("WELCOME:1");
    }

    static void rx(String... messages) {
        for (String m : messages) ClientPlayNetworking.receive(new MenuPayload(m));
    }

    /** Was der Client seit dem letzten Aufruf über den Menü-Kanal gesendet hat. */
    static List<String> sent() {
        List<String> out = new ArrayList<>();
        // The cast expects only MenuPayload in the list; any other payload throws
        // ClassCastException.
        for (Object p : ClientPlayNetworking.sent) out.add(((MenuPayload) p).value());
        ClientPlayNetworking.sent.clear();
        return out;
    }

    /** Befehle, die der Spieler seit dem letzten Aufruf gesendet hat. */
    static List<String> commands() {
        var out = List.copyOf(MC.player.connection.sentCommands);
        MC.player.connection.sentCommands.clear();
        return out;
    }

    static String b64(String s) {
        // URL-safe Base64 of the UTF-8 bytes, without padding: "a" becomes "YQ", not "YQ==".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static Screen screen() { return MC.gui.screen(); }

    /**
     * null when no screen is open.
     */
    static String title() { return screen() == null ? null : screen().getTitle().getString(); }

    static List<String> labels() {
        List<String> out = new ArrayList<>();
        // Only buttons count, in children order. button(index) counts the same way.
        for (AbstractWidget w : screen().children()) if (w instanceof Button) out.add(w.getMessage().getString());
        return out;
    }

    static Button button(int index) {
        return (Button) screen().children().stream().filter(w -> w instanceof Button).toList().get(index);
    }

    /** Den ersten Knopf mit dieser Beschriftung mit links anklicken. */
    static void press(String label) {
        for (AbstractWidget w : screen().children())
            if (w instanceof Button && w.getMessage().getString().equals(label)) { click(w); return; }
        throw new AssertionError("kein Knopf '" + label + "' in " + labels());
    }

    static void click(AbstractWidget w) {
        // Clicks the widget's centre.
        screen().mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 1), false);
    }

    /** Das n-te Eingabefeld anklicken, dann count-mal Rücktaste (42) und Text tippen. */
    static void type(int box, int erase, String text) {
        // The click focuses the box before erasing and typing. Characters are sent by code point,
        // so characters outside the BMP arrive whole.
        click(screen().children().stream().filter(w -> w instanceof EditBox).toList().get(box));
        for (int i = 0; i < erase; i++) screen().keyPressed(new KeyEvent(42));
        text.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c)));
    }

    static void type(int box, String text) { type(box, 0, text); }

    static String text() { return TestHost.text(); }
}
