package de.brivalix.gclient.mixin;

import de.brivalix.gclient.ChatDiag;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Protokolliert die einzelnen Stufen der Chat-Verarbeitung. So erkennt die Diagnose, ob ein
 * Ereignis überhaupt ankam oder weiter vorn verworfen wurde.
 */
@Mixin(ChatListener.class)
public abstract class ChatTraceMixin {

    @Inject(method = "handlePlayerChatMessage", at = @At("HEAD"), require = 0)
    private void gg$playerChat(CallbackInfo ci) { ChatDiag.trace("handlePlayerChatMessage"); }

    @Inject(method = "handleChatMessageError", at = @At("HEAD"), require = 0)
    private void gg$err(UUID sender, MessageSignature sig, ChatType.Bound bound, CallbackInfo ci) {
        ChatDiag.trace("handleChatMessageError (Nachricht konnte nicht geprueft werden)");
    }

    @Inject(method = "handleDisguisedChatMessage", at = @At("HEAD"), require = 0)
    private void gg$dis(Component msg, ChatType.Bound bound, CallbackInfo ci) {
        ChatDiag.trace("handleDisguisedChatMessage");
    }

    @Inject(method = "handleMessage", at = @At("HEAD"), require = 0)
    private void gg$queue(MessageSignature sig, BooleanSupplier handler, CallbackInfo ci) {
        ChatDiag.trace("handleMessage, Warteschlange="
            + ((ChatListener) (Object) this).queueSize());
    }
}
