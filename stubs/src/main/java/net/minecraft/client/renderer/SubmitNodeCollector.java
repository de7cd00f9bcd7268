// Stand-in for the frame's draw submission sink: order slots, and models submitted with a texture (in the model's own render type).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.resources.Identifier;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);

    default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, Identifier texture, int light, int overlay, int outlineColor) {
        submitModel(model, state, poseStack, model.renderType(texture), light, overlay, outlineColor);
    }
}
