// Stand-in for an entity's save output: named values an entity writes into its save.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);
}
