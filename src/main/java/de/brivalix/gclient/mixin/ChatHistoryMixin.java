package de.brivalix.gclient.mixin;

import de.brivalix.gclient.module.Module;
import de.brivalix.gclient.module.ModuleManager;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Erweitert den Chat-Verlauf je nach Einstellung "Gespeicherte Nachrichten" auf 250, 500
 * oder 1000 Nachrichten.
 */
@Mixin(ChatComponent.class)
public class ChatHistoryMixin {

    // require = 0 + zwei Methoden: fehlt eine der Zielmethoden, schlägt das Laden nicht fehl.
    @ModifyConstant(method = {"addMessageToDisplayQueue", "addMessageToQueue"}, constant = @Constant(intValue = 100), require = 0)
    private int brivalix$history(int old) {
        Module m = ModuleManager.get("chat");
        if (m == null || !m.enabled) return old;
        return switch (m.v("Gespeicherte Nachrichten")) {
            case 1 -> 250;
            case 2 -> 500;
            case 3 -> 1000;
            default -> old;
        };
    }

}
