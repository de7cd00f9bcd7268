/*
 * Tag keys naming block and item tags under the mod's namespace. Creating a key registers nothing,
 * so which blocks and items belong to each tag comes from tag data.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ETags {
	public static final TagKey<Block> SOIL = TagKey.create(Registries.BLOCK, Lorlatra.id("soil"));
	public static final TagKey<Block> ISLAND_ROCK = TagKey.create(Registries.BLOCK, Lorlatra.id("island_rock"));
	public static final TagKey<Item> GLOWSHARDS = TagKey.create(Registries.ITEM, Lorlatra.id("glowshards"));
	public static final TagKey<Item> GLOWSHARD_TOOL_MATERIALS = TagKey.create(Registries.ITEM, Lorlatra.id("glowshard_tool_materials"));

	private ETags() {
	}
}
