package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Slot: its position in the menu and the stack it holds. */
public class Slot {

    /** x */
    public final int f_40220_;
    /** y */
    public final int f_40221_;
    private ItemStack item;

    public Slot(int x, int y) {
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack item) {
        this.item = item;
    }
}
