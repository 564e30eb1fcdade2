// Stand-in for the game's sound manager (net.minecraft.client.sounds.SoundManager): what plays is recorded, and each start and stop is printed.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

import standin.Host;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Prints "[sound] play ID at X Y Z". */
    public void play(SoundInstance sound) {
        playing.add(sound);
        Host.print("[sound] play " + describe(sound));
    }

    /** Prints "[sound] stop ID at X Y Z"; a sound that is not playing is left alone. */
    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) Host.print("[sound] stop " + describe(sound));
    }

    /** Whether the sound was played and has not been stopped since. */
    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Stand-in: a sound heard where the listener stands, as the player's own sounds are; prints "[sound] play ID". */
    public void playAtListener(SoundEvent sound) {
        Host.print("[sound] play " + sound.location());
    }

    private static String describe(SoundInstance s) {
        return s.getLocation() + " at " + s.getX() + " " + s.getY() + " " + s.getZ();
    }
}
