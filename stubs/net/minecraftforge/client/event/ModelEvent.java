package net.minecraftforge.client.event;

/** Stand-in for Forge's ModelEvent. */
public class ModelEvent {

    /** Posted after the models have been baked. */
    public static class BakingCompleted extends ModelEvent {
    }
}
