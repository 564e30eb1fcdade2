// Stand-in for the game's render type (net.minecraft.client.renderer.RenderType): how vertices are drawn, and with which texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    private RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * Builds a new instance per call, equal by name and texture; in the game, repeated calls with
     * one texture return one cached instance.
     */
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && r.texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + texture.hashCode();
    }

    /** "entity_cutout marketboard:textures/entity/pampa.png". */
    @Override
    public String toString() {
        return name + " " + texture;
    }
}
