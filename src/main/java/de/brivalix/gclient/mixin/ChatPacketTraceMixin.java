package de.brivalix.gclient.mixin;

import de.brivalix.gclient.ChatDiag;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundDisguisedChatPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Protokolliert für die Diagnose, dass ein Spieler- oder verdecktes Chat-Paket angekommen ist.
 */
@Mixin(ClientPacketListener.class)
public abstract class ChatPacketTraceMixin {

    @Inject(method = "handlePlayerChat", at = @At("HEAD"), require = 0)
    private void gg$player(ClientboundPlayerChatPacket p, CallbackInfo ci) {
        ChatDiag.trace("Paket Spieler-Chat angekommen (Absender " + p.sender() + ", Index "
            + p.globalIndex() + ")");
    }

    @Inject(method = "handleDisguisedChat", at = @At("HEAD"), require = 0)
    private void gg$disguised(ClientboundDisguisedChatPacket p, CallbackInfo ci) {
        ChatDiag.trace("Paket verdeckter Chat angekommen");
    }
}
