// Stand-in for the game's chat text (net.minecraft.network.chat.Component): literal text or a translation key.
package net.minecraft.network.chat;

import standin.Language;

public final class Component {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    /** Resolved through the en_us language files on the class path; an unknown key shows as itself. */
    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public String getString() {
        return translatable ? Language.get(text) : text;
    }

    @Override
    public String toString() {
        return getString();
    }
}
