package de.brivalix.gclient.mixin;

import com.mojang.authlib.GameProfile;

import de.brivalix.gclient.ChatDiag;

import java.time.Instant;

import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Meldet der Diagnose, wenn der Client eine Spielernachricht nicht anzeigt. Das Lesen erfolgt
 * im RETURN-Hook, ohne etwas zu verändern.
 */
@Mixin(ChatListener.class)
public class ChatListenerMixin {

    @Inject(method = "showMessageToPlayer", at = @At("RETURN"), require = 0)
    private void gg$why(ChatType.Bound bound, PlayerChatMessage msg, Component decorated,
                         GameProfile sender, boolean onlyShowSecure,
                         Instant received, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ()) ChatDiag.hidden(msg, onlyShowSecure);
    }
}
