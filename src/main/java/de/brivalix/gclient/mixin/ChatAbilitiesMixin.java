package de.brivalix.gclient.mixin;

import de.brivalix.gclient.ChatDiag;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.ChatAbilities;
import net.minecraft.client.multiplayer.chat.ChatRestriction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entfernt die Einschränkung `DISABLED_BY_LAUNCHER` aus den berechneten Chat-Rechten;
 * alle übrigen Einschränkungen bleiben erhalten.
 */
@Mixin(Minecraft.class)
public class ChatAbilitiesMixin {

    @Inject(method = "computeChatAbilities", at = @At("RETURN"), cancellable = true, require = 0)
    private void gg$chatAbilities(CallbackInfoReturnable<ChatAbilities> cir) {
        ChatAbilities a = cir.getReturnValue();
        if (a == null) return;
        List<ChatRestriction> restrictions = a.restrictions().toList();
        // Nur die Launcher-Sperre entfernen, übrige Einschränkungen bleiben.
        if (restrictions.contains(ChatRestriction.DISABLED_BY_LAUNCHER)) {
            ChatAbilities.Builder b = new ChatAbilities.Builder();
            for (ChatRestriction r : restrictions)
                if (r != ChatRestriction.DISABLED_BY_LAUNCHER) b.addRestriction(r);
            a = b.build();
            cir.setReturnValue(a);
        }
        // Diagnose: ursprüngliche Einschränkungen und tatsächlich zurückgegebene Rechte.
        ChatDiag.abilities(restrictions, a);
    }
}
