package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's SimpleBakedModel: quads by direction and a GUI transform; never custom. */
public class SimpleBakedModel implements BakedModel {

    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final Matrix4f guiTransform;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, Matrix4f guiTransform) {
        this.unculled = unculled;
        this.culled = culled;
        this.guiTransform = guiTransform;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random) {
        return direction == null ? unculled : culled.getOrDefault(direction, List.of());
    }

    /**
     * Only the GUI context moves the pose and leftHand is ignored, whereas Forge applies the
     * transform of each context, mirrored for the left hand.
     */
    @Override
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        if (context == ItemDisplayContext.GUI) {
            pose.m_85850_().m_252922_().mul(guiTransform);
        }
        return this;
    }
}
