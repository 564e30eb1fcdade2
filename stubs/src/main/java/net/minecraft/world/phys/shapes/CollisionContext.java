// Stand-in for the game's collision context (CollisionContext): the mod only names the type.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
