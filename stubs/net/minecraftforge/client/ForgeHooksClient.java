package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

/** Stand-in for Forge's ForgeHooksClient: the camera-transform hook item rendering goes through. */
public final class ForgeHooksClient {

    public static BakedModel handleCameraTransforms(PoseStack pose, BakedModel model, ItemDisplayContext context,
                                                    boolean leftHand) {
        // Forge's default applyTransform moves the pose by the model's display transform, while
        // BakedModel's default here returns the model and leaves the pose as it is.
        return model.applyTransform(context, pose, leftHand);
    }

    private ForgeHooksClient() {}
}
