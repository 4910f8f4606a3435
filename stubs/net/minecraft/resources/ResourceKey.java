package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: the id of a registry (or of an entry in one). */
public record ResourceKey<T>(ResourceLocation location) {}
