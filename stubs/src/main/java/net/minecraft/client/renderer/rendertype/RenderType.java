// Stand-in for a render type: a name and its setup.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    public final String name;
    public final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    @Override
    public String toString() {
        return name + setup.textures.values();
    }
}
