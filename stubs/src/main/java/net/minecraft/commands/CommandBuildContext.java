// Stand-in for the host's command build context (registries for arguments); the mod does not use it.
package net.minecraft.commands;

public class CommandBuildContext {
}
