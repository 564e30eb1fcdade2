// Stand-in for the game's buffer source (net.minecraft.client.renderer.MultiBufferSource): one vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
