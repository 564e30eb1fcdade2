// Stand-in for the game's saved data type (SavedDataType): id, constructor and codec of one kind of saved data.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/** dataFixType is unused here; the mod passes null. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}
