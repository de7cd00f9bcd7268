/*
 * A box model of the clingmite: a body carrying the head as a child, and four legs attached to the
 * root, so the legs do not follow the body's crouch offset. createBodyLayer lays out the geometry
 * on a 64 by 32 texture, and the constructor looks the parts up by the same names. setupAnim adds
 * offsets driven by the render state's scuttle, crouch and leaping values, after super.setupAnim
 * restores the rest pose each frame.
 */
package lorlatra.client.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.geom.builders.PartPose;
import net.minecraft.util.Mth;

/**
 * The clingmite: a flat body with a head and four legs. Scuttle swings the legs, crouch lowers
 * the body and splays the legs flat, and a leap folds the legs back along the body.
 */
public class ClingmiteModel extends EntityModel<ClingmiteRenderState> {
    private final ModelPart body;
    /**
     * Indexed as in createBodyLayer: even indices left, odd right, 0 and 1 at the front.
     */
    private final ModelPart[] legs = new ModelPart[4];

    public ClingmiteModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        for (int i = 0; i < 4; i++) {
            // The names must match the "leg" + i children created in createBodyLayer, or getChild
            // finds no part.
            legs[i] = root.getChild("leg" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Model space runs y downward with the feet at 24, so the body sits 3 to 8 pixels up.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5, -3, -6, 10, 5, 12), PartPose.offset(0, 19, 0));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 17).addBox(-3, -2, -4, 6, 4, 4), PartPose.offset(0, 0, -6));
        // Legs 0 and 2 on the left, 1 and 3 on the right; 0 and 1 at the front.
        for (int i = 0; i < 4; i++) {
            // For example, leg 2 has side -1, a box from x -6 to 0 reaching outward, a pivot at x
            // -5 on the body's edge, and z 3 toward the back.
            float side = i % 2 == 0 ? -1 : 1;
            root.addOrReplaceChild("leg" + i,
                    CubeListBuilder.create().texOffs(32, 0).addBox(side < 0 ? -6 : 0, -1, -1, 6, 2, 2),
                    PartPose.offset(5 * side, 20, i < 2 ? -3 : 3));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(ClingmiteRenderState state) {
        super.setupAnim(state);
        // Full crouch lowers the body by 2 pixels.
        body.y += state.crouch * 2.0f;
        for (int i = 0; i < 4; i++) {
            // side mirrors every rotation so left and right legs move symmetrically.
            float side = i % 2 == 0 ? -1 : 1;
            // Diagonal pairs (0 with 3, 1 with 2) swing together, half a cycle apart.
            float phase = i == 0 || i == 3 ? 0.0f : Mth.PI;
            // yRot sweeps each leg by up to 0.5 rad times scuttle at 1.3 rad per tick of age.
            // Leaping adds 1.1 rad per side, turning left and right legs in opposite directions.
            legs[i].yRot = Mth.sin(state.ageInTicks * 1.3f + phase) * 0.5f * state.scuttle
                    + side * state.leaping * 1.1f;
            // Legs droop 0.35 rad at rest and lie almost flat in a full crouch.
            legs[i].zRot = -side * (0.35f - 0.3f * state.crouch);
        }
    }
}
