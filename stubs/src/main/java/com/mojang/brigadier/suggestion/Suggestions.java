// Stand-in for the command library's completion list (com.mojang.brigadier.suggestion.Suggestions): sorted, without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(Collection<Suggestion> suggestions) {
        // Sorts case-sensitively, so "B" comes before "a"; the library's builder sorts ignoring
        // case.
        TreeMap<String, Suggestion> byText = new TreeMap<>();
        for (Suggestion s : suggestions) {
            byText.putIfAbsent(s.getText(), s);
        }
        this.list = List.copyOf(new ArrayList<>(byText.values()));
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
