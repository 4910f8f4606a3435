package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's InventoryMenu: the player's 27 inventory and 9 hotbar slots. */
public class InventoryMenu extends AbstractContainerMenu {

    /** BLOCK_ATLAS */
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /**
     * Only 36 slots, while Minecraft's also has crafting, armour and offhand slots.
     */
    public InventoryMenu() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(8 + column * 18, 142));
        }
    }
}
