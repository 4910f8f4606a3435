package net.minecraftforge.event;

/** Stand-in for Forge's TagsUpdatedEvent, posted when a level is joined and its tags arrive. */
public class TagsUpdatedEvent {
}
