/*
 * Vertices go into a Java list, not a byte buffer, and overlay, light and normal are dropped here,
 * where Minecraft's BufferBuilder writes them into each vertex.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's BufferBuilder: records each finished vertex as
 * {x, y, z, red, green, blue, alpha, u, v}, positions already transformed.
 */
public class BufferBuilder implements VertexConsumer {

    private final List<float[]> vertices;
    private float[] current;

    public BufferBuilder(int capacityBytes) {
        this.vertices = new ArrayList<>(Math.max(4, capacityBytes / 36));
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(new Vector3f(x, y, z));
        current = new float[] {position.x, position.y, position.z, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F};
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(current);
    }

    public List<float[]> vertices() {
        return vertices;
    }

    public void clear() {
        vertices.clear();
    }
}
