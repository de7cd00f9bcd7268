// Stand-in for a model: a root part, posed per frame from a render state, drawn with a render type made from a texture.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public final ModelPart root() {
        return root;
    }

    /** Puts every part back in its baked pose; subclasses then pose from the state. */
    public void setupAnim(S state) {
        for (ModelPart p : allParts()) p.resetPose();
    }

    public final List<ModelPart> allParts() {
        return root.getAllParts();
    }
}
