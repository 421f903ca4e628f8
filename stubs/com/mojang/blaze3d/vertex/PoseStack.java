// Stand-in für Minecraft 26.x (com.mojang.blaze3d.vertex.PoseStack): ein Stapel von JOML-Matrizen;
// push/pop, verschieben, skalieren, drehen.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
    public void popPose() { stack.pop(); }
    /**
     * Returns the matrix itself, whereas Minecraft's last() returns a Pose that also carries a
     * normal matrix.
     */
    public Matrix4f last() { return stack.peek(); }
    public int depth() { return stack.size(); }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void mulPose(Matrix4f m) { stack.peek().mul(m); }
    public void mulPose(Quaternionfc q) { stack.peek().rotate(q); }
    public void rotateDegrees(Axis axis, float degrees) { mulPose(axis.rotationDegrees(degrees)); }
}
