// Stand-in for InteractionResult: success, fail or pass of a use or interaction.
package net.minecraft.world;

/**
 * This is a plain enum here, while the game's InteractionResult also has CONSUME and
 * SUCCESS_SERVER results.
 */
public enum InteractionResult { SUCCESS, FAIL, PASS }
