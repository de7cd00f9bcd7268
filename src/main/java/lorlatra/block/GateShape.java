/*
 * Detects and fills a rectangular portal frame. find starts from one interior cell, walks down to
 * the floor and left to the near wall, measures width along the floor and height up both walls,
 * then checks the top row; it returns an immutable shape or null. findAny retries on the other
 * horizontal axis. A found shape reports whether its interior was already all portal, gives a
 * bottom-row centre cell, and can fill the interior with portal blocks aligned to its axis.
 */
package lorlatra.block;

import lorlatra.registry.EBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The gate's frame detector: finds a rectangle of {@link EBlocks#GATESTONE}
 * ({@link #isFrame(BlockState)}) around an open interior, and counts how much
 * of that interior is already portal ({@link #isComplete}).
 */
public final class GateShape {

    /**
     * The limits count interior cells only. A minimal 2 by 3 interior needs 2 floor cells, 2 top
     * cells and 3 cells on each wall; corner blocks are never checked.
     */
    public static final int MIN_WIDTH = 2;
    public static final int MAX_WIDTH = 8;
    public static final int MIN_HEIGHT = 3;
    public static final int MAX_HEIGHT = 10;

    public final Direction.Axis axis;
    /**
     * Columns are counted from bottomLeft in this direction: east on the X axis, south on the Z
     * axis.
     */
    public final Direction right;

    /** The interior's lowest-leftmost cell. */
    public final BlockPos bottomLeft;
    public final int width;
    public final int height;
    /**
     * The number of interior cells that were portal when find ran. It is fixed at that moment, so
     * isComplete describes that snapshot rather than the live world.
     */
    private final int portalBlocks;

    private GateShape(Direction.Axis axis, BlockPos bottomLeft, int width, int height, int portalBlocks) {
        this.axis = axis;
        this.right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
        this.portalBlocks = portalBlocks;
    }

    private static boolean isFrame(BlockState state) {
        return state.is(EBlocks.GATESTONE);
    }

    /** Interior-legal: air, gate portal blocks, or replaceable blocks without fluid. */
    private static boolean isOpen(BlockState state) {
        return state.isAir()
                || state.is(EBlocks.LORLATRA_PORTAL)
                || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    /** Finds a shape containing {@code inside} on {@code axis}; null if none. */
    public static @Nullable GateShape find(BlockGetter level, BlockPos inside, Direction.Axis axis) {
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction left = right.getOpposite();
        if (!isOpen(level.getBlockState(inside))) {
            return null;
        }
        // Walk down to just above the floor, across to the leftmost column.
        BlockPos.MutableBlockPos pos = inside.mutable();
        int guard = 0;
        // The guard allows at most MAX_HEIGHT downward moves, so a tall open shaft cannot be
        // walked without end.
        while (isOpen(level.getBlockState(pos.below())) && guard++ < MAX_HEIGHT) {
            pos.move(Direction.DOWN);
        }
        // The cell under the lowest open cell must be frame; otherwise there is no floor.
        if (!isFrame(level.getBlockState(pos.below()))) {
            return null;
        }
        guard = 0;
        // Moves left while the next cell is open and still has frame under it, for at most
        // MAX_WIDTH steps. The left neighbour of the cell where it stops must then be the near
        // wall.
        while (isOpen(level.getBlockState(pos.relative(left)))
                && isFrame(level.getBlockState(pos.relative(left).below()))
                && guard++ < MAX_WIDTH) {
            pos.move(left);
        }
        if (!isFrame(level.getBlockState(pos.relative(left)))) {
            return null;
        }
        BlockPos bottomLeft = pos.immutable();

        int width = 0;
        // Width may reach MAX_WIDTH + 1 so that an over-wide opening is detected and rejected
        // below rather than clipped. For example, 9 open cells give a width of 9, and find returns
        // null.
        while (width < MAX_WIDTH + 1) {
            BlockPos cell = bottomLeft.relative(right, width);
            if (!isOpen(level.getBlockState(cell)) || !isFrame(level.getBlockState(cell.below()))) {
                break;
            }
            width++;
        }
        if (width < MIN_WIDTH || width > MAX_WIDTH) {
            return null;
        }
        if (!isFrame(level.getBlockState(bottomLeft.relative(right, width)))) {
            return null; // far wall missing
        }

        int height = 0;
        int portalBlocks = 0;
        outer:
        while (height < MAX_HEIGHT + 1) {
            BlockPos row = bottomLeft.above(height);
            if (!isFrame(level.getBlockState(row.relative(left)))
                    || !isFrame(level.getBlockState(row.relative(right, width)))) {
                break;
            }
            for (int i = 0; i < width; i++) {
                BlockState state = level.getBlockState(row.relative(right, i));
                if (!isOpen(state)) {
                    break outer;
                }
            }
            // Portal cells are counted in a second pass, so a row abandoned partway through adds
            // nothing to portalBlocks.
            for (int i = 0; i < width; i++) {
                if (level.getBlockState(row.relative(right, i)).is(EBlocks.LORLATRA_PORTAL)) {
                    portalBlocks++;
                }
            }
            height++;
        }
        // As with width, height can run to MAX_HEIGHT + 1, so 11 open rows are rejected here.
        if (height < MIN_HEIGHT || height > MAX_HEIGHT) {
            return null;
        }
        // The row above the interior must be all frame.
        for (int i = 0; i < width; i++) {
            if (!isFrame(level.getBlockState(bottomLeft.above(height).relative(right, i)))) {
                return null;
            }
        }
        return new GateShape(axis, bottomLeft, width, height, portalBlocks);
    }

    /** Tries the requested axis first, then the perpendicular one. */
    public static @Nullable GateShape findAny(BlockGetter level, BlockPos inside, Direction.Axis preferred) {
        GateShape shape = find(level, inside, preferred);
        return shape != null ? shape : find(level, inside, preferred == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }

    public boolean isComplete() {
        // True when every interior cell was portal at find time; for example, a 3 by 4 interior
        // needs 12.
        return portalBlocks == width * height;
    }

    public void fill(LevelAccessor level) {
        // Every interior cell gets the same state, with AXIS set to the shape's axis.
        BlockState state = EBlocks.LORLATRA_PORTAL.defaultBlockState().setValue(LorlatraPortalBlock.AXIS, axis);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 18: notify clients, skip neighbour shape updates
                level.setBlock(bottomLeft.above(y).relative(right, x), state, 18);
            }
        }
    }

    public BlockPos centre() {
        // Returns a bottom-row cell. Integer division makes width 3 give offset 1 (the middle),
        // while width 4 gives offset 2, the right of the two middle columns.
        return bottomLeft.relative(right, width / 2);
    }
}
