package com.example.marketboard.client.render;

import com.example.marketboard.block.entity.PampaBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * Draws the Pampa on the board's A cell: a placeholder model of two textured boxes (body and a
 * smaller head toward the board's front) that bobs and sways with game time.
 */
public class PampaBlockEntityRenderer implements BlockEntityRenderer<PampaBlockEntity> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("marketboard", "textures/entity/pampa.png");

    public PampaBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The placeholder model is built in code, so nothing is taken from the context.
    }

    @Override
    public void render(PampaBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = be.getLevel();
        // Wrapped to a day so the float keeps its precision on old worlds.
        float t = (level == null ? 0L : level.getGameTime() % 24000L) + partialTick;
        Direction facing = be.getBlockState().getValue(HorizontalDirectionalBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        // The model's front is +Z (south, yRot 0); turning by -yRot points it along FACING.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.translate(0.0, 0.04F * Mth.sin(t * 0.15F), 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(10.0F * Mth.sin(t * 0.05F)));

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutout(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Body, then the head sticking out toward the front.
        box(vc, pose, -0.25F, 0.15F, -0.30F, 0.25F, 0.60F, 0.20F, packedLight, packedOverlay);
        box(vc, pose, -0.15F, 0.45F, 0.15F, 0.15F, 0.75F, 0.40F, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Six faces of an axis-aligned box, each wound counter-clockwise seen from outside.
     */
    private static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1, int light, int overlay) {
        quad(vc, pose, light, overlay, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(vc, pose, light, overlay, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(vc, pose, light, overlay, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(vc, pose, light, overlay, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(vc, pose, light, overlay, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(vc, pose, light, overlay, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    /**
     * One face; c holds the four corners as x, y, z triples, mapped onto the whole texture.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, int light, int overlay, float nx, float ny, float nz, float... c) {
        float[] u = {0F, 1F, 1F, 0F};
        float[] v = {1F, 1F, 0F, 0F};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(u[i], v[i])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }
}
