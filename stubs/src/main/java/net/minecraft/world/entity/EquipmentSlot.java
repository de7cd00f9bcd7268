// Stand-in for the game's EquipmentSlot: the hand an item is held in.
package net.minecraft.world.entity;

/**
 * Only the two hand slots exist here, while the game also has armour slots.
 */
public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
