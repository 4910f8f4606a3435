package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's VertexFormat: a named layout, and how vertices make primitives. */
public class VertexFormat {

    public enum Mode {
        /**
         * Only QUADS here; Minecraft also has LINES, TRIANGLES and others.
         */
        QUADS
    }

    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
