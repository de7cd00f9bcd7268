/*
 * Assigns one particle lambda to each of six static hooks in Hooks, so the block code that invokes
 * those hooks needs no client classes. init must run before any hook is invoked. Each lambda gets
 * a level, a position, a block state and a RandomSource and adds Flecks around that block.
 */
package lorlatra.client.fx;

import lorlatra.client.render.Flecks;
import lorlatra.util.Hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-block ambient particles: portal swirl, crystal glints, lantern motes, glowcap and rot
 * spores, and the fall mist. Most hooks spawn only on some calls.
 */
public final class BlockFx {
    private BlockFx() {}

    public static void init() {
        // This fires on one call in three. It spawns a mote within 0.2 of the block's horizontal
        // centre at a random height inside the block.
        Hooks.portalParticles = (level, pos, state, r) -> {
            if (r.nextInt(3) != 0) return;
            // The x drift is scaled by 0.7 with a random sign.
            float side = r.nextBoolean() ? 0.7f : -0.7f;
            Flecks.add(Flecks.TWINKLE, pos.getX() + 0.5 + (r.nextFloat() - 0.5) * 0.4,
                    pos.getY() + r.nextFloat(), pos.getZ() + 0.5 + (r.nextFloat() - 0.5) * 0.4,
                    (r.nextFloat() - 0.5f) * 0.03f * side, 0.012f + r.nextFloat() * 0.02f,
                    (r.nextFloat() - 0.5f) * 0.03f, 50 + r.nextInt(40), 0.035f,
                    1.0f, 0.78f, 0.45f, 0.9f, 0f, 0.99f);
        };

        Hooks.crystalParticles = (level, pos, state, r) -> {
            // This fires on one call in nine, which makes the glints short and sparse.
            if (r.nextInt(9) != 0) return;
            // The tint is chosen from the block's registry path. Any path containing "violet" gets
            // the violet colours, and every other crystal gets the cyan-green ones.
            boolean violet = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("violet");
            Flecks.add(Flecks.FLASH, pos.getX() + 0.2 + r.nextFloat() * 0.6,
                    pos.getY() + 0.2 + r.nextFloat() * 0.7, pos.getZ() + 0.2 + r.nextFloat() * 0.6,
                    0f, 0.004f, 0f, 8 + r.nextInt(8), 0.16f,
                    violet ? 0.72f : 0.45f, violet ? 0.52f : 1.0f, violet ? 1.0f : 0.92f,
                    0.9f, 0f, 1.0f);
        };

        // This hook has no chance gate and always adds two particles per call. Ambience.tick calls
        // it for fluid blocks with fluid above and none below.
        Hooks.fallMist = (level, pos, state, r) -> {
            for (int i = 0; i < 2; i++) {
                // The mist spawns within the lower 0.6 of the block and drifts out sideways.
                Flecks.add(Flecks.SOLID, pos.getX() + r.nextFloat(), pos.getY() + r.nextFloat() * 0.6,
                        pos.getZ() + r.nextFloat(), (r.nextFloat() - 0.5f) * 0.06f,
                        0.02f + r.nextFloat() * 0.05f, (r.nextFloat() - 0.5f) * 0.06f,
                        24 + r.nextInt(26), 0.07f + r.nextFloat() * 0.07f,
                        0.92f, 0.97f, 1.0f, 0.5f, 0.002f, 0.97f);
            }
        };

        Hooks.lanternMotes = (level, pos, state, r) -> {
            // This fires on one call in five. The mote starts in the block's centre 0.4 cube,
            // upper half.
            if (r.nextInt(5) != 0) return;
            Flecks.add(Flecks.LIGHT, pos.getX() + 0.3 + r.nextFloat() * 0.4,
                    pos.getY() + 0.5 + r.nextFloat() * 0.4, pos.getZ() + 0.3 + r.nextFloat() * 0.4,
                    (r.nextFloat() - 0.5f) * 0.012f, 0.012f + r.nextFloat() * 0.012f,
                    (r.nextFloat() - 0.5f) * 0.012f, 36 + r.nextInt(30), 0.03f,
                    1.0f, 0.80f, 0.42f, 0.8f, 0f, 0.99f);
        };

        Hooks.glowcapSpores = (level, pos, state, r) -> {
            // This fires on one call in six, from a fixed height of 0.4 within the block.
            if (r.nextInt(6) != 0) return;
            Flecks.add(Flecks.TWINKLE, pos.getX() + 0.2 + r.nextFloat() * 0.6, pos.getY() + 0.4,
                    pos.getZ() + 0.2 + r.nextFloat() * 0.6, 0f, 0.008f + r.nextFloat() * 0.008f, 0f,
                    70 + r.nextInt(50), 0.028f, 0.5f, 1.0f, 0.86f, 0.85f, 0f, 0.995f);
        };

        // pale spores rising from just above the block's top face
        Hooks.rotSpores = (level, pos, state, r) -> {
            // This fires on one call in eight. The spore starts 1.02 above the block's base, at a
            // random spot over the face.
            if (r.nextInt(8) != 0) return;
            Flecks.add(Flecks.SOLID, pos.getX() + r.nextFloat(), pos.getY() + 1.02,
                    pos.getZ() + r.nextFloat(), (r.nextFloat() - 0.5f) * 0.01f,
                    0.006f + r.nextFloat() * 0.01f, (r.nextFloat() - 0.5f) * 0.01f,
                    50 + r.nextInt(40), 0.04f, 0.36f, 0.16f, 0.44f, 0.8f, -0.0002f, 0.99f);
        };
    }

    private static void unused(Level level, BlockPos pos, BlockState state, RandomSource r) {}
}
