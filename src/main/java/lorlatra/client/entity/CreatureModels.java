/*
 * Groups several small entity models and their render states in one holder class that cannot be
 * instantiated. Each model has a static layer() that builds its boxes and texture size, and its
 * constructor receives the baked root of that layer. The render state subclasses add the fields a
 * renderer fills and setupAnim reads. Only the driftray and shardback animate, offsetting parts
 * after super.setupAnim; the lampling and saddle keep the poses from layer().
 */
package lorlatra.client.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.geom.builders.PartPose;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Box models for the lampling, driftray, shardback and whale saddle, with the render states their
 * renderers fill. Model space runs y downward with the feet at 24.
 */
public final class CreatureModels {
    private CreatureModels() {}

    /**
     * Adds no fields; the lampling model reads nothing beyond the living state.
     */
    public static class LamplingState extends LivingEntityRenderState {
    }

    public static class DriftrayState extends LivingEntityRenderState {
        /** Roll into the turn, in radians. */
        public float bank;
    }

    public static class ShardbackState extends LivingEntityRenderState {
        /** 0 walking, 1 fully curled. */
        public float curl;
    }

    public static class SeatState extends EntityRenderState {
        /** Yaw in degrees; the seat renderer turns the saddle by it. */
        public float yaw;
    }

    /**
     * Builds a one-box part: texture offset u, v, then the box corner x, y, z and its size w, h,
     * d, all in pixels.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, w, h, d);
    }

    /** The lampling: a lantern body on two short legs under a round head. It holds still. */
    public static class Lampling extends EntityModel<LamplingState> {
        public Lampling(ModelPart root) {
            super(root);
        }

        public static LayerDefinition layer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // The body spans y 15 to 21 in model space. The head, a child offset by -6, sits at 10
            // to 15 right on top of it.
            PartDefinition body = root.addOrReplaceChild("body", box(0, 0, -3, -6, -3, 6, 6, 6), PartPose.offset(0, 21, 0));
            body.addOrReplaceChild("head", box(0, 12, -2.5f, -5, -2.5f, 5, 5, 5), PartPose.offset(0, -6, 0));
            // The legs run from y 21 down to the feet at 24, and both use texture offset 24, 0, so
            // they draw the same pixels.
            root.addOrReplaceChild("left_leg", box(24, 0, -1, 0, -1, 2, 3, 2), PartPose.offset(-1.5f, 21, 0));
            root.addOrReplaceChild("right_leg", box(24, 0, -1, 0, -1, 2, 3, 2), PartPose.offset(1.5f, 21, 0));
            return LayerDefinition.create(mesh, 32, 32);
        }
    }

    /** The driftray: a flat wide body with two wings and a tail, rolled by the bank. */
    public static class Driftray extends EntityModel<DriftrayState> {
        private final ModelPart body;

        public Driftray(ModelPart root) {
            super(root);
            this.body = root.getChild("body");
        }

        public static LayerDefinition layer() {
            MeshDefinition mesh = new MeshDefinition();
            // The body is 10 wide and 16 long. The wings are its children, so the bank rolls them
            // with it.
            PartDefinition body = mesh.getRoot().addOrReplaceChild("body", box(0, 0, -5, -2, -8, 10, 3, 16), PartPose.offset(0, 20, 0));
            // Each wing reaches 9 pixels out from a body edge at x ±5, for a span of 28 pixels,
            // from -14 to 14.
            body.addOrReplaceChild("left_wing", box(0, 20, -9, 0, -6, 9, 1, 12), PartPose.offset(-5, -1, 0));
            body.addOrReplaceChild("right_wing", box(0, 20, 0, 0, -6, 9, 1, 12), PartPose.offset(5, -1, 0));
            // The tail pivots at the body's rear edge, z 8, and extends 10 pixels further back.
            body.addOrReplaceChild("tail", box(44, 0, -0.5f, -0.5f, 0, 1, 1, 10), PartPose.offset(0, 0, 8));
            return LayerDefinition.create(mesh, 64, 64);
        }

        @Override
        public void setupAnim(DriftrayState state) {
            super.setupAnim(state);
            // zRot is assigned rather than added, so bank is the roll in radians.
            body.zRot = state.bank;
        }
    }

    /** The shardback: a shell over a body, a head and four legs; the curl draws head and legs in under the shell. */
    public static class Shardback extends EntityModel<ShardbackState> {
        /**
         * Shell, head and legs are all root children, so each one moves on its own.
         */
        private final ModelPart shell, head;
        private final ModelPart[] legs = new ModelPart[4];

        public Shardback(ModelPart root) {
            super(root);
            this.shell = root.getChild("shell");
            this.head = root.getChild("head");
            for (int i = 0; i < 4; i++) {
                legs[i] = root.getChild("leg" + i);
            }
        }

        public static LayerDefinition layer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // The shell spans y 12 to 21 and sits on legs that run from 21 to 24.
            root.addOrReplaceChild("shell", box(0, 0, -8, -9, -8, 16, 9, 16), PartPose.offset(0, 21, 0));
            // The head spans y 15 to 20 and z -13 to -8, just in front of the shell's front face
            // at z -8.
            root.addOrReplaceChild("head", box(0, 26, -3, -3, -5, 6, 5, 5), PartPose.offset(0, 18, -8));
            for (int i = 0; i < 4; i++) {
                root.addOrReplaceChild("leg" + i, box(48, 0, -1.5f, 0, -1.5f, 3, 3, 3),
                        PartPose.offset(i % 2 == 0 ? -5 : 5, 21, i < 2 ? -5 : 5));
            }
            return LayerDefinition.create(mesh, 64, 64);
        }

        @Override
        public void setupAnim(ShardbackState state) {
            super.setupAnim(state);
            // Fully curled, the shell sits 3 pixels lower, the head tips down and pulls 4 pixels
            // back, and the legs draw 3 pixels up into the shell.
            shell.y += state.curl * 3.0f;
            // For example, curl 0.5 drops the shell 1.5 pixels, lifts the legs 1.5, and moves the
            // head back 2 with a 0.6 rad tilt.
            head.xRot = state.curl * 1.2f;
            head.z += state.curl * 4.0f;
            for (ModelPart leg : legs) {
                // At full curl the legs span 18 to 21, inside the lowered shell's 15 to 24.
                leg.y -= state.curl * 3.0f;
            }
        }
    }

    /** The whale saddle: a seat with a back rest. The seat renderer turns it to the seat's yaw. */
    public static class Saddle extends EntityModel<SeatState> {
        public Saddle(ModelPart root) {
            super(root);
        }

        public static LayerDefinition layer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // The seat spans y 20 to 24, resting on the ground line at 24.
            root.addOrReplaceChild("seat", box(0, 0, -10, -4, -8, 20, 4, 16), PartPose.offset(0, 24, 0));
            // The back rest spans y 10 to 20 and z 6 to 9, standing over the seat's rear edge at z
            // 8.
            root.addOrReplaceChild("back", box(0, 20, -10, -10, 0, 20, 10, 3), PartPose.offset(0, 20, 6));
            return LayerDefinition.create(mesh, 64, 64);
        }
    }
}
