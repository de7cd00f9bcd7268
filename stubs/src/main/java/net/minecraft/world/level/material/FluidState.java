// Stand-in for FluidState: empty or a fluid; a fluid tag holds the fluid of the same path.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;
    private final boolean empty;

    FluidState(Fluid fluid, boolean empty) {
        this.fluid = fluid;
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }

    /** A fluid tag holds the fluid of the same path (minecraft:water holds water). */
    public boolean is(TagKey<Fluid> tag) {
        // The namespace is ignored, so any tag whose path is water matches. Minecraft checks
        // membership in the tag.
        return !empty && tag.location().getPath().equals(fluid.id().getPath());
    }
}
