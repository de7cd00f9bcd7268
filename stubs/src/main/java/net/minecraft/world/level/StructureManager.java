// Stand-in for the host's structure manager: handed to generator overrides; there are no structures.
package net.minecraft.world.level;

public class StructureManager {
}
