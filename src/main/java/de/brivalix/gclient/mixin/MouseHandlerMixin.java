package de.brivalix.gclient.mixin;

import de.brivalix.gclient.compat.Compat;
import de.brivalix.gclient.module.Freelook;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Maus: beim Zoomen langsamer drehen ("Empfindlichkeit anpassen"), im Freelook die Kamera statt des
 * Spielers drehen, und beim Zoomen mit dem Mausrad die Zoomstufe statt der Hotbar ändern.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {

    @Redirect(method = "turnPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"),
            require = 0)
    private void brivalix$turn(LocalPlayer player, double dx, double dy) {
        // Both axes are divided by s; s = 2 halves the turn.
        float s = ModuleManager.sensitivityZoom();
        // When Freelook.turn takes the movement, the player does not turn.
        if (!Freelook.turn(dx / s, dy / s)) player.turn(dx / s, dy / s);
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true, require = 0)
    private void brivalix$zoomScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // Only without an open screen, so scrolling in menus is untouched. The hotbar scroll is
        // cancelled only when zoomScroll consumed it.
        if (Compat.screen() == null && ModuleManager.zoomScroll(yOffset)) ci.cancel();
    }
}
