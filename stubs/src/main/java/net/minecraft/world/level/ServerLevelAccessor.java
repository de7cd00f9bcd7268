// Stand-in for ServerLevelAccessor: a server level, or a region of one being generated.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
    net.minecraft.server.level.ServerLevel getLevel();
}
