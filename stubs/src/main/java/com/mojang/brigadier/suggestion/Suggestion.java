// Stand-in for the command library's completion entry (com.mojang.brigadier.suggestion.Suggestion): one offered text.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
