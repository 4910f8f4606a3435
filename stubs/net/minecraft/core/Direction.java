package net.minecraft.core;

/** Stand-in for Minecraft's Direction: the six faces a quad can be culled by. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
