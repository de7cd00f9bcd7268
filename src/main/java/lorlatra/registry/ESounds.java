/*
 * Registers the mod's sound events in the built-in sound registry while the class's static fields
 * initialize, one registration per field in declaration order. holder performs each registration
 * and records it in ALL, reg unwraps the holder to the bare event, and type bundles five events
 * under one base name into a block SoundType. Calling the empty init forces the class to load, and
 * that is what runs all of these registrations.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/**
 * ALL has to stay declared above every registering field: static fields initialize top to bottom,
 * so if it moved below them, holder would call put on a null map.
 */
public final class ESounds {
	/** Every sound event keyed by bare path, in registration order. */
	public static final Map<String, Holder.Reference<SoundEvent>> ALL = new LinkedHashMap<>();

	/**
	 * The registry key and the event's own location share one id, so "music.dusk" becomes
	 * lorlatra:music.dusk in both places. The event is variable-range, with no fixed range passed
	 * in.
	 */
	private static Holder.Reference<SoundEvent> holder(String path) {
		var holder = Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, Lorlatra.id(path),
				SoundEvent.createVariableRangeEvent(Lorlatra.id(path)));
		// A repeated path would replace the earlier holder in ALL, while the key keeps the
		// position where it was first inserted.
		ALL.put(path, holder);
		return holder;
	}

	private static SoundEvent reg(String path) {
		// Goes through holder, so events kept as plain SoundEvent fields still land in ALL.
		return holder(path).value();
	}

	private ESounds() {
	}

	/**
	 * Builds the five events in SoundType's constructor order: break, step, place, hit, fall. For
	 * example, type("rock", 1, 1) registers block.rock.break through block.rock.fall, and those
	 * are the five events the SoundType plays.
	 */
	private static SoundType type(String base, float volume, float pitch) {
		return new SoundType(volume, pitch,
				reg("block." + base + ".break"),
				reg("block." + base + ".step"),
				reg("block." + base + ".place"),
				reg("block." + base + ".hit"),
				reg("block." + base + ".fall"));
	}

	/**
	 * Each of these ten calls registers five events, fifty in all, before the single events below.
	 */
	public static final SoundType ROCK = type("rock", 1, 1);
	public static final SoundType SOIL = type("soil", 1, 1);
	public static final SoundType TIMBER = type("timber", 1, 1);
	public static final SoundType LEAF = type("leaf", 1, 1);
	public static final SoundType CRYSTAL = type("crystal", 1, 1);
	public static final SoundType MARBLE = type("marble", 1, 1);
	public static final SoundType ROT = type("rot", 1, 1);
	public static final SoundType BONE = type("bone", 1, 1);
	/**
	 * The only block sound set with volume below 1, at 0.8; its pitch stays 1 like the rest.
	 */
	public static final SoundType CLOUD = type("cloud", 0.8f, 1);
	public static final SoundType CLAY = type("clay", 1, 1);

	// Places / props / ambient world bits.
	public static final SoundEvent PORTAL_AMBIENT = reg("block.portal.ambient");
	public static final SoundEvent PORTAL_IGNITE = reg("block.portal.ignite");
	public static final SoundEvent PORTAL_TRAVEL = reg("block.portal.travel");
	public static final SoundEvent WATERFALL = reg("block.waterfall.loop");
	public static final SoundEvent DAIS_SING = reg("block.dais.sing");
	/**
	 * The field name and the path differ: the registered id is lorlatra:block.urn.shatter, and
	 * that path is the key in ALL.
	 */
	public static final SoundEvent URN_BREAK = reg("block.urn.shatter");
	public static final SoundEvent CRYSTAL_CHIME = reg("block.crystal.chime");

	// Creatures.
	public static final SoundEvent LAMPLING_AMBIENT = reg("entity.lampling.ambient");
	public static final SoundEvent LAMPLING_HURT = reg("entity.lampling.hurt");
	public static final SoundEvent LAMPLING_DEATH = reg("entity.lampling.death");
	public static final SoundEvent LAMPLING_HAPPY = reg("entity.lampling.happy");
	public static final SoundEvent LAMPLING_STEP = reg("entity.lampling.step");
	public static final SoundEvent DRIFTRAY_AMBIENT = reg("entity.driftray.ambient");
	public static final SoundEvent DRIFTRAY_HURT = reg("entity.driftray.hurt");
	public static final SoundEvent DRIFTRAY_DEATH = reg("entity.driftray.death");
	public static final SoundEvent DRIFTRAY_FLAP = reg("entity.driftray.flap");
	public static final SoundEvent SHARDBACK_AMBIENT = reg("entity.shardback.ambient");
	public static final SoundEvent SHARDBACK_HURT = reg("entity.shardback.hurt");
	public static final SoundEvent SHARDBACK_DEATH = reg("entity.shardback.death");
	public static final SoundEvent SHARDBACK_STEP = reg("entity.shardback.step");
	public static final SoundEvent SHARDBACK_CURL = reg("entity.shardback.curl");
	public static final SoundEvent CLINGMITE_AMBIENT = reg("entity.clingmite.ambient");
	public static final SoundEvent CLINGMITE_HURT = reg("entity.clingmite.hurt");
	public static final SoundEvent CLINGMITE_DEATH = reg("entity.clingmite.death");
	public static final SoundEvent CLINGMITE_ATTACK = reg("entity.clingmite.attack");
	public static final SoundEvent CLINGMITE_STEP = reg("entity.clingmite.step");
	public static final SoundEvent WHALE_SONG = reg("entity.whale.song");
	public static final SoundEvent WHALE_GROAN = reg("entity.whale.groan");
	public static final SoundEvent WHALE_ROAR = reg("entity.whale.roar");
	public static final SoundEvent WHALE_FREED = reg("entity.whale.freed");
	public static final SoundEvent WHALE_BLOW = reg("entity.whale.blow");
	public static final SoundEvent WHALE_WING = reg("entity.whale.wing");
	public static final SoundEvent QUELL_SPEAK = reg("entity.quell.speak");
	public static final SoundEvent QUELL_LAUGH = reg("entity.quell.laugh");
	public static final SoundEvent QUELL_HURT = reg("entity.quell.hurt");
	public static final SoundEvent QUELL_ROAR = reg("entity.quell.roar");
	public static final SoundEvent QUELL_DEATH = reg("entity.quell.death");
	public static final SoundEvent QUELL_SLAM_WARN = reg("entity.quell.slam_warn");
	public static final SoundEvent QUELL_SLAM = reg("entity.quell.slam");
	public static final SoundEvent QUELL_BEAM_CHARGE = reg("entity.quell.beam_charge");
	public static final SoundEvent QUELL_BEAM = reg("entity.quell.beam");
	public static final SoundEvent QUELL_EYE_OPEN = reg("entity.quell.eye_open");
	public static final SoundEvent QUELL_EYE_POP = reg("entity.quell.eye_pop");
	public static final SoundEvent QUELL_SUMMON = reg("entity.quell.summon");
	public static final SoundEvent QUELL_PHASE = reg("entity.quell.phase");

	// Weather / dim ambience.
	public static final SoundEvent WIND = reg("ambient.wind");
	public static final SoundEvent NIGHT = reg("ambient.night");
	public static final SoundEvent CAVE_HUM = reg("ambient.cave_hum");
	public static final SoundEvent FALL_RUSH = reg("ambient.fall_rush");
	public static final SoundEvent CLOUD_CATCH = reg("ambient.cloud_catch");
	/**
	 * RAIN is stored under ambient.petal_rain; lookups in ALL must use that path, not the field
	 * name.
	 */
	public static final SoundEvent RAIN = reg("ambient.petal_rain");

	// Music, kept as holders.
	public static final Holder.Reference<SoundEvent> MUSIC_DUSK = holder("music.dusk");
	/**
	 * Like MUSIC_DUSK, these call holder directly and keep the Holder.Reference rather than the
	 * bare event; value() on it gives the SoundEvent.
	 */
	public static final Holder.Reference<SoundEvent> MUSIC_NIGHT = holder("music.night");
	public static final Holder.Reference<SoundEvent> MUSIC_BOSS = holder("music.boss");
	public static final Holder.Reference<SoundEvent> MUSIC_BOSS_FINAL = holder("music.boss_final");
	public static final Holder.Reference<SoundEvent> MUSIC_ENDING = holder("music.ending");
	public static final Holder.Reference<SoundEvent> MUSIC_RIDE = holder("music.ride");

	// Items / UI.
	public static final SoundEvent HORN = reg("item.horn.blow");
	public static final SoundEvent PRISM = reg("item.prism.use");
	public static final SoundEvent QUEST_UPDATE = reg("ui.quest.update");
	/**
	 * QUEST_DONE is registered under ui.quest.complete.
	 */
	public static final SoundEvent QUEST_DONE = reg("ui.quest.complete");
	public static final SoundEvent BOSS_STING = reg("ui.boss.sting");

	// Player layer.
	public static final SoundEvent LAND_HEAVY = reg("player.land_heavy");
	public static final SoundEvent HIT_CRUNCH = reg("player.hit_crunch");
	public static final SoundEvent GRIP = reg("player.grip");

	/**
	 * The body is empty. Invoking any static method initializes the class, so this call alone runs
	 * every registration above, in field order.
	 */
	public static void init() {
	}
}
