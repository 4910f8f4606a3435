package net.minecraft.world.item;

/** Stand-in for Minecraft's ItemDisplayContext: where an item model is shown. */
public enum ItemDisplayContext {
    GUI
}
