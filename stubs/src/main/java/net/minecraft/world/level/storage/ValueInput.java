// Stand-in for an entity's save input: named values read back, with a fallback when absent.
package net.minecraft.world.level.storage;

public interface ValueInput {
    double getDoubleOr(String key, double fallback);

    boolean getBooleanOr(String key, boolean fallback);
}
