/*
 * Each chat message gets a colored time tag in front of it as it enters the chat component, driven
 * by the "chat" module's option, format and color values.
 */
package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Chat-Zeitstempel: jede neue Chatzeile bekommt die Uhrzeit im gewählten Format und in der gewählten Farbe davor. */
@Mixin(ChatComponent.class)
public class ChatTimestampMixin {

    /**
     * The message argument is replaced at the head of addMessage, so every later step stores and
     * shows the prefixed component; require = 0 leaves chat unchanged if the target is missing.
     */
    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private Component brivalix$timestamp(Component message) {
        Module m = ModuleManager.get("chat");
        // If the module is missing, disabled, or has "Zeitstempel" off, the message is returned
        // untouched.
        if (m == null || !m.enabled || !m.on("Zeitstempel")) return message;
        // Format value 1 gives seconds, e.g. "[14:05:09] "; any other value gives "[14:05] ".
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern(m.v("Format") == 1 ? "HH:mm:ss" : "HH:mm"));
        // The mask keeps only the RGB part of the chosen color and drops its alpha byte.
        int rgb = ModuleManager.colorOf(m.v("Farbe")) & 0xFFFFFF;
        return Component.empty().append(Component.literal("[" + time + "] ").withStyle(s -> s.withColor(rgb)))
                .append(message);
    }
}
