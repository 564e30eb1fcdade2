package com.example.marketboard.block.entity;

import com.example.marketboard.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Entidad de bloque de Pampa.
 * No tiene lógica, inventario ni datos persistentes — solo existe como
 * portador del renderizador de cliente.
 */
public class PampaBlockEntity extends BlockEntity {

    public PampaBlockEntity(BlockPos pos, BlockState state) {
        // Binds this entity to the PAMPA type, which is the type the client registers the Pampa
        // renderer against.
        super(ModBlockEntities.PAMPA, pos, state);
    }
}
