/*
 * Creates four variable-range sound events in the marketboard namespace and adds them to the
 * built-in sound registry when register is called, with a small helper building each identifier.
 */
package com.example.marketboard.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * A variable-range event has no fixed hearing distance; how far it carries follows the volume
     * it is played at.
     */
    public static final SoundEvent HV_HI = SoundEvent.createVariableRangeEvent(id("hv_hi"));
    public static final SoundEvent HV_BUY = SoundEvent.createVariableRangeEvent(id("hv_buy"));
    public static final SoundEvent HV_BYE = SoundEvent.createVariableRangeEvent(id("hv_bye"));
    public static final SoundEvent MARKET_BOARD_LOOP = SoundEvent.createVariableRangeEvent(id("market_board_loop"));

    private ModSounds() {
    }

    /**
     * Each path here repeats the one given at construction, so the registry key matches the
     * event's own location.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.SOUND_EVENT, id("hv_hi"), HV_HI);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id("hv_buy"), HV_BUY);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id("hv_bye"), HV_BYE);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id("market_board_loop"), MARKET_BOARD_LOOP);
    }

    /**
     * Every sound shares the marketboard namespace, so the path alone tells them apart.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("marketboard", path);
    }
}
