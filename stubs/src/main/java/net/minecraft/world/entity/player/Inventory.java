// Stand-in for the game's Inventory: a player's 36 item slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player player;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.size(); }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Puts the stack in the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        // Unlike the game, which first tops up matching stacks and may add part of a stack, this
        // never merges: the whole stack goes to one empty slot.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (ItemStack s : items) if (!s.isEmpty() && test.test(s)) return true;
        return false;
    }

    public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }
}
