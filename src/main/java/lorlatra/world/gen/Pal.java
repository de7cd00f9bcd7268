/*
 * Builds a fixed table between byte ids and blockstates while the class initialises. Each public
 * constant calls a registration helper that either appends a new state or returns the id of an
 * equal state already present. The helper also records per-id cube and soft flags in parallel
 * arrays. Static initialisers run top to bottom, so STATES, IDS and the flag arrays must stay
 * above the first constant, or registration would meet null fields. Stair and cluster variants are
 * filled into lookup arrays by static blocks and read through small accessors.
 */
package lorlatra.world.gen;

import lorlatra.block.LorlatraPortalBlock;
import lorlatra.block.HangingPlantBlock;
import lorlatra.registry.EBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The byte-id <-> blockstate palette a {@link Vol} stores.
 *
 * <p>Every block the island generator can place is registered here once, at class-load, in source
 * order; the order of the declarations below decides each id. At most 256 states fit.
 *
 * <p>Each blockstate is flagged once as a full cube ({@link #isCube}) and, for plants and similar
 * cover, as soft ({@link #isSoft}), so lookups never call back into Minecraft per block.
 */
public final class Pal {

	private Pal() {}

	/**
	 * List index is the id, so the position of each state in this list is its id.
	 */
	private static final List<BlockState> STATES = new ArrayList<>();
	/**
	 * Reverse lookup used to deduplicate: a state registered again gets back the id it was first
	 * given.
	 */
	private static final Map<BlockState, Integer> IDS = new HashMap<>();
	/**
	 * Indexed by unsigned id; each entry is written once, when its id is first handed out.
	 */
	private static boolean[] cube = new boolean[256];
	/**
	 * Set only by softState, after the state's id exists; every soft state is also registered with
	 * the cube flag false.
	 */
	private static boolean[] soft = new boolean[256];

	// -- the table. Ids follow registration order. --

	public static final byte AIR = id(Blocks.AIR.defaultBlockState(), false);

	/**
	 * AIR is registered first and so holds id 0, which is why Vol.seal can treat a zero byte as
	 * empty; TURF then gets 1, DRY_TURF 2, and so on.
	 */
	public static final byte TURF = cube(EBlocks.SKYTURF);
	public static final byte DRY_TURF = cube(EBlocks.DRY_SKYTURF);
	public static final byte LOAM = cube(EBlocks.LOAM);
	public static final byte MOSSBED = cube(EBlocks.MOSSBED);

	public static final byte STONE = cube(EBlocks.DRIFTSTONE);
	public static final byte MOSSY = cube(EBlocks.MOSSY_DRIFTSTONE);
	public static final byte OCHRE = cube(EBlocks.OCHRE_SHALE);
	public static final byte RUST = cube(EBlocks.RUST_SHALE);
	public static final byte CREAM = cube(EBlocks.PALE_SHALE);
	public static final byte SLATE = cube(EBlocks.DUSKSLATE);
	public static final byte BASALT = cube(EBlocks.HOLLOWROCK);
	public static final byte GEODE = cube(EBlocks.GEODE_ROCK);

	/**
	 * Default state of a pillar block, so this is the upright (Y axis) log, distinct from LOG_X
	 * and LOG_Z.
	 */
	public static final byte LOG = cube(EBlocks.AMBERWOOD_LOG);
	// The log laid along the X and Z axes.
	public static final byte LOG_X = id(EBlocks.AMBERWOOD_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), true);
	public static final byte LOG_Z = id(EBlocks.AMBERWOOD_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), true);
	public static final byte PLANKS = cube(EBlocks.AMBERWOOD_PLANKS);
	/**
	 * The default slab type is bottom. Slabs are not flagged as cubes, so Vol.topSolid looks past
	 * them.
	 */
	public static final byte PLANK_SLAB = id(EBlocks.AMBERWOOD_SLAB.defaultBlockState(), false);
	public static final byte PLANK_SLAB_TOP = id(EBlocks.AMBERWOOD_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP), false);
	public static final byte FENCE = id(EBlocks.AMBERWOOD_FENCE.defaultBlockState(), false);
	public static final byte LEAVES = leaves(EBlocks.VERDANT_LEAVES); // persistent, so they never decay
	public static final byte LEAVES_AMBER = leaves(EBlocks.AMBER_LEAVES);
	public static final byte LEAVES_PINK = leaves(EBlocks.BLOSSOM_LEAVES);

	public static final byte MARBLE = cube(EBlocks.SKYMARBLE);
	public static final byte MARBLE_BRICK = cube(EBlocks.SKYMARBLE_BRICKS);
	public static final byte MARBLE_CRACKED = cube(EBlocks.CRACKED_SKYMARBLE_BRICKS);
	public static final byte MARBLE_MOSSY = cube(EBlocks.MOSSY_SKYMARBLE_BRICKS);
	public static final byte PILLAR = cube(EBlocks.SKYMARBLE_PILLAR);
	// The pillar laid along the X and Z axes.
	public static final byte PILLAR_X = id(EBlocks.SKYMARBLE_PILLAR.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), true);
	public static final byte PILLAR_Z = id(EBlocks.SKYMARBLE_PILLAR.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), true);
	public static final byte GILDED = cube(EBlocks.GILDED_SKYMARBLE);
	public static final byte CHISELED = cube(EBlocks.CHISELED_SKYMARBLE);
	public static final byte MARBLE_SLAB = id(EBlocks.SKYMARBLE_SLAB.defaultBlockState(), false);
	public static final byte MARBLE_SLAB_TOP = id(EBlocks.SKYMARBLE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP), false);
	public static final byte BRICK_SLAB = id(EBlocks.SKYMARBLE_BRICK_SLAB.defaultBlockState(), false);
	public static final byte GLOW_BLOCK = cube(EBlocks.GLOWSHARD_BLOCK);
	public static final byte GLOW_BLOCK_VIOLET = cube(EBlocks.VIOLET_GLOWSHARD_BLOCK);
	public static final byte LANTERN = cube(EBlocks.SKY_LANTERN);
	public static final byte GATESTONE = cube(EBlocks.GATESTONE);
	/**
	 * Portal states are neither cube nor soft, so Vol.isOpen reports them as closed.
	 */
	public static final byte PORTAL_X = id(EBlocks.LORLATRA_PORTAL.defaultBlockState().setValue(LorlatraPortalBlock.AXIS, Direction.Axis.X), false);
	public static final byte PORTAL_Z = id(EBlocks.LORLATRA_PORTAL.defaultBlockState().setValue(LorlatraPortalBlock.AXIS, Direction.Axis.Z), false);
	public static final byte CLINGROT = cube(EBlocks.CLINGROT);
	public static final byte WHALEBONE = cube(EBlocks.WHALEBONE);
	public static final byte WHALEBONE_X = id(EBlocks.WHALEBONE.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), true);
	public static final byte WHALEBONE_Z = id(EBlocks.WHALEBONE.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), true);
	public static final byte CLOUD = id(EBlocks.CLOUDSTUFF.defaultBlockState(), true);
	public static final byte DAIS = cube(EBlocks.SONG_DAIS);
	public static final byte URN = id(EBlocks.OLD_URN.defaultBlockState(), false);

	// Soft cover: plants and hanging growth, flagged soft so they count as open space.
	public static final byte GRASS = soft(EBlocks.SKYGRASS);
	public static final byte DRY_TUFT = soft(EBlocks.DRY_TUFT);
	public static final byte FERN = soft(EBlocks.SUNFERN);
	public static final byte FLOWER_RED = soft(EBlocks.EMBERBLOOM);
	public static final byte FLOWER_WHITE = soft(EBlocks.CLOUDCUP);
	public static final byte FLOWER_BLUE = soft(EBlocks.DUSKBELL);
	public static final byte FLOWER_YELLOW = soft(EBlocks.SUNPIP);
	public static final byte GLOWCAP = soft(EBlocks.GLOWCAP);
	/**
	 * VINE and VINE_TIP differ only in the TIP property, so they are distinct states with distinct
	 * ids.
	 */
	public static final byte VINE = softState(EBlocks.HANGING_VINE.defaultBlockState().setValue(HangingPlantBlock.TIP, false));
	public static final byte VINE_TIP = softState(EBlocks.HANGING_VINE.defaultBlockState().setValue(HangingPlantBlock.TIP, true));
	public static final byte ROOT = softState(EBlocks.HANGING_ROOTS.defaultBlockState().setValue(HangingPlantBlock.TIP, false));
	public static final byte ROOT_TIP = softState(EBlocks.HANGING_ROOTS.defaultBlockState().setValue(HangingPlantBlock.TIP, true));

	/**
	 * Level 0 is the source block; level 1 is flowing water one step away; level 8 and above marks
	 * falling water.
	 */
	public static final byte WATER = id(Blocks.WATER.defaultBlockState(), false);
	public static final byte WATER_FLOW = id(Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), false);
	public static final byte WATER_FALL = id(Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8), false);

	public static final byte GRAVEL = cube(Blocks.GRAVEL);
	public static final byte CHEST_MARK = id(Blocks.STRUCTURE_VOID.defaultBlockState(), false);

	/**
	 * Indexed by Direction.ordinal(), one entry for each of the six directions.
	 */
	private static final byte[] CLUSTER_TEAL = new byte[6];
	private static final byte[] CLUSTER_VIOLET = new byte[6];
	static {
		// Registers twelve cluster states, all soft and none cubes.
		for (Direction d : Direction.values()) {
			CLUSTER_TEAL[d.ordinal()] = softState(EBlocks.GLOWSHARD_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, d));
			CLUSTER_VIOLET[d.ordinal()] = softState(EBlocks.VIOLET_GLOWSHARD_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, d));
		}
	}

	/** Stair materials, by {@link #stairs} material index. */
	public static final int STAIR_MARBLE = 0;
	public static final int STAIR_BRICK = 1;
	public static final int STAIR_WOOD = 2;

	/**
	 * Layout is [kind][2D facing value, plus 4 for the top half], so 3 kinds times 8 gives 24 ids.
	 */
	private static final byte[][] STAIRS = new byte[3][8];
	static {
		Block[] blocks = new Block[]{EBlocks.SKYMARBLE_STAIRS, EBlocks.SKYMARBLE_BRICK_STAIRS, EBlocks.AMBERWOOD_STAIRS};
		for (int k = 0; k < 3; k++) {
			for (int h = 0; h < 4; h++) {
				// from2DDataValue maps 0..3 to south, west, north, east, and get2DDataValue in
				// stairs() inverts it.
				Direction facing = Direction.from2DDataValue(h);
				STAIRS[k][h] = id(blocks[k].defaultBlockState().setValue(StairBlock.FACING, facing), false);
				STAIRS[k][4 + h] = id(blocks[k].defaultBlockState().setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, Half.TOP), false);
			}
		}
	}

	/** 0 marble, 1 brick, 2 wood; {@code upsideDown} picks the top-half stair. */
	public static byte stairs(int kind, Direction facing, boolean upsideDown) {
		// facing must be horizontal and kind 0..2. For example, stairs(STAIR_BRICK, NORTH, true)
		// reads STAIRS[1][2 + 4] = STAIRS[1][6].
		return STAIRS[kind][facing.get2DDataValue() + (upsideDown ? 4 : 0)];
	}

	public static byte cluster(boolean violet, Direction facing) {
		return (violet ? CLUSTER_VIOLET : CLUSTER_TEAL)[facing.ordinal()];
	}

	// -- registration --

	private static synchronized byte id(BlockState state, boolean fullCube) {
		// A repeated state returns early, so its flags keep their first values even if fullCube
		// differs now.
		Integer have = IDS.get(state);
		if (have != null) return (byte) have.intValue();
		int n = STATES.size();
		// n becomes the next id, and the check stops at 256 entries (ids 0..255), the most one
		// unsigned byte can hold.
		if (n > 255) throw new IllegalStateException("Lorlatra island palette is full");
		STATES.add(state);
		IDS.put(state, n);
		cube[n] = fullCube;
		// Ids from 128 up become negative bytes here (200 becomes -56), which is why every lookup
		// masks with 0xff.
		return (byte) n;
	}

	/**
	 * Uses only the block's default state and flags it as a full cube.
	 */
	private static byte cube(Block block) {
		return id(block.defaultBlockState(), true);
	}

	private static byte soft(Block block) {
		return softState(block.defaultBlockState());
	}

	private static byte softState(BlockState state) {
		byte b = id(state, false);
		// Masking recovers the unsigned id: -56 & 0xff is 200, a valid array index.
		soft[b & 0xff] = true;
		return b;
	}

	/**
	 * Leaves are registered as neither cube nor soft.
	 */
	private static byte leaves(Block block) {
		// Persistent at distance 1, so placed leaves never decay.
		return id(block.defaultBlockState().setValue(LeavesBlock.PERSISTENT, Boolean.TRUE).setValue(LeavesBlock.DISTANCE, 1), false);
	}

	// -- queries --

	public static BlockState state(byte id) {
		// An id that was never registered is past the end of the list, so ArrayList.get throws for
		// it.
		return STATES.get(id & 0xff);
	}

	/** True for ids registered as full cubes. */
	public static boolean isCube(byte id) {
		// The flag arrays hold all 256 slots, so an unregistered id reads false rather than
		// throwing.
		return cube[id & 0xff];
	}

	/** True for plants and other soft cover that count as open space. */
	public static boolean isSoft(byte id) {
		// Soft is a separate flag from air; Vol.isOpen combines the two checks.
		return soft[id & 0xff];
	}

	public static boolean isLeaves(byte id) {
		// Compares against the three ids returned by leaves(), so leaf states registered any other
		// way would not match.
		return id == LEAVES || id == LEAVES_AMBER || id == LEAVES_PINK;
	}
}
