package net.minecraft.client.resources.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BakedModel, with Forge's applyTransform. */
public interface BakedModel {

    /** isCustomRenderer */
    boolean m_7521_();

    /** getQuads; a null direction asks for the quads no face culls */
    List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random);

    /** Forge: applies the transform of the display context to the pose. */
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        return this;
    }
}
