// Stand-in für Minecraft 26.x (net.minecraft.sounds.SoundEvents): die Geräusche, die die Mod abspielt.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> UI_BUTTON_CLICK =
            Holder.direct(new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "ui.button.click")));
}
