package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's AbstractContainerMenu: its slots. */
public abstract class AbstractContainerMenu {

    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        // Slot index is left unset here, unlike Minecraft.
        f_38839_.add(slot);
        return slot;
    }
}
