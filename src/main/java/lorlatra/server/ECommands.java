/*
 * Registers the /lorlatra whale command through Fabric's command callback. Its executor finds the
 * Lorlatra level, hands the given word to the whale director's fight debug handler, and echoes the
 * word back to the sender.
 */
package lorlatra.server;

import com.mojang.brigadier.arguments.StringArgumentType;

import lorlatra.registry.EWorld;
import lorlatra.whale.WhaleDirector;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class ECommands {
	private ECommands() {
	}

	/**
	 * Adds /lorlatra whale <word>, limited to gamemaster permission level.
	 */
	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registries, selection) ->
				dispatcher.register(Commands.literal("lorlatra")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.then(Commands.literal("whale")
								.then(Commands.argument("what", StringArgumentType.word())
										.executes(c -> {
											var server = c.getSource().getServer();
											var level = server.getLevel(EWorld.LORLATRA);
											// Reports failure with no message when the Lorlatra
											// dimension isn't loaded.
											if (level == null) {
												return 0;
											}
											// word() accepts a single unquoted token, so the
											// argument cannot contain spaces.
											String what = StringArgumentType.getString(c, "what");
											var director = WhaleDirector.get(level);
											director.fight.debug(level, what);
											// The false flag keeps this feedback from being
											// broadcast to other operators.
											c.getSource().sendSuccess(() -> Component.literal("whale: " + what), false);
											// Brigadier takes the returned 1 as the command's
											// result, against 0 for the early return.
											return 1;
										})))));
	}
}
