// Stand-in for the game's renderer registry (net.minecraft.client.renderer.blockentity.BlockEntityRenderers): one renderer factory per block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {
    }

    /** Refuses a second renderer for the same type. */
    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) throw new IllegalStateException("Duplicate renderer for " + type);
    }

    /** One renderer per registered type, each built from the context. */
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?>> createEntityRenderers(BlockEntityRendererProvider.Context context) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> out = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> out.put(type, provider.create(context)));
        return out;
    }
}
