// Stand-in for the game's sound instance (net.minecraft.client.resources.sounds.SoundInstance): a sound id at a position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getLocation();

    double getX();

    double getY();

    double getZ();

    enum Attenuation {
        NONE, LINEAR
    }
}
