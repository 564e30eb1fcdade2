/*
 * Builds one block entity type that attaches PampaBlockEntity instances to both market board
 * blocks, and adds it to the game registry under marketboard:pampa once register is called.
 */
package com.example.marketboard.registry;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.block.entity.PampaBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    /**
     * Built when the class loads, so the ModBlocks fields must already hold their blocks; only
     * these two blocks may host this entity.
     */
    public static final BlockEntityType<PampaBlockEntity> PAMPA = FabricBlockEntityTypeBuilder
            .create(PampaBlockEntity::new, ModBlocks.MARKET_BOARD_A, ModBlocks.MARKET_BOARD_PLUS_A)
            .build();

    private ModBlockEntities() {
    }

    public static void register() {
        // Call once during mod initialization, before the registries are frozen.
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath("marketboard", "pampa"), PAMPA);
    }
}
