// Stand-in for Fluids: the fluid constants, none and water.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Identifier.fromNamespaceAndPath("minecraft", "empty"), true);
    public static final Fluid WATER = new Fluid(Identifier.fromNamespaceAndPath("minecraft", "water"), false);

    private Fluids() {}
}
