// Stand-in for the game's registry lookup (net.minecraft.core.HolderLookup): the mod only names the Provider type.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
