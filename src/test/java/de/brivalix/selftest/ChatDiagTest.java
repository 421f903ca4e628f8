/*
 * Tests chat diagnostics without woven mixins: handler methods are called by reflection with
 * hand-built callback objects on a booted client. Log output is captured from System.err and
 * checked by counting matching lines. In order, the test covers restriction filtering and the
 * one-time chat hint, a cap on chat-path trace lines, and a cap on hidden-message reports that
 * must not leak message text.
 */
package de.brivalix.selftest;

import static net.minecraft.client.multiplayer.chat.ChatRestriction.*;
import static org.junit.jupiter.api.Assertions.*;

import de.brivalix.TestHost;
import de.brivalix.gclient.ChatDiag;
import de.brivalix.gclient.mixin.ChatAbilitiesMixin;
import de.brivalix.gclient.mixin.ChatListenerMixin;
import de.brivalix.gclient.mixin.ChatPacketTraceMixin;
import de.brivalix.gclient.mixin.ChatTraceMixin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.ChatAbilities;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.world.entity.player.ChatVisiblity;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chat-Diagnose über die Handler der vier Mixins (nicht gewoben, per Reflexion gerufen).
 * Das Log (slf4j "BrivaLix/Chat") kommt über die Test-Bindung slf4j-simple auf System.err.
 */
class ChatDiagTest {
    /**
     * Booted once when the class loads and shared by the helpers and the test.
     */
    static final Minecraft MC = TestHost.boot();

    /**
     * Finds the handler by name only, ignoring parameter types. getDeclaredMethods does not search
     * superclasses, so cls must be the mixin class itself. setAccessible allows non-public
     * handlers. Throws NoSuchMethodException when no method has that name.
     */
    static Object call(Object mixin, Class<?> cls, String name, Object... args) throws Exception {
        for (Method m : cls.getDeclaredMethods())
            if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(mixin, args); }
        throw new NoSuchMethodException(name);
    }

    /** computeChatAbilities, wie es mit dem RETURN-Hook von ChatAbilitiesMixin zurückkäme. */
    static ChatAbilities abilities() throws Exception {
        // Cancellable, with the vanilla result as its starting value. The handler may replace it,
        // and getReturnValue returns whatever it left.
        CallbackInfoReturnable<ChatAbilities> cir =
                new CallbackInfoReturnable<>("computeChatAbilities", true, MC.computeChatAbilities());
        call(new ChatAbilitiesMixin(), ChatAbilitiesMixin.class, "gg$chatAbilities", cir);
        return cir.getReturnValue();
    }

    /**
     * Decodes the whole buffer on every call and counts lines that contain s, not individual
     * occurrences.
     */
    static long count(ByteArrayOutputStream log, String s) {
        return log.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(s)).count();
    }

    @Test
    void sperrenHinweisUndLogGrenzen() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each log line visible to count() right after it is written.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        ChatComponent chat = MC.gui.hud.getChat();
        try {
            // Launcher-Sperre fällt weg, Chat offen, kein Hinweis
            MC.extraChatRestrictions.add(DISABLED_BY_LAUNCHER);
            ChatAbilities a = abilities();
            assertEquals(List.of(), a.restrictions().toList());
            assertTrue(a.canReceivePlayerMessages() && a.canSendMessages());
            assertTrue(chat.messages.isEmpty());
            // Xbox-Profil sperrt: bleibt, Hinweis einmal im Chat
            MC.extraChatRestrictions.add(DISABLED_BY_PROFILE);
            // The profile restriction survives the filtering that dropped the launcher
            // restriction.
            assertEquals(List.of(DISABLED_BY_PROFILE), abilities().restrictions().toList());
            // Same input again; it must not produce another log line.
            abilities();
            MC.options.chatVisibility().set(ChatVisiblity.HIDDEN);
            // Changed visibility makes this a new state. The log count below is 3: the calls at
            // 143, 149 and 152 each log, and the call at 150 does not.
            abilities();
            MC.runTasks(); // der Hinweis kommt über mc.schedule
            // Exactly one hint, even though abilities() ran three times with the profile
            // restriction active.
            assertEquals(1, chat.messages.size());
            assertTrue(chat.messages.get(0).getString().contains("Microsoft-Konto erlaubt gerade keinen"));
            assertEquals(3, count(log, "Einschränkungen="), "nur bei Änderung geloggt");
            // nächste Sitzung (Einmal-Sperre zurück): in den Optionen ausgeblendet
            var shown = ChatDiag.class.getDeclaredField("hintShown");
            shown.setAccessible(true);
            shown.setBoolean(null, false);
            // With no restriction left but chat HIDDEN, the hint now points at the chat settings.
            MC.extraChatRestrictions.clear();
            abilities();
            MC.runTasks();
            assertEquals(2, chat.messages.size());
            assertTrue(chat.messages.get(1).getString().contains("in deinen Chat-Einstellungen ausgeblendet"));

            // Chat-Weg: höchstens 60 Zeilen
            UUID sender = UUID.randomUUID();
            // Anonymous subclasses; call() is given the mixin class explicitly because their own
            // declared methods would not include the handlers.
            ChatPacketTraceMixin packets = new ChatPacketTraceMixin() {};
            ChatTraceMixin listener = new ChatTraceMixin() {};
            // 35 rounds through two handlers could write 70 trace lines; the cap leaves 60.
            for (int i = 0; i < 35; i++) {
                call(packets, ChatPacketTraceMixin.class, "gg$player", new ClientboundPlayerChatPacket(i, sender, i,
                        null, "hallo", null, null), new CallbackInfo("handlePlayerChat", false));
                call(listener, ChatTraceMixin.class, "gg$playerChat", new CallbackInfo("handlePlayerChatMessage", false));
            }
            assertEquals(60, count(log, "Chat-Weg: "));
            // The index-0 packet is logged exactly once, so the cap cuts the end and not the
            // start.
            assertEquals(1, count(log, "Chat-Weg: Paket Spieler-Chat angekommen (Absender " + sender + ", Index 0)"));

            // ausgeblendete Nachrichten: nur wenn showMessageToPlayer false liefert, höchstens 5 Mal
            MC.blockedPlayers.add(sender);
            PlayerChatMessage msg = PlayerChatMessage.unsigned(sender, "geheim");
            ChatType.Bound bound = ChatType.bind(ChatType.CHAT, Component.literal("Mira"));
            // The first call reports a visible message and must log nothing. The seven hidden ones
            // log only up to the limit of 5.
            for (boolean shownToPlayer : new boolean[]{true, false, false, false, false, false, false, false})
                call(new ChatListenerMixin(), ChatListenerMixin.class, "gg$why", bound, msg, msg.decoratedContent(),
                        new GameProfile(sender, "Mira"), true, Instant.now(),
                        new CallbackInfoReturnable<Boolean>("showMessageToPlayer", false, shownToPlayer));
            assertEquals(5, count(log, "Spieler-Nachricht ausgeblendet: blockiert=true, gefiltert=false, "
                    + "nurSicher=true, darfEmpfangen=false"));
            // The message text "geheim" must never reach the log.
            assertEquals(0, count(log, "geheim"), "kein Nachrichteninhalt im Log");
        } finally {
            // Restored in finally and replayed so the diagnostics stay visible on failure.
            System.setErr(err);
            err.print(log.toString(StandardCharsets.UTF_8));
        }
    }
}
