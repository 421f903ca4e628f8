// Stand-in für Minecraft 26.x (ModelPart): ein Modellteil mit Boxen, Kindern und Pose-Feldern
// (x/y/z in Pixeln, Drehungen im Bogenmaß); translateAndRotate rechnet die Pose in den PoseStack.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

/**
 * Holds pose, boxes and children but cannot draw itself: Minecraft's ModelPart renders its cubes,
 * while this one only applies its pose to a PoseStack.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    /** Eine Box: Textur-Ursprung, Ecke und Größe in Pixeln. */
    public record Cube(int texU, int texV, float minX, float minY, float minZ,
                       float width, float height, float depth) {}

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Kein Teil " + name);
        return p;
    }

    public void loadPose(PartPose p) {
        x = p.x(); y = p.y(); z = p.z();
        xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot();
        xScale = p.xScale(); yScale = p.yScale(); zScale = p.zScale();
    }

    public void setInitialPose(PartPose p) { initialPose = p; }
    public PartPose getInitialPose() { return initialPose; }
    public void resetPose() { loadPose(initialPose); }

    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        all.add(this);
        for (ModelPart c : children.values()) all.addAll(c.getAllParts());
        return all;
    }

    public void translateAndRotate(PoseStack ps) {
        ps.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) ps.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) ps.scale(xScale, yScale, zScale);
    }
}
