/*
 * Holds the keys for the Lorlatra dimension and its dimension type, a check for whether a level is
 * that dimension, and the startup step that registers the chunk generator's codec and then runs
 * the progress setup.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;
import lorlatra.quest.Progress;
import lorlatra.world.gen.LorlatraChunkGenerator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public final class EWorld {
	public static final ResourceKey<Level> LORLATRA = ResourceKey.create(Registries.DIMENSION, Lorlatra.id("lorlatra"));
	public static final ResourceKey<DimensionType> LORLATRA_TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, Lorlatra.id("lorlatra"));

	private EWorld() {
	}

	public static boolean isLorlatra(Level level) {
		// ResourceKey.create interns its keys, so identity comparison is enough; a null level
		// counts as not Lorlatra.
		return level != null && level.dimension() == LORLATRA;
	}

	/**
	 * The codec is what lets dimension data name this generator as lorlatra:islands.
	 */
	public static void init() {
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Lorlatra.id("islands"), LorlatraChunkGenerator.CODEC);
		Progress.init();
	}
}
