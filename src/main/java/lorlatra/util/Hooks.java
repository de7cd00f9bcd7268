/*
 * Holds static, replaceable callbacks that let code trigger particles, hints, horn reactions and
 * spawns without depending on the code that performs them. Each field starts as a lambda that does
 * nothing, so callers may invoke it before anything is installed. Assigning a new lambda changes
 * behavior for every later call.
 */
package lorlatra.util;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** Cross-module indirection so logic in one layer can drive effects in another without
 *  depending on it. Each entry defaults to a no-op until replaced. */
public final class Hooks {
    /**
     * The private constructor blocks instances; everything here is static.
     */
    private Hooks() {}

    @FunctionalInterface public interface BlockFx { void run(Level level, BlockPos pos, BlockState state, RandomSource random); }
    /**
     * The kind number is passed through unchanged, and the installed spawner decides its meaning.
     */
    @FunctionalInterface public interface NativeSpawner { void spawn(ServerLevelAccessor level, BlockPos near, int kind); }

    public static BlockFx portalParticles = (l, p, s, r) -> {};
    public static BlockFx crystalParticles = (l, p, s, r) -> {};
    public static BlockFx fallMist = (l, p, s, r) -> {};
    public static BlockFx lanternMotes = (l, p, s, r) -> {};
    public static BlockFx glowcapSpores = (l, p, s, r) -> {};
    public static BlockFx rotSpores = (l, p, s, r) -> {};
    public static Consumer<String> hint = k -> {};
    public static Consumer<Player> hornBlown = p -> {};
    public static NativeSpawner spawnNative = (l, p, k) -> {};

    public static void portalParticles(Level level, BlockPos pos, BlockState state, RandomSource random) {
        // The field is read on each call, so a replacement installed later takes effect here.
        portalParticles.run(level, pos, state, random);
    }
}
