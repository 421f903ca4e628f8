/*
 * Diagnostic logging for player chat: it logs the computed chat restrictions whenever they change,
 * at most a few reasons for hidden player messages, and a capped trail of chat steps. When player
 * messages cannot be received, it shows one explanatory system message in chat, chosen by the kind
 * of restriction. All counters and flags are static and never reset, so each cap holds for the
 * whole game session.
 */
package de.brivalix.gclient;

import de.brivalix.gclient.compat.Compat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.ChatAbilities;
import net.minecraft.client.multiplayer.chat.ChatRestriction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chat-Diagnose: loggt die Chat-Einschränkungen und zeigt dem Spieler einmalig
 * direkt im Spiel, warum keine Spieler-Nachrichten ankommen.
 */
public final class ChatDiag {
    private ChatDiag() {}

    private static final Logger LOG = LoggerFactory.getLogger("BrivaLix/Chat");
    /**
     * Last logged restriction summary, kept so that identical repeat calls produce no new log
     * line.
     */
    private static String last = "";
    /**
     * Counters that enforce the caps in hidden and trace; they only ever grow.
     */
    private static int hiddenLogged;
    /**
     * Set only inside the scheduled task, once the hint has actually been posted to chat.
     */
    private static boolean hintShown;
    private static int traced;

    /** Loggt einen Schritt des Chat-Wegs (max. 60 Mal). */
    public static void trace(String stage) {
        // From the 61st call on, trace does nothing.
        if (traced >= 60) return;
        traced++;
        LOG.info("Chat-Weg: " + stage);
    }

    public static void abilities(List<ChatRestriction> original, ChatAbilities result) {
        // The summary combines the raw restriction list with both computed abilities, so a change
        // in any of them triggers a new log line.
        String msg = "Einschränkungen=" + original
                + " -> Spieler-Chat sichtbar=" + result.canReceivePlayerMessages()
                + ", senden=" + result.canSendMessages();
        if (!msg.equals(last)) { last = msg; LOG.info(msg); }

        // The flags are worked out now, but the message is posted later on the client thread.
        if (!result.canReceivePlayerMessages() && !hintShown) {
            boolean xbox = original.contains(ChatRestriction.DISABLED_BY_PROFILE);
            boolean chatOff = original.contains(ChatRestriction.CHAT_DISABLED_BY_OPTIONS)
                    || original.contains(ChatRestriction.CHAT_AND_COMMANDS_DISABLED_BY_OPTIONS);
            Minecraft mc = Minecraft.getInstance();
            // Several calls can schedule tasks before the first one runs, so hintShown is checked
            // again inside the task. If gui or player is missing, nothing is posted and a later
            // call can try again.
            mc.schedule(() -> {
                if (!hintShown && mc.gui != null && mc.player != null) {
                    hintShown = true;
                    // Profile restriction wins over the options restriction; if neither applies,
                    // the raw restriction list is shown.
                    String txt = xbox
                            ? "§6[Glow Client] §eDein Microsoft-Konto erlaubt gerade keinen Multiplayer-Chat. "
                                + "Prüfe auf xbox.com/settings unter „Datenschutz“: „Außerhalb von Xbox kommunizieren“ = Zulassen. "
                                + "Danach Spiel neu starten."
                            : chatOff
                                ? "§6[Glow Client] §eSpieler-Chat ist in deinen Chat-Einstellungen ausgeblendet (Optionen → Chat → Chat: Angezeigt)."
                                : "§6[Glow Client] §eSpieler-Chat ist gesperrt: " + original;
                    Compat.chat().addClientSystemMessage(Component.literal(txt));
                }
            });
        }
    }

    /** Warum wird eine eingehende Spieler-Nachricht ausgeblendet? (max. 5 Mal loggen) */
    public static void hidden(PlayerChatMessage msg, boolean onlyShowSecure) {
        // Only the first five hidden messages are logged; later calls return at once.
        if (hiddenLogged >= 5) return;
        hiddenLogged++;
        Minecraft mc = Minecraft.getInstance();
        UUID id = msg.sender();
        // Nur Fakten loggen – keine Nachrichten-Inhalte.
        String why = "blockiert=" + mc.isBlocked(id)
                + ", gefiltert=" + msg.isFullyFiltered()
                + ", nurSicher=" + onlyShowSecure
                + ", darfEmpfangen=" + (mc.player != null && mc.player.chatAbilities().canReceivePlayerMessages());
        LOG.info("Spieler-Nachricht ausgeblendet: " + why);
    }
}
