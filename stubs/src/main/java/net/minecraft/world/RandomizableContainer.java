// Stand-in for the host's loot-table container: keeps a loot table id and seed until opened, then fills from the table.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

public interface RandomizableContainer {
    @Nullable ResourceKey<LootTable> getLootTable();

    void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed);

    /** Rolls the kept loot table into the container once, then forgets it. */
    void unpackLootTable(@Nullable Player player);

    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer c) c.setLootTable(lootTable, random.nextLong());
    }
}
