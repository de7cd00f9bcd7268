// Stand-in for Fluid: a fluid kind with its id and its one fluid state.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;

public class Fluid {
    private final Identifier id;
    private final FluidState state;

    /**
     * The id is held by the fluid here, whereas Minecraft's fluids take theirs from the registry.
     */
    public Fluid(Identifier id, boolean empty) {
        this.id = id;
        this.state = new FluidState(this, empty);
    }

    public Identifier id() { return id; }
    public FluidState defaultFluidState() { return state; }
}
