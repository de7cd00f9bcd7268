// Stand-in for the host's texture atlas ids the mod names.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");

    private AtlasIds() {}
}
