// Stand-in for Item: built from its properties (id, stack size, durability, rarity, tool); used on blocks or in the air.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item asItem() { return this; }

    public int getMaxDamage() { return properties.maxDamage; }

    public String getDescriptionId() {
        Identifier id = properties.id != null ? properties.id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return (properties.blockPrefix ? "block." : "item.") + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }


    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        public ResourceKey<Item> id;
        public int maxDamage;
        public boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties useBlockDescriptionPrefix() { this.blockPrefix = true; return this; }
        /**
         * stacksTo, rarity and fireResistant store nothing here, so these traits of the game's
         * items are absent.
         */
        public Properties stacksTo(int n) { return this; }
        public Properties durability(int n) { this.maxDamage = n; return this; }
        public Properties rarity(Rarity r) { return this; }
        public Properties fireResistant() { return this; }
        public Properties sword(ToolMaterial m, float damage, float speed) { return tool("sword", m, damage, speed); }
        public Properties pickaxe(ToolMaterial m, float damage, float speed) { return tool("pickaxe", m, damage, speed); }
        public Properties axe(ToolMaterial m, float damage, float speed) { return tool("axe", m, damage, speed); }
        public Properties shovel(ToolMaterial m, float damage, float speed) { return tool("shovel", m, damage, speed); }

        private Properties tool(String kind, ToolMaterial m, float damage, float speed) {
            // Only durability is kept; the game also sets attack damage and speed modifiers and
            // the tool's mining rules.
            return durability(m.durability());
        }
    }
}
