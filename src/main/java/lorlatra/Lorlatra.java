/*
 * Sets the mod up on load: onInitialize runs each registry's init in a fixed order (sounds,
 * blocks, items, entities, world, network) and then logs once. The static id helper builds
 * identifiers in the mod's namespace for the other classes to use.
 */
package lorlatra;

import lorlatra.net.ENet;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import lorlatra.registry.EItems;
import lorlatra.registry.ESounds;
import lorlatra.registry.EWorld;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lorlatra implements ModInitializer {
    public static final String ID = "lorlatra";
    public static final Logger LOG = LoggerFactory.getLogger("Lorlatra");

    /**
     * Builds an identifier in this mod's namespace, e.g. id("gate") gives lorlatra:gate.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    @Override
    public void onInitialize() {
        ESounds.init();
        EBlocks.init();
        EItems.init();
        EEntities.init();
        EWorld.init();
        ENet.init();
        LOG.info("Lorlatra is loaded");
    }
}
