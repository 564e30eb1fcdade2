// Stand-in host: the game clock behind Util.getMillis(); it moves 50 ms with each server tick.
package standin;

public final class Clock {
    private static final long START = System.nanoTime() / 1_000_000L;
    private static long ticks;

    private Clock() {
    }

    public static long millis() {
        return START + ticks * 50L;
    }

    public static void tick() {
        ticks++;
    }
}
