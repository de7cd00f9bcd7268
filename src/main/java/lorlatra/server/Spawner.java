package lorlatra.server;

import lorlatra.entity.DriftrayEntity;
import lorlatra.entity.LamplingEntity;
import lorlatra.entity.ShardbackEntity;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import lorlatra.registry.ETags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Natural spawns around a player: lamplings on soil, shardbacks in dark stone pockets, driftrays in open air. Each
 * kind is capped by how many are already nearby and gets a few random placement tries per call.
 */
public final class Spawner {
	private Spawner() {
	}

	/**
	 * Three independent passes. Each cap is checked once, before its tries, so a group can
	 * overshoot it: 5 lamplings nearby plus a group of 3 makes 8.
	 */
	public static void tick(ServerLevel level, ServerPlayer player) {
		var r = level.getRandom();
		double y = player.getY();

		// cap counts happen before the placement tries
		var nearLamp = player.getBoundingBox().inflate(80, 96, 80);
		if (level.getEntitiesOfClass(LamplingEntity.class, nearLamp).size() < 6) {
			for (int tries = 0; tries < 5; tries++) {
				// Each axis lands 22 to 57 blocks away, on either side.
				int x = player.getBlockX() + offset(r, 22, 58);
				int z = player.getBlockZ() + offset(r, 22, 58);
				var base = new BlockPos(x, 0, z);
				if (!level.isLoaded(base)) {
					continue;
				}
				// the surface, ignoring leaves
				int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
				var at = new BlockPos(x, top, z);
				// Rejects surfaces below 34, ground not tagged soil, and a spot whose block is
				// solid or holds fluid.
				if (top < 34 || !level.getBlockState(at.below()).is(ETags.SOIL) || !clear(level, at, 1)) {
					continue;
				}
				// The group is 1 to 3. The Gaussian spread, with a deviation of 0.8, can place
				// members off the checked block.
				int group = 1 + r.nextInt(3);
				for (int i = 0; i < group; i++) {
					put(level, EEntities.LAMPLING, at.getX() + 0.5 + r.nextGaussian() * 0.8, at.getY(), at.getZ() + 0.5 + r.nextGaussian() * 0.8);
				}
				// At most one group per call.
				break;
			}
		}

		// Shardbacks: one per call, on dark stone below the surface.
		var nearShard = player.getBoundingBox().inflate(80, 96, 80);
		if (level.getEntitiesOfClass(ShardbackEntity.class, nearShard).size() < 2) {
			for (int tries = 0; tries < 8; tries++) {
				int x = player.getBlockX() + offset(r, 14, 48);
				int z = player.getBlockZ() + offset(r, 14, 48);
				if (!level.isLoaded(new BlockPos(x, 0, z))) {
					continue;
				}
				int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
				// walk down to find stone with an airspace above it
				for (int yy = top - 3; yy > Math.max(30, top - 60); yy--) {
					var at = new BlockPos(x, yy, z);
					var below = level.getBlockState(at.below());
					if ((below.is(EBlocks.HOLLOWROCK) || below.is(EBlocks.DUSKSLATE) || below.is(EBlocks.GEODE_ROCK))
							&& clear(level, at, 2) && level.getBrightness(LightLayer.SKY, at) < 11) {
						put(level, EEntities.SHARDBACK, x + 0.5, yy, z + 0.5);
						// Pushes the outer counter past its bound so the break also ends the outer
						// loop. At most one shardback spawns per call.
						tries = 99;
						break;
					}
				}
			}
		}

		var farSky = player.getBoundingBox().inflate(110, 120, 110);
		if (level.getEntitiesOfClass(DriftrayEntity.class, farSky).size() < 3) {
			for (int tries = 0; tries < 4; tries++) {
				int x = player.getBlockX() + offset(r, 34, 80);
				int z = player.getBlockZ() + offset(r, 34, 80);
				// Height runs from y - 12 to y + 27, clamped to 52..270. A player at y = 40
				// rolling 5 gets 33, which becomes 52.
				int fy = (int) Math.max(52.0, Math.min(270.0, y + r.nextInt(40) - 12.0));
				var at = new BlockPos(x, fy, z);
				if (!level.isLoaded(at) || !openAir(level, at)) {
					continue;
				}
				put(level, EEntities.DRIFTRAY, x + 0.5, fy, z + 0.5);
				if (r.nextBoolean()) {
					// The second ray lies inside the box openAir sampled, though not on one of its
					// sample points.
					put(level, EEntities.DRIFTRAY, x + 4.5, fy + 2, z - 3.5);
				}
				// The last pass, so returning only skips its remaining tries.
				return;
			}
		}
	}

	/**
	 * A spawn point laid by world generation, by its kind: 0 is a lampling on an island surface, 2 a
	 * shardback in a dark cave. Other kinds spawn nothing.
	 */
	public static void atPoint(ServerLevelAccessor region, BlockPos at, int kind) {
		var type = kind == 0 ? EEntities.LAMPLING : kind == 2 ? EEntities.SHARDBACK : null;
		if (type != null) {
			put(region.getLevel(), type, at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
		}
	}

	/**
	 * The magnitude falls in [from, to - 1] with a random sign. to must exceed from, because
	 * nextInt needs a positive bound.
	 */
	private static int offset(RandomSource r, int from, int to) {
		int d = from + r.nextInt(to - from);
		return r.nextBoolean() ? d : -d;
	}

	/**
	 * Checks height blocks upward from at, the first being at itself. Each must have no collision
	 * shape and no fluid.
	 */
	private static boolean clear(ServerLevel level, BlockPos at, int height) {
		for (int i = 0; i < height; i++) {
			if (!level.getBlockState(at.above(i)).getCollisionShape(level, at.above(i)).isEmpty() || !level.getFluidState(at.above(i)).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** A box around the spot, sampled coarsely; every sampled block must be air. */
	private static boolean openAir(ServerLevel level, BlockPos at) {
		// 5 × 5 × 5 = 125 samples: steps of 3 over -6..6 horizontally and steps of 2 over -4..4
		// vertically.
		for (int dx = -6; dx <= 6; dx += 3) {
			for (int dy = -4; dy <= 4; dy += 2) {
				for (int dz = -6; dz <= 6; dz += 3) {
					if (!level.getBlockState(at.offset(dx, dy, dz)).isAir()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Spawns without checking any spawn rules. finalizeSpawn runs before the mob is added to the
	 * level.
	 */
	private static <T extends Mob> void put(ServerLevel level, EntityType<T> type, double x, double y, double z) {
		T mob = type.create(level, EntitySpawnReason.NATURAL);
		// A null from create skips the spawn quietly.
		if (mob == null) {
			return;
		}
		mob.snapTo(x, y, z, level.getRandom().nextFloat() * 360, 0);
		mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, y, z)), EntitySpawnReason.NATURAL, null);
		level.addFreshEntity(mob);
	}
}
