package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's DefaultVertexFormat. */
public final class DefaultVertexFormat {

    /** NEW_ENTITY: position, colour, uv, overlay, light, normal. */
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");

    private DefaultVertexFormat() {}
}
