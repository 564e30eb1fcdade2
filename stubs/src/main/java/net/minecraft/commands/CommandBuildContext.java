// Stand-in for the game's command build context (CommandBuildContext): the mod only receives it.
package net.minecraft.commands;

public final class CommandBuildContext {
}
