package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockItem: the item that places a block. */
public class BlockItem extends Item {

    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }
}
