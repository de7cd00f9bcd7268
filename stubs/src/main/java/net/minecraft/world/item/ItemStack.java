// Stand-in for ItemStack: item, count and damage; use and wear go through the item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? null : item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int n) { count -= n; }
    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    /**
     * An empty stack gives a new object here, where the game returns EMPTY itself.
     */
    public ItemStack copy() {
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        return c;
    }

    /** Wears the stack by amount unless the holder is a creative player; at full damage one item breaks. */
    public void hurtAndBreak(int amount, LivingEntity holder, EquipmentSlot slot) {
        if (!isDamageableItem() || (holder instanceof Player p && p.isCreative())) return;
        // Every point lands here; the game first lets Unbreaking skip some of the damage.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public InteractionResult useOn(UseOnContext context) { return isEmpty() ? InteractionResult.PASS : item.useOn(context); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return isEmpty() ? InteractionResult.PASS : item.use(level, player, hand);
    }

    @Override
    public String toString() { return getCount() + " " + item; }
}
