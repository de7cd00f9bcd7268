package lorlatra.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.function.IntPredicate;

/**
 * A voxel grid baked into a vertex buffer. Every exposed cell face becomes a quad carrying its
 * material, the ambient-occlusion level of its corners, the cell's extra value and its glow flag;
 * interior faces are never emitted.
 */
public final class VoxelModel implements AutoCloseable {
    private final GpuBuffer vertices;
    public final int indexCount;
    /** The number of faces this model emitted. */
    public final int quads;

    @FunctionalInterface
    public interface Grid {
        /** 0 = air, otherwise the material id. Coordinates outside the grid are air. */
        int get(int x, int y, int z);
    }

    /** Per-cell value written into the vertices' green colour channel. */
    @FunctionalInterface
    public interface Extra {
        int get(int x, int y, int z);
    }

    /**
     * @param label debug label of the vertex buffer
     * @param originX subtracted from every x position (likewise originY, originZ)
     */
    public VoxelModel(String label, int sx, int sy, int sz, float originX, float originY, float originZ,
                      Grid grid, Extra extra, IntPredicate glowing) {
        // Count exposed faces first to size the buffer exactly; the test must match the emit loop.
        int faces = 0;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    if (grid.get(x, y, z) == 0) {
                        continue;
                    }
                    for (int[] d : DIRS) {
                        // Neighbours outside the grid count as air, so faces on the grid border
                        // are always emitted.
                        if (solid(grid, x + d[0], y + d[1], z + d[2], sx, sy, sz) == 0) {
                            faces++;
                        }
                    }
                }
            }
        }
        quads = faces;
        // Six indices per quad, as two triangles through the sequential quad index buffer.
        indexCount = faces * 6;
        // An empty grid allocates nothing. draw and close then do nothing, and VoxelDraws skips
        // the model because indexCount is 0.
        if (faces == 0) {
            vertices = null;
            return;
        }

        int vertexSize = DefaultVertexFormat.BLOCK.getVertexSize();
        // Four vertices per face, so the count above sizes the buffer exactly.
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(faces * 4 * vertexSize)) {
            BufferBuilder b = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.BLOCK);
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    for (int x = 0; x < sx; x++) {
                        int m = grid.get(x, y, z);
                        if (m == 0) {
                            continue;
                        }
                        // Without an extra function, every cell writes 255 into green.
                        int extraBits = extra == null ? 255 : extra.get(x, y, z);
                        // Glow depends only on the material id, never on the cell's position.
                        int glow = glowing.test(m) ? 255 : 0;
                        for (int f = 0; f < 6; f++) {
                            int[] d = DIRS[f];
                            if (solid(grid, x + d[0], y + d[1], z + d[2], sx, sy, sz) != 0) {
                                continue;
                            }
                            int[] u = U[f];
                            int[] v = V[f];
                            // Corners go (0,0), (1,0), (1,1), (0,1) in (u, v), walking once around
                            // the face.
                            for (int c = 0; c < 4; c++) {
                                int cu = (c == 1 || c == 2) ? 1 : 0;
                                int cv = c >= 2 ? 1 : 0;
                                // Faces on a positive side sit one cell further out: the +x face
                                // of cell x = 2 lies at x = 3.
                                float px = x + (d[0] > 0 ? 1 : 0) + u[0] * cu + v[0] * cv;
                                float py = y + (d[1] > 0 ? 1 : 0) + u[1] * cu + v[1] * cv;
                                float pz = z + (d[2] > 0 ? 1 : 0) + u[2] * cu + v[2] * cv;

                                // Corner occlusion from the three cells beside this corner in front of the face.
                                int su = cu == 1 ? 1 : -1;
                                int sv = cv == 1 ? 1 : -1;
                                int bx = x + d[0];
                                int by = y + d[1];
                                int bz = z + d[2];
                                // The probed cells lie in the layer in front of the face: one step
                                // along u, one along v, and one along both.
                                int s1 = solid(grid, bx + u[0] * su, by + u[1] * su, bz + u[2] * su, sx, sy, sz) != 0 ? 1 : 0;
                                int s2 = solid(grid, bx + v[0] * sv, by + v[1] * sv, bz + v[2] * sv, sx, sy, sz) != 0 ? 1 : 0;
                                int s3 = solid(grid, bx + u[0] * su + v[0] * sv,
                                        by + u[1] * su + v[1] * sv,
                                        bz + u[2] * su + v[2] * sv, sx, sy, sz) != 0 ? 1 : 0;
                                // Two solid side neighbours hide the corner completely, whatever
                                // the diagonal holds. Otherwise, for example, one solid side plus
                                // a solid diagonal gives level 1.
                                int level = s1 == 1 && s2 == 1 ? 0 : 3 - (s1 + s2 + s3);
                                // Levels map through AO to brightness from 0.42 to 1; level 1
                                // gives round(0.62 * 255) = 158.
                                int ao = Math.round(AO[level] * 255);

                                b.addVertex(px - originX, py - originY, pz - originZ)
                                        .setColor(ao, extraBits, glow, 255)
                                        .setUv(m, 0)
                                        .setUv2(0, 0);
                            }
                        }
                    }
                }
            }
            try (MeshData mesh = b.buildOrThrow()) {
                vertices = RenderSystem.getDevice().createBuffer(() -> label, 32, mesh.vertexBuffer());
            }
        }
    }

    /**
     * Returns the material id, or 0 for air and for any coordinate outside the grid.
     */
    private static int solid(Grid grid, int x, int y, int z, int sx, int sy, int sz) {
        if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) {
            return 0;
        }
        return grid.get(x, y, z);
    }

    /** Binds this model's vertices and draws it against whatever UBO the pipeline already has. */
    public void draw(RenderPass pass) {
        // A model with no faces has no buffer and draws nothing.
        if (vertices == null) {
            return;
        }
        // Quads are indexed through the shared sequential index buffer rather than a per-model
        // one.
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        pass.setVertexBuffer(0, vertices.slice());
        pass.setIndexBuffer(indices.getBuffer(indexCount), indices.type());
        pass.drawIndexed(indexCount, 1, 0, 0, 0);
    }

    @Override
    public void close() {
        if (vertices != null) {
            vertices.close();
        }
    }

    /**
     * Face order is +x, -x, +y, -y, +z, -z, and U and V are indexed the same way.
     */
    private static final int[][] DIRS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    // The two tangent axes spanning each face.
    private static final int[][] U = {{0, 0, 1}, {0, 0, 1}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
    private static final int[][] V = {{0, 1, 0}, {0, 1, 0}, {0, 0, 1}, {0, 0, 1}, {0, 1, 0}, {0, 1, 0}};

    /** Corner brightness per occlusion level. */
    private static final float[] AO = {0.42f, 0.62f, 0.82f, 1f};
}
