/*
 * Declares the mod's standalone items as static fields and, in init, creates an item for each
 * block in EBlocks.ALL except the portal, then registers the creative tab. Both item and blockItem
 * register under the mod namespace and append to ALL. The tab reads ALL only when it fills its
 * contents, so it lists standalone items first in field order, then block items in block order.
 * The four glowshard tools share one tool material.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;
import lorlatra.item.SkysongHornItem;
import lorlatra.item.SunsetPrismItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;

public final class EItems {
    private EItems() {}
    /** Every content item, in declaration order — the creative tab walks it. */
    public static final List<Item> ALL = new ArrayList<>();

    /** Glowshard tool material. */
    public static final ToolMaterial GLOWSHARD_MATERIAL = new ToolMaterial(
        BlockTags.INCORRECT_FOR_IRON_TOOL, 420, 7.0f, 2.5f, 18, ETags.GLOWSHARD_TOOL_MATERIALS);

    /**
     * setId is applied before the factory builds the item, so the item is constructed with its id
     * already in its properties; the same key then registers it.
     */
    private static Item item(String name,
                             Function<Item.Properties, Item> factory,
                             Item.Properties properties) {
        var key = ResourceKey.create(Registries.ITEM, Lorlatra.id(name));
        Item item = Registry.register(BuiltInRegistries.ITEM, key,
            factory.apply(properties.setId(key)));
        ALL.add(item);
        return item;
    }

    private static void blockItem(Block block) {
        // The item's id is copied from the block's registry id, so each block item shares its
        // block's name.
        var key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        // useBlockDescriptionPrefix makes the item use the block's translation key instead of an
        // item key.
        BlockItem item = new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix());
        // Records the block-to-item mapping, so the block resolves to this item as its item form.
        item.registerBlocks(Item.BY_BLOCK, item);
        Registry.register(BuiltInRegistries.ITEM, key, item);
        ALL.add(item);
    }

    // — materials —
    public static final Item GLOWSHARD = item("glowshard", Item::new, new Item.Properties());
    public static final Item VIOLET_GLOWSHARD = item("violet_glowshard", Item::new, new Item.Properties());
    /**
     * durability(32) gives the prism 32 uses and limits it to one per stack.
     */
    public static final Item SUNSET_PRISM = item("sunset_prism", SunsetPrismItem::new,
        new Item.Properties().durability(32).rarity(Rarity.UNCOMMON));
    // horn parts.
    public static final Item HORN_MOUTHPIECE = item("horn_mouthpiece", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item HORN_COIL = item("horn_coil", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item HORN_BELL = item("horn_bell", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item SKYSONG_HORN = item("skysong_horn", SkysongHornItem::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Plain drop items with default properties: stacks of 64 and common rarity.
     */
    public static final Item CLINGROT_SPORE = item("clingrot_spore", Item::new, new Item.Properties());
    public static final Item RAY_FEATHER = item("ray_feather", Item::new, new Item.Properties());
    public static final Item SHARDBACK_PLATE = item("shardback_plate", Item::new, new Item.Properties());
    public static final Item LAMP_DEW = item("lamp_dew", Item::new, new Item.Properties());
    // survives fire and lava.
    public static final Item WHALE_TOKEN = item("whale_token", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    // — glowshard gear —
    public static final Item DUSKBLADE = item("duskblade", Item::new,
        new Item.Properties().sword(GLOWSHARD_MATERIAL, 3.0f, -2.4f));
    /**
     * Tool numbers add to the material and the player's base values: the duskblade's 3.0 plus the
     * material's 2.5 plus the base 1 gives 6.5 damage, and -2.4 on the base speed of 4 gives 1.6
     * attacks per second; this pickaxe gets 4.5 and 1.2.
     */
    public static final Item GLOWSHARD_PICKAXE = item("glowshard_pickaxe", Item::new,
        new Item.Properties().pickaxe(GLOWSHARD_MATERIAL, 1.0f, -2.8f));
    public static final Item GLOWSHARD_AXE = item("glowshard_axe", Item::new,
        new Item.Properties().axe(GLOWSHARD_MATERIAL, 6.0f, -3.1f));
    /**
     * All four tools share GLOWSHARD_MATERIAL: 420 uses, mining speed 7.0, enchantability 18,
     * repair with items in the GLOWSHARD_TOOL_MATERIALS tag, and no drops from blocks that iron
     * tools cannot mine.
     */
    public static final Item GLOWSHARD_SHOVEL = item("glowshard_shovel", Item::new,
        new Item.Properties().shovel(GLOWSHARD_MATERIAL, 1.5f, -3.0f));

    /**
     * Only the key is made here; the tab itself is registered under it in init.
     */
    public static final ResourceKey<CreativeModeTab> TAB = ResourceKey.create(
        Registries.CREATIVE_MODE_TAB, Lorlatra.id("lorlatra"));

    /** Registers the block items and the creative tab. */
    public static void init() {
        // Reading EBlocks.ALL loads EBlocks first, so the list is complete here; every block but
        // the portal gets an item, compared by identity.
        for (Block b : EBlocks.ALL) {
            if (b != EBlocks.LORLATRA_PORTAL) blockItem(b); // the portal gets no item
        }
        // The title is a translation key, and the icon supplier builds its stack only when the tab
        // asks for it.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB, FabricCreativeModeTab.builder()
            .title(Component.translatable("itemGroup.lorlatra"))
            .icon(() -> new ItemStack(EItems.SUNSET_PRISM))
            .displayItems((params, output) -> {
                // ALL is read when the tab fills its contents, not when it is built, so it holds
                // both the standalone items from class loading and the block items added above.
                for (Item item : ALL) output.accept(item);
            })
            .build());
    }
}
