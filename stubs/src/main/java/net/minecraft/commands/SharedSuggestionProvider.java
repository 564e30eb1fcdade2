// Stand-in for the game's suggestion helpers (SharedSuggestionProvider): resource ids filtered by what was typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.Identifier;

public interface SharedSuggestionProvider {
    /** An id is offered when its full form or its path starts with the typed text. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (Identifier id : ids) {
            if (id.toString().startsWith(typed) || id.getPath().startsWith(typed)) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
