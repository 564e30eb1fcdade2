// Stand-in for the game's renderer factory (net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built from; the mod's renderer takes nothing from it. */
    class Context {
    }
}
