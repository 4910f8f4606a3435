package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's BlockState; item models are asked for their quads with none. */
public class BlockState {
}
