// Stand-in for the host's chest block entity: 27 slots and a loot table id that fills them on first opening.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

public class ChestBlockEntity extends BlockEntity implements RandomizableContainer {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST));
    private final List<ItemStack> items = new ArrayList<>();
    private @Nullable ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        for (int i = 0; i < 27; i++) items.add(ItemStack.EMPTY);
    }

    @Override public @Nullable ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override
    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** Each rolled stack goes into a random empty slot. */
    @Override
    public void unpackLootTable(@Nullable Player player) {
        // Unlike the real unpack, no server level is needed and stacks are never split across
        // slots.
        if (lootTable == null) return;
        RandomSource random = RandomSource.create(lootTableSeed);
        List<ItemStack> rolled = LootTable.load(lootTable).roll(random);
        lootTable = null;
        for (ItemStack stack : rolled) {
            List<Integer> free = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) free.add(i);
            if (free.isEmpty()) break;
            items.set(free.get(random.nextInt(free.size())), stack);
        }
        setChanged();
    }

    public int getContainerSize() { return items.size(); }

    public ItemStack getItem(int slot) { return items.get(slot); }
}
