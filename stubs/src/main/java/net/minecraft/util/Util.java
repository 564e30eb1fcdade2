// Stand-in for the game's utilities (net.minecraft.util.Util): the millisecond clock, which moves 50 ms per tick.
package net.minecraft.util;

import standin.Clock;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return Clock.millis();
    }
}
