package net.minecraft.world.level.block;

/** Stand-in for Minecraft's EntityBlock: the mark of a block that carries a block entity (a chest). */
public interface EntityBlock {
}
