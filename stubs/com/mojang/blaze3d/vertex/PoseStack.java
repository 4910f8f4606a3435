package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for Minecraft's PoseStack: a stack of pose and normal matrices. */
public class PoseStack {

    /** A pose: its position matrix and its normal matrix. */
    public static final class Pose {

        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose */
    public void m_85836_() {
        Pose last = poses.peek();
        poses.push(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** popPose */
    public void m_85849_() {
        poses.pop();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        // Only the pose matrix is scaled here, while Minecraft's PoseStack also rescales the
        // normal matrix whenever the scale is not uniform and positive, as with the 16, -16, 16
        // scale used for items.
        poses.peek().pose.scale(x, y, z);
    }

    /** last */
    public Pose m_85850_() {
        return poses.peek();
    }

    public int depth() {
        return poses.size();
    }
}
