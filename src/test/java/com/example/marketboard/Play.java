package com.example.marketboard;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import standin.Console;

/**
 * The stand-in game on a world folder, driven with console lines as a player would type them.
 * Closing it stops the server, which saves into the folder.
 */
final class Play implements AutoCloseable {
    final Console console;

    Play(Path world) {
        console = new Console(world, new PrintStream(OutputStream.nullOutputStream()));
    }

    /** Runs the lines in order and returns everything they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.run(line));
        return out.toString();
    }

    @Override
    public void close() {
        console.run("stop");
    }
}
