package lorlatra.server;

import lorlatra.net.FxPayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.quest.Quest;
import lorlatra.registry.EItems;
import lorlatra.registry.ESounds;
import lorlatra.registry.EWorld;
import lorlatra.util.Hooks;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhaleDirector;
import lorlatra.whale.WhaleState;
import lorlatra.world.LorlatraLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Per-tick watch over players in Lorlatra: arrival, the last safe spot, the horn's parts in the inventory, and the
 * catch that answers falling off the world.
 */
public final class Watch {
	/** player uuid to ticks until the cloud-catch brings them back. */
	private static final Map<UUID, Integer> falling = new HashMap<>();

	private Watch() {
	}

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(Watch::tick);
		// Spawn points laid by world generation are spawned here, on the server side.
		Hooks.spawnNative = Spawner::atPoint;

		// Lorlatra has no death: restore some health and bring the player back to the last safe spot, or the
		// arrival point if there is none.
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
			// Spectators and players in other dimensions die normally.
			if (entity instanceof ServerPlayer player && EWorld.isLorlatra(player.level())) {
				if (!player.isSpectator()) {
					// Returning false below cancels the death, and health resumes at 8.
					player.setHealth(8);
					player.clearFire();
					player.resetFallDistance();
					player.stopRiding();
					// how = 3 never takes the whale branch in bringBack; it always goes to the
					// safe spot or arrival point.
					bringBack(player, 3);
					return false;
				}
			}
			return true;
		});
	}

	private static void tick(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			var level = player.level();
			if (!EWorld.isLorlatra(level)) {
				// Leaving the dimension drops any pending catch countdown.
				falling.remove(player.getUUID());
				continue;
			}
			tickPlayer(level, player);
		}
	}

	private static void tickPlayer(ServerLevel level, ServerPlayer player) {
		var progress = Progress.get(player);

		// This runs on every tick until has(FLAG_ARRIVED) reports true.
		if (!progress.has(PlayerProgress.FLAG_ARRIVED)) {
			Quest.onArrive(player);
		}

		// The inventory scans run only every 10 ticks.
		if (player.tickCount % 10 == 0) {
			int flags = 0;
			if (player.getInventory().contains(s -> s.is(EItems.HORN_MOUTHPIECE))) {
				flags |= PlayerProgress.FLAG_MOUTHPIECE;
			}
			if (player.getInventory().contains(s -> s.is(EItems.HORN_COIL))) {
				flags |= PlayerProgress.FLAG_COIL;
			}
			if (player.getInventory().contains(s -> s.is(EItems.HORN_BELL))) {
				flags |= PlayerProgress.FLAG_BELL;
			}
			if (player.getInventory().contains(s -> s.is(EItems.SKYSONG_HORN))) {
				// The finished horn counts as all three parts, since 7 = 1 | 2 | 4.
				flags |= 7;
				// The stage is only raised here, never lowered.
				if (progress.stage() < 3) {
					Progress.update(player, p -> p.withStage(3));
					level.playSound(null, player.getX(), player.getY(), player.getZ(), ESounds.QUEST_DONE, SoundSource.PLAYERS, 1, 1);
				}
			}
			// Bits are only ever added. If stored flags are 1 and the coil is held, then 1 & 2 = 0
			// ≠ 2, so the flags become 3 and the sound plays once.
			if ((progress.flags() & flags) != flags) {
				// The lambda needs an effectively final copy, because flags is reassigned above.
				int add = flags;
				Progress.update(player, p -> new PlayerProgress(p.stage(), p.flags() | add, p.gate(), p.gateYaw(), p.safe()));
				level.playSound(null, player.getX(), player.getY(), player.getZ(), ESounds.QUEST_UPDATE, SoundSource.PLAYERS, 1, 1);
			}

			// the safe point: solid ground, never on the whale deck or mid-ride
			if (player.onGround() && !WhaleDeck.isOn(player) && !player.isPassenger() && player.getY() > 30.0) {
				var here = player.blockPosition();
				if (level.getBlockState(here.below()).isAir() == false && edgeClear(level, here)) {
					BlockPos last = progress.safe().orElse(null);
					// The spot is rewritten only after a move of more than 2 blocks, Manhattan
					// distance.
					if (last == null || last.distManhattan(here) > 2) {
						Progress.update(player, p -> p.withSafe(here));
					}
				}
			}
		}

		// Natural spawns around the player.
		if (player.tickCount % 100 == 37) {
			Spawner.tick(level, player);
		}

		// For creative or spectator players, a pending entry is neither advanced nor removed.
		if (!player.isSpectator() && !player.isCreative()) {
			// Falling below the world starts a countdown, then the catch brings the player back.
			var left = falling.get(player.getUUID());
			if (left != null) {
				if (left <= 0) {
					falling.remove(player.getUUID());
					bringBack(player, 1);
				} else {
					falling.put(player.getUUID(), left - 1);
				}
			} else if (player.getY() < 12.0) {
				falling.put(player.getUUID(), 16);
				ServerPlayNetworking.send(player, new FxPayload(FxPayload.CLOUD_CATCH, 0));
				level.playSound(null, player.getX(), player.getY(), player.getZ(), ESounds.CLOUD_CATCH, SoundSource.PLAYERS, 1.2f, 1);
			}
		}
	}

	/** At least seven of the nine blocks under the feet are not air, and the feet's own block has no collision. */
	private static boolean edgeClear(ServerLevel level, BlockPos pos) {
		int solid = 0;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				if (!level.getBlockState(pos.offset(dx, -1, dz)).isAir()) {
					solid++;
				}
			}
		}
		return solid >= 7 && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}

	/**
	 * how is 1 for the fall catch and 3 after a cancelled death. It is also sent to the client as
	 * the payload's second value.
	 */
	private static void bringBack(ServerPlayer player, int how) {
		var level = player.level();
		var director = WhaleDirector.get(level);
		var seat = director.fight.seat();
		// Cleared before teleporting so the fall's momentum isn't carried to the destination.
		player.setDeltaMovement(Vec3.ZERO);
		player.resetFallDistance();

		// Caught from a fall in story stage 2 with a free seat: back onto the whale
		if (how == 1 && director.state.story == WhaleState.STORY_FREED && seat != null && !seat.isRemoved() && !seat.isVehicle()) {
			// A point given in the whale's local frame, converted to world coordinates.
			var at = director.pose.toWorld(30.0, 15.0, 0, new double[3]);
			player.teleportTo(level, at[0], at[1], at[2], Set.of(), player.getYRot(), 10, false);
			player.startRiding(seat, true, true);
			ServerPlayNetworking.send(player, new FxPayload(FxPayload.CLOUD_CATCH, 2));
			level.playSound(null, at[0], at[1], at[2], ESounds.WHALE_SONG, SoundSource.NEUTRAL, 6, 1.2f);
			return;
		}

		var progress = Progress.get(player);
		// Falls back to the arrival point when no safe spot has been recorded.
		Vec3 to = progress.safe().map(Vec3::atBottomCenterOf).orElse(LorlatraLayout.arrivalPoint());
		// The 0.1 lift keeps the feet from starting inside the floor block. Fall distance is reset
		// again after the teleport.
		player.teleportTo(level, to.x, to.y + 0.1, to.z, Set.of(), player.getYRot(), 0, false);
		player.resetFallDistance();
		ServerPlayNetworking.send(player, new FxPayload(FxPayload.CLOUD_CATCH, how));
	}
}
