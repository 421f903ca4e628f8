// Stand-in für Minecraft 26.x (InventoryScreen): nur die statische Spielerfigur-Vorschau; sie reicht
// eine Pose-Quaternion an GuiGraphicsExtractor.entity weiter (Mixin-Ziel
// extractEntityInInventoryFollowsMouse mit dem INVOKE entity(...)).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends Screen {
    public InventoryScreen() { super(Component.literal("Inventar")); }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                                                            int scale, float yOffset, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        // mouseX, mouseY and entity are ignored; the game turns the figure toward the mouse.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        g.entity(new EntityRenderState(), scale, new Vector3f(0, yOffset, 0), pose, null, x0, y0, x1, y1);
    }
}
