package com.example.marketboard.client.sound;

import com.example.marketboard.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping ambience sound instance emitted from a specific block position.
 *
 * <p>One instance represents one terminal in range.
 * Configuration:
 * - looping = true
 * - delay = 0
 * - volume = 1.0
 * - pitch = 1.0
 * - attenuation = NONE (non-directional / not distance-curved)
 */
public final class MarketBoardLoopSound extends AbstractSoundInstance {

    private final BlockPos pos;

    public MarketBoardLoopSound(BlockPos pos) {
        super(ModSounds.MARKET_BOARD_LOOP, SoundSource.BLOCKS, RandomSource.create());
        this.pos = pos;

        this.looping = true;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;
        // With no distance falloff, every terminal in range plays at full volume, and several
        // terminals overlap.
        this.attenuation = SoundInstance.Attenuation.NONE;

        // The offset centers the sound in the block: a block at (3, 64, -2) gives (3.5, 64.5,
        // -1.5).
        this.x = this.pos.getX() + 0.5;
        this.y = this.pos.getY() + 0.5;
        this.z = this.pos.getZ() + 0.5;
    }

    /**
     * This is the same packed long the loop manager uses as its map key.
     */
    public long key() {
        return pos.asLong();
    }

    /** Mark the sound as no longer looping. */
    public void stopLoop() {
        this.looping = false;
    }
}
