package lorlatra.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * World-space effect quads: screen-facing sprites, quads from arbitrary corners, flat squares in a
 * cell, beams, ribbons and streaks.
 *
 * Vertices use the block format (position, tint, uv, and the two overlay ints as shape and
 * parameter). They go into one of two batches: an alpha-blended one for solid flecks and an
 * additive one for light.
 */
public final class FxDraws {

    public static final int TILE = 0, BEAM = 1, GLOW = 2, RING = 3, PLAIN = 4, STREAK = 5, RIBBON = 6, RAINBOW = 7;

    private static final class Batch {
        private final String label;
        private final ByteBufferBuilder bytes = new ByteBufferBuilder(64 * 1024);
        private BufferBuilder builder;
        private GpuBuffer buffer;
        private int quads, drawQuads;
        private long uploaded;

        Batch(String label) { this.label = label; }

        /**
         * Each frame starts a fresh builder over the same byte store. Geometry from a previous
         * frame is never reused.
         */
        void begin() {
            builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.BLOCK);
            quads = 0;
        }

        void vertex(float x, float y, float z, float u, float v, int r, int g, int b, int a, int shape, int param) {
            builder.addVertex(x, y, z).setColor(r, g, b, a).setUv(u, v).setUv2(shape, param);
        }

        void upload() {
            // Reset first, so an empty or unstarted batch draws nothing instead of last frame's
            // quads.
            drawQuads = 0;
            if (builder == null) return;
            MeshData mesh = builder.build();
            builder = null;
            // The build returns null when no vertex was added, and then there is nothing to
            // upload.
            if (mesh == null) return;
            try (mesh) {
                ByteBuffer vertices = mesh.vertexBuffer();
                int size = vertices.remaining();
                // The GPU buffer only grows, never shrinks. A larger mesh replaces it with room
                // for twice the size, with 64 KiB at least. For example, 100 000 bytes makes a 200
                // 000-byte buffer.
                if (buffer == null || buffer.size() < size) {
                    if (buffer != null) buffer.close();
                    int capacity = Math.max(size * 2, 64 * 1024);
                    String name = label;
                    // vertex | copy destination
                    buffer = RenderSystem.getDevice().createBuffer(() -> name, 40, capacity);
                }
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(0, size), vertices);
                // Kept so the draw binds only the bytes written this frame, not the whole buffer.
                uploaded = size;
                drawQuads = quads;
            }
        }

        void draw(RenderPass pass, RenderPipeline pipeline) {
            if (drawQuads == 0) return;
            RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
            // The sequential quad index buffer uses six indices, two triangles, per quad. For
            // example, 10 quads give 60 indices.
            int indexCount = drawQuads * 6;
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            pass.setVertexBuffer(0, buffer.slice(0, uploaded));
            pass.setIndexBuffer(indices.getBuffer(indexCount), indices.type());
            pass.drawIndexed(indexCount, 1, 0, 0, 0);
        }

        void close() {
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
        }
    }

    private static final Batch ADD = new Batch("Lorlatra fx (light)");
    private static final Batch ALPHA = new Batch("Lorlatra fx (flecks)");

    private static final Vector3f RIGHT = new Vector3f(1, 0, 0);
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static boolean open;

    private FxDraws() {}

    /** Starts both batches and takes the camera frame, for screen-facing geometry. */
    public static void begin(Matrix4f viewRotation) {
        // Both batches restart here, so anything queued but not uploaded since the last begin is
        // dropped.
        ADD.begin();
        ALPHA.begin();
        // Row 0 and row 1 of a pure view rotation are the camera's right and up axes in world
        // space. Sprites, and beams viewed along their own line, take these vectors as their
        // frame.
        RIGHT.set(viewRotation.m00(), viewRotation.m10(), viewRotation.m20());
        UP.set(viewRotation.m01(), viewRotation.m11(), viewRotation.m21());
        // quad drops everything while this is false, so draw calls only count between begin and
        // finish.
        open = true;
    }

    public static void finish() {
        if (open) {
            // Cleared before uploading, so a second finish in the same frame does nothing and
            // later quads are ignored until the next begin.
            open = false;
            ADD.upload();
            ALPHA.upload();
        }
    }

    /** Draws the alpha batch, then the additive one, inside the given render pass. */
    public static void draw(RenderPass pass) {
        pass.pushDebugGroup(() -> "Lorlatra fx");
        // Flecks are blended first so the additive light lands on top of them.
        ALPHA.draw(pass, EPipelines.FX_ALPHA);
        ADD.draw(pass, EPipelines.FX_ADD);
        pass.popDebugGroup();
    }

    private static int channel(float v) {
        // Clamps to 0..1 and rounds to nearest. For example, 0.5 gives 127.5 + 0.5, which is 128.
        return v <= 0 ? 0 : v >= 1 ? 255 : (int) (v * 255 + 0.5f);
    }

    /**
     * One quad from four corners given in the order they are drawn. Corner uvs follow it:
     * (u0,v0), (u1,v0), (u1,v1), (u0,v1). {@code solid} puts it in the alpha batch, otherwise
     * it adds light.
     */
    public static void quad(boolean solid, float x0, float y0, float z0, float x1, float y1, float z1,
                            float x2, float y2, float z2, float x3, float y3, float z3,
                            float u0, float v0, float u1, float v1,
                            float r, float g, float b, float a, int shape, float param) {
        if (!open) return;
        Batch batch = solid ? ALPHA : ADD;
        int cr = channel(r), cg = channel(g), cb = channel(b), ca = channel(a);
        // Param is stored in 8.8 fixed point in the second overlay int. For example, 1.5 gives
        // 384, and anything from 256 up saturates at 65535.
        int p = Math.max(0, Math.min(65535, (int) (param * 256)));
        batch.vertex(x0, y0, z0, u0, v0, cr, cg, cb, ca, shape, p);
        batch.vertex(x1, y1, z1, u1, v0, cr, cg, cb, ca, shape, p);
        batch.vertex(x2, y2, z2, u1, v1, cr, cg, cb, ca, shape, p);
        batch.vertex(x3, y3, z3, u0, v1, cr, cg, cb, ca, shape, p);
        // Counted by hand because the draw turns this count into indices.
        batch.quads++;
    }

    /** A camera-facing square of the given half-size around a world-space point. */
    public static void sprite(boolean solid, float x, float y, float z, float half,
                              float r, float g, float b, float a, int shape, float param) {
        // Corners run bottom-left, bottom-right, top-right, top-left in the camera frame set by
        // begin. The uv spans -1..1, so the centre is at (0,0).
        float rx = RIGHT.x * half, ry = RIGHT.y * half, rz = RIGHT.z * half;
        float ux = UP.x * half, uy = UP.y * half, uz = UP.z * half;
        quad(solid,
            x - rx - ux, y - ry - uy, z - rz - uz,
            x + rx - ux, y + ry - uy, z + rz - uz,
            x + rx + ux, y + ry + uy, z + rz + uz,
            x - rx + ux, y - ry + uy, z - rz + uz,
            -1, -1, 1, 1, r, g, b, a, shape, param);
    }

    /** A horizontal one-block tile at the given local corner, with corners run through
     *  {@code model} one by one. {@code fill} is passed as the alpha; {@code param} belongs to
     *  the shape. */
    public static void tile(Matrix4f model, float lx, float ly, float lz, float r, float g, float b, float fill, float param) {
        // Each corner goes through model separately, so the tile follows any rotation or scale in
        // it. It always lands in the additive batch.
        Vector3f c0 = model.transformPosition(lx, ly, lz, new Vector3f());
        Vector3f c1 = model.transformPosition(lx + 1, ly, lz, new Vector3f());
        Vector3f c2 = model.transformPosition(lx + 1, ly, lz + 1, new Vector3f());
        Vector3f c3 = model.transformPosition(lx, ly, lz + 1, new Vector3f());
        quad(false, c0.x, c0.y, c0.z, c1.x, c1.y, c1.z, c2.x, c2.y, c2.z, c3.x, c3.y, c3.z,
            0, 0, 1, 1, r, g, b, fill, TILE, param);
    }

    /**
     * A horizontal square of the given half-size centred on a local point, at height {@code ly}.
     * Corners are run through {@code model} one by one; uv runs from -1 to 1 across it.
     */
    public static void flat(Matrix4f model, float lx, float ly, float lz, float half,
                            float r, float g, float b, float a, int shape, float param) {
        Vector3f c0 = model.transformPosition(lx - half, ly, lz - half, new Vector3f());
        Vector3f c1 = model.transformPosition(lx + half, ly, lz - half, new Vector3f());
        Vector3f c2 = model.transformPosition(lx + half, ly, lz + half, new Vector3f());
        Vector3f c3 = model.transformPosition(lx - half, ly, lz + half, new Vector3f());
        // Like tile, this always goes to the additive batch.
        quad(false, c0.x, c0.y, c0.z, c1.x, c1.y, c1.z, c2.x, c2.y, c2.z, c3.x, c3.y, c3.z,
            -1, -1, 1, 1, r, g, b, a, shape, param);
    }

    /** A beam between two points: a quad stretched along the line and faced at the camera. */
    public static void beam(float x0, float y0, float z0, float x1, float y1, float z1, float half,
                            float r, float g, float b, float a) {
        Vector3f axis = new Vector3f(x1 - x0, y1 - y0, z1 - z0);
        float length = axis.length();
        // A segment shorter than a thousandth of a block has no usable direction and is skipped.
        if (length < 1.0E-3f) return;
        axis.div(length);
        // facing perpendicular to both the beam and the view
        Vector3f side = new Vector3f((x0 + x1) * 0.5f, (y0 + y1) * 0.5f, (z0 + z1) * 0.5f).cross(axis);
        // The view runs along the beam, so the cross product vanishes. The camera's up vector
        // stands in to keep the width.
        if (side.lengthSquared() < 1.0E-6f) side.set(UP);
        side.normalize().mul(half);
        quad(false,
            x0 - side.x, y0 - side.y, z0 - side.z,
            x1 - side.x, y1 - side.y, z1 - side.z,
            x1 + side.x, y1 + side.y, z1 + side.z,
            x0 + side.x, y0 + side.y, z0 + side.z,
            0, -1, length, 1, r, g, b, a, BEAM, 0);
    }

    /**
     * A camera-facing strip between two points whose half-width goes from {@code half0} at the
     * start to {@code half1} at the end.
     */
    public static void ribbon(float x0, float y0, float z0, float x1, float y1, float z1,
                              float half0, float half1, float r, float g, float b, float a) {
        Vector3f axis = new Vector3f(x1 - x0, y1 - y0, z1 - z0);
        float length = axis.length();
        if (length < 1e-3f) return;
        axis.div(length);
        Vector3f side = new Vector3f((x0 + x1) * 0.5f, (y0 + y1) * 0.5f, (z0 + z1) * 0.5f).cross(axis);
        if (side.lengthSquared() < 1e-6f) side.set(UP);
        side.normalize();
        // The start and end edges are scaled separately, which tapers the strip. Unlike beam, u
        // only runs 0..1 over the whole length.
        float ax = side.x * half0, ay = side.y * half0, az = side.z * half0;
        float bx = side.x * half1, by = side.y * half1, bz = side.z * half1;
        quad(false, x0 - ax, y0 - ay, z0 - az, x1 - bx, y1 - by, z1 - bz,
            x1 + bx, y1 + by, z1 + bz, x0 + ax, y0 + ay, z0 + az, 0, -1, 1, 1, r, g, b, a, RIBBON, 0);
    }

    /** A spark at a point with a tail reaching back along {@code -d}, faced at the camera.
     *  Nothing is drawn when the tail points along the view. */
    public static void streak(boolean solid, float x, float y, float z, float dx, float dy, float dz,
                              float half, float r, float g, float b, float a) {
        Vector3f axis = new Vector3f(dx, dy, dz);
        // Position crossed with d, with the point taken relative to the camera. The tail spans
        // from x - d to x, so its length is |d| and half is the half-width.
        Vector3f side = new Vector3f(x, y, z).cross(axis);
        // There is no fallback here: a streak seen end-on, or with zero d, is dropped.
        if (side.lengthSquared() < 1e-8f) return;
        side.normalize().mul(half);
        quad(solid, x - dx - side.x, y - dy - side.y, z - dz - side.z,
            x - side.x, y - side.y, z - side.z, x + side.x, y + side.y, z + side.z,
            x - dx + side.x, y - dy + side.y, z - dz + side.z, 0, -1, 1, 1, r, g, b, a, STREAK, 0);
    }

    public static void close() {
        ADD.close();
        ALPHA.close();
    }
}
