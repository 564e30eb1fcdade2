// Stand-in for the game's built-in registries (net.minecraft.core.registries.BuiltInRegistries): the four the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("block", Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>("item", Identifier.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>("block_entity_type", null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>("sound_event", null);

    private BuiltInRegistries() {
    }
}
