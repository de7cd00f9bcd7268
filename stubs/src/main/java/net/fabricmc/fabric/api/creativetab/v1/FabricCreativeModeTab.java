// Stand-in for FabricCreativeModeTab: the entry point that hands out a plain tab builder.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() { return new CreativeModeTab.Builder(); }
}
