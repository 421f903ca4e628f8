// Stand-in für Minecraft 26.x (net.minecraft.client.model.Model): ein Modell mit Wurzel-Teil.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) { this.root = root; }

    public final ModelPart root() { return root; }

    public final List<ModelPart> allParts() { return root.getAllParts(); }

    public void resetPose() { for (ModelPart p : allParts()) p.resetPose(); }

    public void setupAnim(S state) { resetPose(); }
}
